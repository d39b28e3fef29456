/*
 * Holds one entry of the controller's job list, the array that ServiceHost prints and the tests
 * inspect.
 */
package org.cytato.textextraction.stubs;

/**
 * One submitted text-extraction job: its execution id at the Workflow Engine and the batch of records it covers.
 */
public class JobInfoType {

	private String jobID;

	private String jobStatus;

	/**
	 * First record of the batch: in the tests the job starting at record 300 is the page-4 job, so
	 * page = start / batch size + 1.
	 */
	private int batchRangeStart;

	/**
	 * The test helper sets it to the start plus 100, the batch size.
	 */
	private int batchRangeEnd;

	private String engineURL;

	/**
	 * In the restart test, a lost job at attempt 1 is resubmitted as attempt 2, while one at
	 * attempt 3 is not resubmitted.
	 */
	private int submissionAttemptNo;

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public int getBatchRangeStart() {
		return batchRangeStart;
	}

	public void setBatchRangeStart(int batchRangeStart) {
		this.batchRangeStart = batchRangeStart;
	}

	public int getBatchRangeEnd() {
		return batchRangeEnd;
	}

	public void setBatchRangeEnd(int batchRangeEnd) {
		this.batchRangeEnd = batchRangeEnd;
	}

	public String getEngineURL() {
		return engineURL;
	}

	public void setEngineURL(String engineURL) {
		this.engineURL = engineURL;
	}

	public int getSubmissionAttemptNo() {
		return submissionAttemptNo;
	}

	public void setSubmissionAttemptNo(int submissionAttemptNo) {
		this.submissionAttemptNo = submissionAttemptNo;
	}
}
