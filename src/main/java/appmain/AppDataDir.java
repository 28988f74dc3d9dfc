/*
 * Resolves a per-user, per-platform application data directory and builds File objects inside it.
 * defaultInstance starts from the user home and moves to a platform data folder where one applies.
 * It then appends the partner id and "-v3", creates the folder if needed, and wraps the path in a
 * FixedPathProvider. Lookups pass names through keyMapper, which leaves them unchanged by default,
 * and join them to the path from pathProvider.
 */
package appmain;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppDataDir {
    /**
     * Supplies the directory path; equals and hashCode depend only on this provider.
     */
    SupplierSource pathProvider;
    KeyMapper keyMapper = new IdentityKeyMapper(this);

    public static AppDataDir defaultInstance() {
        String baseHome = System.getProperty("user.home");
        // Adds a trailing separator so the folder names below can be appended directly.
        if (!baseHome.endsWith(File.separator)) {
            baseHome += File.separator;
        }

        String partnerId = PartnerId.getPartnerId();
        if (OperatingSystem.isWindows()) {
            // On Windows, a data path supplied by AppLauncher takes precedence over the folders
            // guessed from the user home.
            String dataPath = AppLauncher.getAppDataPath();
            if (dataPath != null) {
                baseHome = dataPath + File.separator;
            } else if (OperatingSystem.isWindowsXp()) {
                // If the expected folder is absent, the base stays at the user home itself.
                if (new File(baseHome + "Local Settings\\Application Data").exists()) {
                    baseHome += "Local Settings\\Application Data" + File.separator;
                }
            } else if (new File(baseHome + "AppData\\Local").exists()) {
                baseHome += "AppData\\Local" + File.separator;
            }
        } else if (OperatingSystem.isMac()) {
            baseHome += "Library" + File.separator;
        } else {
            // Elsewhere, the leading dot makes the folder hidden, for example /home/u/ becomes
            // /home/u/.<partnerId>-v3.
            baseHome += ".";
        }

        String path = baseHome + partnerId + "-v3";
        File dir = new File(path);
        // mkdir creates only the last path level, so it fails if the base folder is missing, and
        // defaultInstance then throws.
        if (!dir.exists() && !dir.mkdir()) {
            Log.info("Failed to create dir: " + dir);
            throw new RuntimeException("Failed to create dir: " + dir);
        }

        return new AppDataDir(path);
    }

    public AppDataDir(String initialPath) {
        pathProvider = new FixedPathProvider(this, initialPath);
    }

    public File fileFor(String fileName) {
        fileName = (String) keyMapper.apply(fileName);
        return new File(getDirPath() + fileName);
    }

    public File fileWithSuffix(String fileName, String suffix) {
        fileName = (String) keyMapper.apply(fileName);
        return new File(getDirPath() + fileName + suffix);
    }

    public String getDirPath() {
        String path = (String) pathProvider.get();
        // The trailing separator lets fileFor and fileWithSuffix concatenate a name straight onto
        // the path.
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        return path;
    }

    public File getDir() {
        return new File((String) pathProvider.get());
    }

    @Override
    public String toString() {
        return getDirPath();
    }

    /**
     * Returns bare file names, not paths, whose names start with the mapped prefix. The list is
     * empty when the folder is missing or cannot be listed. Arrays.asList gives a fixed-size list
     * that still supports sorting in place, as findEventFile does.
     */
    public List listFilesWithPrefix(String prefix) {
        prefix = (String) keyMapper.apply(prefix);
        PrefixFilter filter = new PrefixFilter(this, prefix);
        File dir = getDir();
        if (!dir.exists()) {
            return Collections.emptyList();
        }

        String[] results = new String[0];
        String[] listedFiles = dir.list(filter);
        if (null != listedFiles) {
            results = listedFiles;
        }
        return Arrays.asList(results);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppDataDir other)) {
            return false;
        }
        return pathProvider.equals(other.pathProvider);
    }

    @Override
    public int hashCode() {
        return pathProvider.hashCode();
    }
}
