/*
 * Job listener that counts completed executions and prints each one with the job, the trigger and
 * the time; the start and veto callbacks do nothing.
 */
package zenvizo.scheduler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

public class DumbJobListener implements JobListener{

SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss");
int count=0;

public String getName(){
    return "DumbJobListener";
}

public void jobToBeExecuted(JobExecutionContext context){}

public void jobExecutionVetoed(JobExecutionContext context){}

/**
 * Synchronized so that concurrent completions each get a distinct count and print in count order.
 */
public synchronized void jobWasExecuted(JobExecutionContext context,JobExecutionException jobException){
    count++;
    String now=sdf.format(new Date());
    System.err.println("==> DumbJobListener ("+count+") : job "+context.getJobDetail().getFullName()+" executed at "+now+" by "+context.getTrigger().getFullName());
}


}
