/*
 * Runs the controller from the command line in place of a container. ServiceContext takes its
 * scope from the first argument and is started, the factory turns a CreateResource request into a
 * resource and returns its endpoint reference, and ResourceContext is then bound to that
 * reference. The controller's argument-less start and the later getResource both reach the
 * resource through that binding. After start, the loop reads status, jobs and the completed-job
 * count through the resource's property set, sleeping the waiting period before each read.
 */
package org.cytato.textextraction.example;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.common.core.state.GCUBEWSResource;
import org.cytato.textextraction.ServiceContext;
import org.cytato.textextraction.StatefulContext;
import org.cytato.textextraction.TextExtractionJobController;
import org.cytato.textextraction.TextExtractionJobControllerFactory;
import org.cytato.textextraction.TextExtractionJobControllerQNames;
import org.cytato.textextraction.stubs.CreateResource;
import org.cytato.textextraction.stubs.JobInfoType;
import org.cytato.textextraction.stubs.Start;
import org.globus.wsrf.ResourceContext;

/**
 * Does the container's part for the service: deploys it in a scope, creates a resource for one
 * repository, starts the resource's jobs and prints its progress every waiting period until all
 * of its jobs are done.
 *
 * Arguments: scope repositoryID servletURI dtsInputCollectionID ftpLocationDirectory queryToSubmit
 * repositoryNumberOfRecords ftpHost batchSize ftpUser ftpPassword ftpPort numberOfExecutionNodes
 * waitingPeriodMillis
 */
public class ServiceHost {

	public static void main(String[] args) throws Exception {
		ServiceContext.getContext().setScope(CYTATOScope.getScope(args[0]));
		ServiceContext.getContext().start();

		CreateResource request = new CreateResource();
		request.setRepositoryID(args[1]);
		request.setServletURI(args[2]);
		request.setDTSInputCollectionID(args[3]);
		request.setFTPLocationDirectory(args[4]);
		request.setQueryToSubmit(args[5]);
		// parseInt throws NumberFormatException on a non-numeric record count or batch size,
		// before any resource exists.
		request.setRepositoryNumberOfRecords(Integer.parseInt(args[6]));
		request.setFTPHost(args[7]);
		request.setBatchSize(Integer.parseInt(args[8]));
		EndpointReferenceType epr = new TextExtractionJobControllerFactory().createResource(request).getEndpointReference();
		System.out.println("Created resource " + epr);

		// Must come before start and getResource, since both find the resource through this
		// context rather than through an argument.
		ResourceContext.setResourceContext(StatefulContext.getPortTypeContext().getWSHome(), epr);
		Start start = new Start();
		start.setFTPUser(args[9]);
		start.setFTPPassword(args[10]);
		start.setFTPPort(args[11]);
		start.setNumberOfExecutionNodes(args[12]);
		// The same string is parsed again below as the poll interval, so the printout keeps pace
		// with the controller's waiting period.
		start.setWaitingPeriodMillis(args[13]);
		new TextExtractionJobController().start(start);

		GCUBEWSResource resource = ResourceContext.getResourceContext().getResource();
		String status;
		JobInfoType[] jobs;
		// The loop ends only when the status is COMPLETED and the job array is empty, the same end
		// state the controller test's runToCompletion asserts.
		do {
			// Sleeping first means the first report appears one waiting period after start
			// returns.
			Thread.sleep(Long.parseLong(args[13]));
			status = (String) property(resource, TextExtractionJobControllerQNames.RP_STATUS).get(0);
			jobs = (JobInfoType[]) property(resource, TextExtractionJobControllerQNames.RP_JOBS).get(0);
			System.out.println("Status: " + status + ", NumberOfCompletedJobs: "
					+ property(resource, TextExtractionJobControllerQNames.RP_NUMBER_OF_COMPLETED_JOBS).get(0));
			for (JobInfoType job : jobs) {
				System.out.println("  job " + job.getJobID() + " records " + job.getBatchRangeStart() + "-"
						+ job.getBatchRangeEnd() + " attempt " + job.getSubmissionAttemptNo());
			}
		} while (!status.equals("COMPLETED") || jobs.length > 0);
	}

	/**
	 * Each resource property is a list; the callers above read its single value at index 0.
	 */
	private static List<Object> property(GCUBEWSResource resource, QName name) {
		return resource.getResourcePropertySet().get(name);
	}
}
