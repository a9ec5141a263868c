/*
 * Holds the day of month, hour and minute of a monthly trigger on top of the inherited trigger
 * entry fields.
 */
package zenvizo.scheduler;

/**
 * MonthlyTriggerEntry is a trigger entry with information about the monthly
 * trigger.
 *
 */
public class MonthlyTriggerEntry extends TriggerEntry {
	final static long serialVersionUID = -4104634349943489354L;

	/**
	 * The three values default to 0 and are stored without range checks.
	 */
	int dayOfMonth;
	int hour;
	int minute;

	public MonthlyTriggerEntry() {
		super();
	}

	public MonthlyTriggerEntry(String n, String g, String jn, String jg) {
		name=n;
		group=g;
		jobName=jn;
		jobGroup=jg;
	}

	public void setDayOfMonth(int i) {
		dayOfMonth=i;
	}
	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public void setHour(int i) {
		hour=i;
	}
	public int getHour() {
		return hour;
	}

	public void setMinute(int i) {
		minute=i;
	}
	public int getMinute() {
		return minute;
	}
}
