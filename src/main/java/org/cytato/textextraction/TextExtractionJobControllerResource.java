/*
 * Keeps the state of one text-extraction run as a WS resource and drives that run. The
 * repository's records are split into pages of BatchSize, one job per page is submitted through
 * JobSubmissionUtils, and the jobs are polled until every page is done. initialise or onLoad fills
 * the resource properties. start then launches a JobsPollingThread that reads and rewrites the job
 * list, the status and the completed-job counter. The status moves from NOTSTARTED to RUNNING to
 * COMPLETED; cancel sets CANCELLED, which the thread notices after its next sleep, and a later
 * start resumes from the stored jobs.
 */
package org.cytato.textextraction;

import gr.uoa.di.madgik.environment.exception.EnvironmentInformationSystemException;
import gr.uoa.di.madgik.environment.exception.EnvironmentValidationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.cytato.common.core.contexts.CYTATOServiceContext;
import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.common.core.state.GCUBEWSResource;
import org.cytato.common.core.state.GCUBEWSResourceKey;
import org.cytato.common.core.utils.logging.CYTATOLog;
import org.cytato.informationsystem.cache.SrvType;
import org.cytato.textextraction.exceptions.JobStatusRetrievalException;
import org.cytato.textextraction.exceptions.NoScriptFoundException;
import org.cytato.textextraction.exceptions.NoWorkflowEngineEPRFound;
import org.cytato.textextraction.exceptions.NodeWithTextExtractionSoftwareNotFoundException;
import org.cytato.textextraction.exceptions.WorkflowEnginePortTypeException;
import org.cytato.textextraction.stubs.Cancel;
import org.cytato.textextraction.stubs.CancelResponse;
import org.cytato.textextraction.stubs.JobInfoType;
import org.cytato.textextraction.stubs.Start;
import org.cytato.textextraction.stubs.StartResponse;
import org.cytato.textextraction.utils.JobSubmissionUtils;
import org.cytato.textextraction.utils.ServiceUtils;

/**
 * Every property holds a single value at index 0. Each getter reads get(0), and each setter clears
 * the property and then adds, except setJobs, which replaces index 0 in place.
 */
public class TextExtractionJobControllerResource extends GCUBEWSResource {

	static CYTATOLog logger = new CYTATOLog(TextExtractionJobControllerResource.class);
	public static final String RP_REPOSITORY_ID = "RepositoryID"; // repository
																	// id
	public static final String RP_JOBS = "Jobs"; // job submitted
	/**
	 * Holds a query template whose startPage and size substrings are replaced for each job with
	 * the page number and the batch size.
	 */
	public static final String RP_QUERY_TO_SUBMIT = "QueryToSubmit";
	public static final String RP_DTS_INPUT_COLLECTION_ID = "DTSInputCollectionID";
	public static final String RP_STATUS = "Status";
	public static final String RP_SERVLET_URI = "ServletURI";
	public static final String RP_FTP_LOCATION_DIRECTORY = "FTPLocationDirectory";
	/**
	 * Total number of records to process; no page is submitted once its start offset reaches this
	 * value.
	 */
	public static final String RP_REPOSITORY_NUMBER_OF_RECORDS = "RepositoryNumberOfRecords";
	public static final String RP_NUMBER_OF_COMPLETED_JOBS = "NumberOfCompletedJobs";
	public static final String RP_FTP_HOST = "FTPHost";
	/**
	 * Records per job, which is also the page size written into each query.
	 */
	public static final String RP_BATCHSIZE = "BatchSize";

	/**
	 * Set by initialise; when the polling thread finds this status, it submits the first round of
	 * jobs instead of resuming stored ones.
	 */
	private static final String STATUS_NOTSTARTED = "NOTSTARTED";

	/**
	 * These are the keys used by every getResourcePropertySet().get(...) call in this class, and
	 * getPropertyNames returns them.
	 */
	protected static String[] RPNames = { RP_REPOSITORY_ID, RP_JOBS, RP_QUERY_TO_SUBMIT, RP_DTS_INPUT_COLLECTION_ID,
			RP_STATUS, RP_SERVLET_URI, RP_FTP_LOCATION_DIRECTORY, RP_REPOSITORY_NUMBER_OF_RECORDS,
			RP_NUMBER_OF_COMPLETED_JOBS, RP_FTP_HOST, RP_BATCHSIZE };

	/**
	 * Replaced on each start call; a replaced thread ends after its current sleep.
	 */
	protected volatile Thread thread;

	public String[] getPropertyNames() {
		return RPNames;
	}

	// is the service initializing
	protected boolean bInitializing;

	/**
	 * True from the start of initialise or onLoad until their last property is set; store does
	 * nothing while it holds.
	 */
	public boolean isInitializing() {
		return bInitializing;
	}

	public void setIsInitializing(boolean isInitializing) {
		bInitializing = isInitializing;
	}

	/**
	 * Expects nine arguments in a fixed order: key, repository ID, servlet URI, DTS input
	 * collection ID, FTP directory, query template, record count (Integer), FTP host and batch
	 * size (Integer). A wrong type throws ClassCastException before any property is touched,
	 * because all the casts come first.
	 */
	protected void initialise(Object... args) throws Exception {

		logger.debug("initialise is called!");
		// Set first so that a store call made while the properties below are only partly filled
		// writes nothing.
		setIsInitializing(true);

		// Description of arguments:
		// GCUBEWSResourceKey key: The key which identifies this WSResource.
		GCUBEWSResourceKey key = (GCUBEWSResourceKey) args[0];
		// The rest of arguments can be any Java Object

		// Initialization of resource with RepositoryID
		String repositoryID = (String) args[1];
		String servletURI = (String) args[2];
		String dtsInputCollectionID = (String) args[3];
		String ftpLocation = (String) args[4];
		String queryToSubmit = (String) args[5];
		// The Integer is unboxed here, so a null argument throws NullPointerException.
		int repositoryNumberOfRecords = ((Integer) args[6]);
		String ftpHost = (String) args[7];
		int batchSize = (Integer) args[8];

		// A new resource starts with no completed jobs; the polling thread adds one for each
		// finished or given-up page.
		int numberOfCompletedJobs = 0;

		// Each property is cleared before the add so that it holds exactly one value, which the
		// getters read at index 0.
		getResourcePropertySet().get(RP_REPOSITORY_ID).clear();
		getResourcePropertySet().get(RP_REPOSITORY_ID).add(repositoryID);
		logger.debug("Just added to the resource property set RP_REPOSITORY_ID: "
				+ getResourcePropertySet().get(RP_REPOSITORY_ID).get(0));

		getResourcePropertySet().get(RP_SERVLET_URI).clear();
		getResourcePropertySet().get(RP_SERVLET_URI).add(servletURI);
		logger.debug("Just added to the resource property set RP_SERVLET_URI: "
				+ getResourcePropertySet().get(RP_SERVLET_URI).get(0));

		getResourcePropertySet().get(RP_DTS_INPUT_COLLECTION_ID).clear();
		getResourcePropertySet().get(RP_DTS_INPUT_COLLECTION_ID).add(dtsInputCollectionID);
		logger.debug("Just added to the resource property set RP_DTS_INPUT_COLLECTION_ID: "
				+ getResourcePropertySet().get(RP_DTS_INPUT_COLLECTION_ID).get(0));

		getResourcePropertySet().get(RP_FTP_LOCATION_DIRECTORY).clear();
		getResourcePropertySet().get(RP_FTP_LOCATION_DIRECTORY).add(ftpLocation);
		logger.debug("Just added to the resource property set RP_FTP_LOCATION_DIRECTORY: "
				+ getResourcePropertySet().get(RP_FTP_LOCATION_DIRECTORY).get(0));

		getResourcePropertySet().get(RP_QUERY_TO_SUBMIT).clear();
		getResourcePropertySet().get(RP_QUERY_TO_SUBMIT).add(queryToSubmit);
		logger.debug("Just added to the resource property set RP_QUERY_TO_SUBMIT: "
				+ getResourcePropertySet().get(RP_QUERY_TO_SUBMIT).get(0));

		getResourcePropertySet().get(RP_REPOSITORY_NUMBER_OF_RECORDS).clear();
		getResourcePropertySet().get(RP_REPOSITORY_NUMBER_OF_RECORDS).add(repositoryNumberOfRecords);
		logger.debug("Just added to the resource property set RP_REPOSITORY_NUMBER_OF_RECORDS: "
				+ getResourcePropertySet().get(RP_REPOSITORY_NUMBER_OF_RECORDS).get(0));

		// NOTSTARTED makes the first start submit the initial round of jobs rather than resume.
		getResourcePropertySet().get(RP_STATUS).clear();
		getResourcePropertySet().get(RP_STATUS).add(STATUS_NOTSTARTED);

		// An empty array rather than null, so onStore and the polling loop can take its length.
		// setJobs also relies on index 0 being present.
		JobInfoType[] jobs = new JobInfoType[0];
		getResourcePropertySet().get(RP_JOBS).clear();
		getResourcePropertySet().get(RP_JOBS).add(jobs);

		getResourcePropertySet().get(RP_NUMBER_OF_COMPLETED_JOBS).clear();
		getResourcePropertySet().get(RP_NUMBER_OF_COMPLETED_JOBS).add(numberOfCompletedJobs);

		getResourcePropertySet().get(RP_FTP_HOST).clear();
		getResourcePropertySet().get(RP_FTP_HOST).add(ftpHost);
		logger.debug("Just added to the resource property set RP_FTP_HOST: "
				+ getResourcePropertySet().get(RP_FTP_HOST).get(0));

		getResourcePropertySet().get(RP_BATCHSIZE).clear();
		getResourcePropertySet().get(RP_BATCHSIZE).add(batchSize);
		logger.debug("Just added to the resource property set RP_BATCHSIZE: "
				+ getResourcePropertySet().get(RP_BATCHSIZE).get(0));

		setIsInitializing(false);

		logger.debug("initialise returned!");
	}

