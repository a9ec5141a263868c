/*
 * Quartz job that asks the JVM to collect garbage and run pending finalizations, then prints a
 * marker line; System.gc is only a request.
 */
package zenvizo.scheduler;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class GCJob implements Job {

	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		System.gc();
		System.runFinalization();
		System.err.println("==> GARBAGE COLLECTION JOB ######################"); 
	}

}
