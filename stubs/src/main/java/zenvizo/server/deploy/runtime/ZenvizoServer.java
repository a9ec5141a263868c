/*
 * Stand-in for the application server that the scheduler was part of: its server.xml.
 */
package zenvizo.server.deploy.runtime;

import zenvizo.convert.XMLJava;
import zenvizo.util.FileContent;

/**
 * The server settings of server.xml: the RMI object registry and the server objects deployed.
 */
public class ZenvizoServer {
	RmiObjectRegistry rmiObjectRegistry;
	RtServerObject[] serverObject;

	public ZenvizoServer() {
	}

	public ZenvizoServer(String path) throws Exception {
		new XMLJava().convert(FileContent.getContent(path), this);
	}

	public RmiObjectRegistry getRmiObjectRegistry() {
		return rmiObjectRegistry;
	}

	public void setRmiObjectRegistry(RmiObjectRegistry r) {
		rmiObjectRegistry = r;
	}

	public RtServerObject[] getServerObject() {
		return serverObject;
	}

	public void setServerObject(RtServerObject[] o) {
		serverObject = o;
	}
}
