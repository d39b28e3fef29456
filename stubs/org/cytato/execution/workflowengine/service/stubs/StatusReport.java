/*
 * Client type of the Workflow Engine (a server that commands other machines; its client library
 * is not served). The project's dummy engine takes the engine's place.
 */
package org.cytato.execution.workflowengine.service.stubs;

/** The engine's report on a job. */
public class StatusReport {

	private boolean isCompleted;

	private String error;

	private String errorDetails;

	private JobOutput[] output;

	public boolean isIsCompleted() {
		return isCompleted;
	}

	public void setIsCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public JobOutput[] getOutput() {
		return output;
	}

	public void setOutput(JobOutput[] output) {
		this.output = output;
	}
}
