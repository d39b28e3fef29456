package org.cytato.textextraction.exceptions;

/**
 * The Workflow Engine's port type could not be had.
 */
public class WorkflowEnginePortTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public WorkflowEnginePortTypeException(Throwable cause) {
		super(cause);
	}
}
