/*
 * Stand-in for the application server that the scheduler was part of: a server object deployed under a JNDI name.
 */
package zenvizo.server.deploy.runtime;

public class RtServerObject {
	String jndiName;

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String s) {
		jndiName = s;
	}
}
