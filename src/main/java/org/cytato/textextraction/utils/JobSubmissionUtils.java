package org.cytato.textextraction.utils;

import gr.uoa.di.madgik.environment.exception.EnvironmentInformationSystemException;

import java.io.IOException;
import java.util.List;

import org.cytato.textextraction.dummy.workflow.engine.functionality.WEClient;
import org.cytato.textextraction.exceptions.JobStatusRetrievalException;
import org.cytato.textextraction.exceptions.NoScriptFoundException;
import org.cytato.textextraction.exceptions.NoWorkflowEngineEPRFound;
import org.cytato.textextraction.exceptions.NodeWithTextExtractionSoftwareNotFoundException;
import org.cytato.textextraction.exceptions.WorkflowEnginePortTypeException;

/**
 * Submits the text-extraction jobs of the controller to the Workflow Engine, as WEClient does.
 */
public class JobSubmissionUtils {

	/** The job's main class, installed under GLOBUS_LOCATION/lib on the execution nodes. */
	public static final String TEXT_EXTRACTION_MAIN_CLASS = "org.cytato.textextraction.job.TextExtractionJob";

	/**
	 * Submits one text-extraction job; returns its execution id and adds the endpoint of the
	 * Workflow Engine that runs it to engineUrl.
	 */
	public static String createAndSubmitJob(String servletURI, String queryToSubmit, String ftpHost,
			String ftpFolder, String scope, String dtsInputCollectionId, String ftpUser, String ftpPassword,
			String ftpPort, String suggestedDTSEpr, String suggestedOCREpr, List<String> engineUrl)
			throws EnvironmentInformationSystemException, NoScriptFoundException, IOException,
			NodeWithTextExtractionSoftwareNotFoundException, NoWorkflowEngineEPRFound, WorkflowEnginePortTypeException {
		return WEClient.submitJob(TEXT_EXTRACTION_MAIN_CLASS, servletURI, queryToSubmit, ftpHost, ftpFolder, scope,
				dtsInputCollectionId, ftpUser, ftpPassword, ftpPort, suggestedDTSEpr, suggestedOCREpr, engineUrl);
	}

	/**
	 * Gets the status of a job: COMPLETED, RUNNING or, for a job that failed, TORESUBMIT.
	 */
	public static String getJobStatus(String executionId, String scope, String engineUrl)
			throws WorkflowEnginePortTypeException, JobStatusRetrievalException {
		return WEClient.getJobStatus(executionId, scope, engineUrl);
	}
}
