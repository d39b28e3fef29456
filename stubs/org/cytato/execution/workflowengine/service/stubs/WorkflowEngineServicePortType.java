/*
 * Client type of the Workflow Engine (a server that commands other machines; its client library
 * is not served). The project's dummy engine takes the engine's place.
 */
package org.cytato.execution.workflowengine.service.stubs;

import java.rmi.RemoteException;

/** The Workflow Engine's port type. */
public interface WorkflowEngineServicePortType {

	/** Submits a job; returns its execution id. */
	String adaptJDL(JDLParams params) throws RemoteException;

	StatusReport executionStatus(StatusRequest request) throws RemoteException;
}
