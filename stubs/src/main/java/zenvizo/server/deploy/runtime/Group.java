/*
 * Stand-in for the application server that the scheduler was part of: a group of principals.xml.
 */
package zenvizo.server.deploy.runtime;

public class Group {
	String name;
	String[] member;

	public String getName() {
		return name;
	}

	public void setName(String s) {
		name = s;
	}

	public String[] getMember() {
		return member;
	}

	public void setMember(String[] s) {
		member = s;
	}
}
