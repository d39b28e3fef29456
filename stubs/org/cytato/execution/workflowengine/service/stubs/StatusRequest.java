/*
 * Client type of the Workflow Engine (a server that commands other machines; its client library
 * is not served). The project's dummy engine takes the engine's place.
 */
package org.cytato.execution.workflowengine.service.stubs;

/** A request for a job's status. */
public class StatusRequest {

	private String executionID;

	private boolean includePlan;

	public String getExecutionID() {
		return executionID;
	}

	public void setExecutionID(String executionID) {
		this.executionID = executionID;
	}

	public void setIncludePlan(boolean includePlan) {
		this.includePlan = includePlan;
	}
}
