/*
 * Submits one text-extraction job to a Workflow Engine and polls it until it leaves RUNNING.
 * submitJob initialises the Information System for the scope and checks that a node with the
 * text-extraction software exists. It then builds a JDL description whose arguments carry the
 * call's parameters, attaches the script and two output declarations, finds an engine endpoint and
 * submits. The endpoint comes back through the caller's list, which main passes to getJobStatus on
 * each poll. getJobStatus maps the engine's report to COMPLETED, TORESUBMIT or RUNNING.
 */
package org.cytato.textextraction.dummy.workflow.engine.functionality;

import gr.uoa.di.madgik.environment.exception.EnvironmentInformationSystemException;
import gr.uoa.di.madgik.environment.hint.EnvHint;
import gr.uoa.di.madgik.environment.hint.EnvHintCollection;
import gr.uoa.di.madgik.environment.hint.NamedEnvHint;
import gr.uoa.di.madgik.is.InformationSystem;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.cytato.execution.workflowengine.service.stubs.AccessInfo;
import org.cytato.execution.workflowengine.service.stubs.JDLConfig;
import org.cytato.execution.workflowengine.service.stubs.JDLParams;
import org.cytato.execution.workflowengine.service.stubs.JDLResource;
import org.cytato.execution.workflowengine.service.stubs.JobOutput;
import org.cytato.execution.workflowengine.service.stubs.StatusReport;
import org.cytato.execution.workflowengine.service.stubs.StatusRequest;
import org.cytato.execution.workflowengine.service.stubs.WorkflowEngineServicePortType;
import org.cytato.textextraction.exceptions.JobStatusRetrievalException;
import org.cytato.textextraction.exceptions.NoScriptFoundException;
import org.cytato.textextraction.exceptions.NoWorkflowEngineEPRFound;
import org.cytato.textextraction.exceptions.NodeWithTextExtractionSoftwareNotFoundException;
import org.cytato.textextraction.exceptions.WorkflowEnginePortTypeException;
import org.cytato.textextraction.utils.ServiceUtils;

public class WEClient {

    /**
     * Exceptions from submitJob end the program, while a failed status check only ends the polling
     * loop.
     */
    public static void main(String[] args) throws WorkflowEnginePortTypeException, EnvironmentInformationSystemException, IOException, NoScriptFoundException, NodeWithTextExtractionSoftwareNotFoundException, NoWorkflowEngineEPRFound {

        // Twelve positional arguments are expected, in the same order as submitJob's parameters;
        // fewer raise ArrayIndexOutOfBoundsException before anything is submitted.
        String mainClass = args[0];
        String servletURI = args[1];
        String queryToSubmit = args[2];
        String ftpHost = args[3];
        String ftpFolder = args[4];
        String scope = args[5];
        String dtsInputCollectionId = args[6];
        String ftpUser = args[7];
        String ftpPassword = args[8];
        String ftpPort = args[9];
        String suggestedDTSEpr = args[10];
        String suggestedOCREpr = args[11];

        // submitJob fills this list with the chosen endpoint, so polling queries the same engine
        // that took the job.
        List<String> engineUrl = new ArrayList<String>();
        String executionId = submitJob(mainClass, servletURI, queryToSubmit, ftpHost, ftpFolder, scope,
                dtsInputCollectionId, ftpUser, ftpPassword, ftpPort, suggestedDTSEpr, suggestedOCREpr, engineUrl);
        // submitJob adds exactly one entry just before it returns an id, so index 0 is always
        // present here.
        String endpoint = engineUrl.get(0);

        boolean completed;
        // Polls every 25 s; an interrupted sleep is printed and ignored. The loop exits once the
        // status is no longer RUNNING: COMPLETED, or TORESUBMIT when the job failed or its status
        // could not be retrieved, as this client does not resubmit.
        do {
            try {
                System.out.println("OCRStatusPoller is going to sleep for 25000 ms");

                Thread.sleep(25000);
            } catch (InterruptedException e1) {
                System.out.println("Error while ocr poller was preparing to sleep");
                e1.printStackTrace();
            }
            String status;
            try {
                status = getJobStatus(executionId, scope, endpoint);
            } catch (WorkflowEnginePortTypeException e) {
                System.out.println("Error while retrieving status for job: " + executionId + " endpoint: " + endpoint);
                e.printStackTrace();
                status = "TORESUBMIT";
            } catch (JobStatusRetrievalException e) {
                System.out.println("Error while retrieving status for job: " + executionId + " endpoint: " + endpoint);
                status = "TORESUBMIT";
                e.printStackTrace();
            }
            System.out.println("CHECKING JOB STATUS: " + executionId + " " + status);
            completed = !status.equals("RUNNING");
        } while (!completed);

    }

