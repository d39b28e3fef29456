/*
 * Stand-in for the Information System (a server that cannot be had here). It answers from a plain
 * properties file, named by the system property cytato.is.data (by default
 * stubs/informationsystem.properties), that registers nodes and running service instances, each in
 * one scope:
 *   node.<id>.scope=/a/b, node.<id>.<property>=<value>
 *   instance.<id>.scope, .class, .name, .type (a SrvType) and .endpoints (separated by commas)
 * The scope of a query is the hint named CytaToActionScope.
 */
package gr.uoa.di.madgik.is;

import gr.uoa.di.madgik.environment.exception.EnvironmentInformationSystemException;
import gr.uoa.di.madgik.environment.exception.EnvironmentValidationException;
import gr.uoa.di.madgik.environment.hint.EnvHint;
import gr.uoa.di.madgik.environment.hint.EnvHintCollection;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InformationSystem {

	public static final String DATA_PROPERTY = "cytato.is.data";

	public static final String SCOPE_HINT = "CytaToActionScope";

	private static final Pattern EQUALITY = Pattern.compile("\\s*(\\S+)\\s*==\\s*(\\S+)\\s*");

	/** Checks that the hints name the scope to act in. */
	public static void Init(String providerClassName, EnvHintCollection hints) throws EnvironmentValidationException {
		if (hints.GetHint(SCOPE_HINT) == null) {
			throw new EnvironmentValidationException("The hint " + SCOPE_HINT + " is needed by " + providerClassName);
		}
	}

	/**
	 * A node of the hints' scope, among the named ones (all, if null), that meets the requirement
	 * "property == value"; null if there is none.
	 */
	public static String GetMatchingNode(Collection<String> nodeNames, String requirement, EnvHintCollection hints)
			throws EnvironmentInformationSystemException {
		Matcher equality = EQUALITY.matcher(requirement);
		if (!equality.matches()) {
			throw new EnvironmentInformationSystemException("Unsupported requirement: " + requirement, null);
		}
		for (Map.Entry<String, Properties> node : entries("node", hints).entrySet()) {
			if ((nodeNames == null || nodeNames.contains(node.getKey()))
					&& equality.group(2).equals(node.getValue().getProperty(equality.group(1)))) {
				return node.getKey();
			}
		}
		return null;
	}

	/** The endpoints of the running instances of a service in the hints' scope. */
	public static List<String> GetRunningInstanceEndpoints(String serviceClass, String serviceName, String type,
			EnvHintCollection hints) throws EnvironmentInformationSystemException {
		List<String> endpoints = new ArrayList<String>();
		for (Properties instance : entries("instance", hints).values()) {
			if (serviceClass.equals(instance.getProperty("class")) && serviceName.equals(instance.getProperty("name"))
					&& type.equals(instance.getProperty("type"))) {
				for (String endpoint : instance.getProperty("endpoints", "").split(",")) {
					if (!endpoint.trim().isEmpty()) {
						endpoints.add(endpoint.trim());
					}
				}
			}
		}
		return endpoints;
	}

	/** The entries of one kind that the data file registers in the hints' scope, by id. */
	private static Map<String, Properties> entries(String kind, EnvHintCollection hints)
			throws EnvironmentInformationSystemException {
		EnvHint scope = hints.GetHint(SCOPE_HINT);
		String path = System.getProperty(DATA_PROPERTY, "stubs/informationsystem.properties");
		Properties data = new Properties();
		try {
			InputStream in = new FileInputStream(path);
			try {
				data.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new EnvironmentInformationSystemException("Unable to read the Information System's data " + path, e);
		}
		Map<String, Properties> entries = new TreeMap<String, Properties>();
		for (String key : data.stringPropertyNames()) {
			String[] parts = key.split("\\.", 3);
			if (parts.length == 3 && parts[0].equals(kind)) {
				if (!entries.containsKey(parts[1])) {
					entries.put(parts[1], new Properties());
				}
				entries.get(parts[1]).setProperty(parts[2], data.getProperty(key));
			}
		}
		for (Iterator<Properties> entry = entries.values().iterator(); entry.hasNext();) {
			String entryScope = entry.next().getProperty("scope");
			if (scope == null || !scope.GetPayload().equals(entryScope)) {
				entry.remove();
			}
		}
		return entries;
	}
}
