/*
 * Stand-in for the container's resource exception (the hosting container is not part of this
 * project).
 */
package org.globus.wsrf;

public class ResourceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
