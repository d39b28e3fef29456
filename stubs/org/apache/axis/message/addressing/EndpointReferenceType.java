/*
 * Stand-in for the WS-Addressing endpoint reference (its library is not served): the address of
 * the port type in the container and the key of the resource.
 */
package org.apache.axis.message.addressing;

import org.cytato.common.core.state.GCUBEWSResourceKey;

public class EndpointReferenceType {

	private final String address;

	private final GCUBEWSResourceKey key;

	public EndpointReferenceType(String address, GCUBEWSResourceKey key) {
		this.address = address;
		this.key = key;
	}

	public GCUBEWSResourceKey getKey() {
		return key;
	}

	@Override
	public String toString() {
		return address + "#" + key;
	}
}
