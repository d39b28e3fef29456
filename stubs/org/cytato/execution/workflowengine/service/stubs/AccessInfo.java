/*
 * Client type of the Workflow Engine (a server that commands other machines; its client library
 * is not served). The project's dummy engine takes the engine's place.
 */
package org.cytato.execution.workflowengine.service.stubs;

/** How a job's output store is reached. */
public class AccessInfo {

	private String password;

	private String port;

	private String userId;

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
