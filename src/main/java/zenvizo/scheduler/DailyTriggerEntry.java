/*
 * Trigger description for a daily firing time given as an hour and a minute, with the name, group
 * and job identity set by the second constructor; the hour and minute stay 0 until set.
 */
package zenvizo.scheduler;

public class DailyTriggerEntry extends TriggerEntry {

	static final long serialVersionUID = -7594806723588135698L;

	int hour;
	int minute;

	public DailyTriggerEntry() {
	}
	
	public DailyTriggerEntry(String n, String g, String jn, String jg) {
		super();
		this.name = n;
		this.group = g;
		this.jobName = jn;
		this.jobGroup = jg;
	}

	public void setHour(int i) {
		hour = i;
	}

	public int getHour() {
		return hour;
	}

	public void setMinute(int i) {
		minute = i;
	}

	public int getMinute() {
		return minute;
	}

}
