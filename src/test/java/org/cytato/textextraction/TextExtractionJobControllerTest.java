/*
 * Drives the controller the way the container would. create sets and starts the ServiceContext,
 * has the factory build a resource and binds ResourceContext to it; start and cancel then send
 * requests to that bound resource. Jobs go to the dummy engine, and submittedPages reads them back
 * from the shared JobsManager, filtered by this test's marker. Runs are observed by polling
 * resource.thread, getStatus and getJobs every 5 ms, with a 20-second limit. freshHome loads
 * resources through the persistence delegate to check what survives storage and a restart.
 */
package org.cytato.textextraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.common.core.state.GCUBEWSHome;
import org.cytato.textextraction.dummy.workflow.engine.functionality.WEClientTest;
import org.cytato.textextraction.stubs.Cancel;
import org.cytato.textextraction.stubs.CreateResource;
import org.cytato.textextraction.stubs.JobInfoType;
import org.cytato.textextraction.stubs.Start;
import org.globus.wsrf.ResourceContext;
import org.globus.wsrf.ResourceException;
import org.junit.Test;

public class TextExtractionJobControllerTest {

	private static final String SCOPE = "/cytato/textextraction";

	private static final String DTS = "http://localhost:8080/wsrf/services/cytato/datatransformation/DataTransformationService-";

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own marker. The
	 * marker goes into the repository id and the query, and submittedPages uses it to keep other
	 * tests' jobs out.
	 */
	private final String marker = UUID.randomUUID().toString();

	/**
	 * Set by create; tests use its key to look the resource up in other homes.
	 */
	private EndpointReferenceType epr;

	/** Deploys the service in the scope and creates a resource, as the container does. */
	private TextExtractionJobControllerResource create(String scope, int records) throws Exception {
		ServiceContext.getContext().setScope(CYTATOScope.getScope(scope));
		ServiceContext.getContext().start();
		CreateResource request = new CreateResource();
		request.setRepositoryID("repository-" + marker);
		request.setServletURI("http://localhost/servlet");
		request.setDTSInputCollectionID("dtsCollection");
		request.setFTPLocationDirectory("/data");
		request.setQueryToSubmit("repository=" + marker + "&page=startPage&count=size");
		request.setRepositoryNumberOfRecords(records);
		request.setFTPHost("localhost");
		request.setBatchSize(100);
		epr = new TextExtractionJobControllerFactory().createResource(request).getEndpointReference();
		// Binding here lets the later start and cancel calls, which take no endpoint, act on this
		// resource.
		ResourceContext.setResourceContext(home(), epr);
		return (TextExtractionJobControllerResource) ResourceContext.getResourceContext().getResource();
	}

	private static GCUBEWSHome home() throws Exception {
		return StatefulContext.getPortTypeContext().getWSHome();
	}

	/**
	 * A new home holds nothing in memory, so find and getResource must load from the store, which
	 * yields a different object than the one create returned.
	 */
	private static GCUBEWSHome freshHome() {
		TextExtractionJobControllerResourceHome home = new TextExtractionJobControllerResourceHome();
		home.setResourceClass(TextExtractionJobControllerResource.class);
		home.setPersistenceDelegate(new TextExtractionJobControllerResourcePersistenceDelegate());
		return home;
	}

	private static void start(String nodes, long waitingMillis) throws Exception {
		Start start = new Start();
		start.setFTPUser("user");
		start.setFTPPassword("secret");
		start.setFTPPort("21");
		start.setNumberOfExecutionNodes(nodes);
		start.setWaitingPeriodMillis(Long.toString(waitingMillis));
		new TextExtractionJobController().start(start);
	}