	/**
	 * Restores the state that onStore wrote. Every read must come in the same order, and with the
	 * same kind (object or int), as the matching write; otherwise values land in the wrong
	 * properties or a cast fails.
	 */
	protected void onLoad(ObjectInputStream ois, boolean firstLoad) throws Exception {
		try {
			logger.debug("OnLoad started!");
			setIsInitializing(true);

			// load scope
			String scope = (String) getResourcePropertySet().getScope().get(0);
			logger.debug("Loaded scope: " + scope);
			// The scope comes from the property set, not from the stream, and is applied to the
			// service context before anything else is read.
			getServiceContext().setScope(CYTATOScope.getScope(scope));

			// object stored first is the RepositoryID
			String repositoryID = (String) ois.readObject();
			getResourcePropertySet().get(RP_REPOSITORY_ID).clear();
			getResourcePropertySet().get(RP_REPOSITORY_ID).add(repositoryID);

			// read job IDs
			int size = ois.readInt();
			// Each job was written as ID, status, range start, range end, engine URL and attempt
			// number, with the three numbers as raw ints.
			JobInfoType[] jobs = new JobInfoType[size];
			for (int i = 0; i < size; i++) {
				jobs[i] = new JobInfoType();
				jobs[i].setJobID((String) ois.readObject());
				jobs[i].setJobStatus((String) ois.readObject());
				jobs[i].setBatchRangeStart(ois.readInt());
				jobs[i].setBatchRangeEnd(ois.readInt());
				jobs[i].setEngineURL((String) ois.readObject());
				jobs[i].setSubmissionAttemptNo(ois.readInt());
			}
			getResourcePropertySet().get(RP_JOBS).clear();
			getResourcePropertySet().get(RP_JOBS).add(jobs);

			String queryToSubmit = (String) ois.readObject();
			getResourcePropertySet().get(RP_QUERY_TO_SUBMIT).clear();
			getResourcePropertySet().get(RP_QUERY_TO_SUBMIT).add(queryToSubmit);

			String status = (String) ois.readObject();
			getResourcePropertySet().get(RP_STATUS).clear();
			getResourcePropertySet().get(RP_STATUS).add(status);

			String servletURI = (String) ois.readObject();
			getResourcePropertySet().get(RP_SERVLET_URI).clear();
			getResourcePropertySet().get(RP_SERVLET_URI).add(servletURI);

			String ftpLocationDirectory = (String) ois.readObject();
			getResourcePropertySet().get(RP_FTP_LOCATION_DIRECTORY).clear();
			getResourcePropertySet().get(RP_FTP_LOCATION_DIRECTORY).add(ftpLocationDirectory);

			String dtsInputCollectionID = (String) ois.readObject();
			getResourcePropertySet().get(RP_DTS_INPUT_COLLECTION_ID).clear();
			getResourcePropertySet().get(RP_DTS_INPUT_COLLECTION_ID).add(dtsInputCollectionID);

			// This number and the two below were written with writeObject as boxed Integers, so
			// they are read back with readObject rather than readInt.
			int repositoryNumberOfRecords = (Integer) ois.readObject();
			getResourcePropertySet().get(RP_REPOSITORY_NUMBER_OF_RECORDS).clear();
			getResourcePropertySet().get(RP_REPOSITORY_NUMBER_OF_RECORDS).add(repositoryNumberOfRecords);

			int numberOfCompletedJobs = (Integer) ois.readObject();
			getResourcePropertySet().get(RP_NUMBER_OF_COMPLETED_JOBS).clear();
			getResourcePropertySet().get(RP_NUMBER_OF_COMPLETED_JOBS).add(numberOfCompletedJobs);

			String ftpHost = (String) ois.readObject();
			getResourcePropertySet().get(RP_FTP_HOST).clear();
			getResourcePropertySet().get(RP_FTP_HOST).add(ftpHost);

			int batchSize = (Integer) ois.readObject();
			getResourcePropertySet().get(RP_BATCHSIZE).clear();
			getResourcePropertySet().get(RP_BATCHSIZE).add(batchSize);

			setIsInitializing(false);

			logger.debug("OnLoad finished!");
		} catch (Exception e) {
			logger.error("Caught exception during OnLoad", e);
			// The exception is rethrown unchanged, so the caller still sees the load failure after
			// it has been logged.
			throw e;
		}
	}

	/**
	 * Writes the repository ID, the job count and each job's six fields, then nine more properties
	 * in a fixed order that onLoad mirrors. Adding a property means changing both methods
	 * together.
	 */
	protected void onStore(ObjectOutputStream oos) throws Exception {
		logger.debug("OnStore started!");

		// save RepositoryID
		oos.writeObject(getResourcePropertySet().get(RP_REPOSITORY_ID).get(0));

		JobInfoType[] jobs = (JobInfoType[]) getResourcePropertySet().get(RP_JOBS).get(0);
		// The count goes first so that onLoad knows how many job records to read.
		oos.writeInt(jobs.length);
		logger.debug("Just wrote jobIDs size= " + jobs.length);

		// write job IDs
		for (int i = 0; i < jobs.length; i++) {
			oos.writeObject(jobs[i].getJobID());
			oos.writeObject(jobs[i].getJobStatus());
			oos.writeInt(jobs[i].getBatchRangeStart());
			oos.writeInt(jobs[i].getBatchRangeEnd());
			oos.writeObject(jobs[i].getEngineURL());
			oos.writeInt(jobs[i].getSubmissionAttemptNo());
		}

		oos.writeObject(getResourcePropertySet().get(RP_QUERY_TO_SUBMIT).get(0));
		oos.writeObject(getResourcePropertySet().get(RP_STATUS).get(0));
		oos.writeObject(getResourcePropertySet().get(RP_SERVLET_URI).get(0));
		oos.writeObject(getResourcePropertySet().get(RP_FTP_LOCATION_DIRECTORY).get(0));
		oos.writeObject(getResourcePropertySet().get(RP_DTS_INPUT_COLLECTION_ID).get(0));
		oos.writeObject(getResourcePropertySet().get(RP_REPOSITORY_NUMBER_OF_RECORDS).get(0));
		oos.writeObject(getResourcePropertySet().get(RP_NUMBER_OF_COMPLETED_JOBS).get(0));
		oos.writeObject(getResourcePropertySet().get(RP_FTP_HOST).get(0));
		oos.writeObject(getResourcePropertySet().get(RP_BATCHSIZE).get(0));

		logger.debug("OnStore finished!");
	}

