/*
 * Part of the stand-in for the Information System (a server that cannot be had here); see
 * gr.uoa.di.madgik.is.InformationSystem.
 */
package gr.uoa.di.madgik.environment.hint;

public class EnvHint {

	private final String payload;

	public EnvHint(String payload) {
		this.payload = payload;
	}

	public String GetPayload() {
		return payload;
	}
}
