/*
 * Part of the stand-in for the Information System (a server that cannot be had here); see
 * gr.uoa.di.madgik.is.InformationSystem.
 */
package gr.uoa.di.madgik.environment.hint;

public class NamedEnvHint {

	private final String name;

	private final EnvHint hint;

	public NamedEnvHint(String name, EnvHint hint) {
		this.name = name;
		this.hint = hint;
	}

	public String GetName() {
		return name;
	}

	public EnvHint GetHint() {
		return hint;
	}
}