	/**
	 * Skips persisting while initialise or onLoad is running, so a call made part-way through
	 * never writes a property set whose later entries are still unset.
	 */
	@Override
	public void store() {
		if (!isInitializing()) {
			super.store();
		}
	}

	public String getRepositoryID() {
		return (String) getResourcePropertySet().get(RP_REPOSITORY_ID).get(0);
	}

	public void setRepositoryID(String repositoryID) {
		getResourcePropertySet().get(RP_REPOSITORY_ID).clear();
		getResourcePropertySet().get(RP_REPOSITORY_ID).add(repositoryID);
	}

	public JobInfoType[] getJobs() {

		return (JobInfoType[]) getResourcePropertySet().get(RP_JOBS).get(0);
	}

	/**
	 * Replaces index 0 in place instead of clearing and adding, so the property must already hold
	 * a value; initialise and onLoad both put one there.
	 */
	public void setJobs(JobInfoType[] jobs) {

		getResourcePropertySet().get(RP_JOBS).set(0, jobs);
	}

	public String getDTSInputCollectionID() {
		return (String) getResourcePropertySet().get(RP_DTS_INPUT_COLLECTION_ID).get(0);
	}

	/**
	 * Any exception from the update is logged and not rethrown; the other setters below follow the
	 * same pattern.
	 */
	public void setDTSInputCollectionID(String dtsInputCollectionID) throws Exception {
		try {
			getResourcePropertySet().get(RP_DTS_INPUT_COLLECTION_ID).clear();
			getResourcePropertySet().get(RP_DTS_INPUT_COLLECTION_ID).add(dtsInputCollectionID);
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
	}

	public String getFTPLocationDirectory() {
		return (String) getResourcePropertySet().get(RP_FTP_LOCATION_DIRECTORY).get(0);
	}

	public String getFTPHost() {
		return (String) getResourcePropertySet().get(RP_FTP_HOST).get(0);
	}

	/**
	 * The polling thread reads this once when it starts, so a later change affects only threads
	 * started afterwards.
	 */
	public int getBatchSize() {
		return (Integer) getResourcePropertySet().get(RP_BATCHSIZE).get(0);
	}

	public void setFTPLocationDirectory(String ftpLocationDirectory) throws Exception {
		try {
			getResourcePropertySet().get(RP_FTP_LOCATION_DIRECTORY).clear();
			getResourcePropertySet().get(RP_FTP_LOCATION_DIRECTORY).add(ftpLocationDirectory);
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
	}

	public void setBatchSize(int batchSize) throws Exception {
		try {
			getResourcePropertySet().get(RP_BATCHSIZE).clear();
			getResourcePropertySet().get(RP_BATCHSIZE).add(batchSize);
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
	}

	public void setFTPHost(String ftpHostAddress) throws Exception {
		try {
			getResourcePropertySet().get(RP_FTP_HOST).clear();
			getResourcePropertySet().get(RP_FTP_HOST).add(ftpHostAddress);
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
	}

	public int getRepositoryNumberOfRecords() {
		return (Integer) getResourcePropertySet().get(RP_REPOSITORY_NUMBER_OF_RECORDS).get(0);
	}

	public void setRepositoryNumberOfRecords(int repositoryNumberOfRecords) throws Exception {
		try {
			getResourcePropertySet().get(RP_REPOSITORY_NUMBER_OF_RECORDS).clear();
			getResourcePropertySet().get(RP_REPOSITORY_NUMBER_OF_RECORDS).add(repositoryNumberOfRecords);
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
	}

	/**
	 * Counts finished pages, including pages given up after repeated status-check failures. The
	 * polling thread builds the next page number from it.
	 */
	public int getNumberOfCompletedJobs() {
		return (Integer) getResourcePropertySet().get(RP_NUMBER_OF_COMPLETED_JOBS).get(0);
	}

	public void setNumberOfCompletedJobs(int numberOfCompletedJobs) throws Exception {
		try {
			getResourcePropertySet().get(RP_NUMBER_OF_COMPLETED_JOBS).clear();
			getResourcePropertySet().get(RP_NUMBER_OF_COMPLETED_JOBS).add(numberOfCompletedJobs);

		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
	}

	public String getQueryToSubmit() {
		return (String) getResourcePropertySet().get(RP_QUERY_TO_SUBMIT).get(0);
	}

	public void setQueryToSubmit(String queryToSubmit) throws Exception {
		try {
			getResourcePropertySet().get(RP_QUERY_TO_SUBMIT).clear();
			getResourcePropertySet().get(RP_QUERY_TO_SUBMIT).add(queryToSubmit);
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
	}

	public String getServletURI() {
		return (String) getResourcePropertySet().get(RP_SERVLET_URI).get(0);
	}

	public void setServletURI(String servletURI) throws Exception {
		try {
			getResourcePropertySet().get(RP_SERVLET_URI).clear();
			getResourcePropertySet().get(RP_SERVLET_URI).add(servletURI);
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
	}

	/**
	 * The status values this class sets or compares are NOTSTARTED, RUNNING, CANCELLED and
	 * COMPLETED.
	 */
	public String getStatus() {
		return (String) getResourcePropertySet().get(RP_STATUS).get(0);
	}

	public void setStatus(String status) throws Exception {
		try {
			getResourcePropertySet().get(RP_STATUS).clear();
			getResourcePropertySet().get(RP_STATUS).add(status);
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
	}

	/**
	 * Starts a new polling thread with the FTP credentials and settings from the request and
	 * returns the reply at once. The node count and waiting period arrive as strings, and a
	 * non-numeric value throws NumberFormatException before any thread is created.
	 */
	public StartResponse start(Start start) throws RemoteException {

		logger.debug("INSIDE START: scope is: " + this.getServiceContext().getScope().toString() + " "
				+ start.getFTPUser() + " " + start.getNumberOfExecutionNodes() + " " + start.getWaitingPeriodMillis());
		// init the environment
		try {
			// A validation failure here is only logged, and start goes on.
			ServiceUtils.Init(this.getServiceContext().getScope().toString());
		} catch (EnvironmentValidationException e) {
			logger.error("Error while initialising Environment Validation", e);
		}

		String user = start.getFTPUser();
		String pass = start.getFTPPassword();
		String port = start.getFTPPort();

		String scope = this.getServiceContext().getScope().toString();
		int numberOfNodes = Integer.parseInt(start.getNumberOfExecutionNodes());
		long waitingTimeMillis = Long.parseLong(start.getWaitingPeriodMillis());

		// Assigned before start() so that the new thread, which compares itself with this field
		// after each sleep, does not take itself for replaced.
		thread = new JobsPollingThread(scope, user, pass, port, numberOfNodes, waitingTimeMillis);
		// A daemon thread, so this thread alone does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
		return new StartResponse();
	}

	/**
	 * Runs one submission and polling session for the enclosing resource, reading and writing its
	 * properties directly. Its two maps record, for each DTS or OCR endpoint, when that endpoint
	 * was last picked, and they live only as long as this thread.
	 */
	protected class JobsPollingThread extends Thread {
		String scope = "";
		String username = "anonymous";
		String port = "";
		String password = "";
		/**
		 * The only constructor overwrites all of these defaults.
		 */
		int numberOfNodes = 5; // default value
		/**
		 * The sleep between polling rounds, taken from the request.
		 */
		long waitingTimeMillis;

		public JobsPollingThread(String scope, String username, String password, String port, int numberOfNodes,
				long timeMillis) {
			this.scope = scope;
			this.username = username;
			this.password = password;
			this.port = port;
			this.numberOfNodes = numberOfNodes;
			this.waitingTimeMillis = timeMillis;
		}

		/**
		 * Does nothing when the status is already COMPLETED. From NOTSTARTED it submits the first
		 * round of jobs. From CANCELLED it resumes the stored jobs and compares their number with
		 * the requested node count. From any other status it goes straight to polling, where the
		 * stored job list stays the single record of work in flight.
		 */
		@Override
		public void run() {

			// Maps each endpoint to the time it was last chosen. Picks update these times, so that
			// getDTSSuggestion and getOCRSuggestion can prefer the least recently used endpoint.
			HashMap<String, Long> dtsEprsMap = new HashMap<String, Long>();
			HashMap<String, Long> ocrEprsMap = new HashMap<String, Long>();

			// initialise number of available nodes to not changed
			int nodesDifference = 0;
			// Holds the number of jobs to drop after a resume. It stays unchanged while
			// nodesDifference counts down, so that the page arithmetic below can discount the jobs
			// that will not be replaced.
			int keepDifference = 0;
			boolean numberOfNodesChanged = false;
			boolean moreNodes = false;

			// Read once; every page number and record range in this session uses this value.
			int batchSize = getBatchSize();

			logger.debug("New Thread created!");

			logger.debug("The status read is: " + getStatus());
			// execute only when not in this state
			if (!getStatus().equals("COMPLETED")) {
				// The run's settings are read once here, so later setter calls do not affect this
				// thread. The exception is the query template, which resubmissions read again.
				String servletURI = getServletURI();
				String ftpHost = getFTPHost();
				String ftpFolder = getFTPLocationDirectory();
				String dtsInputCollectionId = getDTSInputCollectionID();
				String defaultQuery = getQueryToSubmit();
				String ftpUser = username;
				String ftpPassword = password;
				String ftpPort = port;

				// These stay null when the status is neither NOTSTARTED nor CANCELLED, or when a
				// lookup fails. The suggestion methods then rely on their own fresh lookup.
				String[] dtsEPRs = null;
				String[] ocrEPRs = null;

				if (getStatus().equals(STATUS_NOTSTARTED)) { // initial call -
																// value
																// NOTSTARTED
					try {
						logger.debug("The SCOPE is: " + scope);
						// Both exception branches only log. A failed lookup therefore leaves the
						// array null, and jobs are still submitted with blank suggestions.
						dtsEPRs = ServiceUtils.getEPRsForService("DataTransformation",
								"DataTransformationService", SrvType.SIMPLE.name(), scope);
					} catch (CYTATOScope.MalformedScopeExpressionException e) {
						logger.error("Error while retrieving EPRs for DTS", e);
					} catch (Exception e) {
						logger.error("Error while retrieving EPRs for DTS", e);
					}

					if (dtsEPRs != null) {
						for (int d = 0; d < dtsEPRs.length; d++) {
							// Seeding every known endpoint with the current time makes them all
							// equally recent before the picks below update them.
							dtsEprsMap.put(dtsEPRs[d], System.currentTimeMillis());
						}
					}

					try {
						ocrEPRs = ServiceUtils.getEPRsForService("Execution",
								"OCRService", SrvType.FACTORY.name(), scope);
					} catch (CYTATOScope.MalformedScopeExpressionException e) {
						logger.error("Error while retrieving EPRs for OCR", e);
					} catch (Exception e) {
						logger.error("Error while retrieving EPRs for OCR", e);
					}

					if (ocrEPRs != null) {
						for (int d = 0; d < ocrEPRs.length; d++) {
							ocrEprsMap.put(ocrEPRs[d], System.currentTimeMillis());
						}
					}

					logger.debug("Initial call - creating jobs");
					// create the first jobs
					int startIndexBatch = 0;
					// Pages are 1-based in the query, while record ranges are 0-based: page p
					// covers records (p-1)*batchSize up to p*batchSize.
					int endIndexBatch = (startIndexBatch + batchSize);
					int startIndexPage = 1;
					JobInfoType[] jobsArray = null;
					ArrayList<JobInfoType> runningJobsList = new ArrayList<JobInfoType>();

					// starting with different DTS and OCR in order to balance
					// the execution
					int n = 0; // index for dts
					int m = 0; // index for ocr

					// Submits at most one job per node. With EPRs A and B and five nodes, the
					// picks run A, B, A, A, B, because a wrap sets the index to 0 and uses element
					// 0 without advancing the index.
					for (int i = 0; i < numberOfNodes; i++) {
						String dtsSuggestion = "";
						String ocrSuggestion = "";

						if (dtsEPRs != null && n < dtsEPRs.length) {
							dtsSuggestion = dtsEPRs[n];
							n++;
						} else if (dtsEPRs != null && dtsEPRs.length >= 1) {
							n = 0;
							dtsSuggestion = dtsEPRs[0];
						} // if no DTSs available keep dtsSuggestion blank

						if (ocrEPRs != null && m < ocrEPRs.length) {
							ocrSuggestion = ocrEPRs[m];
							m++;
						} else if (ocrEPRs != null && ocrEPRs.length >= 1) {
							m = 0;
							ocrSuggestion = ocrEPRs[0];
						} // if no OCRs available keep ocrSuggestion blank

						logger.debug("DTSSuggestion is: " + dtsSuggestion);
						// Stamping each pick keeps the map's times in step with the endpoints
						// actually assigned. An empty suggestion is stored as a key as well.
						dtsEprsMap.put(dtsSuggestion, System.currentTimeMillis());
						logger.debug("OCRSuggestion is: " + ocrSuggestion);
						ocrEprsMap.put(ocrSuggestion, System.currentTimeMillis());

						String startBString = Integer.toString(startIndexPage);
						String endBString = Integer.toString(batchSize);

						// formulate the query with the current range
						String halfQuery = defaultQuery.replace("startPage", startBString);
						// Every literal occurrence of size becomes the batch size. For the third
						// job with batchSize 100, the query asks for page 3 with size 100.
						String queryToSubmit = halfQuery.replaceAll("size", endBString);

						logger.debug("The QueryToSubmit is: " + queryToSubmit);

						String jId = "";
						ArrayList<String> engineUrl = new ArrayList<String>();

						// createAndSubmitJob fills engineUrl, and the job keeps its first element
						// as the endpoint for later status checks.
						try {
							jId = JobSubmissionUtils.createAndSubmitJob(servletURI, queryToSubmit, ftpHost, ftpFolder,
									scope, dtsInputCollectionId, ftpUser, ftpPassword, ftpPort, dtsSuggestion,
									ocrSuggestion, engineUrl);
						} catch (EnvironmentInformationSystemException e) {
							logger.error("Problem while submitting job with batch: " + startBString + " "
									+ endBString);
							logger.error("Job omitted!", e);
							// continue leaves the offsets and the page number unchanged, so the
							// next node retries the same page with the next endpoints; the failed
							// node's slot is not made up.
							continue;
						} catch (NoScriptFoundException e) {
							logger.error("Problem while submitting job with batch: " + startBString + " "
									+ endBString);
							logger.error("Job omitted!", e);
							// This failure ends the thread at once. The jobs submitted so far in
							// this loop are not stored, and the status stays NOTSTARTED.
							return;
						} catch (IOException e) {
							logger.error("Problem while submitting job with batch: " + startBString + " "
									+ endBString);
							logger.error("Job omitted!", e);
							continue;
						} catch (NodeWithTextExtractionSoftwareNotFoundException e) {
							logger.error("Problem while submitting job with batch: " + startBString + " "
									+ endBString);
							logger.error("Job omitted!", e);
							continue;
						} catch (NoWorkflowEngineEPRFound e) {
							logger.error("Problem while submitting job with batch: " + startBString + " "
									+ endBString);
							logger.error("Job omitted!", e);
							continue;
						} catch (WorkflowEnginePortTypeException e) {
							logger.error("Problem while submitting job with batch: " + startBString + " "
									+ endBString);
							logger.error("Job omitted!", e);
							continue;
						}

						JobInfoType newJob = new JobInfoType();
						newJob.setJobID(jId);
						newJob.setBatchRangeStart(startIndexBatch);
						newJob.setBatchRangeEnd(endIndexBatch);
						newJob.setJobStatus("RUNNING");
						newJob.setEngineURL(engineUrl.get(0));
						// A fresh job counts as its first attempt; the resubmission path below
						// raises this number.
						newJob.setSubmissionAttemptNo(1);

						// The offsets advance only after a successful submission.
						startIndexBatch += batchSize;
						endIndexBatch += batchSize;
						startIndexPage++;
						runningJobsList.add(newJob);
						logger.debug("Created a Job!");

						// Example: batchSize 100, 250 records and 5 nodes give pages 1 to 3, with
						// ranges 0-100, 100-200 and 200-300. After the third job the start offset
						// is 300, which is not below 250, so the loop stops.
						if (startIndexBatch >= getRepositoryNumberOfRecords()) {
							break;
						} // if there are less repository records than submit nodes
					}

					// If nothing was submitted, the job list keeps its previous value (an empty
					// array after initialise) and the status stays NOTSTARTED. The polling loop
					// then finds no jobs and sets COMPLETED after one sleep.
					if (runningJobsList.size() > 0) {
						jobsArray = new JobInfoType[runningJobsList.size()];

						for (int j = 0; j < jobsArray.length; j++) {
							jobsArray[j] = runningJobsList.get(j);
						}

						logger.debug("Adding jobs to resource!");
						setJobs(jobsArray);
						try {
							// A cancel that arrived during the submissions stays in force.
							if (getStatus().equals(STATUS_NOTSTARTED)) {
								setStatus("RUNNING");
							}
						} catch (Exception e) {
							logger.error("An error occured while seting status to JOB", e);
						}
					}
				}

				else if (getStatus().equals("CANCELLED")) {
					// Resuming after a cancel keeps the stored jobs and polls them again. The node
					// count passed to this start decides how many finished jobs get replacements.
					try {
						// Set before polling begins, so that the loop's check after its first
						// sleep does not read CANCELLED and exit.
						setStatus("RUNNING");
						JobInfoType[] runningJobs = getJobs();
						int noRunningJobs = runningJobs.length;

						// Example: 5 stored jobs and 3 nodes give nodesDifference and
						// keepDifference of 2, so the next two completions go unreplaced. 2 stored
						// jobs and 5 nodes give up to 3 extra jobs at the end of the first polling
						// round.
						logger.debug("Comparing  number of nodes: " + noRunningJobs + " " + numberOfNodes);
						// we have more nodes before, now we have less
						if (noRunningJobs > numberOfNodes) {
							numberOfNodesChanged = true;
							moreNodes = false;
							nodesDifference = (noRunningJobs - numberOfNodes);
							keepDifference = nodesDifference;
						} // we have less nodes before, now we have more
						else if (noRunningJobs < numberOfNodes) {
							numberOfNodesChanged = true;
							moreNodes = true;
							nodesDifference = (numberOfNodes - noRunningJobs);
						} // we have the same nodes
						else {
							numberOfNodesChanged = false;
						}

						try {
							logger.debug("The SCOPE is: " + scope);
							dtsEPRs = ServiceUtils.getEPRsForService("DataTransformation",
									"DataTransformationService", SrvType.SIMPLE.name(), scope);
						} catch (CYTATOScope.MalformedScopeExpressionException e) {
							logger.error("Error while retrieving EPRs for DTS", e);
						} catch (Exception e) {
							logger.error("Error while retrieving EPRs for DTS", e);
						}

						if (dtsEPRs != null) {
							for (int d = 0; d < dtsEPRs.length; d++) {
								dtsEprsMap.put(dtsEPRs[d], System.currentTimeMillis());
							}
						}

						try {
							ocrEPRs = ServiceUtils.getEPRsForService("Execution",
									"OCRService", SrvType.FACTORY.name(), scope);
						} catch (CYTATOScope.MalformedScopeExpressionException e) {
							logger.error("Error while retrieving EPRs for OCR", e);
						} catch (Exception e) {
							logger.error("Error while retrieving EPRs for OCR", e);
						}

						if (ocrEPRs != null) {
							for (int d = 0; d < ocrEPRs.length; d++) {
								ocrEprsMap.put(ocrEPRs[d], System.currentTimeMillis());
							}
						}
					} catch (Exception e) {
						// Any exception in this block is logged, and polling starts regardless.
						logger.error("Error while setting status to resource", e);
					}
				}

				// For each job, check status and if it is completed, replace it by adding a new job
				while (true) { // stops when no jobs are left, on cancel or on interruption

					// sleep period between consecutive status checks
					try {
						// Every round begins with a sleep, so the first status check comes one
						// waiting period after the submissions.
						Thread.sleep(waitingTimeMillis);
					} catch (InterruptedException e) {
						logger.error(e);
						logger.debug(new Date(System.currentTimeMillis())
								+ " jobs Polling thread was interrupted (in polling thread)");
						// An interruption ends the thread without changing the status or the
						// stored jobs.
						return;
					}

					// A cancel, or a later start that replaced this thread, takes effect only here,
					// after the current sleep. The thread exits without touching the stored jobs,
					// so a later start can resume them.
					if (getStatus().equals("CANCELLED") || thread != this) {
						return;
					}

					logger.debug("\n");
					logger.debug("\n");
					logger.debug("************************* STATUS CHECK ***************************");
					logger.debug("\n");
					logger.debug("\n");

					JobInfoType[] jobsArray = null;
					// Collects the job list for the next round. Kept, resubmitted, replacement and
					// extra jobs are added; a job left out is no longer tracked.
					ArrayList<JobInfoType> runningJobsList = new ArrayList<JobInfoType>();

					// for every job check status
					JobInfoType[] runningJobs = getJobs();

					// An empty or missing list means every page has finished or been dropped. That
					// ends the loop, and the status is set to COMPLETED.
					if (runningJobs != null && runningJobs.length != 0) {

						logger.debug("NUMBER OF SUBMITTED JOBs: " + runningJobs.length);

						for (int i = 0; i < runningJobs.length; i++) {

							String executionId = runningJobs[i].getJobID();
							String engineUrl = runningJobs[i].getEngineURL();
							int numberOfSubmissions = runningJobs[i].getSubmissionAttemptNo();
							String status = "";
							// try to check job status
							try {
								// When a status check fails, a job with fewer than three attempts
								// is resubmitted. At three or more attempts it is treated as
								// completed, and its page is given up.
								status = JobSubmissionUtils.getJobStatus(executionId, scope, engineUrl);
							} catch (WorkflowEnginePortTypeException e) {
								logger.error("Error while retrieving status for job: " + executionId + " endpoint: "
										+ engineUrl, e);

								if (numberOfSubmissions < 3) {
									// mark job for resubmission
									status = "TORESUBMIT";
								} else {
									// if number of submissions is 3 then mark as completed
									logger.debug("Job has been submitted more than 3 times. It will be omitted");
									logger.debug("Batch Range: " + runningJobs[i].getBatchRangeStart() + " "
											+ runningJobs[i].getBatchRangeEnd());
									status = "COMPLETED";
								}
							} catch (JobStatusRetrievalException e) {
								logger.error("Error while retrieving status for job: " + executionId + " endpoint: "
										+ engineUrl, e);

								if (numberOfSubmissions < 3) {
									// mark job for resubmission
									status = "TORESUBMIT";
								} else {
									// if number of submissions is 3 then mark as completed
									logger.debug("Job has been submitted more than 3 times. It will be omitted");
									logger.debug("Batch Range: " + runningJobs[i].getBatchRangeStart() + " "
											+ runningJobs[i].getBatchRangeEnd());
									status = "COMPLETED";
								}
							}

							logger.debug("CHECKING JOB STATUS: " + executionId + " " + status);

							if (status.equals("TORESUBMIT")) { // failed for some reason - resubmit the failed job
								// An attempt number above 3 drops the job from the list without
								// counting it as completed.
								if (numberOfSubmissions > 3) {
									logger.debug("Number of Submissions greater than 3! Omitting job!");
									continue;
								}

								int batchS = runningJobs[i].getBatchRangeStart();
								int batchE = runningJobs[i].getBatchRangeEnd();
								int noSubmissions = runningJobs[i].getSubmissionAttemptNo();

								// Recovers the page number from the range start: with batchSize
								// 100 and a range starting at 200, 200/100 + 1 gives page 3.
								int startPage = (batchS / batchSize);
								startPage++;
								// The template is read afresh from the property here, unlike the
								// other paths, which use the copy read when the thread began.
								String theQuery = getQueryToSubmit();
								// formulate the query with the current start page and page size
								String halfQuery = theQuery.replaceAll("size",
										Integer.toString(batchSize));
								String toSubmit = halfQuery.replace("startPage", Integer.toString(startPage));

								String jId = "";
								ArrayList<String> engineUrlList = new ArrayList<String>();

								try {

									// Resubmissions pick endpoints by least recent use instead of
									// the round-robin used in the first round.
									String dts = getDTSSuggestion(dtsEprsMap, dtsEPRs);
									String ocr = getOCRSuggestion(ocrEprsMap, ocrEPRs);
									jId = JobSubmissionUtils.createAndSubmitJob(servletURI, toSubmit, ftpHost,
											ftpFolder, scope, dtsInputCollectionId, ftpUser, ftpPassword, ftpPort,
											dts, ocr, engineUrlList);
								} catch (EnvironmentInformationSystemException e) {
									logger.error("Problem while submitting job with batch: " + batchS + " " + batchE);
									logger.error("Job omitted!", e);
									// A failed resubmission leaves the job out of the next list,
									// so its page is no longer tracked.
									continue;
								} catch (NoScriptFoundException e) {
									logger.error("Problem while submitting job with batch: " + batchS + " " + batchE);
									logger.error("Job omitted!", e);
									// As in the first round, this failure ends the thread. This
									// round's list is not stored, so the property keeps the
									// previous round's job list.
									return;
								} catch (IOException e) {
									logger.error("Problem while submitting job with batch: " + batchS + " " + batchE);
									logger.error("Job omitted!", e);
									continue;
								} catch (NodeWithTextExtractionSoftwareNotFoundException e) {
									logger.error("Problem while submitting job with batch: " + batchS + " " + batchE);
									logger.error("Job omitted!", e);
									continue;
								} catch (NoWorkflowEngineEPRFound e) {
									logger.error("Problem while submitting job with batch: " + batchS + " " + batchE);
									logger.error("Job omitted!", e);
									continue;
								} catch (WorkflowEnginePortTypeException e) {
									logger.error("Problem while submitting job with batch: " + batchS + " " + batchE);
									logger.error("Job omitted!", e);
									continue;
								}

								JobInfoType newJob = new JobInfoType();
								newJob.setJobID(jId);
								newJob.setBatchRangeStart(runningJobs[i].getBatchRangeStart());
								newJob.setBatchRangeEnd(runningJobs[i].getBatchRangeEnd());
								newJob.setJobStatus("RUNNING");
								// The new job covers the same range with the attempt number raised
								// by one, which the checks above compare against 3.
								newJob.setSubmissionAttemptNo(noSubmissions + 1);
								newJob.setEngineURL(engineUrlList.get(0));

								logger.debug("RESUBMITTING JOB ");

								runningJobsList.add(newJob);

							} // if job status is running - keep the job
							else if (!status.equals("COMPLETED")) {

								// Any status other than TORESUBMIT or COMPLETED keeps the job
								// unchanged, including its attempt count.
								JobInfoType newJob = new JobInfoType();
								newJob.setJobID(runningJobs[i].getJobID());
								newJob.setBatchRangeStart(runningJobs[i].getBatchRangeStart());
								newJob.setBatchRangeEnd(runningJobs[i].getBatchRangeEnd());
								newJob.setJobStatus("RUNNING");
								newJob.setSubmissionAttemptNo(runningJobs[i].getSubmissionAttemptNo());
								newJob.setEngineURL(runningJobs[i].getEngineURL());

								logger.debug("STATUS STILL RUNNING - keeping the job");
								runningJobsList.add(newJob);

							} else { // if job status is completed or a resubmitted
										// job is dropped

								logger.debug("STATUS COMPLETED - replacing the job?");
								// Applies only in the first round after a resume with fewer nodes:
								// each finished job is counted but not replaced until
								// nodesDifference reaches zero.
								if (numberOfNodesChanged == true && moreNodes == false && nodesDifference != 0) {
									logger.debug("Less nodes available - Won't be replacing job! The nodes difference is: "
											+ nodesDifference);
									nodesDifference--;
									// The dropped job still counts toward the completed total,
									// which the page formula below uses.
									int maxNo = getNumberOfCompletedJobs() + 1;
									logger.debug("Number of Completed jobs: " + maxNo);
									int noTF = maxNo * batchSize;
									logger.debug("Number of transformed files: " + noTF);
									try {
										setNumberOfCompletedJobs(maxNo);
									} catch (Exception e) {
										logger.error(
												"Error occured while writing number of completed jobs to Resource", e);
									}

								} else { // replace the completed job
									logger.debug("Replacement!");
									// Pages 1 through the completed count plus the number of
									// listed jobs are already finished or in flight, so the next
									// free page follows them. keepDifference discounts listed jobs
									// that will not be replaced. Example: 4 completed and 3 listed
									// jobs with batchSize 100 give page 8 and records 700-800. The
									// counter then rises to 5, so a second completion in the same
									// round gets page 9.
									int startingPage = getNumberOfCompletedJobs() + runningJobs.length + 1 - keepDifference;
									int batchRangeStart = (startingPage - 1) * batchSize;
									int batchRangeEnd = batchRangeStart + batchSize;

									// When no page is left, the job is counted and dropped, and
									// COMPLETED is set while the other listed jobs keep being
									// polled. The loop itself ends only when the list is empty.
									if (batchRangeStart >= getRepositoryNumberOfRecords()) {
										logger.debug("STATUS COMPLETED - ALL JOBS HAVE BEEN SUBMITTED - RETURNING...");
										int maxNo = getNumberOfCompletedJobs() + 1;
										logger.debug("Number of Completed jobs: " + maxNo);
										int noTF = maxNo * batchSize;
										logger.debug("Number of transformed files: " + noTF);

										try {
											setNumberOfCompletedJobs(maxNo);
										} catch (Exception e) {
											logger.error("Error occured while writing number of completed jobs to Resource",
													e);
										}

										try {
											setStatus("COMPLETED");
										} catch (Exception e) {
											logger.error("Error occured while setting Status to the resource.", e);
										}
									} else {
										// replace the old job with a new one with
										// updated batch range
										String dtsSuggestion = getDTSSuggestion(dtsEprsMap, dtsEPRs);
										// Replacement jobs also use least-recently-used endpoints,
										// not the round-robin of the first round.
										logger.debug("DTSSuggestion is: " + dtsSuggestion);
										String ocrSuggestion = getOCRSuggestion(ocrEprsMap, ocrEPRs);
										logger.debug("OCRSuggestion is: " + ocrSuggestion);
										String startBString = Integer.toString(batchRangeStart);
										String endBString = Integer.toString(batchRangeEnd);

										// formulate the query with the current
										// range
										String halfQuery = defaultQuery.replace("startPage",
												Integer.toString(startingPage));
										String queryToSubmit = halfQuery.replace("size",
												Integer.toString(batchSize));

										logger.debug("The QueryToSubmit is: " + queryToSubmit);

										String jId = "";
										ArrayList<String> engineUrlToFill = new ArrayList<String>();

										try {
											jId = JobSubmissionUtils.createAndSubmitJob(servletURI, queryToSubmit, ftpHost,
													ftpFolder, scope, dtsInputCollectionId, ftpUser, ftpPassword, ftpPort,
													dtsSuggestion, ocrSuggestion, engineUrlToFill);
										} catch (EnvironmentInformationSystemException e) {
											logger.error("Problem while submitting job with batch: " + startBString + " "
													+ endBString);
											logger.error("Job omitted!", e);
											// continue skips both the replacement job and the
											// counter increment for this completion.
											continue;
										} catch (NoScriptFoundException e) {
											logger.error("Problem while submitting job with batch: " + startBString + " "
													+ endBString);
											logger.error("Job omitted!", e);
											return;
										} catch (IOException e) {
											logger.error("Problem while submitting job with batch: " + startBString + " "
													+ endBString);
											logger.error("Job omitted!", e);
											continue;
										} catch (NodeWithTextExtractionSoftwareNotFoundException e) {
											logger.error("Problem while submitting job with batch: " + startBString + " "
													+ endBString);
											logger.error("Job omitted!", e);
											continue;
										} catch (NoWorkflowEngineEPRFound e) {
											logger.error("Problem while submitting job with batch: " + startBString + " "
													+ endBString);
											logger.error("Job omitted!", e);
											continue;
										} catch (WorkflowEnginePortTypeException e) {
											logger.error("Problem while submitting job with batch: " + startBString + " "
													+ endBString);
											logger.error("Job omitted!", e);
											continue;
										}

										JobInfoType newJob = new JobInfoType();
										newJob.setJobID(jId);
										newJob.setBatchRangeStart(batchRangeStart);
										newJob.setBatchRangeEnd(batchRangeEnd);
										newJob.setJobStatus("RUNNING");
										newJob.setEngineURL(engineUrlToFill.get(0));
										newJob.setSubmissionAttemptNo(1);
										runningJobsList.add(newJob);

										// The counter rises only after the replacement is
										// submitted, so the next completion in this round computes
										// the page after this one.
										int maxNo = getNumberOfCompletedJobs() + 1;
										logger.debug("Number of Completed jobs: " + maxNo);

										int noTF = maxNo * batchSize;
										logger.debug("Number of transformed files: " + noTF);

										try {
											setNumberOfCompletedJobs(maxNo);
										} catch (Exception e) {
											logger.error("Error occured while writing number of completed jobs to Resource", e);
										}
									}
								}
							}
						}

						// Check for more submissions - in case it was a cancel call and nodes changed and more nodes available
						if (numberOfNodesChanged == true && moreNodes == true) {
							logger.debug("Now we have more nodes!!");

							// starting with different DTS and OCR in order to
							// balance the execution
							int n = 0; // index for dts
							int m = 0; // index for ocr
							// Extra jobs after a resume take consecutive pages after those
							// finished or in flight, with endpoints chosen round-robin. Example: 4
							// completed, 2 listed jobs, no replacements this round and
							// nodesDifference 3 give pages 7, 8 and 9.
							int startingPage = getNumberOfCompletedJobs() + runningJobs.length + 1;

							for (int i = 0; i < nodesDifference; i++) {
								int batchRangeStart = (startingPage - 1) * batchSize;
								int batchRangeEnd = batchRangeStart + batchSize;

								if (batchRangeStart >= getRepositoryNumberOfRecords()) {
									break;
								}

								String dtsSuggestion = "";
								String ocrSuggestion = "";

								if (dtsEPRs != null && n < dtsEPRs.length) {
									dtsSuggestion = dtsEPRs[n];
									n++;
								} else if (dtsEPRs != null && dtsEPRs.length >= 1) {
									n = 0;
									dtsSuggestion = dtsEPRs[0];
								} // if no DTSs available keep dtsSuggestion
									// blank

								if (ocrEPRs != null && m < ocrEPRs.length) {
									ocrSuggestion = ocrEPRs[m];
									m++;
								} else if (ocrEPRs != null && ocrEPRs.length >= 1) {
									m = 0;
									ocrSuggestion = ocrEPRs[0];
								} // if no OCRs available keep ocrSuggestion
									// blank

								dtsEprsMap.put(dtsSuggestion, System.currentTimeMillis());
								ocrEprsMap.put(ocrSuggestion, System.currentTimeMillis());

								logger.debug("DTSSuggestion is: " + dtsSuggestion);
								logger.debug("OCRSuggestion is: " + ocrSuggestion);
								String startBString = Integer.toString(batchRangeStart);
								String endBString = Integer.toString(batchRangeEnd);

								// formulate the query with the current range
								String halfQuery = defaultQuery.replace("startPage", Integer.toString(startingPage));
								String queryToSubmit = halfQuery.replace("size", Integer.toString(batchSize));

								logger.debug("The QueryToSubmit is: " + queryToSubmit);

								String jId = "";
								ArrayList<String> engineUrlToFill = new ArrayList<String>();

								try {
									jId = JobSubmissionUtils.createAndSubmitJob(servletURI, queryToSubmit, ftpHost,
											ftpFolder, scope, dtsInputCollectionId, ftpUser, ftpPassword, ftpPort,
											dtsSuggestion, ocrSuggestion, engineUrlToFill);
								} catch (EnvironmentInformationSystemException e) {
									logger.error(
											"Problem while submitting job with batch: " + startBString + " " + endBString);
									logger.error("Job omitted!", e);
									// continue keeps startingPage, so the next iteration retries
									// the same page, but each failure still uses up one of the
									// nodesDifference iterations.
									continue;
								} catch (NoScriptFoundException e) {
									logger.error(
											"Problem while submitting job with batch: " + startBString + " " + endBString);
									logger.error("Job omitted!", e);
									return;
								} catch (IOException e) {
									logger.error(
											"Problem while submitting job with batch: " + startBString + " " + endBString);
									logger.error("Job omitted!", e);
									continue;
								} catch (NodeWithTextExtractionSoftwareNotFoundException e) {
									logger.error(
											"Problem while submitting job with batch: " + startBString + " " + endBString);
									logger.error("Job omitted!", e);
									continue;
								} catch (NoWorkflowEngineEPRFound e) {
									logger.error(
											"Problem while submitting job with batch: " + startBString + " " + endBString);
									logger.error("Job omitted!", e);
									continue;
								} catch (WorkflowEnginePortTypeException e) {
									logger.error(
											"Problem while submitting job with batch: " + startBString + " " + endBString);
									logger.error("Job omitted!", e);
									continue;
								}

								JobInfoType newJob = new JobInfoType();
								newJob.setJobID(jId);
								newJob.setBatchRangeStart(batchRangeStart);
								newJob.setBatchRangeEnd(batchRangeEnd);
								newJob.setJobStatus("RUNNING");
								newJob.setEngineURL(engineUrlToFill.get(0));
								newJob.setSubmissionAttemptNo(1);

								runningJobsList.add(newJob);

								logger.debug("Created a Job!");

								startingPage++;
							}
						}

						// Node-count changes apply only to the first polling round after a resume.
						// From then on every finished job is replaced while records remain, and the
						// jobs left unreplaced are no longer in the job list to be discounted.
						numberOfNodesChanged = false;
						keepDifference = 0;

						jobsArray = new JobInfoType[runningJobsList.size()];

						for (int j = 0; j < jobsArray.length; j++) {
							jobsArray[j] = runningJobsList.get(j);
						}

						// This stored list is what the next round polls, and what a later start
						// resumes from.
						setJobs(jobsArray);

					} else {// if all jobs have been submitted are complete
						break;
					}
				}

				// Reached only through the break taken when the job list is empty.
				try {
					setStatus("COMPLETED");
				} catch (Exception e) {
					logger.debug("An error occured while setting status to JOB", e);
				}
			}
		}

		// hashmap contains both existing DTS EPRs and the timestamp that was
		// last chosen this EPR
		public String getDTSSuggestion(HashMap<String, Long> dtsEprsMap, String[] dtsEPRs) {
			// Refreshes the endpoint list, removes map entries that are no longer listed, then
			// picks either a newly listed endpoint or the one picked longest ago, stamping the
			// pick with the current time. Example: with the map {A: 100, B: 50} and lookup [A, B],
			// B is oldest and is returned; with lookup [A, B, C], C is new and is returned.
			// Returns an empty string when no list is available.
			String dtsSuggestion = "";

			try {
				// The parameter is overwritten only when the lookup succeeds; if it fails, the
				// caller's array, which may be null, is used instead.
				dtsEPRs = ServiceUtils.getEPRsForService("DataTransformation",
						"DataTransformationService", SrvType.SIMPLE.name(), scope);
			} catch (CYTATOScope.MalformedScopeExpressionException e) {
				logger.error("Error while retrieving EPRs for DTS", e);
			} catch (Exception e) {
				logger.error("Error while retrieving EPRs for DTS", e);
			}

			if (dtsEPRs != null) {
				// check for stopped DTSs in the hashmap and remove them from there
				boolean found = false;

				// Iterates over a copy of the keys so that entries can be removed from the map
				// inside the loop.
				for (String depr : new ArrayList<String>(dtsEprsMap.keySet())) {
					found = false;
					for (int d = 0; d < dtsEPRs.length; d++) {
						if (dtsEPRs[d].equals(depr)) {
							found = true;
							break;
						}
					}

					if (found == false && depr != null) {
						dtsEprsMap.remove(depr);
					}
				}

				// check for new DTS EPRs and add them to the hashmap
				String newDTSEpr = null;
				// When several endpoints are new, all of them are added, but the last one in
				// lookup order is suggested.
				for (int d = 0; d < dtsEPRs.length; d++) {
					if (!dtsEprsMap.keySet().contains(dtsEPRs[d])) {
						dtsEprsMap.put(dtsEPRs[d], System.currentTimeMillis());
						newDTSEpr = dtsEPRs[d];
					}
				}

				// if no new DTSs found then choose the DTS with the oldest timestamp from the hashmap
				if (newDTSEpr == null) {
					// choose the dts that has the earliest timestamp
					String oldestEpr = "";
					Iterator<String> keyIterator = dtsEprsMap.keySet().iterator();
					if (keyIterator.hasNext()) {
						oldestEpr = keyIterator.next();
					}

					// The strict comparison keeps the first key met on a tie. HashMap iteration
					// order is unspecified, so which of two equally old endpoints wins is not
					// fixed.
					for (String key : dtsEprsMap.keySet()) {
						long old = dtsEprsMap.get(oldestEpr);
						long other = dtsEprsMap.get(key);
						if (other < old) {
							oldestEpr = key;
						}
					}
					dtsSuggestion = oldestEpr;
					dtsEprsMap.put(oldestEpr, System.currentTimeMillis());
				} // otherwise suggest the newDTS
				else {
					dtsSuggestion = newDTSEpr;
					dtsEprsMap.put(newDTSEpr, System.currentTimeMillis());
				}// TODO: do not forget to check if DTS has completed jobs OK
			} // TODO: else case - check if hashmap contains elements / or just set flag when no nodes are available and restart the job

			logger.debug("DTSSuggestion is: " + dtsSuggestion);
			return dtsSuggestion;

		}

		// hashmap contains both existing OCR EPRs and the timestamp that was
		// last chosen this EPR
		public String getOCRSuggestion(HashMap<String, Long> ocrEprsMap, String[] ocrEPRs) {
			// Applies the same selection as getDTSSuggestion to the OCR endpoints and the OCR map.
			String ocrSuggestion = "";

			try {
				ocrEPRs = ServiceUtils.getEPRsForService("Execution", "OCRService",
						SrvType.FACTORY.name(), scope);
			} catch (CYTATOScope.MalformedScopeExpressionException e) {
				logger.error("Error while retrieving EPRs for DTS", e);
			} catch (Exception e) {
				logger.error("Error while retrieving EPRs for DTS", e);
			}

			if (ocrEPRs != null) {
				// check for stopped OCRs in the hashmap and remove them from there
				boolean found = false;

				// Again a copy of the key set, because entries are removed inside the loop.
				for (String oepr : new ArrayList<String>(ocrEprsMap.keySet())) {
					found = false;
					for (int d = 0; d < ocrEPRs.length; d++) {
						if (ocrEPRs[d].equals(oepr)) {
							found = true;
							break;
						}
					}

					if (found == false && oepr != null) {
						ocrEprsMap.remove(oepr);
					}
				}

				// check for new OCR EPRs and add them to the hashmap
				String newOCREpr = null;
				for (int d = 0; d < ocrEPRs.length; d++) {
					if (!ocrEprsMap.keySet().contains(ocrEPRs[d])) {
						ocrEprsMap.put(ocrEPRs[d], System.currentTimeMillis());
						newOCREpr = ocrEPRs[d];
					}
				}

				// if no new OCRs found then choose the OCR with the oldest timestamp from the hashmap
				if (newOCREpr == null) {
					// choose the ocr that has the earliest timestamp
					String oldestEpr = "";
					Iterator<String> keyIterator = ocrEprsMap.keySet().iterator();
					if (keyIterator.hasNext()) {
						oldestEpr = keyIterator.next();
					}

					for (String key : ocrEprsMap.keySet()) {
						long old = ocrEprsMap.get(oldestEpr);
						long other = ocrEprsMap.get(key);
						if (other < old) {
							oldestEpr = key;
						}
					}

					ocrSuggestion = oldestEpr;
					ocrEprsMap.put(oldestEpr, System.currentTimeMillis());
				} // otherwise suggest the newOCR
				else {
					ocrSuggestion = newOCREpr;
					ocrEprsMap.put(newOCREpr, System.currentTimeMillis());
				}
			}

			logger.debug("OCRSuggestion is: " + ocrSuggestion);
			return ocrSuggestion;
		}

	}

	/**
	 * Only changes the status. The polling thread sees CANCELLED after its current sleep and
	 * exits, leaving the stored jobs for a later start to resume. A cancel that arrives during the
	 * first round also stops that round from setting RUNNING.
	 */
	public CancelResponse cancel(Cancel cancel) throws RemoteException {

		// set status to cancelled value
		try {
			setStatus("CANCELLED");
		} catch (Exception e) {
			logger.error("Error while setting status to resource", e);
		}

		return new CancelResponse();
	}

	public void onResourceRemoval() {

	}

	/**
	 * Returns the shared context from ServiceContext. onLoad sets its scope, and start and the
	 * polling thread read it.
	 */
	public CYTATOServiceContext getServiceContext() {

		return ServiceContext.getContext();
	}

}
