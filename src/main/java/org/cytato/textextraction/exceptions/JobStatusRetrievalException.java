package org.cytato.textextraction.exceptions;

/**
 * The Workflow Engine could not report a job's status.
 */
public class JobStatusRetrievalException extends Exception {

	private static final long serialVersionUID = 1L;

	public JobStatusRetrievalException(Throwable cause) {
		super(cause);
	}
}
