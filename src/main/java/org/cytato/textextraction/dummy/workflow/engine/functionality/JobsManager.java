package org.cytato.textextraction.dummy.workflow.engine.functionality;

import java.util.HashMap;
import java.util.UUID;

/**
 * In-memory registry of jobs keyed by random UUID strings, reached through one shared instance.
 * Its contents live only as long as the JVM.
 */
public class JobsManager {

	protected static JobsManager jobsManager = new JobsManager();
	protected HashMap<String, DummyJob> jobs;
	
	protected JobsManager(){
		this.jobs = new HashMap<String, DummyJob>();
	}
	
	public static JobsManager getInstance(){
		return jobsManager;
	}
	
	/**
	 * The key is a random UUID string; the map is not checked for an existing key before the put.
	 */
	public String submitJob(DummyJob job){
        String randomUUIDString = UUID.randomUUID().toString();
        jobs.put(randomUUIDString, job);
        return randomUUIDString;
	}
	
	/**
	 * Reports COMPLETED, RUNNING for anything not completed, or UNKNOWN for a job id it does not hold.
	 */
	public String getJobStatus(String jobId){
		DummyJob job = this.jobs.get(jobId);
		
		if (job == null){
			return "UNKNOWN";
		}
		if (job.isCompleted()){
			return "COMPLETED";
		}
		return "RUNNING";
	}
	
}
