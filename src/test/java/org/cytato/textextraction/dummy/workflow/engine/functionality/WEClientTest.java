/*
 * Tests WEClient against the dummy engine it reaches through the Information System lookup for the
 * scope. submit sends a fixed set of job parameters, and the tests then read the JDL the engine
 * received straight from the shared JobsManager. submittedJdls is public because the controller
 * test uses it to find its own jobs among those of every test.
 */
package org.cytato.textextraction.dummy.workflow.engine.functionality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.cytato.execution.workflowengine.service.stubs.JDLParams;
import org.cytato.execution.workflowengine.service.stubs.JDLResource;
import org.cytato.execution.workflowengine.service.stubs.StatusRequest;
import org.cytato.textextraction.exceptions.JobStatusRetrievalException;
import org.cytato.textextraction.exceptions.NodeWithTextExtractionSoftwareNotFoundException;
import org.junit.Test;

public class WEClientTest {

	static final String SCOPE = "/cytato/textextraction";

	static final String ENGINE = "http://localhost:8080/wsrf/services/cytato/execution/WorkflowEngineService";

	/** The JDL descriptions that the dummy engine was given and that contain the marker. */
	public static List<String> submittedJdls(String marker) {
		// Copies the matching descriptions while holding the manager's lock, the same lock the
		// dummy engine holds while it adds jobs.
		JobsManager manager = JobsManager.getInstance();
		List<String> jdls = new ArrayList<String>();
		synchronized (manager) {
			for (DummyJob job : manager.jobs.values()) {
				if (job.getJdl().getJdlDescription().contains(marker)) {
					jdls.add(job.getJdl().getJdlDescription());
				}
			}
		}
		return jdls;
	}

	private static String submit(String scope, String query, List<String> engineUrl) throws Exception {
		return WEClient.submitJob("org.example.Main", "http://localhost/servlet", query, "localhost", "/data", scope,
				"dtsCollection", "user", "secret", "21", "dts-epr", "ocr-epr", engineUrl);
	}

	@Test
	public void submittedJobCarriesTheScriptAndCompletes() throws Exception {
		List<String> engineUrl = new ArrayList<String>();
		String executionId = submit(SCOPE, "query=submitted job", engineUrl);

		// WEClient appends the endpoint of the engine that took the job to the list passed in.
		assertEquals(ENGINE, engineUrl.get(0));
		JDLParams jdl = JobsManager.getInstance().jobs.get(executionId).getJdl();
		// Shows the encoding: arguments are joined by spaces in call order, // in the servlet
		// address becomes __, and the space inside the query becomes #.
		assertTrue(jdl.getJdlDescription().contains("Arguments = \"org.example.Main http:__localhost/servlet query=submitted#job "
				+ "localhost /data " + SCOPE + " dtsCollection user secret 21 dts-epr ocr-epr\";"));
		JDLResource script = jdl.getJdlResources()[0];
		assertEquals("textExtractionJob.sh", script.getResourceKey());
		// The first resource is the job script, whose payload must equal the file under
		// GLOBUS_LOCATION, so that variable must be set for this test.
		assertEquals(new String(Files.readAllBytes(Paths.get(System.getenv("GLOBUS_LOCATION"), "textExtractionJob.sh")),
				"UTF-8"), script.getInMessageStringPayload());
		// COMPLETED after 200 ms holds only if the running-time property is under 200 ms in this
		// run, since DummyJob otherwise waits 10000 ms.
		Thread.sleep(200);
		assertEquals("COMPLETED", WEClient.getJobStatus(executionId, SCOPE, ENGINE));
	}

	@Test(expected = NodeWithTextExtractionSoftwareNotFoundException.class)
	public void submissionNeedsANodeWithTheSoftwareInTheScope() throws Exception {
		submit("/cytato/empty", "query", new ArrayList<String>());
	}

	@Test
	public void statusIsRunningUntilCompletedAndCompletedEvenWithAnError() throws Exception {
		// The property is read only when a job is built, so it is raised just around the
		// submission and then put back, making this one job run for a minute.
		String runningTime = System.setProperty(DummyJob.RUNNING_TIME_PROPERTY, "60000");
		String running;
		try {
			running = submit(SCOPE, "query=long", new ArrayList<String>());
		} finally {
			System.setProperty(DummyJob.RUNNING_TIME_PROPERTY, runningTime);
		}
		assertEquals("RUNNING", WEClient.getJobStatus(running, SCOPE, ENGINE));

		JDLParams unstaged = new JDLParams();
		// Names an executable but stages no resources, so the engine's report for it carries an
		// error.
		unstaged.setJdlDescription("[ Executable = \"textExtractionJob.sh\"; ]");
		unstaged.setJdlResources(new JDLResource[0]);
		DummyWorkflowEnginePortType engine = new DummyWorkflowEnginePortType();
		String failed = engine.adaptJDL(unstaged);
		Thread.sleep(200);
		StatusRequest request = new StatusRequest();
		request.setExecutionID(failed);
		assertNotNull(engine.executionStatus(request).getError());
		// WEClient still reports COMPLETED for a job whose report has an error.
		assertEquals("COMPLETED", WEClient.getJobStatus(failed, SCOPE, ENGINE));
	}

	@Test
	public void statusOfAJobUnknownToTheEngineCannotBeRetrieved() throws Exception {
		try {
			// An id the engine never issued makes the engine call fail, which reaches the caller
			// as JobStatusRetrievalException.
			WEClient.getJobStatus("unknown-execution", SCOPE, ENGINE);
			fail();
		} catch (JobStatusRetrievalException e) {
			// the engine does not know the job
		}
	}
}
