/*
 * Stand-in for the application server that the scheduler was part of: the users and groups of principals.xml.
 */
package zenvizo.server.deploy.runtime;

import zenvizo.convert.XMLJava;
import zenvizo.util.FileContent;

public class Principals {
	Group[] group;
	User[] user;

	public static Principals create(String path) throws Exception {
		return (Principals) new XMLJava().convert(FileContent.getContent(path), new Principals());
	}

	public Group getGroup(String name) {
		for (int i = 0; group != null && i < group.length; i++) {
			if (name.equals(group[i].getName())) {
				return group[i];
			}
		}
		return null;
	}

	public User getUser(String name) {
		for (int i = 0; user != null && i < user.length; i++) {
			if (name.equals(user[i].getName())) {
				return user[i];
			}
		}
		return null;
	}

	public Group[] getGroup() {
		return group;
	}

	public void setGroup(Group[] g) {
		group = g;
	}

	public User[] getUser() {
		return user;
	}

	public void setUser(User[] u) {
		user = u;
	}
}
