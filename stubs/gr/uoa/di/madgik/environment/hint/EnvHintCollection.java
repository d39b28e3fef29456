/*
 * Part of the stand-in for the Information System (a server that cannot be had here); see
 * gr.uoa.di.madgik.is.InformationSystem.
 */
package gr.uoa.di.madgik.environment.hint;

import java.util.HashMap;
import java.util.Map;

public class EnvHintCollection {

	private final Map<String, EnvHint> hints = new HashMap<String, EnvHint>();

	public void AddHint(NamedEnvHint hint) {
		hints.put(hint.GetName(), hint.GetHint());
	}

	/** The hint of that name, or null. */
	public EnvHint GetHint(String name) {
		return hints.get(name);
	}
}
