package appmain;

import java.util.List;

/**
 * A version the version-check URL offers: its number, the URLs of its jars, the optional
 * knowledge-base line that follows them, and whether it asks for a reinstall.
 */
public class VersionInfo {
	private final String version;
	/**
	 * Raw List of the jar URLs, stored as passed rather than copied.
	 */
	private final List jars;
	private final String kb;
	private final boolean reinstall;

	public VersionInfo(String version, List jars, String kb, boolean reinstall) {
		this.version = version;
		this.jars = jars;
		this.kb = kb;
		this.reinstall = reinstall;
	}

	public String getVersion() {
		return version;
	}

	public List getJars() {
		return jars;
	}
}
