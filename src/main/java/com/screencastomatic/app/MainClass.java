package com.screencastomatic.app;

import java.util.Properties;

/**
 * The app's main class, named by the "startClass" app property: the launcher creates it, starts it
 * and hands it the args of later launches.
 */
public interface MainClass {
	void start(String[] args, Properties props);

	/**
	 * Takes the args of a later launch of the same launch mode.
	 */
	void handleArgs(String[] args);
}
