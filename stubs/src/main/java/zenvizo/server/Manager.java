/*
 * Stand-in for the application server that the scheduler was part of: its manager, and with
 * main a small server that serves on localhost what the jobs look up over RMI.
 */
package zenvizo.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import zenvizo.jms.Broker;
import zenvizo.server.deploy.ConfigProperty;
import zenvizo.server.deploy.runtime.Principals;
import zenvizo.server.deploy.runtime.User;
import zenvizo.server.deploy.runtime.ZenvizoServer;
import zenvizo.server.system.recovery.RecoveryEJB;
import zenvizo.server.system.sql.SqlLessEJB;
import zenvizo.util.LogRecord;

/**
 * The server's settings come from ${zenvizo.base}/conf (server.xml, principals.xml), its
 * databases are the HSQLDB file databases ${zenvizo.base}/data/NAME.
 */
public class Manager {
	static Manager instance = new Manager();

	ZenvizoServer zenvizoServer;
	Principals principals;

	/** what main serves, kept from the garbage collector */
	static Object[] served;

	public static Manager getInstance() {
		return instance;
	}

	static String conf(String file) {
		return System.getProperty("zenvizo.base") + File.separator + "conf" + File.separator + file;
	}

	/**
	 * A connection on the database NAME, user SA; shutdown=true closes the files with the last
	 * connection, so that another process can open them.
	 */
	public static Connection getConnection(String database) throws SQLException {
		return DriverManager.getConnection("jdbc:hsqldb:file:" + System.getProperty("zenvizo.base")
				+ File.separator + "data" + File.separator + database + ";shutdown=true", "SA", "");
	}

	public LogRecord getLogRecord() {
		return new LogRecord();
	}

	public synchronized ZenvizoServer getZenvizoServer() throws Exception {
		if (zenvizoServer == null) {
			zenvizoServer = new ZenvizoServer(conf("server.xml"));
		}
		return zenvizoServer;
	}

	public synchronized Principals getPrincipals() throws Exception {
		if (principals == null) {
			principals = Principals.create(conf("principals.xml"));
		}
		return principals;
	}

	public Connection getBpmConnection() throws SQLException {
		return getConnection("bpm");
	}

	/**
	 * The server objects that server.xml lists; none when it can't be read.
	 */
	public Iterator serverObjects() {
		try {
			if (getZenvizoServer().getServerObject() != null) {
				return Arrays.asList(getZenvizoServer().getServerObject()).iterator();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Collections.emptyIterator();
	}

	/**
	 * Whether user and password are those of a user of principals.xml.
	 */
	public boolean authenticate(String user, String password) throws Exception {
		User u = user == null ? null : getPrincipals().getUser(user);
		return u != null && u.checkPassword(password);
	}

	/**
	 * Serves on localhost, on the RMI port of server.xml: mgmt/SqlLess, mgmt/Recovery,
	 * jeefs/FSBrokerAdmin, and the JMX connector mgmt/MEJB over the platform MBean server.
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.rmi.server.hostname", "localhost");
		ConfigProperty[] cp = instance.getZenvizoServer().getRmiObjectRegistry().getConfigProperty();
		int port = Integer.parseInt((String) ConfigProperty.getValue("portNumber", cp));
		RMIServerSocketFactory ssf = new LocalSocketFactory();
		Registry registry = LocateRegistry.createRegistry(port, null, ssf);
		Remote[] objects = { new SqlLessEJB(), new RecoveryEJB(), new Broker() };
		String[] names = { "mgmt/SqlLess", "mgmt/Recovery", "jeefs/FSBrokerAdmin" };
		for (int i = 0; i < objects.length; i++) {
			registry.rebind(names[i], UnicastRemoteObject.exportObject(objects[i], 0, null, ssf));
		}
		Map<String, Object> env = new HashMap<String, Object>();
		env.put("jmx.remote.rmi.server.socket.factory", ssf);
		env.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator() {
			public Subject authenticate(Object credentials) {
				String[] c = credentials instanceof String[] ? (String[]) credentials : new String[2];
				try {
					if (c.length == 2 && instance.authenticate(c[0], c[1])) {
						return new Subject(true, Collections.singleton(new JMXPrincipal(c[0])),
								Collections.emptySet(), Collections.emptySet());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				throw new SecurityException("authentication failed");
			}
		});
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/mgmt/MEJB");
		JMXConnectorServer jmx = JMXConnectorServerFactory.newJMXConnectorServer(url, env,
				java.lang.management.ManagementFactory.getPlatformMBeanServer());
		jmx.start();
		served = new Object[] { registry, objects, jmx };
		System.out.println("Manager ready on rmi://localhost:" + port);
	}

	/**
	 * Server sockets on the loopback address only.
	 */
	static class LocalSocketFactory implements RMIServerSocketFactory {
		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof LocalSocketFactory;
		}

		@Override
		public int hashCode() {
			return 1;
		}
	}
}
