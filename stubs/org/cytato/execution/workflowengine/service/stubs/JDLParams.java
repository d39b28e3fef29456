/*
 * Client type of the Workflow Engine (a server that commands other machines; its client library
 * is not served). The project's dummy engine takes the engine's place.
 */
package org.cytato.execution.workflowengine.service.stubs;

/** A job submission: its JDL description and the resources that it names. */
public class JDLParams {

	private JDLConfig config;

	private String jdlDescription;

	private JDLResource[] jdlResources;

	public void setConfig(JDLConfig config) {
		this.config = config;
	}

	public String getJdlDescription() {
		return jdlDescription;
	}

	public void setJdlDescription(String jdlDescription) {
		this.jdlDescription = jdlDescription;
	}

	public JDLResource[] getJdlResources() {
		return jdlResources;
	}

	public void setJdlResources(JDLResource[] jdlResources) {
		this.jdlResources = jdlResources;
	}
}