    /**
     * Submits one text-extraction job to a Workflow Engine of the scope and returns its execution
     * id; the engine's endpoint is added to engineUrl.
     */
    public static String submitJob(String mainClass, String servletURI, String queryToSubmit, String ftpHost,
            String ftpFolder, String scope, String dtsInputCollectionId, String ftpUser, String ftpPassword,
            String ftpPort, String suggestedDTSEpr, String suggestedOCREpr, List<String> engineUrl)
            throws WorkflowEnginePortTypeException, EnvironmentInformationSystemException, IOException,
            NoScriptFoundException, NodeWithTextExtractionSoftwareNotFoundException, NoWorkflowEngineEPRFound {

        // Both choke flags go on the config first; the JDL text and resource array are added to
        // the same params later, and only the filled params reach adaptJDL.
        JDLParams params = new JDLParams();
        JDLConfig conf = new JDLConfig();
        conf.setChokePerformanceEvents(true);
        conf.setChokeProgressEvents(true);
        params.setConfig(conf);

        JDLResource r = null;

        List<JDLResource> resourceslst = null;

        EnvHintCollection hints = new EnvHintCollection();
        // These hints serve only the Information System initialisation: the scope plus the hints
        // named RetryOnErrorCount and RetryOnErrorInterval, with values 4 and 5000.
        hints.AddHint(new NamedEnvHint("CytaToActionScope", new EnvHint(scope))); // the
        // scope
        // to
        // use
        hints.AddHint(new NamedEnvHint("RetryOnErrorCount", new EnvHint("4")));
        hints.AddHint(new NamedEnvHint("RetryOnErrorInterval", new EnvHint(
                "5000")));

        System.out.println("Initializing Information System");

        try {
            // An initialisation failure ends the submission before any node lookup.
            InformationSystem.Init(
                    "gr.uoa.di.madgik.environment.cytato.CytaToInformationSystemProvider",
                    hints);
        } catch (Exception e) {

            e.printStackTrace();
            throw new EnvironmentInformationSystemException("Unable to initialise the Information System", e);
        }

        // A fresh collection holding only the scope is used for the node queries, so the retry
        // hints are not passed to GetMatchingNode.
        hints = new EnvHintCollection();

        System.out.println("The scope is: " + scope);

        hints.AddHint(new NamedEnvHint("CytaToActionScope", new EnvHint(scope)));

        // Each lookup is a separate query; the first two only print a message, and only the third
        // decides whether submission continues.
        if (InformationSystem.GetMatchingNode(null,
                "software.textextraction == true", hints) == null) {
            System.out.println("It is null!");
        }

        if (InformationSystem.GetMatchingNode(null,
                "software.ocropus == true", hints) == null) {
            System.out.println("It is null too!!");
        } else {
            System.out.println("Are you kidding me??");
        }

        // With no matching node in the scope, submission ends with
        // NodeWithTextExtractionSoftwareNotFoundException before the script or an engine is looked
        // at.
        if (InformationSystem.GetMatchingNode(null, "software.textextraction == true", hints) != null) {
            System.out.println("A node with TextExtractionJob was found in scope: "	+ scope);

            // Both output resources share this credentials object; user and password are trimmed
            // here, but the JDL arguments below use them as passed.
            AccessInfo ftpAccess = new AccessInfo();

            String outAccess = "CMSReference";
            String outReference = "";

            ftpAccess.setPassword(ftpPassword.trim());
            ftpAccess.setPort(ftpPort);
            ftpAccess.setUserId(ftpUser.trim());

            // The earlier outAccess value is replaced, so outputs go by Reference to a jobsOutput
            // subfolder; for ftpFolder /data this gives /data/jobsOutput.
            outAccess = "Reference";
            outReference = ftpFolder + "/jobsOutput";

            String jdlDescription = "[\n"
                    + "Type = \"Job\";\n"
                    + "JobType = \"Normal\";\n"
                    + "Executable = \"textExtractionJob.sh\";\n"
                    + "Arguments = \""
                    + mainClass.replaceAll("//", "__") + " "
                    + servletURI.replaceAll("//", "__") + " "
                    + queryToSubmit.replaceAll("//", "__").replaceAll(" ", "#")
                    + " "
                    + ftpHost.replaceAll("//", "__") + " "
                    + ftpFolder.replaceAll("//", "__") + " "
                    + scope.replaceAll("//", "__") + " "
                    + dtsInputCollectionId.replaceAll("//", "__")
                    + " "
                    + ftpUser.replaceAll("//", "__")
                    + " "
                    + ftpPassword.replaceAll("//", "__") + " "
                    + ftpPort.replaceAll("//", "__") + " "
                    + suggestedDTSEpr.replaceAll("//", "__") + " "
                    + suggestedOCREpr.replaceAll("//", "__") + "\"; "
                    + "StdOutput = \"job.out\";\n"
                    + "StdError = \"job.err\";\n"
                    + "VirtualOrganisation = \"d4science.research-infrastructures.eu\";\n"
                    + "InputSandbox = {"
                    + "\"textExtractionJob.sh\"};\n"
                    + "OutputSandbox = {\"job.out\", \"job.err\"};\n"
                    + "Environment = {\"CLASSPATH=$GLOBUS_LOCATION/lib\"};\n"
                    + "Requirements = software.textextraction == true "
                    + " ;\n" + "]\n";

            // the FTP password is masked before the description is printed
            String printedPassword = ftpPassword.replaceAll("//", "__");
            // The guard is needed because String.replace with an empty target inserts the
            // replacement between every character. The password is masked in the form it takes
            // inside the arguments, after // is replaced; the unmasked text is what gets sent.
            String printedJdl = printedPassword.isEmpty() ? jdlDescription : jdlDescription.replace(printedPassword, "********");
            System.out.println("------> Sed jdl of TextExtraction job: \n" + printedJdl);
            params.setJdlDescription(jdlDescription);

            resourceslst = new ArrayList<JDLResource>();

            // If GLOBUS_LOCATION is unset, getenv returns null and the path starts with the text
            // null.
            String textExtractionJobShFileName = System.getenv("GLOBUS_LOCATION") + "/textExtractionJob.sh";
            System.out.println("Looking for file: " + textExtractionJobShFileName);
            if (ServiceUtils.fileExists(textExtractionJobShFileName)) {
                // The script is sent inline as a string payload, under the same key as the
                // Executable and InputSandbox entries.
                r = new JDLResource();
                r.setResourceKey("textExtractionJob.sh");
                r.setResourceAccess("InMessageString");
                r.setInMessageStringPayload(ServiceUtils.GetStringFilePayload(textExtractionJobShFileName));
                resourceslst.add(r);

                // Add resources to declare output files to download
                r = new JDLResource();
                // Each OutData entry uses the same key as StdOutput or StdError and is sent to
                // outReference with the shared FTP credentials.
                r.setResourceType("OutData");
                r.setResourceAccess(outAccess);
                r.setResourceReference(outReference);
                r.setResourceKey("job.out");
                r.setResourceAccessInfo(ftpAccess);
                resourceslst.add(r);

                r = new JDLResource();
                r.setResourceType("OutData");
                r.setResourceAccess(outAccess);
                r.setResourceReference(outReference);
                r.setResourceKey("job.err");
                r.setResourceAccessInfo(ftpAccess);
                resourceslst.add(r);

                // toArray fills the array sized to the list, giving three resources in order:
                // script, job.out, job.err.
                JDLResource[] jdlResourceArray = new JDLResource[resourceslst.size()];
                params.setJdlResources(resourceslst.toArray(jdlResourceArray));

                for (int p = 0; p < params.getJdlResources().length; p++) {
                    System.out.println(" Resource " + p + " Key:" + params.getJdlResources()[p].getResourceKey()
                            + " Access:" + params.getJdlResources()[p].getResourceAccess()
                            + " Ref:" + params.getJdlResources()[p].getResourceReference()
                            + " String:" + params.getJdlResources()[p].getInMessageStringPayload());
                }
            } else {
                throw new NoScriptFoundException("textExtractionJob.sh script must exist under " + System.getenv("GLOBUS_LOCATION"));
            }
        } else {
            throw new NodeWithTextExtractionSoftwareNotFoundException("No node with textExtraction software found for this scope!");
        }

        // Check the availability of Workflow Engine
        System.out.println("Locating Workflow Engine to submit TextExtraction job");

        String endpoint;
        try {
            // Any lookup failure, not only a missing endpoint, becomes NoWorkflowEngineEPRFound,
            // with the cause kept.
            endpoint = ServiceUtils.GetWorkflowEngineEndpoint(scope);
        } catch (Exception e) {
            System.out.println("Now WorkflowEngine epr found.");
            e.printStackTrace();
            throw new NoWorkflowEngineEPRFound(e);
        }

        System.out.println("Selected Workflow Engine for TextExtraction job: " + endpoint);
        System.out.println("Submitting TextExtraction job to Workflow Engine (scope:" + scope + " , endpoint:" + endpoint);
        WorkflowEngineServicePortType wf;
        try {
            // The port type is built for the same scope and endpoint that getJobStatus later
            // receives.
            wf = ServiceUtils.GetWorkflowEnginePortType(scope, endpoint);
        } catch (Exception e) {
            System.out.println("Problem when retrieving WorkFlowEnginePortType");
            e.printStackTrace();
            throw new WorkflowEnginePortTypeException(e);
        }

        // A RemoteException from submission propagates, since it is an IOException, and engineUrl
        // then stays empty.
        String executionId = wf.adaptJDL(params);

        System.out.println("Submitted TextExtraction job successfully  (ExecutionId: " + executionId + " Scope: " + scope + " WFE Endpoint: " + endpoint + ")");
        // The endpoint is recorded only after adaptJDL returns, so on any failure the caller's
        // list is unchanged.
        engineUrl.add(endpoint);
        return executionId;
    }

