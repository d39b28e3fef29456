package org.cytato.textextraction.dummy.workflow.engine.functionality;

import org.cytato.execution.workflowengine.service.stubs.JDLParams;

/**
 * A job of the dummy Workflow Engine: the submitted JDL, completed once its running time has
 * passed. The running time, in milliseconds, is the system property cytato.dummyjob.millis
 * (10000 by default) when the job is submitted.
 */
public class DummyJob {

	public static final String RUNNING_TIME_PROPERTY = "cytato.dummyjob.millis";

	private final JDLParams jdl;

	private final long completionTime;

	public DummyJob(JDLParams jdl) {
		this.jdl = jdl;
		this.completionTime = System.currentTimeMillis() + Long.getLong(RUNNING_TIME_PROPERTY, 10000);
	}

	public JDLParams getJdl() {
		return jdl;
	}

	public boolean isCompleted() {
		return System.currentTimeMillis() >= completionTime;
	}
}
