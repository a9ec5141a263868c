package zenvizo.server.deploy;

import java.io.Serializable;

/**
 * A named, typed configuration value. A value given as text takes the type that
 * configPropertyType names (java.lang.Integer, java.lang.Long, java.lang.Boolean ...), so that
 * a job data map finds it with getInt, getLong or getBoolean.
 */
public class ConfigProperty implements Serializable {
	static final long serialVersionUID = 1L;

	String configPropertyName;
	String configPropertyType;
	Object configPropertyValue;

	public void setConfigPropertyName(String s) {
		configPropertyName = s;
	}

	public String getConfigPropertyName() {
		return configPropertyName;
	}

	public void setConfigPropertyType(String s) {
		configPropertyType = s;
		typeValue();
	}

	public String getConfigPropertyType() {
		return configPropertyType;
	}

	public void setConfigPropertyValue(Object o) {
		configPropertyValue = o;
		typeValue();
	}

	public Object getConfigPropertyValue() {
		return configPropertyValue;
	}

	/**
	 * Turn a text value into the type named, through that type's valueOf(String).
	 */
	private void typeValue() {
		if (configPropertyValue instanceof String && configPropertyType != null
				&& !String.class.getName().equals(configPropertyType)) {
			try {
				configPropertyValue = Class.forName(configPropertyType)
						.getMethod("valueOf", String.class)
						.invoke(null, ((String) configPropertyValue).trim());
			} catch (Exception e) {
				// a type without valueOf(String), or a text it refuses, leaves the text
			}
		}
	}

	/**
	 * The value of the first property of that name, or null.
	 */
	public static Object getValue(String name, ConfigProperty[] cp) {
		for (int i = 0; cp != null && i < cp.length; i++) {
			if (name.equals(cp[i].getConfigPropertyName())) {
				return cp[i].getConfigPropertyValue();
			}
		}
		return null;
	}
}
