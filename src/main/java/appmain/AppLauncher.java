/*
 * Finds the installed executable and the data folders from system properties and environment
 * variables, and starts a new app process. launchApp is the entry point. In development it builds
 * and starts a child JVM through launchTray. Otherwise it wraps a Windows exe or a macOS "open"
 * command in a ProcessRunner. getExeFile underlies most path lookups and, in development only,
 * swaps between known source-tree and install-tree paths until one exists. The development launch
 * command is built once, cached in a static field and reused for later launches.
 */
package appmain;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class AppLauncher {

    /**
     * True when the classpath names the idea_rt.jar runtime jar.
     */
    private static final boolean runningInIdea = System.getProperty("java.class.path").contains("idea_rt.jar");
    /**
     * Both separator styles are checked so the source-tree output folder is detected on Windows
     * and on Unix-like systems.
     */
    private static final boolean runningFromSourceTree = System.getProperty("java.class.path").contains("/CW-App/out/production/CastwellApp") || System.getProperty("java.class.path").contains("\\CW-App\\out\\production\\CastwellApp");
    /**
     * Any one of the three signals switches launchApp and getExeFile to development behaviour; the
     * value is computed once at class load.
     */
    private static final boolean runningFromDevelopment = AppConstants.debugMode || runningInIdea || runningFromSourceTree;

    /**
     * Cached prefix of the development launch command (java binary, JVM options, classpath), built
     * on the first launchTray call; each launch copies it before adding the main class and
     * arguments.
     */
    private static ArrayList launchCommand;

    public static String getInstallDirectory() {
        // Returns null when the executable's directory does not exist.
        return getInstallDirectoryOrDefault(null);
    }

    public static String getInstallDirectoryOrDefault(String defaultPath) {
        // The result always ends with a separator, e.g. an exe at C:\App\x.exe gives "C:\App\", so
        // callers can append a file name directly.
        String path = getExeFile().getParent();
        if (!path.endsWith(File.separator)) path += File.separator;
        if (!new File(path).exists()) return defaultPath;
        return path;
    }

    public static String getAppDataPath() {
        // The system property wins over the LOCALAPPDATA environment variable; a value of "error",
        // in any letter case, counts as unset.
        String path = System.getProperty("som.appdata.path");
        if (path == null) path = System.getenv("LOCALAPPDATA");
        if (path == null || path.equalsIgnoreCase("error")) return null;

        // Spaces arrive encoded as "-!SPACE!-" and are restored here, as in getExeFile; a path
        // that does not exist yields null.
        path = path.replace("-!SPACE!-", " ");
        if (!new File(path).exists()) return null;

        return path;
    }

    /**
     * Only the presence of the property matters, not its value.
     */
    public static boolean isMacLauncher() {
        return System.getProperty("som.mac.launcher") != null;
    }

    public static ProcessRunner launchApp(String replacementLaunchArgs) throws IOException {
        // A development launch starts a child JVM and returns null, so callers must accept a null
        // ProcessRunner.
        if (runningFromDevelopment) {
            launchTray(true, replacementLaunchArgs);
            return null;
        }

        File exeFile = getExeFile();
        if (OperatingSystem.isWindows()) {
            Path launchPath = getExePath();

            // With "openNotVisible", the NoSplashScreen variant of the exe is used when it is
            // installed.
            if (replacementLaunchArgs.contains("openNotVisible")) {
                launchPath = getSplashScreenPath();
            }

            // The quoted exe path is put in front of the arguments as the first token, and the
            // process starts in the exe's folder.
            replacementLaunchArgs = ProcessRunner.quote(launchPath.toString()) + " " + replacementLaunchArgs;
            return new ProcessRunner(replacementLaunchArgs, launchPath.getParent().toFile(), false);
        }
        else if (OperatingSystem.isMac()) {
            // The bundle path comes from som.mac.app, cleaned and canonicalised; the
            // openNotVisible argument is passed on unchanged.
            String launchPath = getMacAppPath();
            if (replacementLaunchArgs.contains("openNotVisible")) {
                Log.info("Launching APP with \"openNotVisible\", but since we are on Mac, we use the normal /Applications bundle to allow APP to show its icon in Mac Dock, instead of using .../NoSplashScreen/ bundle that does not show Mac Dock icon.  Test via Record/Edit/Exit to make TRAY launch APP after APP quits for Edit cleanup.");
            }
            Log.debugf("Mac launchApp() path manipulations.  \"som.mac.app\" \"%s\" cleanMacAppPath(that) \"%s\" getMacAppPath() \"%s\" clearSpaces(that) \"%s\"",
                    System.getProperty("som.mac.app"), cleanMacAppPath(System.getProperty("som.mac.app")),
                    launchPath, ProcessRunner.quote(launchPath)
            );
            // "open -n" starts a new instance of the bundle even if one is already running, and
            // everything after --args reaches the app as its arguments.
            return new ProcessRunner("open -n -a " + ProcessRunner.quote(launchPath) + " --args " + replacementLaunchArgs, new File(exeFile.getParent()), false);
        }
        else {
            throw new IllegalStateException("No way to launch app for platform: " + OperatingSystem.getPlatform());
        }
    }

    public static File getExeFile() {
        // The property is required; without it every path lookup built on this method fails with
        // IllegalStateException.
        String path = System.getProperty("som.exe.path");
        if (path == null) throw new IllegalStateException("No som.exe.path set in system properties!");
        if (OperatingSystem.isMac()) path = cleanMacAppPath(path);
        path = path.replace("-!SPACE!-", " ");
        File file = new File(path);

        // In development, switch between the source tree and the installed bundle, whichever exists.
        if (OperatingSystem.isMac() && isDevelopmentMode()) {
            final String SOURCE_TREE_NAME = "Contents/CW/XXXNOEXE";
            final String INSTALL_TREE_NAME = "Contents/app/XXXNOEXE";
            // Case-insensitive check that the configured path ends in one of the two known
            // suffixes.
            boolean isInstallTreeNameExpected = file.toString().toLowerCase().endsWith(SOURCE_TREE_NAME.toLowerCase()) || file.toString().toLowerCase().endsWith(INSTALL_TREE_NAME.toLowerCase());
            if (isInstallTreeNameExpected == false) {
                throw new IllegalStateException("VD Developer IDE Run Configuration \"som.exe.path\" is not correct.  It is expected to end in \"" + SOURCE_TREE_NAME + "\" or \"" + INSTALL_TREE_NAME + "\".  som.exe.path is " + path);
            }
            Path SOMApp = file.toPath();
            // If the parent folder is missing, the suffix is swapped: resolving
            // "../../../Contents/app/XXXNOEXE" against ".../Contents/CW/XXXNOEXE" climbs past the
            // three suffix elements and appends the other suffix.
            if (!Files.exists(SOMApp.getParent()) && SOMApp.endsWith(SOURCE_TREE_NAME)) {
                SOMApp = SOMApp.resolve("../../../" + INSTALL_TREE_NAME).normalize();
                file = new File(path.replace(SOURCE_TREE_NAME, INSTALL_TREE_NAME));
                Log.info("VD Developer environment detected and converted \"" + SOURCE_TREE_NAME + "\" to \"" + INSTALL_TREE_NAME + "\".");
            }
            // This runs after the first swap, so when neither tree exists the path is swapped back
            // to where it started and the next check throws.
            if (!Files.exists(SOMApp.getParent()) && SOMApp.endsWith(INSTALL_TREE_NAME)) {
                SOMApp = SOMApp.resolve("../../../" + SOURCE_TREE_NAME).normalize();
                file = new File(path.replace(INSTALL_TREE_NAME, SOURCE_TREE_NAME));
                Log.info("VD Developer environment detected and converted \"" + INSTALL_TREE_NAME + "\" to \"" + SOURCE_TREE_NAME + "\".");
            }
            if (!Files.exists(SOMApp.getParent())) {
                throw new IllegalStateException("VD Developer IDE Run Configuration \"som.exe.path\" doesn't exist: " + path + ".  Maybe you need to install the local CW application bundle?  (Launch Vidora from https://vidora.example to get the Vidora Installer downloaded and run.)");
            }
        }

        // On Windows the exe file itself is checked, not its parent, and suffixes are compared
        // case-insensitively with backslashes turned into forward slashes.
        if (OperatingSystem.isWindows() && isDevelopmentMode()) {
            final String SOURCE_TREE_NAME = "Program Files (x86)/Castwell/v2/Castwell.exe";
            final String INSTALL_TREE_NAME = "Program Files/Castwell/v2_JRE14/Castwell.exe";
            Path SOMApp = file.toPath();
            if (!Files.exists(SOMApp) && SOMApp.toString().toLowerCase().replace("\\", "/").endsWith(SOURCE_TREE_NAME.toLowerCase())) {
                // The replacement suffix is rooted at the same drive root, e.g. C:\ plus the
                // install-tree suffix.
                SOMApp = Paths.get(SOMApp.getRoot().toString(), INSTALL_TREE_NAME).normalize();
                file = SOMApp.toFile();
                Log.info("VD Developer environment detected and converted \"" + SOURCE_TREE_NAME + "\" to \"" + INSTALL_TREE_NAME + "\".");
            }
            if (!Files.exists(SOMApp) && SOMApp.toString().toLowerCase().replace("\\", "/").endsWith(INSTALL_TREE_NAME.toLowerCase())) {
                SOMApp = Paths.get(SOMApp.getRoot().toString(), SOURCE_TREE_NAME).normalize();
                file = SOMApp.toFile();
                Log.info("VD Developer environment detected and converted \"" + INSTALL_TREE_NAME + "\" to \"" + SOURCE_TREE_NAME + "\".");
            }
            // Drop a missing \v3_JRE19 path segment.
            if (!Files.exists(SOMApp) && SOMApp.toString().contains("\\v3_JRE19")) {
                String oldTrayPath = SOMApp.toString();
                SOMApp = Paths.get(SOMApp.toString().replace("\\v3_JRE19", ""));
                file = SOMApp.toFile();
                Log.info("VD Developer environment detected and converted \"" + oldTrayPath + "\" to \"" + SOMApp + "\".");
            }
            // Last fallback: the default program files executable.
            if (!Files.exists(SOMApp)) {
                // Built from the PROGRAMFILES environment variable.
                SOMApp = Paths.get(System.getenv("PROGRAMFILES"), "Vidora", "Vidora.exe");
                file = SOMApp.toFile();
            }
            // Reached with a missing file only when every fallback above has failed.
            if (!Files.exists(SOMApp)) {
                throw new IllegalStateException("VD Developer IDE Run Configuration \"som.exe.path\" doesn't exist: " + SOMApp + ".  Maybe you need to install the local CW application?  (Launch Vidora from https://vidora.example to get the Vidora Installer downloaded and run.)");
            }
        }
        return file;
    }

    public static String getAppMainJarVersion() {
        return System.getProperty("som.appmain.jar.version");
    }

    /**
     * Starts the main class in a new JVM with this JVM's options and classpath, then checks after
     * one second whether the child is still alive; withReplacementLaunchArgs changes only the log
     * text.
     */
    private static void launchTray(boolean withReplacementLaunchArgs, String replacementLaunchArgs) throws IOException {
        Log.debugf("Asked to launch the %s.  Detected that IntelliJ is running this code, so the launching will not be done from the CW installation directory but instead from the IDE location.", withReplacementLaunchArgs ? "app" : "tray");

        if (null == launchCommand) {
            launchCommand = new ArrayList();
            Path baseJavaHomePath = Paths.get(System.getProperty("java.home"));
            String fullJavaPath = baseJavaHomePath.resolve("bin" + File.separator + "java").toString();
            launchCommand.add(fullJavaPath);

            // Tells the child process that it was started from the IDE.
            launchCommand.add("-Dsom.debug.launchedFromIde=true");

            boolean addRemoteDebug = System.getProperty("som.debug.remote", "false").equalsIgnoreCase("true");
            if (addRemoteDebug) {
                // With suspend=y the child waits at start-up until a debugger attaches on port
                // 5005.
                String remoteDebugSettings = "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=5005";
                Log.debugf("Launching with remote debug enabled via:  %s%n    Remote process will be suspended until IntelliJ Remote Debug Run Configuration is launched, which will respect break points currently set in the source code listing.", remoteDebugSettings);
                launchCommand.add(remoteDebugSettings);
            }

            // Agent options are dropped, so the only agent the child gets is the remote debug one
            // added above; file.encoding settings are dropped as well.
            for (var v : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
                if (v.startsWith("-agentlib:")) continue;
                if (v.startsWith("-javaagent:")) continue;
                if (v.startsWith("-Dfile.encoding")) continue;
                launchCommand.add(v);
            }
            String jarPath = System.getProperty("java.class.path");
            launchCommand.add("-classpath");
            launchCommand.add(jarPath);
        }
        ArrayList command = new ArrayList(launchCommand);
        command.add("ScreencastOMatic");
        // The whole argument string is passed as one argv element, not split on spaces; a null or
        // empty string adds nothing.
        if (null != replacementLaunchArgs && !replacementLaunchArgs.isEmpty()) {
            command.add(replacementLaunchArgs);
        }
        Log.debugf("Launching tray via this command:\n====\n%s\n====", String.join("\n", command));

        ProcessBuilder processBuilder = new ProcessBuilder(command);
        // Merging stderr into stdout leaves a single stream, read on failure or drained on
        // success.
        processBuilder.redirectErrorStream(true);

        var p = processBuilder.start();

        // A child that exits within this second is treated as a failed launch, and its output is
        // logged together with its exit code.
        ThreadUtils.sleepQuietly(1000);
        if (false == p.isAlive()) {
            int exitValue = p.exitValue();
            String theOutput;
            try (BufferedReader outputBufferedReader = p.inputReader()) {
                theOutput = outputBufferedReader.lines().collect(Collectors.joining("\n"));
            }
            Log.infof("Failed to launched TRAY.  ExitValue %d.  Output:\n====\n%s\n====", exitValue, theOutput);
        } else {
            Log.info("Successfully launched TRAY.");
            // The running child's merged output is drained so that a full pipe never blocks it.
            Thread drain = new Thread(() -> {
                try (var in = p.getInputStream()) {
                    in.transferTo(OutputStream.nullOutputStream());
                } catch (IOException ignore) {
                }
            }, "TrayOutputDrain");
            drain.setDaemon(true);
            drain.start();
        }
    }

    public static boolean isDevelopmentMode() {
        return runningFromDevelopment;
    }

    public static Path getExePath() {
        return getExeFile().toPath();
    }

    /**
     * Picks NoSplashScreen/<exe name> next to the exe, e.g. C:\App\x.exe gives
     * C:\App\NoSplashScreen\x.exe, and falls back to the exe itself when that file does not exist.
     */
    public static Path getSplashScreenPath() {

        Path generalExePath = getExePath();

        Path parentPath = generalExePath.getParent();
        Path fileNamePath = generalExePath.getFileName();

        Path splashScreenExePath = parentPath.resolve("NoSplashScreen").resolve(fileNamePath.toString());
        if (Files.notExists(splashScreenExePath)) {
            Log.debugf("Splash Screen supporting Windows Installer has NOT been detected, so using classic Windows APP Path \"%s\".", generalExePath);
            return generalExePath;
        } else {
            Log.debugf("Splash Screen supporting Windows Installer HAS been detected, so using no-splash-screen Windows APP Path \"%s\".", splashScreenExePath);
            return splashScreenExePath;
        }
    }

    /**
     * Cleans the som.mac.app value and canonicalises it; if that fails, e.g. because the path does
     * not exist, the cleaned path is returned as it is.
     */
    public static String getMacAppPath() {
        Path macAppPath = Paths.get(cleanMacAppPath(System.getProperty("som.mac.app")));
        try {
            macAppPath = macAppPath.toRealPath(); // resolve relative parts and links to the full path
        } catch (IOException e) {
            Log.debugErrorf(e, "Failed to convert \"%s\" to a \"real path\" (canonical, reduced path).  Keeping path as is and returning it to the caller.", macAppPath);
        }
        return macAppPath.toString();
    }

    /**
     * A null value passes through unchanged; each of the two fixed suffixes is removed wherever it
     * occurs.
     */
    private static String cleanMacAppPath(String macAppPath) {
        if (macAppPath != null) {
            // Strip the tray bundle's relative hops so the path points at the installed app bundle.
            macAppPath = macAppPath.replace("/Contents/app/VidoraTray.app/Contents/app/../..", "");

            macAppPath = macAppPath.replace("Contents/app/NoSplashScreen/Vidora.app/Contents/app/../..", "");
        }
        return macAppPath;
    }

    /**
     * Uses a fixed shared folder on macOS; elsewhere the folder sits under the PROGRAMDATA
     * environment variable.
     */
    public static Path getDataDirectory() {
        if (OperatingSystem.isMac()) {
            return Paths.get("/Users", "Shared", "Vidora");
        } else {
            return Paths.get(System.getenv("PROGRAMDATA"), "Vidora");
        }
    }

}
