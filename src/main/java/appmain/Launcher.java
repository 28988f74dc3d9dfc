package appmain;

import com.screencastomatic.app.AppCommandHandler;
import com.screencastomatic.app.MainClass;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SplashScreen;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipFile;

import javax.net.ssl.SSLContext;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Launcher entry point: loads the app properties, loads the app jars and starts the main class.
 */
public class Launcher {

	public static void main(String[] args) {
		// Log the state of the native splash screen.
		showSplashScreen(false);

		if (AppLauncher.isMacLauncher() && OpenUrlHandlerInstaller.installOpenUrlHandler()) {
			// Return if we are already loaded by the OpenURLHandler.
			return;
		}
		if (OperatingSystem.isWindows() && args.length > 0 && args[0].contains(".exe")) {
			// Handle starting the jar directly on windows with "L:\path\abc.exe "so read the first argument.
			args = new String[]{args[0].split("\\.exe(\\W|$)", 2)[1].trim()};
			if (args[0].startsWith("\"")) {
				args[0] = args[0].substring(1);
			}
			args[0] = args[0].trim();
		}

		if (OperatingSystem.isWindows() && args.length > 0 && args[0].contains("://")) {
			// Removes every double quote, including a trailing quote that the step above left
			// behind.
			args[0] = args[0].replace("\"","");
		}

		launchMode = "app";
		if (args.length > 0 && args[0].equalsIgnoreCase("tray")) {
			launchMode = "tray";
		}
		Log.setPrefix(launchMode);

		// Properties are loaded before the args are normalized and before any getParam call,
		// because getParamOrDefault reads override keys from appProperties. launchMode must
		// already be set, since getAppProperty prefixes keys with it.
		appProperties = loadAppProperties(args);
		// The lambda reads appProperties when it runs, so it sees entries added later, such as the
		// remote args.
		CallbackRegistry.setEditorCallback(given -> ConfigFactory.create(appProperties));
		launchArgs = args = normalizeArgs(args);
		if (args.length > 0) {
			String runLockKey = getParam(args[0], LaunchParam.rl);
			if (runLockKey != null) {
				runLockKey = "screen_recorder_launcher_lock_" + runLockKey;
			} else if (OperatingSystem.isWindows() && args.length == 1 && args[0].equalsIgnoreCase("open")) {
				// Windows specific argument if user clicks exe to open app.
				runLockKey = "som_open_lock";
			}
			if (runLockKey != null) {
				runLock = RunLock.create(runLockKey);
				if (!runLock.tryLock()) {
					Log.info("Another process has run lock so going away (run lock: " + runLockKey + ")");
					// The exit code is the ordinal of the UpdateResult constant, so reordering
					// that enum changes every exit code of this launcher.
					System.exit(UpdateResult.runLock.ordinal());
					return;
				}
			}
		}
		// Runs after the properties are loaded because the splash text comes from getAppProperty.
		showSplashScreen(true);

		// Guarantees args[0] exists for the lookups below. An empty string contains no parameters.
		if (args.length == 0) {
			args = new String[]{""};
		}
		String proxyCheckUrl = getParamOrDefault(args[0], LaunchParam.pc, getAppProperty("proxycheck.url"));
		if (proxyCheckUrl != null) {
			System.setProperty("som.proxycheck.url", proxyCheckUrl);
		}
		// Installed before the remote request below and before any jar download.
		ProxyCredentials.installProxyAuthenticator(appProperties, new WindowAlwaysOnTopCallback());

		int startParam = args[0].indexOf("://");
		int endParam = args[0].indexOf("?");
		if (startParam != -1 && endParam != -1) {
			String host = args[0].substring(startParam + 3, endParam);
			if (!host.isEmpty() && !host.startsWith("ScreenRecorder")) {
				try {
					fetchRemoteArgs(args[0].substring(startParam + 3));
				} catch (Throwable e) {
					Log.warn("Failed request args.");
					System.exit(UpdateResult.requestFail.ordinal());
					return;
				}
			}
		}
		appProperties.put("app.arg", args[0]);
		appProperties.put("app.args", Arrays.toString(args));
		PartnerInfo partnerInfo = new PartnerInfo(appProperties);
		if (args.length > 0 && partnerInfo.getId() == null) {
			String jh = getParam(args[0], LaunchParam.jh);
			String p = getParam(args[0], LaunchParam.p);
			partnerInfo = new PartnerInfo(jh, p);
			if (partnerInfo.getId() != null) {
				partnerInfo.apply(appProperties);
			}
		}
		if (partnerInfo.getId() == null) {
			Log.warn("Failed to find partner info.");
			System.exit(UpdateResult.partnerFail.ordinal());
			return;
		}
		PartnerId.setPartnerId(partnerInfo.getId());
		TmpDirs.initTmpDirs(AppDataDir.defaultInstance());
		// Reject unverified partners early.
		if (!partnerInfo.isVerified()) {
			Log.warn("Failed to verify partner.");
			System.exit(UpdateResult.partnerFail.ordinal());
			return;
		}
		if (tlsSetupError != null) {
			Log.error("WARNING - Failed to setup TLSv1.2 context.", tlsSetupError);
		}
		if (dnsCacheError != null) {
			Log.error("WARNING - Failed to disable DNS caching in java.", dnsCacheError);
		}
		// Log which jar the launcher class was loaded from.
		try {
			CodeSource codeSource = Launcher.class.getProtectionDomain().getCodeSource();
			if (codeSource != null) {
				File jar = new File(codeSource.getLocation().toURI());
				Log.info("Main class jar: " + jar.getName() + " (path: " + jar.getParentFile() + ")");
			}
		} catch (Throwable e) {
			Log.error("Failed to look up where Main class was loaded from.", e);
		}
		Log.info("Running with args: " + Arrays.toString(args));
		Log.info("som.exe.path=\"" + System.getProperty("som.exe.path") + "\"");
		Log.info("som.appdata.path=\"" + System.getProperty("som.appdata.path") + "\"");
		// applyDefaultHost returns false once it accepts a host, which ends the chain. The
		// priority is the user property, then "somhost", then "som.host". This line logs only when
		// none of the three was accepted.
		if (applyDefaultHost("User Properties \"" + launchMode + ".som.host\"", getAppProperty("som.host"))
				&& applyDefaultHost("System Properties \"somhost\"", System.getProperty("somhost"))
				&& applyDefaultHost("System Properties \"som.host\"", System.getProperty("som.host"))
		) {
			Log.info("Starting up with default host: " + AppConstants.homeUrl);
		}
		try {
			String runningVersion = ActiveVersionFile.readActiveVersion();
			if (runningVersion != null) {
				String latest = "<NEW INSTALL>";
				if (AppVersions.hasVersionFile()) {
					latest = AppVersions.currentVersion();
				} else {
					Log.info("No current version found so if tray is running we'll kill it.");
				}
				// "<NEW INSTALL>" is compared like a version, so a missing version file always
				// leads to an attempt to stop the running tray.
				if (!runningVersion.equals(latest)) {
					Log.infof("Tray is running version that doesn't match what we want so trying to kill it before we continue (want: \"%s\", running: \"%s\")", latest, runningVersion);
					if (!ActiveVersionFile.deleteActiveVersion()) {
						Log.warn("Failed to kill the tray so we'll continue and probably just tell it to run.");
					}
				} else {
					Log.infof("Tray is running version that MATCHES what we want so we can continue (want: \"%s\", running: \"%s\")", latest, runningVersion);
				}
			}
		} catch (Throwable e) {
			Log.error("Failed to check what version tray is running.", e);
		}
		startOrHandOver(args);
	}

