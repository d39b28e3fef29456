/*
 * Part of the stand-in for the Information System (a server that cannot be had here); see
 * gr.uoa.di.madgik.is.InformationSystem.
 */
package gr.uoa.di.madgik.environment.exception;

public class EnvironmentInformationSystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public EnvironmentInformationSystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
