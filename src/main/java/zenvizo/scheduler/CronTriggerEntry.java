/*
 * Trigger description holding a cron expression and a time zone on top of the name, group and job
 * identity set by the second constructor.
 */
package zenvizo.scheduler;

import java.util.TimeZone;

import zenvizo.util.StringParser;

public class CronTriggerEntry extends TriggerEntry {

	static final long serialVersionUID = -5180708103467322234L;

	String cronExpression;
	TimeZone timeZone;

	public CronTriggerEntry() {
	}
	
	public CronTriggerEntry(String n, String g, String jn, String jg, String ce) {
		super();
		this.name = n;
		this.group = g;
		this.jobName = jn;
		this.jobGroup = jg;
		this.cronExpression = ce;
	}

	public void setCronExpression(String s) {
		cronExpression = s;
	}

	public String getCronExpression() {
		return cronExpression;
	}
	
	public void setTimeZone(TimeZone t) {
		timeZone = t;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * 
	 * @param expr the string source expression
	 * @return an array of minutes or seconds
	 */
	public int[] getValues(String expr) {
		// Fills up to 60 slots from comma-separated numbers and ranges and pads the rest with -1.
		// Example: 5,10-12 gives 5, 10, 11, 12, then -1. Tokens that fail to parse, such as x or
		// -5, are skipped, and a range running past slot 59 keeps the values already written.
		StringParser sp = new StringParser(expr, ",");
		int[] tab = new int[60];
		for (int i = 0; i < 60; i++)
			tab[i] = -1;
		int i = 0;
		while (i < 60 && sp.hasMoreTokens()) {
			String s = sp.nextToken();
			int pos;
			if ((pos = s.indexOf("-")) >= 0) {
				try {
					int min = Integer.parseInt(s.substring(0, pos)); 
					int max = Integer.parseInt(s.substring(pos + 1));
					for (int j = min; j <= max; j++) {
						tab[i++] = j;
					}
				} catch(Exception e) {
					continue;
				}
			} else {
				try {
				tab[i++] = Integer.parseInt(s);
				} catch(Exception e) {
					continue;
				}
			}
		}
		return tab;
	}

}
