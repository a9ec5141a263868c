/*
 * Connects to a server's JMX remote connector with the user and password set beforehand. It checks
 * that the named management bean exists and offers an operation of the set name with no
 * parameters, then invokes it and prints and returns its result. Each invoke opens its own
 * connection and closes it before returning or throwing.
 */
package zenvizo.tools;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Invokes an operation without arguments on a management bean of a server, through JMX remote
 * at service:jmx:rmi:///jndi/URL, and prints the result.
 */
public class CommandAdmin {
	String url;
	String user;
	String password;
	String operation;
	String name;

	public void setURL(String s) {
		url = s;
	}

	public void setUser(String s) {
		user = s;
	}

	public void setPassword(String s) {
		password = s;
	}

	public void setOperation(String s) {
		operation = s;
	}

	public void setName(String s) {
		name = s;
	}

	/**
	 * @throws IllegalArgumentException for an unknown bean or operation
	 */
	public Object invoke() throws Exception {
		Map<String, Object> env = new HashMap<String, Object>();
		// The credentials go in as a two-element array, user then password, the form the standard
		// JMX authenticator reads.
		env.put(JMXConnector.CREDENTIALS, new String[] { user, password });
		JMXConnector c = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/" + url), env);
		try {
			MBeanServerConnection mbs = c.getMBeanServerConnection();
			ObjectName on = new ObjectName(name);
			if (!mbs.isRegistered(on)) {
				throw new IllegalArgumentException("unknown management bean " + name);
			}
			boolean found = false;
			// An operation counts only with the exact name and an empty signature, so a name that
			// exists only with parameters is rejected.
			for (MBeanOperationInfo op : mbs.getMBeanInfo(on).getOperations()) {
				found |= op.getName().equals(operation) && op.getSignature().length == 0;
			}
			if (!found) {
				throw new IllegalArgumentException("unknown operation " + operation + " on " + name);
			}
			// Null parameters and signature call the no-argument form that was checked above.
			Object result = mbs.invoke(on, operation, null, null);
			System.out.println(name + "." + operation + "() = " + result);
			return result;
		} finally {
			// Closed in finally, so the connection is released also when the bean or operation is
			// unknown.
			c.close();
		}
	}
}
