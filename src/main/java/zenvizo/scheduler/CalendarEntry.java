/*
 * Serializable bean describing a calendar: a name, a type, a description, a list of excluded
 * entries and an autoEnable flag that starts as true. Equality compares every field and treats the
 * excluded list as an unordered collection in which duplicates count.
 */
package zenvizo.scheduler;

import java.io.Serializable;

public class CalendarEntry implements Serializable {
	
	static final long serialVersionUID = -7416553009083041931L;
	
	/**
	 * Type names offered as constants; nothing in this class checks type against them.
	 */
	public final static String WEEK = "week";
	public final static String MONTH = "month";
	public final static String ANNUAL = "annual";

	/**
	 * Year/month/day date pattern; this class does not use it itself.
	 */
	public final static String DATE_FORMAT = "yyyy/MM/dd";
	
	String description;
	String name;
	String type;
	String[] excluded;
	boolean autoEnable = true;
	
	public CalendarEntry() {
	}
	
	public CalendarEntry(String n, String t, String[] e) {
		name = n;
		type = t;
		excluded = e;
	}

	public void setDescription(String s) {
		description = s;
	}

	public String getDescription() {
		return description;
	}

	public void setName(String s) {
		name = s;
	}

	public String getName() {
		return name;
	}

	public void setType(String s) {
		type = s;
	}

	public String getType() {
		return type;
	}

	public void setExcluded(String[] s) {
		excluded = s;
	}

	public String[] getExcluded() {
		return excluded;
	}

	public void setAutoEnable(boolean b) {
		autoEnable = b;
	}

	public boolean getAutoEnable() {
		return autoEnable;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof CalendarEntry)) {
			return false;
		}
		if (this.autoEnable !=  ((CalendarEntry) o).getAutoEnable()) { 
			return false;
		}
		if (this.name == null ? ((CalendarEntry) o).getName() != null
				: !this.name.equals(((CalendarEntry) o).getName())) { 
			return false;
		}
		if (this.type == null ? ((CalendarEntry) o).getType() != null
			: !this.type.equals(((CalendarEntry) o).getType())) {
				return false;	
			}
		if (this.description == null ? ((CalendarEntry) o).getDescription() != null
			: !this.description.equals(((CalendarEntry) o).getDescription())) {
			return false;	
		}
		if ((this.excluded == null && ((CalendarEntry) o).getExcluded() != null)
			|| (this.excluded != null && ((CalendarEntry) o).getExcluded() == null)) {
			return false;
		}
		// Order does not matter but multiplicity does. Example: {a, a} against {a, b} matches only
		// one a, so x is 1 and the result is false, while {a, b} against {b, a} is true.
		if (this.excluded != null) {
			if (this.excluded.length != ((CalendarEntry) o).getExcluded().length) {
				return false;
			}
			int x = 0;
			boolean[] used = new boolean[this.excluded.length];
			for (int i = 0; i < this.excluded.length; i++) {
				for (int j = 0; j < ((CalendarEntry) o).getExcluded().length; j++) {
					if (!used[j] && this.excluded[i].equals(((CalendarEntry) o).getExcluded()[j])) {
						used[j] = true;
						x++;	
						break;
					}
				}
			}
			// Each element of this array counts once when matched to an element of the other not
			// matched before; the lengths were already checked to match.
			if (x != this.excluded.length) {
				return false;
			}
		}
		return true;
	}
}
