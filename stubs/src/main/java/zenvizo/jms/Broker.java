/*
 * Stand-in for the application server that the scheduler was part of: its message broker,
 * which only keeps whether each destination and gateway is started and prints each change.
 */
package zenvizo.jms;

import java.util.Map;
import java.util.TreeMap;

import zenvizo.server.Manager;

public class Broker implements Admin {
	Map<String, Boolean> started = new TreeMap<String, Boolean>();

	public void authenticate(String user, String password) {
		boolean ok = false;
		try {
			ok = Manager.getInstance().authenticate(user, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!ok) {
			throw new SecurityException("authentication failed for " + user);
		}
	}

	synchronized void set(String kind, String name, boolean start) {
		started.put(kind + " " + name, start);
		System.out.println("Broker: " + kind + " " + name + (start ? " started" : " stopped"));
	}

	public void startDestination(String name) {
		set("destination", name, true);
	}

	public void stopDestination(String name) {
		set("destination", name, false);
	}

	public void startGateway(String name) {
		set("gateway", name, true);
	}

	public void stopGateway(String name) {
		set("gateway", name, false);
	}
}
