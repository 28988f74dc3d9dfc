/*
 * Manages sets of versioned jars under the app temp directory and the record of which set is
 * current. The current version comes from the som.version system property when set, otherwise from
 * version-x64.txt in the user temp directory, and each version lives in a "v<version>" subfolder.
 * checkForUpdate reads a text manifest from a URL template and returns a VersionInfo when the
 * remote version differs. downloadVersion then fetches its jars into a "downloading-" folder and
 * renames that folder into place. writeCurrentVersion records the chosen version and notifies
 * listeners.
 */
package appmain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppVersions {
    /**
     * Marker stored as som.version by setJarList; currentVersion then returns it, getJarFiles
     * reads paths from som.jarlist, and checkForUpdate skips the update check.
     */
    public static String jarListKey = "JAR_LIST";
    private static boolean ready;
    /**
     * A copy-on-write list, so writeCurrentVersion can iterate it without locking even while the
     * list changes.
     */
    private static final List listeners = new CopyOnWriteArrayList();

    public static boolean isReady() {
        return ready;
    }

    /**
     * jarList is a comma-separated list of jar paths, as getJarFiles splits it.
     */
    public static void setJarList(String jarList) {
        System.setProperty("som.version", jarListKey);
        System.setProperty("som.jarlist", jarList);
    }

    /**
     * Returns -1, 0 or 1 by field; "1.2.3" versus "1.2.3-beta4" parses to {1,2,3,MAX} and
     * {1,2,3,4}, so the result is 1. An unparsable part throws NumberFormatException.
     */
    public static int compareVersions(String oneVersion, String twoVersion) {
        return compareParsed(parseVersion(oneVersion), parseVersion(twoVersion));
    }

    public static String findLatestVersion(File versionsDir) {
        // A candidate replaces the best so far only if it compares strictly higher, so among equal
        // versions the first listed wins; the result is null when no folder qualifies.
        Integer[] highestValue = new Integer[]{0, 0, 0, 0};
        String highestVersion = null;
        // matches needs the whole name to fit: "v", three dot-separated numbers, then any suffix,
        // e.g. "v1.2.3-beta4".
        String[] listFiles = versionsDir.list((dir, name) -> {
            return name.matches("v\\d+\\.\\d+\\.\\d+.*");
        });
        if (null != listFiles) {
            for (String dirName : listFiles) {
                // Only directories count; a plain file with a matching name is ignored.
                if ((new File(versionsDir.getPath() + File.separator + dirName)).isDirectory()) {
                    // substring(1) drops the leading "v" before parsing and before the version is
                    // returned.
                    Integer[] tmpValue = parseVersion(dirName.substring(1));
                    if (compareParsed(tmpValue, highestValue) > 0) {
                        highestValue = tmpValue;
                        highestVersion = dirName.substring(1);
                    }
                }
            }
        }

        return highestVersion;
    }

    /**
     * Returns the "v<version>" path whether or not it exists. When deletion succeeds, a plain
     * file, an unlistable folder or an empty folder at that path is removed, so callers checking
     * exists() treat it as missing.
     */
    public static File ensureVersionDir(File tmpDir, String version) {
        File dir = new File(tmpDir.getPath() + File.separator + "v" + version);
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read.
        if (files == null) {
            if (dir.isFile()) {
                Log.warn("Version dir is a file so trying to delete it: " + dir);
                if (!dir.delete()) {
                    Log.warn("Version dir is a file and we failed to delete it: " + dir);
                }
            } else if (dir.exists()) {
                try {
                    Log.warn("Version dir isn't readable to list files so deleting it: " + dir);
                    FileUtils.deleteRecursively(dir);
                } catch (Exception e) {
                    Log.error("Version dir couldn't be deleted: " + dir, e);
                }
            }
        } else if (files.length == 0) {
            try {
                Log.warn("Version dir is empty so deleting it: " + dir);
                FileUtils.deleteRecursively(dir);
            } catch (Exception e) {
                Log.error("Version dir is empty but couldn't be deleted: " + dir, e);
            }
        }

        return dir;
    }

    /**
     * Version folders sit under the app temp directory, while the version file sits under the user
     * temp directory.
     */
    public static File versionDir(String version) {
        return ensureVersionDir(TmpDirs.getAppTmpDir().getDir(), version);
    }

    public static String currentVersion() throws IOException {
        // The property takes precedence; after setJarList it yields the JAR_LIST marker.
        if (System.getProperty("som.version") != null) {
            return System.getProperty("som.version");
        } else {
            return readCurrentVersion();
        }
    }

    public static boolean hasVersionFile() {
        return versionFile().exists();
    }

    /**
     * Throws a RuntimeException if the version file is missing, or if the folder it names is
     * missing after ensureVersionDir's cleanup.
     */
    public static String readCurrentVersion() throws IOException {
        File f = versionFile();
        if (!f.exists()) {
            throw new RuntimeException("No version file found: " + f);
        } else {
            byte[] array;
            try (FileInputStream in = new FileInputStream(f)) {
                array = new byte[(int) in.getChannel().size()];

                // read may return fewer bytes than asked, so the loop keeps reading from the
                // advancing offset until the array is full.
                for (int bytesRead = 0; bytesRead < array.length; bytesRead += in.read(array, bytesRead, array.length - bytesRead)) {
                }
            }

            // Decodes with the platform default charset; trim removes a trailing newline or
            // spaces.
            String version = (new String(array)).trim();
            File dir = versionDir(version);
            if (!dir.exists()) {
                throw new RuntimeException("No version dir for current version: " + dir);
            } else {
                return version;
            }
        }
    }

    /**
     * Overwrites the file, creating parent folders first. It then calls each listener in order on
     * the caller's thread; an exception from a listener stops the remaining calls and propagates.
     */
    public static void writeCurrentVersion(String version) throws IOException {
        File f = versionFile();
        Files.createDirectories(f.toPath().getParent());

        try (FileOutputStream out = new FileOutputStream(f, false)) {
            out.write(version.getBytes());
        }

        Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            VersionListener listener = (VersionListener) iterator.next();
            listener.onChange();
        }

    }

    /**
     * In jar-list mode, builds Files from the property. Otherwise it returns null when the version
     * folder is missing, and a possibly empty list of names ending in "jar" when the folder
     * exists.
     */
    public static List getJarFiles(String version) {
        if (version.equals(jarListKey)) {
            String jarList = System.getProperty("som.jarlist");
            if (jarList == null) {
                throw new RuntimeException("No jar list in som.jarlist property!");
            } else {
                List list = new ArrayList();
                for (String jar : jarList.split(",")) {
                    list.add(new File(jar));
                }

                return list;
            }
        } else {
            File dir = versionDir(version);
            if (!dir.exists()) {
                return null;
            } else {
                String[] listFiles = dir.list((directory, name) -> {
                    return name.endsWith("jar");
                });
                List list = new ArrayList();
                if (null != listFiles) {
                    for (String jar : listFiles) {
                        list.add(new File(dir.getPath() + File.separator + jar));
                    }
                }

                return list;
            }
        }
    }

    /**
     * Fills the CURRENT_VERSION ("none" when unknown), DEFAULTHOST, OS_NAME and OS_VERSION
     * placeholders in the template. It returns null in jar-list mode, on an empty response, in
     * development mode, or when the versions compare equal. A lower remote version also counts as
     * an update.
     */
    public static VersionInfo checkForUpdate(String remoteUrlTemplate) {
        String currentVersion = null;

        try {
            currentVersion = currentVersion();
        } catch (Exception e) {
            Log.info("No current version found.");
        }

        if (jarListKey.equals(currentVersion)) {
            return null;
        } else {
            String remoteUrl = remoteUrlTemplate.replace("CURRENT_VERSION", currentVersion != null ? currentVersion : "none").replace("DEFAULTHOST", AppConstants.homeUrl).replace("OS_NAME", OperatingSystem.getPlatform()).replace("OS_VERSION", OperatingSystem.getOsVersion());
            String line = DownloadClient.downloadString(remoteUrl);
            if (line.isEmpty()) {
                return null;
            } else {
                // First line is the version, then jar URLs; a last line that is not a jar is passed on separately
                String[] versionLines = line.split("\\n");
                String updateVersion = versionLines[0];
                if (!AppLauncher.isDevelopmentMode() && (currentVersion == null || compareVersions(currentVersion, updateVersion) != 0)) {
                    boolean reinstall = versionLines[1].equals("REINSTALL");
                    List jars = new ArrayList();
                    int i;
                    if (!reinstall) {
                        // Only lines ending in ".jar" are collected; other lines are skipped.
                        for (i = 1; i < versionLines.length; ++i) {
                            String jar = versionLines[i];
                            if (jar.endsWith(".jar")) {
                                jars.add(jar);
                            }
                        }
                    }

                    i = versionLines.length - 1;
                    // The last line becomes kb only when it is not a jar URL; otherwise kb is
                    // null.
                    String kb = versionLines[i].endsWith(".jar") ? null : versionLines[i];
                    return new VersionInfo(updateVersion, jars, kb, reinstall);
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * If the version folder already exists, reports 100 and returns. Otherwise it downloads into a
     * sibling "downloading-v<version>" folder and renames it, so the final folder appears only
     * after every jar is in place. A leftover download folder is reused, and downloadJar skips
     * jars already present in it.
     */
    public static void downloadVersion(VersionInfo versionInfo, ProgressConsumer listener) throws IOException, InterruptedException {
        File versionDir = versionDir(versionInfo.getVersion());
        if (versionDir.exists()) {
            listener.updateProgress(100);
        } else {
            File tmpVersionDir = new File(versionDir.getParent() + File.separator + "downloading-" + versionDir.getName());
            if (!tmpVersionDir.exists() && !tmpVersionDir.mkdir()) {
                throw new RuntimeException("Failed to create tmp version dir: " + tmpVersionDir);
            } else {
                // Each jar gets a 100-wide slot; with 3 jars the total is 300, and the second jar
                // at 50% reports (100+50)*100/300 = 50.
                int total = versionInfo.getJars().size() * 100;
                int offset = 0;

                for (Iterator jarIterator = versionInfo.getJars().iterator(); jarIterator.hasNext(); offset += 100) {
                    String jarUrl = (String) jarIterator.next();
                    ProgressConsumer scaledListener = new ScaledProgressListener(offset, total, listener);
                    downloadJar(jarUrl, tmpVersionDir, scaledListener);
                }

                if (!tmpVersionDir.renameTo(versionDir)) {
                    throw new RuntimeException("Failed to rename: " + tmpVersionDir + " -> " + versionDir);
                }
            }
        }
    }

    /**
     * Skips the download when the final jar name already exists. Otherwise it writes to a temp
     * name and renames it only after the stream ends, so a partial file never carries the jar's
     * name.
     */
    public static void downloadJar(String jarUrl, File versionDir, ProgressConsumer listener) throws IOException, InterruptedException {
        URL url = new URL(jarUrl);
        String jarName = fileNameFromUrl(url);
        File jarFile = new File(versionDir.getPath() + File.separator + jarName);
        if (jarFile.exists()) {
            Log.info("Found existing so not downloading: " + jarFile);
        } else {
            Log.info("Downloading jar: " + jarUrl);

            int i;
            File dlJarFile;
            // Picks the first "<jar>.<i>.tmp" that does not exist or can be deleted, e.g. if
            // a.jar.0.tmp cannot be removed, it uses a.jar.1.tmp.
            for (i = 0; (dlJarFile = new File(versionDir.getPath() + File.separator + jarName + "." + i + ".tmp")).exists() && !dlJarFile.delete(); ++i) {
            }

            try {
                InputStream in = null;

                try (FileOutputStream out = new FileOutputStream(dlJarFile, false)) {
                    String fileUrl = jarUrl.replace("file://", "");
                    File f = new File(fileUrl);
                    if (f.exists()) {
                        in = new FileInputStream(fileUrl);
                    } else {
                        in = DownloadClient.openStream(jarUrl);
                    }

                    // available() is only an estimate of the size; when it is 0, no progress is
                    // reported for this jar.
                    int available = in.available();
                    i = 0;
                    byte[] chunk = new byte[8192];

                    int bytesRead;
                    while ((bytesRead = in.read(chunk)) != -1) {
                        // Thread.interrupted clears the flag and checks it between chunks; the
                        // exception ends the download, and the finally blocks close the stream and
                        // delete the temp file.
                        if (Thread.interrupted()) {
                            throw new InterruptedException("Download is bailed.");
                        }

                        out.write(chunk, 0, bytesRead);
                        i += bytesRead;
                        if (available > 0) {
                            // The long arithmetic keeps i*100 from overflowing int once more than
                            // about 21 MB has been read.
                            int progress = (int) (i * 100L / available);
                            listener.updateProgress(progress);
                        }
                    }
                } finally {
                    if (null != in) {
                        in.close();
                    }

                }

                Log.info("Downloaded jar: " + jarUrl + " (size: " + dlJarFile.length() + ")");
                if (!dlJarFile.renameTo(jarFile)) {
                    throw new RuntimeException("Failed to rename: " + dlJarFile + " -> " + jarFile);
                }
            } finally {
                // After a successful rename, the temp file no longer exists, so this delete only
                // cleans up after a failure.
                dlJarFile.delete();
            }

        }
    }

    /**
     * Takes the name of the jar the class was loaded from, without ".jar", e.g. "app-1.2.3.jar"
     * gives "app-1.2.3". It returns "DEV" when the class was not loaded from a jar, and "ERR" when
     * any step throws.
     */
    public static String getAppVersion(Class loaderClass) {
        String appVersion = "DEV";

        try {
            File jarFile = new File(loaderClass.getProtectionDomain().getCodeSource().getLocation().getFile());
            if (jarFile.getName().endsWith(".jar")) {
                appVersion = jarFile.getName().replace(".jar", "");
            }
        } catch (Exception e) {
            appVersion = "ERR";
        }

        return appVersion;
    }

    /**
     * Returns the text after the first hyphen, e.g. "app-1.2-x" gives "1.2-x" because the split
     * limit is 2; a name with no hyphen is returned whole.
     */
    public static String getVersionSuffix(Class loaderClass) {
        String appVersion = getAppVersion(loaderClass);
        if (!appVersion.contains("-")) {
            return appVersion;
        } else {
            String[] vparts = appVersion.split("-", 2);
            return vparts[1];
        }
    }

    private static String fileNameFromUrl(URL url) {
        return url.getFile().substring(url.getFile().lastIndexOf("/") + 1).split("\\?")[0];
    }

    // A version without a numeric build suffix sorts after any suffixed build of the same number
    private static Integer[] parseVersion(String verstr) {
        // Splits at a hyphen followed by letters, so "2.10.1-rc3" gives {2,10,1,3} and "2" gives
        // {2,0,0,MAX}; non-numeric parts throw NumberFormatException.
        String[] parts = verstr.split("-[a-zA-Z]*");
        String[] partOne = parts[0].split("\\.");
        int major = Integer.parseInt(partOne[0]);
        int minor = partOne.length > 1 ? Integer.parseInt(partOne[1]) : 0;
        int patch = partOne.length > 2 ? Integer.parseInt(partOne[2]) : 0;
        int special = parts.length == 1 ? Integer.MAX_VALUE : Integer.parseInt(parts[1]);
        return new Integer[]{major, minor, patch, special};
    }

    private static int compareParsed(Integer[] one, Integer[] two) {
        // The first differing field decides, and fields compare as numbers, so 2.10 ranks above
        // 2.9.
        for (int i = 0; i < 4; ++i) {
            int i1 = one[i];
            int i2 = two[i];
            int compare = i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
            if (compare != 0) {
                return compare;
            }
        }

        return 0;
    }

    private static File versionFile() {
        String dir = TmpDirs.getUserTmpDir().getDirPath();
        return new File(dir + "version-x64.txt");
    }
}
