/*
 * Serializable bean holding a group's name and description, with plain getters and setters and no
 * checks.
 */
package zenvizo.scheduler;

import java.io.Serializable;

public class GroupEntry implements Serializable {
	
	static final long serialVersionUID = 4155272251314296435L;
	
	String description;
	String name;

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

}
