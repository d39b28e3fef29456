/*
 * Stand-in for the container's base fault (the hosting container is not part of this project).
 */
package org.cytato.common.core.faults;

import java.rmi.RemoteException;

public class CYTATOFault extends RemoteException {

	private static final long serialVersionUID = 1L;

	public CYTATOFault(String message, Throwable cause) {
		super(message, cause);
	}
}
