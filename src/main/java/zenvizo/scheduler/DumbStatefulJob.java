/*
 * Stateful Quartz job that keeps a run counter and a message in its job data map, which Quartz
 * stores back after each run. An isExecuting flag in the same map makes a run that finds it set
 * print an abort line and return without touching the counter.
 */
package zenvizo.scheduler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class DumbStatefulJob implements StatefulJob{
    
SimpleDateFormat formatter = new SimpleDateFormat("kk:mm:ss");

public void execute(JobExecutionContext context)
            throws JobExecutionException
    {
try{
         
        JobDataMap jdm=context.getJobDetail().getJobDataMap();
        boolean isExecuting=jdm.getBoolean("isExecuting");
        if(isExecuting){
            System.err.println( "==> "+ context.getJobDetail().getFullName()+" executings at "+formatter.format(new Date())+" by trigger "+context.getTrigger().getGroup()+"."+context.getTrigger().getName()+" aborted (already running)");
            return;
        }
        jdm.put("isExecuting",true);
        String msg=(String)jdm.get("message");
        // The message printed is the one stored by the previous run. Example: with count 2, this
        // run stores count 3 and Message number 3 but prints Message number 2.
        int i=jdm.getInt("count");
        i++;
        jdm.put("count",i);
        jdm.put("message","Message number "+i);

    System.err.println( "==> "+ context.getJobDetail().getFullName()+" executings at "+formatter.format(new Date())+" by trigger "+context.getTrigger().getGroup()+"."+context.getTrigger().getName()+" "+" "+msg);
        Thread.sleep(5000);
    System.err.println( "==> "+ context.getJobDetail().getFullName()+" executings at "+formatter.format(new Date())+" by trigger "+context.getTrigger().getGroup()+"."+context.getTrigger().getName()+" finished");
        jdm.put("isExecuting",false);
}catch(Exception e){
        e.printStackTrace();
        // A failed run must not leave the flag set, or every later run aborts.
        context.getJobDetail().getJobDataMap().put("isExecuting",false);
    }
    }
    
}
