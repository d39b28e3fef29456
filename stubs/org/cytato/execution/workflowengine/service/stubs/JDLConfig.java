/*
 * Client type of the Workflow Engine (a server that commands other machines; its client library
 * is not served). The project's dummy engine takes the engine's place.
 */
package org.cytato.execution.workflowengine.service.stubs;

/** Which events the engine leaves out while it runs a job. */
public class JDLConfig {

	private boolean chokePerformanceEvents;

	private boolean chokeProgressEvents;

	public void setChokePerformanceEvents(boolean chokePerformanceEvents) {
		this.chokePerformanceEvents = chokePerformanceEvents;
	}

	public void setChokeProgressEvents(boolean chokeProgressEvents) {
		this.chokeProgressEvents = chokeProgressEvents;
	}
}