	// The steps after the licence check: hand the args to a running instance, or start the app and serve later launches.
	private static void startOrHandOver(String[] args) {
		// Setting the system property "som-force-launch" skips the hand-over and always starts a
		// new instance.
		if (System.getProperty("som-force-launch") == null && AppCommandHandler.send(launchMode, args)) {
			// The running instance took the args, so exit.
			System.exit(UpdateResult.success.ordinal());
		}
		if (args.length > 0 && launchMode.equals("app") && getParamOrDefault(args[0], LaunchParam.al,"false").equalsIgnoreCase("true")) {
			Log.info("Starting app listener for browser callback...");
			new CommandServer(AppConstants.hotKeyCodes, new BrowserRequestHandler());
		}

		MainClass mainClass = startWithRecovery(args);
		AppCommandHandler.start(launchMode, mainClass);
	}

	// Runs the launch for a URL that the Mac open-URL handler received, the way main does.
	static void launch(String[] args) {
		// main runs again in full, including the run lock, the properties load and normalizeArgs,
		// and it overwrites the static fields.
		main(args);
	}

	private static boolean applyDefaultHost(String name, String host) {
		if (host == null) {
			return true;
		}
		if (!host.startsWith("https://")) {
			Log.warn("Rejecting default host from " + name + " since it doesn't start with https://");
			return true;
		}
		if (!host.endsWith("recordhub.example") && !host.endsWith("capturesuite.example")) {
			Log.warn("Rejecting default host from " + name + " since it doesn't point to a SOM or SP domain.");
			return true;
		}
		Log.info("Starting up with default host from " + name + ": " + host);
		AppConstants.homeUrl = host;
		return false;
	}

	/**
	 * Later loads override keys from earlier ones. The order is app.properties, app_default,
	 * language plus country, language only, the partner file, then som.properties in the user's
	 * home. The language-only file wins over the country file. Example: en_US reads
	 * "/app_en_us.properties", then "/app_en.properties".
	 */
	private static Properties loadAppProperties(final String[] args) {
		Properties props = new Properties();
		Log.info("Main.getAppProperties() called.");
		try {
			// In development the exe path may point at a missing \v3_JRE19 folder, so drop that part.
			String somExePath = System.getProperty("som.exe.path");
			Path somExeFile = Paths.get(somExePath);
			if (OperatingSystem.isWindows() && AppLauncher.isDevelopmentMode() && Files.notExists(somExeFile) && somExeFile.toString().contains("\\v3_JRE19")) {
				somExePath = somExePath.replace("\\v3_JRE19", "");
				System.setProperty("som.exe.path", somExePath);
			}

			// Load the common properties in the jar.
			loadPropertiesStream(props, Launcher.class.getResourceAsStream("/app.properties"));

			// Load the application default settings in the jar.
			loadPropertiesStream(props, Launcher.class.getResourceAsStream("/app_default.properties"));

			// Load the locale-specific properties in the jar.
			Locale defaultLocale = Locale.getDefault();
			String localePropertiesResourcePath = "/app_" + defaultLocale.getLanguage() + "_" + defaultLocale.getCountry() + ".properties";
			InputStream localeStream = Launcher.class.getResourceAsStream(localePropertiesResourcePath.toLowerCase());
			loadPropertiesStream(props, localeStream);

			// Load the language-specific properties in the jar.
			localePropertiesResourcePath = "/app_" + defaultLocale.getLanguage() + ".properties";
			localeStream = Launcher.class.getResourceAsStream(localePropertiesResourcePath.toLowerCase());
			loadPropertiesStream(props, localeStream);

			// Only load the partner properties when the first launch argument is not a Solution Builder launch.
			String firstLaunchingArg = "";
			if (args != null && args.length != 0) {
				firstLaunchingArg = args[0];
			}
			if (AppConstants.isLauncherJreName(firstLaunchingArg) == false) {

				Log.info("Solution Builder launch NOT detected, so we ARE loading \"partner_app.properties\".");

				Path p = AppLauncher.getExeFile().getParentFile().toPath();
				if (OperatingSystem.isMac()) {
					// On Mac the exe sits one level deeper than the app folder.
					p = p.getParent();
				}
				// Prefer app/app.properties, else fall back to app/partner_app.properties.
				Path f = p.resolve("app").resolve("app.properties");
				if (f.toFile().exists()) {
					loadPropertiesStream(props, new FileInputStream(f.toFile()));
				} else {
					f = p.resolve("app").resolve("partner_app.properties");
					if (f.toFile().exists()) {
						loadPropertiesStream(props, new FileInputStream(f.toFile()));
					} else if (AppLauncher.isDevelopmentMode() && OperatingSystem.isWindows() && f.toString().contains("AppData")) {
						// In development without a local partner_app.properties, load the one from the installation directory.
						f = Paths.get("C:", "Program Files", "CaptureSuite", "app", "partner_app.properties");
						loadPropertiesStream(props, new FileInputStream(f.toFile()));
					}
				}
			} else {
				Log.info("Solution Builder launch IS detected, so we are NOT loading \"partner_app.properties\".");
			}

			// Checked before the user-home file, so that file alone cannot satisfy the check.
			if (props.isEmpty()) {
				throw new IllegalStateException("Failed to find any app properties!");
			}
			// Load the local override file last so it wins over all other properties.
			loadPropertiesFile(props, new File(System.getProperty("user.home") + File.separator + "som.properties"));
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(UpdateResult.propertiesFail.ordinal());
		}
		return props;
	}


