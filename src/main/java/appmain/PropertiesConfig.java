/*
 * Implements ConfigSource over a Properties object by joining context and name with a dot, e.g.
 * "window" and "size" read key "window.size".
 */
package appmain;

import java.util.Properties;

class PropertiesConfig implements ConfigSource {

	/**
	 * Held by reference, so later changes to these Properties are seen.
	 */
	final Properties properties;

	PropertiesConfig(Properties properties) {
		this.properties = properties;
	}

	@Override
	public String getRequired(String category, String name) {
		String value = getOrNull(category, name);
		if (null == value) {
			throw new IllegalStateException("Missing required property: " + category + "." + name);
		}
		return value;
	}

	@Override
	public String getOrDefault(String category, String name, String defaultValue) {
		String val = this.properties.getProperty(category + "." + name);
		return null == val ? defaultValue : val;
	}

}
