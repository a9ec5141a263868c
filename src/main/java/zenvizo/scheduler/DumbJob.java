/*
 * Quartz job that prints the job's full name, the time on a 1-to-24 hour clock and the firing
 * trigger, then holds its worker thread for five seconds.
 */
package zenvizo.scheduler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DumbJob implements Job{

SimpleDateFormat formatter = new SimpleDateFormat("kk:mm:ss");

public void execute(JobExecutionContext context) throws JobExecutionException {
    System.err.println("==> "+context.getJobDetail().getFullName()+" executing at "+formatter.format(new Date())+" by trigger "+context.getTrigger().getName()+"."+context.getTrigger().getGroup());
    try{
        Thread.sleep(5000);
    }catch(Exception e){}
}
}