	private static void loadPropertiesFile(Properties props, File propFile) throws IOException {
		if (!propFile.exists()) {
			return;
		}
		loadPropertiesStream(props, new FileInputStream(propFile));
	}

	/**
	 * A null stream, such as a missing resource, is skipped without error. A stream that is given
	 * is always closed.
	 */
	private static void loadPropertiesStream(Properties props, InputStream in) throws IOException {
		if (in != null) {
			try (in) {
				props.load(in);
			}
		}
	}

	/**
	 * Keys carry the launch mode as prefix. Example: in tray mode "startClass" reads
	 * "tray.startClass".
	 */
	static String getAppProperty(String name) {
		return appProperties.getProperty(launchMode + "." + name);
	}

	private static MainClass createMainClass(String mainClassName) {
		MainClass mainClass;
		try {
			mainClass = (MainClass)Class.forName(mainClassName).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.error("Failed to create new MainClass: " + mainClassName, e);
			throw new RuntimeException(e);
		}
		return mainClass;
	}

	private static MainClass startWithRecovery(String[] args) {
		try {
			return launchVersion(args);
		} catch (Throwable e) {
			// Only an AppRuntimeException or a ClassNotFoundException (thrown directly or as the
			// cause) leads to one delete-and-retry. loadedVersion stays null on the jar-host path,
			// so that path never retries.
			if (e instanceof AppRuntimeException || e instanceof ClassNotFoundException || e.getCause() instanceof ClassNotFoundException) {
				// Detected a unrecoverable failure in running the app, for example a ClassNotFoundException.
				if (loadedVersion != null) {
					// We have a loaded version than has known bad files.  Try to delete the version and download again.
					if (deleteCurrentVersion(e)) {
						try {
							Log.info("Deleted loaded version so trying to download again for version: " + loadedVersion);
							// This runs the whole launch a second time. loadProxySelectorJars
							// returns early because jarsLoaded is set, so those jars are not added
							// twice.
							return launchVersion(args);
						} catch (Throwable e2) {
							Log.error("After delete still failing to load.", e2);
						}
					} else {
						Log.warn("Not trying to load again since we failed to delete current version.");
					}
				} else {
					Log.warn("No version marked as loaded so can't try re-downloading.");
				}
			}
			Log.error("Failed to start " + launchMode, e);
			System.exit(UpdateResult.unknownError.ordinal());
			return null;
		}
	}

	private static boolean deleteCurrentVersion(Throwable e) {
		File dir = AppVersions.versionDir(loadedVersion);
		Log.error("Failed to use current version folder so trying to delete: " + dir, e);
		try {
			FileUtils.deleteRecursively(dir);
			return true;
		} catch (Exception e1) {
			Log.error("Failed to delete folder for current version that couldn't load correctly: " + dir, e1);
			return false;
		}
	}

	/**
	 * Proxy selector jars are added before the app jars, and the login class runs before the main
	 * class is created.
	 */
	private static MainClass launchVersion(String[] args) throws IOException, InterruptedException, InvocationTargetException {
		loadProxySelectorJars();
		loadJars();

		showStartingUpWindow(args);
		String loginClassName = getAppProperty("loginClass");
		if (loginClassName != null) {
			// allow this to throw an exception, as we want to show an error in this case
			try {
				Class.forName(loginClassName).getDeclaredMethod("login", Properties.class).invoke(null, appProperties);
			} catch (Exception e) {
				Log.error("Failed to run login with class: " + loginClassName, e);
				throw new RuntimeException(e);
			}
		}
		MainClass mainClass = createMainClass(getAppProperty("startClass"));
		mainClass.start(args, appProperties);
		return mainClass;
	}

	/**
	 * Returns null when the user version equals AppVersions.jarListKey. Otherwise the version
	 * shipped in the install folder is copied into the app tmp dir and made current when there is
	 * no user version or it is newer.
	 */
	private static String syncCurrentVersion() throws IOException {
		String userVersion = null;

		try {
			userVersion = AppVersions.currentVersion();
			Log.infof("main.getCurrentVersion() found current user version \"%s\".", userVersion);
		} catch (Exception e) {
			Log.info("main.getCurrentVersion() found no current version for user.");
		}
		if (userVersion != null && userVersion.equals(AppVersions.jarListKey)) {
			return null;
		}
		String exeVersion = AppVersions.findLatestVersion(new File(AppLauncher.getInstallDirectory()));
		if (exeVersion == null) {
			// No exe version so we can't update anything from it.
			return userVersion;
		}

		String finalVersion = userVersion;
		if (userVersion == null || AppVersions.compareVersions(exeVersion, userVersion) > 0) {
			// Copy the version shipped with the exe; no download or UI needed.
			Log.info("Copying exe version: (user: " + userVersion + " exe: " + exeVersion + ")");
			Path sourceDir = AppVersions.ensureVersionDir(new File(AppLauncher.getInstallDirectory()), exeVersion).toPath();
			Path destDir = AppVersions.ensureVersionDir(TmpDirs.getAppTmpDir().getDir(), exeVersion).toPath();
			Files.walkFileTree(sourceDir, new DirectoryCopyVisitor(destDir, sourceDir));
			AppVersions.writeCurrentVersion(exeVersion);
			finalVersion = exeVersion;
		}
		return finalVersion;
	}

