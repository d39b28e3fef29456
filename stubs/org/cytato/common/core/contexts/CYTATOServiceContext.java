/*
 * Stand-in for the container's service context (the hosting container is not part of this
 * project). It holds the service's scope and tells the service when it is ready.
 */
package org.cytato.common.core.contexts;

import org.cytato.common.core.scope.CYTATOScope;

public abstract class CYTATOServiceContext {

	private CYTATOScope scope;

	public abstract String getJNDIName();

	public CYTATOScope getScope() {
		return scope;
	}

	public void setScope(CYTATOScope scope) {
		this.scope = scope;
	}

	/** Called by the container once it has deployed the service. */
	public void start() {
		onReady();
	}

	/** Hook for the service: the container has made it ready. */
	protected void onReady() {
	}
}
