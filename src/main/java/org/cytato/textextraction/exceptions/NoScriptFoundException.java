package org.cytato.textextraction.exceptions;

/**
 * The job script textExtractionJob.sh is not under GLOBUS_LOCATION.
 */
public class NoScriptFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoScriptFoundException(String message) {
		super(message);
	}
}
