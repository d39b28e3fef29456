/*
 * Stand-in for the container's WS-Resource key (the hosting container is not part of this
 * project).
 */
package org.cytato.common.core.state;

public class GCUBEWSResourceKey {

	private final String value;

	public GCUBEWSResourceKey(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof GCUBEWSResourceKey && value.equals(((GCUBEWSResourceKey) other).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
