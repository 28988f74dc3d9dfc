/*
 * Wraps a Properties object as a ConfigSource backed by PropertiesConfig.
 */
package appmain;

import java.util.Properties;

public class ConfigFactory {

	public static ConfigSource create(Properties properties) {
		return new PropertiesConfig(properties);
	}

}
