package zenvizo.scheduler;

/**
 * Used to store a weekly trigger configuration: the day of week, hour
 * and minute of the triggering.
 */
public class WeeklyTriggerEntry extends TriggerEntry
{
	static final long serialVersionUID = -4850415470594963269L;

	/**
	 * No range checks here. Each stays 0 until set.
	 */
	int dayOfWeek;
	int hour;
	int minute;
	
	/**
	 * Fields are filled through the setters after construction.
	 */
	public WeeklyTriggerEntry() { }

	/**
	 * @param n the trigger name.
	 * @param g the trigger group.
	 * @param jn the job name.
	 * @param jg the job group.
	 */
	public WeeklyTriggerEntry(String n, String g, String jn, String jg)
	{
		name=n;
		group=g;
		jobName=jn;
		jobGroup=jg;
	}

	/**
	 * @param i set the job day of week.
	 */
	public void setDayOfWeek(int i)
	{
		dayOfWeek=i;
	}

	/**
	 * @return the job day of week.
	 */
	public int getDayOfWeek()
	{
		return dayOfWeek;
	}

	/**
	 * @param i the job hour.
	 */
	public void setHour(int i)
	{
		hour=i;
	}

	/**
	 * @return the job hour.
	 */
	public int getHour()
	{
		return hour;
	}

	/**
	 * @param i the job minute.
	 */
	public void setMinute(int i)
	{
		minute=i;
	}

	/**
	 * @return the job minute.
	 */
	public int getMinute()
	{
		return minute;
	}
}
