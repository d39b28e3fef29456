package org.cytato.textextraction.exceptions;

/**
 * No Workflow Engine is registered in the scope.
 */
public class NoWorkflowEngineEPRFound extends Exception {

	private static final long serialVersionUID = 1L;

	public NoWorkflowEngineEPRFound(Throwable cause) {
		super(cause);
	}
}
