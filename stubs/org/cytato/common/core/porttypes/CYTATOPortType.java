/*
 * Stand-in for the container's base port type (the hosting container is not part of this
 * project).
 */
package org.cytato.common.core.porttypes;

import org.cytato.common.core.contexts.CYTATOServiceContext;

public abstract class CYTATOPortType {

	protected abstract CYTATOServiceContext getServiceContext();
}