	/**
	 * The set works as a done flag and as the monitor between the update thread and the caller.
	 * The caller checks it under the lock before waiting, so a notify that came before the wait is
	 * not lost. A failed update never adds to the set, so the caller keeps waiting until the
	 * cancel action exits the process.
	 */
	private static void runUpdateWithWindow(UpdateTask updateTask) throws InterruptedException, InvocationTargetException {
		Set<Boolean> updateDone = new HashSet<>();
		EventQueue.invokeAndWait(() -> {
			try {
				UpdatingStartingUpFrame frame = UpdatingStartingUpFrame.getInstance(appProperties);
				frame.setUpdatingMode();
				Thread updateThread = new Thread(() -> {
					try {
						Log.info("=== starting update.");
						if (!updateTask.doUpdate(frame)) {
							// Don't notify that update is done, since it failed.
							return;
						}
						Log.info("=== update done.");
						Log.info("=== notifying main thread they can continue.");
						synchronized (updateDone) {
							updateDone.add(true);
							updateDone.notifyAll();
						}
					} catch (Exception e) {
						Log.error("Failed to update jars!", e);
						showErrorDialog(frame, e.getMessage(), e);

					}
				});
				Callback cancelAction = (given) -> {
					// Wait for any error dialog and exit on another thread.
					closedByUser = (Boolean)given;
					// The exit runs on its own thread so the close callback returns at once. When
					// an error dialog was opened, this waits until errorLatch is counted down
					// after the dialog closes, so the user sees the error before the process
					// exits.
					ThreadUtils.startThreadWithContext("MayWaitThenSystemExit", () -> {
						if (errorLatch != null) {
							try {
								errorLatch.await();
							} catch (InterruptedException e) {
								// Interrupted; go on with the exit.
							}
						}
						Log.info("=== Closing update jar window so we are either cancelling or there was an error.");
						updateThread.interrupt();
						Log.flush();
						ThreadUtils.sleepLogged(1000);
						System.exit(UpdateResult.updateCancel.ordinal());
					});
				};
				// Closing the window leaves closedByUser false. The exit action sets it to true,
				// which stops showErrorDialog from opening an error dialog.
				frame.setCloseAction(() -> cancelAction.run(false));
				frame.setExitAction(() -> cancelAction.run(true));
				// If we're in silent install mode, the frame won't be visible.  This starts the job, but inivisble.
				if (!TeamSettings.isSilentInstallRunning()) {
					frame.setVisible(true);
				}
				updateThread.start();
			} catch (Exception e) {
				Log.error("Failed while starting update!", e);
				System.exit(UpdateResult.updateFail.ordinal());
			}
		});
		synchronized (updateDone) {
			// Wait until update is done.
			if (!updateDone.isEmpty()) {
				Log.info("=== Update thread already finished so no waiting");
				return;
			}
			Log.info("=== Waiting for update thread.");
			updateDone.wait();
			Log.info("=== Update thread is done.");
		}
	}

	private static void updateJarsFromCheckUrl() throws InterruptedException, InvocationTargetException {
		Log.info("updateJarsFromCheckUrl() is being called.");
		String checkUrl = getAppProperty("version.check.url");
		if (checkUrl == null) {
			// Not much to do without a url to lookup the version.  Just fail here.
			throw new RuntimeException("Can't UpdatingStartingUp without a url to check version.");
		}
		Log.infof("updateJarsFromCheckUrl() detected checkUrl \"%s\".", checkUrl);

		// Check to see if the local cached version of the jars matches the latest version or not.
		runUpdateWithWindow(frame -> {
			VersionInfo latestVersionInfo = null;
			Exception e1 = null;
			try {
				latestVersionInfo = AppVersions.checkForUpdate(checkUrl);
			} catch (Exception e) {
				e1 = e;
				Log.error("Failed to check for new version.", e);
			}
			if (latestVersionInfo == null) {
				String v = null;
				try {
					v = syncCurrentVersion();
				} catch (Exception e) {
					Log.error("Failed to get current version.", e);
				}
				if (v == null) {
					showErrorDialog(frame, "noversion", e1);
					return false;
				}
			}
			// Download the newer version and mark it as current.
			if (latestVersionInfo != null) {
				Log.infof("updateJarsFromCheckUrl() is calling VersionHelper.downloadUpdate() with version \"%s\".", latestVersionInfo.getVersion());
				AppVersions.downloadVersion(latestVersionInfo, frame::setProgress);
				AppVersions.writeCurrentVersion(latestVersionInfo.getVersion());
			}
			return true;
		});
	}