    /**
     * Builds a new port type on every call. It returns COMPLETED whenever the engine reports
     * completion, even with an error set, TORESUBMIT for a job that finished with an error
     * without completing, and RUNNING in every other case.
     */
    public static String getJobStatus(String executionId, String scope, String engineUrl) throws WorkflowEnginePortTypeException, JobStatusRetrievalException {

        WorkflowEngineServicePortType wf;

        try {
            System.out.println("getJobStatus scope:" + scope + " executionId: " + executionId);
            // Failure to build the port type becomes WorkflowEnginePortTypeException, which main
            // turns into TORESUBMIT.
            wf = ServiceUtils.GetWorkflowEnginePortType(scope, engineUrl);
        } catch (Exception e) {
            System.out.println("Error while getting WorkflowEnginePortType to poll status of OCR job");
            e.printStackTrace();
            throw new WorkflowEnginePortTypeException(e);
        }

        StatusRequest req = new StatusRequest();
        req.setExecutionID(executionId);
        req.setIncludePlan(false);

        StatusReport rep = null;

        try {
            rep = wf.executionStatus(req);
        } catch (RemoteException e) {
            System.out.println("Error while asking status of job: " + executionId);
            e.printStackTrace();
            throw new JobStatusRetrievalException(e);
        }

        // An error counts only when error or errorDetails is non-null and non-empty. In this
        // branch it is printed but does not change the result.
        if (rep.isIsCompleted()) {
            if ((rep.getError() != null && !rep.getError().equals(""))	|| (rep.getErrorDetails() != null	&& !rep.getErrorDetails().equals(""))) {
                System.out.println("JOB_FINISHED WITH ERROR: " + rep.getError());
            }
            // Only the job.out and job.err outputs are printed, by storage system id; blank or
            // null keys and any other keys are skipped.
            for (JobOutput jo : rep.getOutput()) {
                if ((jo.getKey() != null)	&& (jo.getKey().trim().length() > 0)) {
                    if (jo.getKey().equals("job.out")) {
                        System.out.println("The job out is: " + jo.getStorageSystemID());
                    } else if (jo.getKey().equals("job.err")) {
                        System.out.println("The job error is: " + jo.getStorageSystemID());
                    }
                }
            }
            return "COMPLETED";
        } else if ((rep.getError() != null && !rep.getError().equals(""))
                || (rep.getErrorDetails() != null && !rep.getErrorDetails()
                .equals(""))) {
            System.out.println("JOB_FINISHED WITH ERROR: " + rep.getError() + " "
                    + rep.getErrorDetails());
            // main stops polling on this value, since it is not RUNNING.
            return "TORESUBMIT";
        } else if (rep.getError() != null) {
            // This is reached when error is non-null but empty and errorDetails is null or empty.
            // For an empty error the message prints and the job still counts as RUNNING.
            System.out.println("ERRORrr: " + rep.getError());
        }
        return "RUNNING";
    } // end getJobStatus

}
