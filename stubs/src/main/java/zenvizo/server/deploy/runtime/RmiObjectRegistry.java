/*
 * Stand-in for the application server that the scheduler was part of: the RMI registry settings of server.xml.
 */
package zenvizo.server.deploy.runtime;

import zenvizo.server.deploy.ConfigProperty;

public class RmiObjectRegistry {
	ConfigProperty[] configProperty;

	public ConfigProperty[] getConfigProperty() {
		return configProperty;
	}

	public void setConfigProperty(ConfigProperty[] cp) {
		configProperty = cp;
	}
}
