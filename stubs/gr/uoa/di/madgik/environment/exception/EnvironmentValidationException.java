/*
 * Part of the stand-in for the Information System (a server that cannot be had here); see
 * gr.uoa.di.madgik.is.InformationSystem.
 */
package gr.uoa.di.madgik.environment.exception;

public class EnvironmentValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public EnvironmentValidationException(String message) {
		super(message);
	}
}
