/*
 * Carries the start parameters as strings; the controller parses them itself, so a bad number
 * surfaces only when start runs.
 */
package org.cytato.textextraction.stubs;

/**
 * Request of the controller's start: the FTP account and how many nodes run jobs, polled every waiting period.
 */
public class Start {

	private String ftpUser;

	private String ftpPassword;

	private String ftpPort;

	/**
	 * Bounds the number of jobs held at once: with 2 nodes the test sees at most two. A value such
	 * as two makes start throw NumberFormatException before any polling thread exists.
	 */
	private String numberOfExecutionNodes;

	private String waitingPeriodMillis;

	public String getFTPUser() {
		return ftpUser;
	}

	public void setFTPUser(String ftpUser) {
		this.ftpUser = ftpUser;
	}

	public String getFTPPassword() {
		return ftpPassword;
	}

	public void setFTPPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}

	public String getFTPPort() {
		return ftpPort;
	}

	public void setFTPPort(String ftpPort) {
		this.ftpPort = ftpPort;
	}

	public String getNumberOfExecutionNodes() {
		return numberOfExecutionNodes;
	}

	public void setNumberOfExecutionNodes(String numberOfExecutionNodes) {
		this.numberOfExecutionNodes = numberOfExecutionNodes;
	}

	public String getWaitingPeriodMillis() {
		return waitingPeriodMillis;
	}

	public void setWaitingPeriodMillis(String waitingPeriodMillis) {
		this.waitingPeriodMillis = waitingPeriodMillis;
	}
}
