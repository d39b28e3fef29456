package org.cytato.textextraction.stubs;

import org.apache.axis.message.addressing.EndpointReferenceType;

/**
 * Response of the factory's createResource: the endpoint reference of the new resource.
 */
public class CreateResourceResponse {

	private EndpointReferenceType endpointReference;

	public EndpointReferenceType getEndpointReference() {
		return endpointReference;
	}

	public void setEndpointReference(EndpointReferenceType endpointReference) {
		this.endpointReference = endpointReference;
	}
}
