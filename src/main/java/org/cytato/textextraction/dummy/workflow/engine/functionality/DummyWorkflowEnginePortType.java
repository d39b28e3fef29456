/*
 * Serves the Workflow Engine calls from jobs kept in memory by the JobsManager singleton. adaptJDL
 * wraps the JDL in a DummyJob and registers it, and executionStatus looks the job up by execution
 * id and builds the report from that job's JDL. Both hold the manager's monitor, the same lock the
 * tests take when they read manager.jobs.
 */
package org.cytato.textextraction.dummy.workflow.engine.functionality;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cytato.execution.workflowengine.service.stubs.JDLParams;
import org.cytato.execution.workflowengine.service.stubs.JDLResource;
import org.cytato.execution.workflowengine.service.stubs.JobOutput;
import org.cytato.execution.workflowengine.service.stubs.StatusReport;
import org.cytato.execution.workflowengine.service.stubs.StatusRequest;
import org.cytato.execution.workflowengine.service.stubs.WorkflowEngineServicePortType;

/**
 * The dummy Workflow Engine's port type: jobs are kept by the JobsManager and run nowhere. A
 * completed job has one output per OutData resource of its JDL, stored under the resource's
 * reference; a job whose executable is not among its resources completes with an error.
 */
public class DummyWorkflowEnginePortType implements WorkflowEngineServicePortType {

	/**
	 * Captures the quoted executable name: for [ Executable = "textExtractionJob.sh"; ] group 1 is
	 * textExtractionJob.sh, and spaces around the equals sign are allowed.
	 */
	private static final Pattern EXECUTABLE = Pattern.compile("Executable\\s*=\\s*\"([^\"]*)\"");

	public String adaptJDL(JDLParams params) throws RemoteException {
		JobsManager manager = JobsManager.getInstance();
		synchronized (manager) {
			// The DummyJob fixes its completion time when it is built here, so the running-time
			// property counts only at submission.
			return manager.submitJob(new DummyJob(params));
		}
	}

	public StatusReport executionStatus(StatusRequest request) throws RemoteException {
		JobsManager manager = JobsManager.getInstance();
		StatusReport report = new StatusReport();
		synchronized (manager) {
			// An id the manager does not hold fails the call instead of producing an empty report.
			DummyJob job = manager.jobs.get(request.getExecutionID());
			if (job == null) {
				throw new RemoteException("Unknown execution: " + request.getExecutionID());
			}
			report.setIsCompleted(manager.getJobStatus(request.getExecutionID()).equals("COMPLETED"));
			if (report.isIsCompleted()) {
				List<JobOutput> outputs = new ArrayList<JobOutput>();
				boolean executableStaged = false;
				// String.valueOf turns a null description into the text null, which the pattern
				// does not match, so such a job gets the error below.
				Matcher executable = EXECUTABLE.matcher(String.valueOf(job.getJdl().getJdlDescription()));
				// The match is found once, before the loop, and group 1 is compared against every
				// resource key.
				boolean named = executable.find();
				for (JDLResource resource : job.getJdl().getJdlResources()) {
					// The flag stays true once any resource key equals the executable name; with
					// no name matched it stays false.
					executableStaged |= named && executable.group(1).equals(resource.getResourceKey());
					if ("OutData".equals(resource.getResourceType())) {
						JobOutput output = new JobOutput();
						output.setKey(resource.getResourceKey());
						// For reference r, execution id e1 and key out, the id is r/e1/out.
						output.setStorageSystemID(resource.getResourceReference() + "/" + request.getExecutionID() + "/"
								+ resource.getResourceKey());
						outputs.add(output);
					}
				}
				// The report still says completed and still carries the outputs; the error is only
				// added.
				if (!executableStaged) {
					report.setError("The executable of the job is not among its resources");
				}
				report.setOutput(outputs.toArray(new JobOutput[outputs.size()]));
			}
		}
		return report;
	}
}