	// Counted down once the error dialog has been closed.
	static CountDownLatch errorLatch = null;
	private static boolean closedByUser = false;
	private static boolean defaultUrlUsed = false;
	/**
	 * Opens no dialog after the user cancelled. The message text replaces REPLACE_ERROR as given.
	 */
	private static void showErrorDialog(UpdatingStartingUpFrame frame, String message, Exception e) {
		if (closedByUser) {
			// Don't show the error frame when the user cancels.
			Log.info("User initiated close so not showing error message.");
			return;
		}
		// When IPv6 is reported unsupported and IPv4 is not yet preferred, this writes the marker
		// file and starts a new process instead of showing an error. On Windows the static block
		// of the new process then sets java.net.preferIPv4Stack. The run lock is released first so
		// the new process can take it. If any of this throws, the normal error dialog is shown.
		if (DownloadClient.isIpv6Unsupported() && !ipv4Preferred) {
			Log.info("Found IPV6 issue!!!");
			try {
				Log.info("Marking IPV6 issue found.");
				markBadIpv6();
				if (runLock != null) {
					Log.info("Releasing lock after IPV6 issue found.");
					runLock.release();
				}
				Log.info("Relaunching after IPV6 issue found.");
				AppLauncher.launchApp(launchArgs[0]);
				System.exit(UpdateResult.restarting.ordinal());
				return;
			} catch (Throwable e1) {
				Log.error("Failed to setup bad ipv6 and relaunch!", e1);
			}
		}
		EventQueue.invokeLater(() -> {
			String errorMessageTemplate = getAppProperty("JDialogError.ErrorMessageHtmlWrapper");
			List<String> vars = Arrays.asList("header", "info", "errorTitle");
			for (String var : vars) {
				String key = "$(app.JDialogError.ErrorMessageHtmlWrapper." + "text." + var + ")";
				String value = getAppProperty("JDialogError.ErrorMessageHtmlWrapper." + "text." + var);
				// Fills placeholders such as
				// "$(app.JDialogError.ErrorMessageHtmlWrapper.text.header)" from the matching
				// properties.
				errorMessageTemplate = errorMessageTemplate.replace(key, value);
			}
			String html = errorMessageTemplate.replace("REPLACE_ERROR", message);
			Log.warn(html);
			// The latch is created on the event thread before the modal dialog opens.
			// setVisible(true) blocks until the dialog is closed, so countDown below runs only
			// after the user dismisses it.
			errorLatch = new CountDownLatch(1);
			frame.setVisible(false);
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception ignore) {
			}
			Frame parent = null;
			JDialog dialog = new JDialog(parent, getAppProperty("JDialogError.title"), true);
			frame.setWindowIcons(dialog);

			JLabel label = new JLabel(html);

			JButton moreButton = new JButton(getAppProperty("JDialogError.ErrorMessageHtmlWrapper.text.moreInfo"));
			moreButton.setFont(moreButton.getFont().deriveFont(14f));
			moreButton.setAction(new ErrorMoreInfoAction(getAppProperty("JDialogError.ErrorMessageHtmlWrapper.text.moreInfo"), message, e));

			if (OperatingSystem.isMac()) {
				label.setBorder(new EmptyBorder(20, 20, 20, 20));
			}
			JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
			contentPanel.setOpaque(false);
			contentPanel.add(label, BorderLayout.CENTER);
			contentPanel.add(FormUtils.addPadding(FormUtils.createEastPanel(moreButton), 10, 0, 0, 0), BorderLayout.SOUTH);
			if (!OperatingSystem.isMac()) {
				dialog.add(FormUtils.addPadding(contentPanel, 20));
			}
			if (OperatingSystem.isMac()) {
				dialog.add(contentPanel);
			}

			dialog.pack();
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
			errorLatch.countDown();
		});
	}


	/**
	 * Jars from the launch URL's jh/jl parameters take precedence. Otherwise the version is
	 * synced, updated from the check URL when none exists or CheckAtStartup is "true", and synced
	 * again so a copied or downloaded version is picked up.
	 */
	private static void loadJars() throws IOException, InterruptedException, InvocationTargetException {
		Log.info("loadJars() is being called.");

		if (loadJarsFromHost()) {
			return;
		}

		String currentVersion = syncCurrentVersion();

		String checkAtStartup = getAppProperty("UpdatingStartingUp.CheckAtStartup");
		if (currentVersion == null || (checkAtStartup != null && checkAtStartup.equalsIgnoreCase("true"))) {
			updateJarsFromCheckUrl();
		}

		currentVersion = syncCurrentVersion();
		// Get the local jars from the version folder and load them into the classpath.
		if (currentVersion == null) {
			throw new RuntimeException("No current version for app found!");
		}
		Log.info("loadJars() is loading version: " + currentVersion);
		loadedVersion = currentVersion;  // Note:  NON null loadedVersion is how we know if the current version has ever been loaded, which is important in deciding to delete it and try again.
		List<File> jars = AppVersions.getJarFiles(currentVersion);
		if (jars != null) {
			// Remove jars that don't match what we are booting to, before loading them.
			for (Iterator<File> iter = jars.iterator(); iter.hasNext(); ) {
				File file = iter.next();
				// Jars are sorted by name only, ignoring case: tray mode keeps just the jars whose
				// name contains "tray", and app mode drops them.
				boolean tray = file.getName().toLowerCase().contains("tray");
				if (launchMode.equals("tray")) {
					if (!tray) {
						iter.remove();
					}
				} else {
					if (tray) {
						iter.remove();
					}
				}
			}
			// Validate jars.
			for (File file : jars) {
				// Every jar is checked before any is added, so one bad jar stops the load before
				// any jar from this list reaches the classpath. The AppRuntimeException leads
				// startWithRecovery to delete the version folder and retry.
				if (!isValidZip(file)) {
					// Let this bubble up so the current version folder gets deleted and downloaded again.
					throw new AppRuntimeException("Jar file doesn't look like valid zip so failing to load: " + file);
				}
			}
			// Once validated, load the jars.
			for (File file : jars) {
				try {
					Log.info("Loading jar: " + file);
					ClassPathLoader.addFileToClassPath(file);
				} catch (Exception e) {
					throw new AppRuntimeException("Failed to load jar file: " + file, e);
				}
			}
		}
	}

	/**
	 * A file counts as a valid jar when it opens as a zip. The handle is always closed.
	 */
	private static boolean isValidZip(File file) {
		ZipFile zf = null;
		try {
			zf = new ZipFile(file);
			return true;
		} catch (IOException ignore) {
		} finally {
			try {
				if (zf != null) {
					zf.close();
					zf = null;
				}
			} catch (IOException ignore) { }
		}
		return false;
	}

	/**
	 * Uses launchArgs, the normalized args. Jars present in the install directory are loaded from
	 * there. Only the rest are downloaded into the app tmp dir and loaded from it.
	 */
	private static boolean loadJarsFromHost() throws InterruptedException, InvocationTargetException {
		Log.info("loadJarsFromHost() is being called.");
		if (launchArgs == null || launchArgs.length == 0) {
			Log.info("loadJarsFromHost() determined that there is no command line argument to parse, so it is returning.");
			return false;
		}
		String param = launchArgs[0];
		String jarHost = getParam(param, LaunchParam.jh);
		String jarList = getParam(param, LaunchParam.jl);
		if (jarHost == null || jarList == null) {
			Log.info("loadJarsFromHost() determined that there is no \"jh\"/\"jl\" URL parameters to parse, so it is returning.");
			return false;
		}
		Log.infof("loadJarsFromHost() detected \"jh\"/\"jl\" URL parameters to parse.  jarHost=\"%s\".  jarList=\"%s\".", jarHost, jarList);

		// The jar list is comma separated, for example "a.jar,b.jar".
		String[] jars = jarList.split(",");
		// Load jars found in the app install dir and drop them from the download list.
		List<String> remoteJars = new ArrayList<>(Arrays.asList(jars));
		for (String jarName : jars) {
			File f = new File(AppLauncher.getInstallDirectory() + File.separator + jarName);
			if (f.exists()) {
				try {
					Log.info("Loading jar from the install dir: " + f);
					ClassPathLoader.addFileToClassPath(f);
					remoteJars.remove(jarName);
				} catch (Exception e) {
					throw new RuntimeException("Failed to load jar file: " + f, e);
				}
			}
		}

		// Load any remaining jars from the URL.
		jars = remoteJars.toArray(new String[0]);
		downloadJars(jarHost, jars);
		for (String jarName : jars) {
			File f = TmpDirs.getAppTmpDir().fileWithSuffix(jarName, "");
			try {
				Log.info("Loading jar: " + f);
				ClassPathLoader.addFileToClassPath(f);
			} catch (Exception e) {
				throw new RuntimeException("Failed to load jar file: " + f, e);
			}

		}
		// Remember the jar list that was loaded.
		AppVersions.setJarList(jarList);
		return true;
	}

	private static String getParam(String launchArg, LaunchParam launchParam) {
		return getParamOrDefault(launchArg, launchParam, null);
	}

	private static String getParamOrDefault(String launchArg, LaunchParam launchParam, String defaultValue) {
		if (appProperties != null) {
			// A property like som.*.app.param.jh or som.*.app.param.jl overrides the launch argument's parameter.
			String param = appProperties.getProperty("som.*.app.param." + launchParam.name());
			if (param != null) {
				if (launchParam == LaunchParam.jh) {
					param = param.startsWith("http") ? param : "http://" + param;
				}
				return param;
			}
		}
		String prefix = launchParam + "=";
		int start = paramIndex(launchArg, launchParam.name());
		if (start == -1) {
			return defaultValue;
		}
		start += prefix.length();
		int end = launchArg.indexOf("&", start);
		String value = end > 0 ? launchArg.substring(start, end) : launchArg.substring(start);
		value = FormUtils.decodeUrl(value);
		if (launchParam == LaunchParam.jh) {
			value = value.startsWith("http") ? value : "http://" + value;
		}
		return value;
	}

	/** Index of "name=" in the launch argument, counting only a whole name: one at the start, or after '?' or '&'. */
	private static int paramIndex(String launchArg, String name) {
		return ("&" + launchArg.replace('?', '&')).indexOf("&" + name + "=");
	}

	private static void downloadJars(String baseListUrl, String... jarNames) throws InterruptedException, InvocationTargetException {
		runUpdateWithWindow(frame -> {
			try {
				// Download each jar, allocating percent completed first by each jar.
				int jarPercent = 100;
				// Each jar gets 100 progress units. With 3 jars the total is 300, and the second
				// jar reports from 100.
				int total = jarNames.length * jarPercent;
				int current = 0;
				for (String jarName : jarNames) {
					AppVersions.downloadJar(baseListUrl + "/" + jarName, TmpDirs.getAppTmpDir().getDir(), new ProgressReporter(current, total, frame));
					current += jarPercent;
				}
				return true;
			} catch (Exception e) {
				Log.error("Failed while downloading jars.", e);
				showErrorDialog(frame, "updatejars", e);
				return false;
			}
		});
	}
	private static boolean jarsLoaded = false;
	/**
	 * Runs at most once per process. Rhino is added only when proxy-selector.jar exists, and ahead
	 * of it. Failures are logged and do not stop the launch.
	 */
	private static void loadProxySelectorJars() {
		if (jarsLoaded) {
			return;
		}
		jarsLoaded = true;
		File jarFile = new File(AppLauncher.getInstallDirectory() + File.separator + "proxy-selector.jar");
		if (!jarFile.exists()) {
			return;
		}
		File rhino7141 = new File(AppLauncher.getInstallDirectory() + File.separator + "rhino-1.7.14.jar");
		if (rhino7141.exists()) {
			try {
				Log.info("Loading rhino-1.7.14 jar: " + rhino7141);
				ClassPathLoader.addFileToClassPath(rhino7141);
			} catch (Exception e) {
				Log.error("Failed to load rhino-1.7.14 jar.", e);
			}
		}
		try {
			Log.info("Loading proxy selector jar: " + jarFile);
			ClassPathLoader.addFileToClassPath(jarFile);
		} catch (Exception e) {
			Log.error("Failed to load proxy selector jar.", e);
		}
	}

	private static void fetchRemoteArgs(String host) throws InterruptedException, InvocationTargetException {
		if (host.startsWith("s/")) {
			host = "https://" + host.substring(2);
		} else if (!host.startsWith("http")) {
			host = "http://" + host;
		}
		final String url = host;
		runUpdateWithWindow(frame -> {
			try (InputStream in = DownloadClient.openStream(url)) {
				Properties remote = new Properties();
				remote.load(in);
				// The remote answer may not choose the classes, jars or jar host that get loaded.
				remote.keySet().removeIf(key -> key.toString().matches(".*(startClass|loginClass|version\\.check\\.url|param\\.j[hl])"));
				appProperties.putAll(remote);
				// Checked after the merge, so a "fail" key from any source stops here.
				String fail = appProperties.getProperty("fail");
				if (fail != null) {
					Log.warn("Request reported failure: " + fail);
					showErrorDialog(frame, fail, null);
					return false;
				}
				return true;
			} catch (Exception e) {
				// With the team default URL and a WrappedExportException, the launch goes on
				// instead of failing.
				if (e instanceof WrappedExportException && defaultUrlUsed) {
					Log.info("No internet so can't use default url but we already have a version installed so we can continue.");
					return true;
				}
				Log.error("Failed while requesting args.", e);
				showErrorDialog(frame, "requestProps", e);
				return false;
			}
		});
	}
	private static boolean ipv4Preferred = false;
	private static Exception tlsSetupError = null;
	private static Exception dnsCacheError = null;
	private static String loadedVersion = null;
	static {
		// Store the version of this jar in the system properties.
		setJarVersionProperty();

		// Prefer IPv4 when an earlier run marked IPv6 as not working.
		if (OperatingSystem.isWindows() && hasBadIpv6Marker()) {
			System.setProperty("java.net.preferIPv4Stack", "true");
			ipv4Preferred = true;
		}
		try {
			// A TTL of 0 stops Java from caching DNS lookups.
			Security.setProperty("networkaddress.cache.ttl", "0");
		} catch (Exception e) {
			dnsCacheError = e;
		}

		System.setProperty("https.protocols", "SSLv3,TLSv1,TLSv1.1,TLSv1.2");
		// Use a TLSv1.2 context as the default.
		try {
			SSLContext context = SSLContext.getInstance("TLSv1.2");
			// Null arguments make the context use the default key managers, trust managers and
			// random source.
			context.init(null, null, null);
			SSLContext.setDefault(context);
		} catch (Exception e1) {
			tlsSetupError = e1;
		}
	}

	private static File ipv6MarkerFile() {
		return new File(System.getProperty("java.io.tmpdir") + File.separator + "som_ipv6_no_work.tmp");
	}

	private static void markBadIpv6() throws IOException {
		File f = ipv6MarkerFile();
		Log.info("Marking bad IPV6 by touching file: " + f.getPath());
		FileOutputStream out = new FileOutputStream(f);
		out.write(1);
		out.close();
	}

	private static boolean hasBadIpv6Marker() {
		return ipv6MarkerFile().exists();
	}

	private static void setJarVersionProperty() {
		System.setProperty("som.appmain.jar.version", AppVersions.getVersionSuffix(Launcher.class));
	}

	private static void showSplashScreen(boolean setText) {
		final String message = "SPLASH_SCREEN: ";
		final SplashScreen splash = SplashScreen.getSplashScreen();
		if (!setText) {
			// Called with "setText" of "false" at the very beginning of main() to log the splash screen state.
			if (splash == null) {
				Log.info(message + "No Java native splash screen detected.  (Either it was not specified in the Java package launch parameters, or the splash screen has already been closed.)");
			} else {
				Log.info(message + String.format("A Java native splash screen has been shown and is still showing.  The image file used was \"%s\".  Its window bounds are:  %s.", splash.getImageURL(), splash.getBounds()));
			}
			return;
		}
		if (splash == null) {
			return;
		}
		try {
			String text = getAppProperty("SplashScreen.Message");
			if (text == null || text.isBlank()) {
				return;  // If the SplashScreen.Message app.properties is not specified, or is just whitespace, then consider this a desire to keep the splash screen text blank.
			}
			String majorVersion = System.getProperty("sp.major.version", "3");
			text = text.replace("REPLACE_MAJOR_VERSION", majorVersion);  // The version number in the text follows the "sp.major.version" property.

			final String DEFAULT_FONT = "SansSerif";
			String fontName = getAppProperty("SplashScreen.Font.Family");
			if (fontName == null) {
				fontName = DEFAULT_FONT;
			}

			int fontStyle = Font.PLAIN;
			String fontStyleStr = getAppProperty("SplashScreen.Font.Style");
			if (fontStyleStr != null) {
				// Compared ignoring case. Any other value keeps PLAIN.
				if (fontStyleStr.equalsIgnoreCase("font.plain")) {
					fontStyle = Font.PLAIN;
				}
				if (fontStyleStr.equalsIgnoreCase("font.bold")) {
					fontStyle = Font.BOLD;
				}
				if (fontStyleStr.equalsIgnoreCase("font.italic")) {
					fontStyle = Font.ITALIC;
				}
			}

			int fontSize = 14;
			String fontSizeStr = getAppProperty("SplashScreen.Font.Size");
			if (fontSizeStr != null) {
				fontSize = Integer.parseInt(fontSizeStr);
			}

			Font font = new Font(fontName, fontStyle, fontSize);

			// The text defaults to opaque white.
			int red = 255;
			int blue = 255;
			int green = 255;
			int alpha = 255;

			// The app.properties can override the RGBA text color.
			String colorStr = getAppProperty("SplashScreen.Text.ForegroundColor");
			if (colorStr != null) {
				// The expected format is "R,G,B,A" such as "255,255,255,128". Fewer parts or
				// non-numbers throw, and the catch below only logs, leaving the splash without
				// text.
				String[] result = colorStr.split(",");
				red = Integer.parseInt(result[0]);
				green = Integer.parseInt(result[1]);
				blue = Integer.parseInt(result[2]);
				alpha = Integer.parseInt(result[3]);
			}

			// The nudge X and Y shift the text position.
			int nudgeX = 0;  // The nudge X moves the logotype right.
			int nudgeY = 0;
			String nudgeXStr = getAppProperty("SplashScreen.NudgeX");
			if (nudgeXStr != null) {
				nudgeX = Integer.parseInt(nudgeXStr);
			}
			String nudgeYStr = getAppProperty("SplashScreen.NudgeY");
			if (nudgeYStr != null) {
				nudgeY = Integer.parseInt(nudgeYStr);
			}

			// Render the Java/AWT text to the splash screen.
			Graphics2D g = splash.createGraphics();
			g.setFont(font);
			g.setColor(new Color(red, green, blue, alpha));
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int textWidth = g.getFontMetrics().stringWidth(text);
			int textHeight = g.getFontMetrics().getHeight();
			Rectangle bounds = splash.getBounds();
			int x = bounds.width / 2 - textWidth / 2 + nudgeX;
			int y = bounds.height - textHeight + nudgeY;
			g.drawString(text, x, y);
			g.dispose();
			splash.update();
			Log.infof("%sDisplayed this on the splash screen image: \"%s\".", message, text);

		} catch (Throwable e) {
			Log.infof("%sERROR!  Exception encountered when processing the Java splash screen.  Exception was:  %s", message, e.getMessage());
		}
	}

	private static void showStartingUpWindow(String[] args) {
		ThreadUtils.invokeAndWaitOnEdt(() -> {
			boolean showStartingUp = true;
			TaggedLogger logger = UpdatingStartingUpFrame.LOG;
			if (args != null && args.length != 0) {
				// Don't show the window for the "openNotVisible" and "tray" launch arguments.
				if (args[0].equalsIgnoreCase(TrayCommand.openNotVisible.name()) || args[0].equalsIgnoreCase("tray")) {
					showStartingUp = false;
				}
			}
			// During a silent install the frame is still set to starting-up mode but is not made
			// visible.
			if (!showStartingUp && !TeamSettings.isSilentInstallRunning()) {
				// Hide the frame if it is already open.
				logger.info("NOT going to show the \"Starting Up...\" window for this launching case.");
				if (UpdatingStartingUpFrame.isOpen()) {
					UpdatingStartingUpFrame frame = UpdatingStartingUpFrame.getInstance(appProperties);
					frame.setCloseAction(null);
					frame.setExitAction(null);
					frame.setVisible(false);
				}
				return;
			}
			UpdatingStartingUpFrame frame = UpdatingStartingUpFrame.getInstance(appProperties);
			frame.setStartingUpMode();
			frame.setCloseAction(null);
			frame.setExitAction(null);
			if (TeamSettings.isSilentInstallRunning()) {
				logger.info("NOT showing the \"Starting Up...\" window for this launching case because \"openSilentInstallFiles\" detected.");
			} else {
				logger.info("Showing the \"Starting Up...\" window for this launching case.");
				frame.setVisible(true);
			}
		});
	}


	private static String[] normalizeArgs(String[] args) {
		// No args, or one blank arg, become the team default URL when one is installed, and
		// defaultUrlUsed is set for fetchRemoteArgs. Without a default URL the args are returned
		// unchanged.
		if (args == null || args.length == 0 || (args.length == 1 && args[0].isBlank())) {
			String installedDefaultUrl = TeamSettings.getDefaultLaunchUrl();
			if (installedDefaultUrl != null) {
				Log.infof("No args detected, but we have a default team url, so replacing the startup args with that URL, \"%s\".", installedDefaultUrl);
				args = new String[]{installedDefaultUrl};
				defaultUrlUsed = true;
			}
			return args;
		}
		String arg = args[0];
		String replacementArg = arg;  // Start with the string we will put into the resulting args array above, first for handling being rendered invisible, and second for appending the default params
		if (arg.equalsIgnoreCase(TrayCommand.openSilentInstallFiles.name())) {
			TeamSettings.setSilentInstallRunning();
			Log.info("\"openSilentInstallFiles\" detected, so replacing it with \"openNotVisible\" to hide CaptureSuite APP UI.  This will be replaced though if a default url is detected.");
			replacementArg = TrayCommand.openNotVisible.name();
			// If the silent install is running AND we have a default launch url, use the launch url as the replacement arg:
			String installedDefaultUrl = TeamSettings.getDefaultLaunchUrl();
			if (installedDefaultUrl != null) {
				Log.infof("\"openSilentInstallFiles\" detected, and it has a default url, so replacing the startup args with that URL, \"%s\".", installedDefaultUrl);
				replacementArg = installedDefaultUrl;
			}
		}
		// Append the team's extra launch params that the arg doesn't have yet.
		replacementArg = appendDefaultParams(replacementArg);
		// The result always has one element, so arguments after the first are dropped.
		return new String[] { replacementArg };
	}

	private static String appendDefaultParams(String replacementArg) {
		if (AppConstants.isLauncherName(replacementArg)) {
			String addParams = TeamSettings.getAddLaunchParams();
			if (addParams != null && !addParams.isBlank()) {
				Map<String, String> paramMap = FormUtils.parseQueryRaw(addParams);
				for (Map.Entry<String, String> entry : paramMap.entrySet()) {
					if (!entry.getKey().isBlank() && paramIndex(replacementArg, entry.getKey()) == -1) {
						replacementArg += (replacementArg.contains("?") ? "&" : "?") + entry.getKey() + "=" + entry.getValue();
					}
				}
			}
		}
		return replacementArg;
	}

	private static String launchMode;
	// Package-private so other classes in this package can read them.
	static Properties appProperties;
	static String[] launchArgs;
	private static RunLock runLock;
}
