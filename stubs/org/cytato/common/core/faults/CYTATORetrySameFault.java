/*
 * Stand-in for the container's fault that asks the caller to retry the same call (the hosting
 * container is not part of this project).
 */
package org.cytato.common.core.faults;

public class CYTATORetrySameFault extends CYTATOFault {

	private static final long serialVersionUID = 1L;

	public CYTATORetrySameFault(String message) {
		super(message, null);
	}
}
