/*
 * Client type of the Workflow Engine (a server that commands other machines; its client library
 * is not served). The project's dummy engine takes the engine's place.
 */
package org.cytato.execution.workflowengine.service.stubs;

/** A resource of a job: an input sent in the message or an output to store. */
public class JDLResource {

	private String resourceKey;

	private String resourceType;

	private String resourceAccess;

	private String resourceReference;

	private String inMessageStringPayload;

	private AccessInfo resourceAccessInfo;

	public String getResourceKey() {
		return resourceKey;
	}

	public void setResourceKey(String resourceKey) {
		this.resourceKey = resourceKey;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceAccess() {
		return resourceAccess;
	}

	public void setResourceAccess(String resourceAccess) {
		this.resourceAccess = resourceAccess;
	}

	public String getResourceReference() {
		return resourceReference;
	}

	public void setResourceReference(String resourceReference) {
		this.resourceReference = resourceReference;
	}

	public String getInMessageStringPayload() {
		return inMessageStringPayload;
	}

	public void setInMessageStringPayload(String inMessageStringPayload) {
		this.inMessageStringPayload = inMessageStringPayload;
	}

	public void setResourceAccessInfo(AccessInfo resourceAccessInfo) {
		this.resourceAccessInfo = resourceAccessInfo;
	}
}
