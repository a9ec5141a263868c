package zenvizo.scheduler;

import org.quartz.SimpleTrigger;

/**
 * Used to store a simple trigger configuration.
 */
public class SimpleTriggerEntry extends TriggerEntry
{
	static final long serialVersionUID = -2420658963088482638L;

	/**
	 * Compared exactly against SimpleTrigger.getRepeatCount() in equals.
	 */
	int repeatCount;

	/**
	 * Milliseconds, as for SimpleTrigger.getRepeatInterval().
	 */
	long repeatInterval;

	/**
	 * Leaves every field at its default; the values are filled through the setters.
	 */
	public SimpleTriggerEntry() { }

	/**
	 *
	 * @param n the trigger name
	 * @param g the trigger group
	 * @param jn the job name
	 * @param jg the job group
	 */
	public SimpleTriggerEntry(String n,String g,String jn,String jg)
	{
		name=n;
		group=g;
		jobName=jn;
		jobGroup=jg;
	}

	public void setRepeatCount(int i)
	{
		repeatCount=i;
	}
	public int getRepeatCount()
	{
		return repeatCount;
	}
	public void setRepeatInterval(long l)
	{
		repeatInterval=l;
	}
	public long getRepeatInterval()
	{
		return repeatInterval;
	}
    /**
     * Compare this entry with a simple Trigger for equality.
     * <P>
     * A SimpleTrigger is considered equal if this entry is auto enabled and
     * name, group, jobName, jobGroup, description, repeatCount and
     * repeatInterval have equivalent values. Any other SimpleTriggerEntry
     * is considered equal.
     * </P>
     *
     * @param obj The object to compare with.
     * @return true if the given object is equivalent to the target Trigger,
     *          false else.
     */
	@Override
	public boolean equals( Object obj )
	{
        // The match against a SimpleTrigger covers only the fields listed above. Start and end
        // time, initial delay, calendar, listeners and data map are not compared.
        if( obj == null )
        {
            return false;
        }
        if( obj instanceof SimpleTrigger )
        {
            if( !autoEnable )
            {
                return false;
            }
            // A null field matches only a null value on the trigger, never an empty string.
            if( name == null ? ( (SimpleTrigger)obj ).getName() != null
                : !name.equals( ( (SimpleTrigger)obj ).getName() ) )
            {
                return false;
            }
            if( group == null ? ( (SimpleTrigger)obj ).getGroup() != null
                : !group.equals( ( (SimpleTrigger)obj ).getGroup() ) )
            {
                return false;
            }
            if( jobName == null ? ( (SimpleTrigger)obj ).getJobName() !=
                null
                : !jobName.equals( ( (SimpleTrigger)obj ).getJobName() ) )
            {
                return false;
            }
            if( jobGroup == null ? ( (SimpleTrigger)obj ).getJobGroup() !=
                null
                : !jobGroup.equals( ( (SimpleTrigger)obj ).getJobGroup() ) )
            {
                return false;
            }
            if( description == null ? ( (SimpleTrigger)obj ).getDescription()
                != null
                : !description.equals( ( (SimpleTrigger)obj ).getDescription() ) )
            {
                return false;
            }
            // here test for repeat properties values
            if( repeatCount != ( (SimpleTrigger)obj ).getRepeatCount() )
            {
                return false;
            }
            if( repeatInterval != ( (SimpleTrigger)obj ).getRepeatInterval() )
            {
                return false;
            }
        }
        else if( !( obj instanceof SimpleTriggerEntry ) )
        {
            return false;
        }

        return true;
    }

}
