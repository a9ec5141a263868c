/*
 * Trigger listener that prints a running count of completed triggers with the job, trigger and
 * time, and prints misfires; the fired callback does nothing.
 */
package zenvizo.scheduler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

public class DumbTriggerListener implements TriggerListener{

SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd kk:mm:ss");
int count=0;

public String getName(){
    return "DumbTriggerListener";
}

public void triggerFired(Trigger trigger,JobExecutionContext context){ }

/**
 * Returning true vetoes the job in Quartz, so no job fired by a trigger this listener watches is
 * run.
 */
public boolean vetoJobExecution(Trigger trigger,JobExecutionContext context){ return true; }

public void triggerComplete(Trigger trigger,JobExecutionContext context,int triggerIntructionCode){
    count++;
    String now=sdf.format(new Date());
System.err.println("==> DumbTriggerListener ("+count+") : job "+context.getJobDetail().getFullName()+" executed at "+now+" by "+trigger.getFullName());

}

public void triggerMisfired(Trigger trigger){
System.err.println("==> DumbTriggerListener "+trigger.getFullName()+" misfired");
}


}