	/** The pages of the jobs submitted for this test's repository, in order. */
	private List<Integer> submittedPages() {
		List<Integer> pages = new ArrayList<Integer>();
		for (String jdl : WEClientTest.submittedJdls("repository=" + marker + "&")) {
			// Requires count=100 followed by a space, so the size placeholder must have been
			// replaced by the batch size; a JDL without a page number fails the assertion.
			Matcher page = Pattern.compile("&page=(\\d+)&count=100 ").matcher(jdl);
			assertTrue(jdl, page.find());
			pages.add(Integer.valueOf(page.group(1)));
		}
		// Sorted so that the comparison does not depend on the order in which the manager's map
		// yields jobs.
		Collections.sort(pages);
		return pages;
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Fails with Timed out after 20 seconds, checking the condition every 5 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out");
			}
			Thread.sleep(5);
		}
	}

	/** Waits until the resource's run has ended and returns the most jobs it held at once. */
	private static int runToCompletion(final TextExtractionJobControllerResource resource) throws Exception {
		int most = 0;
		long end = System.currentTimeMillis() + 20000;
		// The loop stops either when the thread ends or at the deadline; the assertions below then
		// reject a run that is still alive or still holds jobs.
		while (resource.thread.isAlive() && System.currentTimeMillis() < end) {
			// Sampling while the run goes on gives the peak number of jobs held at once, which the
			// callers compare with the node count.
			most = Math.max(most, resource.getJobs().length);
			Thread.sleep(5);
		}
		assertFalse(resource.thread.isAlive());
		assertEquals("COMPLETED", resource.getStatus());
		assertEquals(0, resource.getJobs().length);
		return most;
	}

	@Test
	public void createResourceStoresTheRequestNotStarted() throws Exception {
		TextExtractionJobControllerResource created = create(SCOPE, 250);

		assertFalse(epr.getKey().getValue().isEmpty());
		// Checks both the object create returned and one reloaded from the store, so every field
		// must survive persistence.
		for (TextExtractionJobControllerResource resource : Arrays.asList(created,
				(TextExtractionJobControllerResource) freshHome().find(epr.getKey()))) {
			assertEquals("repository-" + marker, resource.getResourcePropertySet()
					.get(TextExtractionJobControllerQNames.RP_REPOSITORY_ID).get(0));
			assertEquals("repository=" + marker + "&page=startPage&count=size", resource.getQueryToSubmit());
			assertEquals("http://localhost/servlet", resource.getServletURI());
			assertEquals("dtsCollection", resource.getDTSInputCollectionID());
			assertEquals("/data", resource.getFTPLocationDirectory());
			assertEquals("localhost", resource.getFTPHost());
			assertEquals(250, resource.getRepositoryNumberOfRecords());
			assertEquals(100, resource.getBatchSize());
			assertEquals("NOTSTARTED", resource.getStatus());
			assertEquals(0, resource.getNumberOfCompletedJobs());
			assertEquals(0, resource.getJobs().length);
		}
	}

	@Test
	public void startSubmitsABatchANodeAndReplacesFinishedJobsUntilAllRecordsAreDone() throws Exception {
		final TextExtractionJobControllerResource resource = create(SCOPE, 250);
		start("2", 150);

		// With 2 nodes the first two pages are submitted together; page 3 follows only once one of
		// them finishes, so the peak stays 2.
		waitUntil(() -> resource.getStatus().equals("RUNNING"));
		assertEquals(2, resource.getJobs().length);
		assertEquals(Arrays.asList(1, 2), submittedPages());
		assertEquals(2, runToCompletion(resource));
		assertEquals(Arrays.asList(1, 2, 3), submittedPages());
		assertEquals(3, resource.getNumberOfCompletedJobs());
	}

	@Test
	public void startRefusesANonNumericNodeCount() throws Exception {
		TextExtractionJobControllerResource resource = create(SCOPE, 250);
		try {
			start("two", 150);
			fail();
		} catch (NumberFormatException e) {
			assertEquals(null, resource.thread);
			assertEquals("NOTSTARTED", resource.getStatus());
		}
	}

	@Test
	public void startInAScopeWithoutTextExtractionNodesCompletesWithNothingSubmitted() throws Exception {
		// This scope has no node with the text-extraction software, yet the run still reaches
		// COMPLETED with no job submitted or completed.
		TextExtractionJobControllerResource resource = create("/cytato/empty", 250);
		start("2", 50);

		runToCompletion(resource);
		assertEquals(0, resource.getNumberOfCompletedJobs());
		assertTrue(submittedPages().isEmpty());
	}

	/** Starts with the nodes, cancels once the first jobs are submitted and checks they stay. */
	private TextExtractionJobControllerResource startAndCancel(String nodes) throws Exception {
		final TextExtractionJobControllerResource resource = create(SCOPE, 600);
		start(nodes, 300);
		waitUntil(() -> resource.getStatus().equals("RUNNING"));
		JobInfoType[] jobs = resource.getJobs();
		assertEquals(Integer.parseInt(nodes), jobs.length);

		// Status changes to CANCELLED at once. The thread then ends within 5 seconds, and
		// assertSame shows the job array is left as it was rather than cleared.
		new TextExtractionJobController().cancel(new Cancel());
		assertEquals("CANCELLED", resource.getStatus());
		resource.thread.join(5000);
		assertFalse(resource.thread.isAlive());
		assertSame(jobs, resource.getJobs());
		return resource;
	}

	@Test
	public void cancelledRunResumesWithMoreNodes() throws Exception {
		TextExtractionJobControllerResource resource = startAndCancel("2");

		// Resuming with 4 nodes finishes the 600 records with a peak of four jobs. Each page
		// appears once, so the two cancelled jobs are not submitted again.
		start("4", 150);
		assertEquals(4, runToCompletion(resource));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), submittedPages());
		assertEquals(6, resource.getNumberOfCompletedJobs());
	}

	@Test
	public void cancelledRunResumesWithFewerNodes() throws Exception {
		final TextExtractionJobControllerResource resource = startAndCancel("3");
		final JobInfoType[] cancelled = resource.getJobs();

		start("1", 150);
		// Waits for the new run's first job list; it holds a single job starting at record 300,
		// the batch after the three cancelled ones.
		waitUntil(() -> resource.getJobs() != cancelled);
		assertEquals(1, resource.getJobs().length);
		assertEquals(300, resource.getJobs()[0].getBatchRangeStart());
		assertEquals(1, runToCompletion(resource));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), submittedPages());
		assertEquals(6, resource.getNumberOfCompletedJobs());
	}

	@Test
	public void startWithinTheWaitingPeriodOfACancelledRunLeavesOnlyTheNewThreadPolling() throws Exception {
		final TextExtractionJobControllerResource resource = create(SCOPE, 2000);
		start("2", 300);
		waitUntil(() -> resource.getStatus().equals("RUNNING"));
		Thread cancelled = resource.thread;

		new TextExtractionJobController().cancel(new Cancel());
		// Restarting right after cancel must stop the old thread within 2 seconds, and no page
		// beyond the first two is submitted meanwhile.
		start("2", 5000);
		cancelled.join(2000);
		assertFalse(cancelled.isAlive());
		assertEquals(Arrays.asList(1, 2), submittedPages());
		// Cancels the new run so its thread does not keep polling after the test.
		new TextExtractionJobController().cancel(new Cancel());
	}

	/**
	 * Builds a RUNNING job covering 100 records from start; the tests give it a marker id, so the
	 * dummy engine has no such job.
	 */
	private static JobInfoType job(String id, int start, int attempt) {
		JobInfoType job = new JobInfoType();
		job.setJobID(id);
		job.setJobStatus("RUNNING");
		job.setBatchRangeStart(start);
		job.setBatchRangeEnd(start + 100);
		job.setEngineURL("http://localhost:8080/wsrf/services/cytato/execution/WorkflowEngineService");
		job.setSubmissionAttemptNo(attempt);
		return job;
	}

	@Test
	public void restartedServiceLoadsARunningResourceAndResubmitsJobsTheEngineLost() throws Exception {
		TextExtractionJobControllerResource stored = create(SCOPE, 200);
		stored.setJobs(new JobInfoType[] { job("lost-" + marker, 0, 1), job("lost-again-" + marker, 100, 3) });
		stored.setStatus("RUNNING");

		// Switching the scope first lets the assertion below show that loading the resource
		// restores the stored scope.
		ServiceContext.getContext().setScope(CYTATOScope.getScope("/cytato/other"));
		GCUBEWSHome restarted = freshHome();
		ResourceContext.setResourceContext(restarted, epr);
		final TextExtractionJobControllerResource resource = (TextExtractionJobControllerResource) ResourceContext
				.getResourceContext().getResource();
		assertNotSame(stored, resource);
		assertEquals(SCOPE, ServiceContext.getContext().getScope().toString());
		assertEquals("RUNNING", resource.getStatus());
		assertEquals(2, resource.getJobs().length);

		start("2", 150);
		// The engine does not know either stored job. The attempt-1 job is replaced by a
		// resubmission and the attempt-3 job is dropped, leaving one job in the list.
		waitUntil(() -> resource.getJobs().length == 1);
		JobInfoType resubmitted = resource.getJobs()[0];
		assertEquals(0, resubmitted.getBatchRangeStart());
		assertEquals(2, resubmitted.getSubmissionAttemptNo());
		assertEquals(1, runToCompletion(resource));
		assertEquals(Arrays.asList(1), submittedPages());
		// Both stored jobs count as completed, although only page 1 was submitted again.
		assertEquals(2, resource.getNumberOfCompletedJobs());
	}

	@Test
	public void removeDeletesTheStoredResource() throws Exception {
		create(SCOPE, 250);
		// After remove, find fails both in the live home and in a fresh one reading the store.
		home().remove(epr.getKey());

		for (GCUBEWSHome home : Arrays.asList(home(), freshHome())) {
			try {
				home.find(epr.getKey());
				fail();
			} catch (ResourceException e) {
				// nothing is stored under the key
			}
		}
	}

	@Test
	public void suggestionPrefersANewEndpointElseTheOneChosenLongestAgo() throws Exception {
		// Builds the polling thread directly, with 2 nodes and a 150 ms waiting period, so the
		// suggestion methods can be called without a run.
		TextExtractionJobControllerResource.JobsPollingThread thread = create(SCOPE, 250).new JobsPollingThread(SCOPE,
				"user", "secret", "21", 2, 150);
		HashMap<String, Long> dts = new HashMap<String, Long>();
		dts.put(DTS + "1", 1L);

		// The first call returns an endpoint that the map lacks, ahead of the one already present;
		// the second then returns DTS-1, whose value is now at least DTS-2's.
		assertEquals(DTS + "2", thread.getDTSSuggestion(dts, null));
		assertEquals(DTS + "1", thread.getDTSSuggestion(dts, null));
		assertTrue(dts.get(DTS + "1") >= dts.get(DTS + "2"));
		dts.put(DTS + "1", 2L);
		dts.put(DTS + "2", 3L);
		dts.put(DTS + "9", 1L); // stopped: no longer in the Information System
		// Among listed endpoints the one with the smallest value wins (DTS-1 with 2 over DTS-2
		// with 3), and entries no longer found are removed.
		assertEquals(DTS + "1", thread.getDTSSuggestion(dts, null));
		assertFalse(dts.containsKey(DTS + "9"));

		HashMap<String, Long> ocr = new HashMap<String, Long>();
		String[] ocrs = { "http://localhost:8080/wsrf/services/cytato/execution/OCRServiceFactory-1",
				"http://localhost:8080/wsrf/services/cytato/execution/OCRServiceFactory-2" };
		ocr.put(ocrs[0], 2L);
		ocr.put(ocrs[1], 1L);
		// With both endpoints known, the smaller value wins (1 beats 2); the chosen entry is then
		// updated, so the next call returns the other one.
		assertEquals(ocrs[1], thread.getOCRSuggestion(ocr, null));
		assertEquals(ocrs[0], thread.getOCRSuggestion(ocr, null));
		ocr.put(ocrs[0], 2L);
		ocr.put(ocrs[1], 3L);
		ocr.put(ocrs[0] + "9", 1L); // stopped
		assertEquals(ocrs[0], thread.getOCRSuggestion(ocr, null));
		assertFalse(ocr.containsKey(ocrs[0] + "9"));
	}
}
