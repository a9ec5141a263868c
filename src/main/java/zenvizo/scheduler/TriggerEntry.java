package zenvizo.scheduler;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import zenvizo.server.deploy.ConfigProperty;

/**
 * Used to store trigger entry.
 * <p>
 * This class is used by a serialize engine to store trigger definitions.
 * </p>
 */
public class TriggerEntry implements Serializable
{
	static final long serialVersionUID=-5276020129141354143L;

	/**
	 * The default date format that can be used to parse dates
	 * and store them as string in a configuration file.
	 */
	public static final String dateFormat="kk:mm:ss yyyy/MM/dd";

	/**
	 * The trigger description.
	 */
	String description;

	/**
	 * The trigger name.
	 */
	String name;
	/**
	 * The trigger group.
	 */
	String group;

	/**
	 * The name of the job.
	 */
	String jobName;
	/**
	 * The job group.
	 */
	String jobGroup;


	/**
	 * The triggering start time.
	 */
	Date startTime;

	/**
	 * The delay before the first triggering.
	 */
	long initialDelay;

	/**
	 * When to terminate the triggering.
	 */
	Date endTime;

	/**
	 * will the trigger be fired immediately after being configured.
	 */
	boolean autoEnable = true;

	/**
	 * The trigger listener names.
	 */
	String []triggerListener;

	/**
	 * the Data Map for this trigger.
	 */
	ConfigProperty []dataMap;

	/**
	 * The calendar that have to be used in combination with this trigger.
	 */
	String calendar;
	
	
	public void setDescription(String s)
	{
		description=s;
	}
	public String getDescription()
	{
		return description;
	}

	public void setName(String s)
	{
		name=s;
	}
	public String getName()
	{
		return name;
	}
	public void setGroup(String s)
	{
		group=s;
	}
	public String getGroup()
	{
		return group;
	}
	public void setJobName(String s)
	{
		jobName=s;
	}
	public String getJobName()
	{
		return jobName;
	}
	public void setJobGroup(String s)
	{
		jobGroup=s;
	}
	public String getJobGroup()
	{
		return jobGroup;
	}
	public void setStartTime(Date d)
	{
		startTime=d;
	}
	public Date getStartTime()
	{
		return startTime;
	}
	public void setInitialDelay(long l)
	{
		initialDelay=l;
	}
	public long getInitialDelay()
	{
		return initialDelay;
	}
	public void setEndTime(Date d)
	{
		endTime=d;
	}
	public Date getEndTime()
	{
		return endTime;
	}
	public void setAutoEnable(boolean b)
	{
		autoEnable=b;
	}
	public boolean getAutoEnable()
	{
		return autoEnable;
	}
	public void setTriggerListener(String []s)
	{
		triggerListener=s;
	}
	public String []getTriggerListener()
	{
		return triggerListener;
	}
	public void setDataMap(ConfigProperty []dm)
	{
		dataMap = dm;
	}
	public ConfigProperty []getDataMap()
	{
		return dataMap;
	}
	public void setCalendar(String s)
	{
		calendar = s;
	}
	public String getCalendar()
	{
		return calendar;
	}
	
	/**
	 * Parse a date with default format or format without year, day nor month
	 * values.
	 * @param s the string date.
	 */
	public Date parseDate(String s)
	{
		// With a ParsePosition, parse returns null on failure instead of throwing, and text after
		// a match is ignored.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = sdf.parse(s,new ParsePosition(0));
		if(date==null)
		{
			// Fallback for a time with no date. On its own it would fall on the epoch day, hence
			// the date fix below.
			sdf = new SimpleDateFormat("kk:mm:ss");
			date = sdf.parse(s,new ParsePosition(0));
			if(date!=null)
			{
				// fix hour, minutes and seconds but force date.
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				// Only hour, minute and second are copied. Milliseconds stay those of the current
				// time.
				c1.setTime(new Date());// force date
				c2.setTime(date);
				c1.set(Calendar.HOUR_OF_DAY,c2.get(Calendar.HOUR_OF_DAY));
				c1.set(Calendar.MINUTE,c2.get(Calendar.MINUTE));
				c1.set(Calendar.SECOND,c2.get(Calendar.SECOND));
				return c1.getTime();
			}
		}
		// Null when neither pattern matches.
		return date;
	}
}
