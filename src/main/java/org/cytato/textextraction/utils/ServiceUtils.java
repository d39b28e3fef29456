package org.cytato.textextraction.utils;

import gr.uoa.di.madgik.environment.exception.EnvironmentInformationSystemException;
import gr.uoa.di.madgik.environment.exception.EnvironmentValidationException;
import gr.uoa.di.madgik.environment.hint.EnvHint;
import gr.uoa.di.madgik.environment.hint.EnvHintCollection;
import gr.uoa.di.madgik.environment.hint.NamedEnvHint;
import gr.uoa.di.madgik.is.InformationSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.execution.workflowengine.service.stubs.WorkflowEngineServicePortType;
import org.cytato.informationsystem.cache.SrvType;
import org.cytato.textextraction.dummy.workflow.engine.functionality.DummyWorkflowEnginePortType;

/**
 * Access to the Information System, to files and to the Workflow Engine.
 */
public class ServiceUtils {

	/** The Information System's provider. */
	private static final String IS_PROVIDER = "gr.uoa.di.madgik.environment.cytato.CytaToInformationSystemProvider";

	/**
	 * Initialises the Information System for the scope.
	 */
	public static void Init(String scope) throws EnvironmentValidationException {
		InformationSystem.Init(IS_PROVIDER, scopeHints(scope));
	}

	/**
	 * Gets the endpoints of the running instances of a service in the scope.
	 */
	public static String[] getEPRsForService(String serviceClass, String serviceName, String srvType, String scope)
			throws CYTATOScope.MalformedScopeExpressionException, EnvironmentInformationSystemException {
		List<String> eprs = InformationSystem.GetRunningInstanceEndpoints(serviceClass, serviceName, srvType,
				scopeHints(CYTATOScope.getScope(scope).toString()));
		return eprs.toArray(new String[eprs.size()]);
	}

	public static boolean fileExists(String fileName) {
		return new File(fileName).isFile();
	}

	/**
	 * Gets the content of a file as a string.
	 */
	public static String GetStringFilePayload(String fileName) throws IOException {
		return new String(Files.readAllBytes(Paths.get(fileName)), "UTF-8");
	}

	/**
	 * Gets the endpoint of a Workflow Engine running in the scope.
	 */
	public static String GetWorkflowEngineEndpoint(String scope)
			throws CYTATOScope.MalformedScopeExpressionException, EnvironmentInformationSystemException {
		String[] endpoints = getEPRsForService("Execution", "WorkflowEngineService", SrvType.SIMPLE.name(), scope);
		if (endpoints.length == 0) {
			throw new EnvironmentInformationSystemException("No Workflow Engine runs in scope " + scope, null);
		}
		return endpoints[0];
	}

	/**
	 * Gets the port type of the Workflow Engine at the endpoint: the dummy Workflow Engine.
	 */
	public static WorkflowEngineServicePortType GetWorkflowEnginePortType(String scope, String endpoint) {
		return new DummyWorkflowEnginePortType();
	}

	private static EnvHintCollection scopeHints(String scope) {
		EnvHintCollection hints = new EnvHintCollection();
		hints.AddHint(new NamedEnvHint(InformationSystem.SCOPE_HINT, new EnvHint(scope)));
		return hints;
	}
}
