/*
 * Stand-in for the container's unrecoverable exception (the hosting container is not part of this
 * project); toFault turns it into the fault that a port type throws.
 */
package org.cytato.common.core.faults;

public class CYTATOUnrecoverableException extends Exception {

	private static final long serialVersionUID = 1L;

	public CYTATOUnrecoverableException(Throwable cause) {
		super(cause);
	}

	public CYTATOFault toFault(String... messages) {
		StringBuilder message = new StringBuilder();
		for (String m : messages) {
			message.append(m).append(' ');
		}
		return new CYTATOFault(message.append(getCause()).toString(), getCause());
	}
}
