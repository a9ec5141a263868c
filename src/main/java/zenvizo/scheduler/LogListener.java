package zenvizo.scheduler;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import zenvizo.util.LogRecord;

import org.apache.commons.logging.Log;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Trigger;

/**
 * LogListener is a quartz JobListener sending every job execution status to a logger.
 *
 */
public class LogListener implements JobListener {
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss");
	Log log;
	PrintWriter logWriter;
	LogRecord logRecord;

	/**
	 * Exactly one of log or logWriter is set, and the constructor used selects plain-text or
	 * record output.
	 */
	public LogListener(Log l) {
		log=l;
	}

	public LogListener(PrintWriter pw) {
		logWriter=pw;
		logRecord=new LogRecord();
	}

	/**
	 * Get the JobListener's name.
	 *
	 * @return the name associated to the JobListener
	 */
	@Override
	public String getName() {
		return "LogListener";
	}

	/**
	 * Job is about to run.
	 * 
	 * @param context JobExecutionContext fired by trigger
	 */
	public void jobToBeExecuted(JobExecutionContext context) {
	}

	/**
	 * Job is not run because of TriggerListener.
	 *
	 * @param context JobExecutionContext fired by trigger
	 */
	public void jobExecutionVetoed(JobExecutionContext context) {
	}

	/**
	 * Job has been run.
	 * 
	 * @param context JobExecutionContext fired by trigger
	 * @param jex JobExecutionException raised during execution
	 */
	public synchronized void jobWasExecuted(JobExecutionContext context, JobExecutionException jex) {
		Date now = new Date(System.currentTimeMillis());

		boolean canceled=false;
		// An IllegalStateException ending in ": EJB stopped" is reported as a cancellation warning
		// rather than an error.
		if (jex!=null && jex.getCause() instanceof IllegalStateException
		    && String.valueOf(jex.getCause().getMessage()).endsWith(": EJB stopped"))
			canceled=true;

		Trigger tg=context.getTrigger();

		StringBuffer sb=new StringBuffer();
		// Only the plain log gets a timestamp prefix, since the record carries its own.
		if (log!=null)
			sb.append(formatter.format(now)).append(": ");
		sb.append(context.getJobDetail().getFullName());
		sb.append(" fired by ");
		sb.append(tg.getFullName()).append(".");

		// Exception and next-fire text go into the message only for the plain log. The record form
		// carries them as separate fields.
		if (jex!=null && logWriter==null)
			if (canceled)
				sb.append(" Warning: EJB stopped.");
			else
				sb.append(" Exception: ").append(jex.getMessage()).append(".");

		// A null fire time after now means the trigger will not fire again.
		if (tg.getFireTimeAfter(now)!=null && logWriter==null) {
			sb.append(" Next: ");
			sb.append(formatter.format(tg.getFireTimeAfter(now)));
		}

		if (log!=null)
			log.info(sb.toString());
		else if (logWriter!=null && logRecord.fill("info","scheduler.fired")) {
			if (tg.getFireTimeAfter(now)!=null)
				logRecord.addField("next",formatter.format(tg.getFireTimeAfter(now)));
			if (!canceled)
				logRecord.addField("job-executed",sb.toString());
			else
				logRecord.addField("job-canceled",sb.toString());
			if (jex!=null) {
				if (canceled)
					logRecord.addField("warning","EJB stopped");
				else
					logRecord.setError(jex);
			}
			logWriter.print(logRecord);
			logWriter.flush();
		}
	}
}
