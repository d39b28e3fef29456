/*
 * Client type of the Workflow Engine (a server that commands other machines; its client library
 * is not served). The project's dummy engine takes the engine's place.
 */
package org.cytato.execution.workflowengine.service.stubs;

/** Where the engine stored one output of a job. */
public class JobOutput {

	private String key;

	private String storageSystemID;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getStorageSystemID() {
		return storageSystemID;
	}

	public void setStorageSystemID(String storageSystemID) {
		this.storageSystemID = storageSystemID;
	}
}
