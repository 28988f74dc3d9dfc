/*
 * Resolves a per-partner temporary directory under a base path and creates it on lookup; with no
 * partner id it returns the system temp directory without creating anything.
 */
package appmain;

import java.io.File;

public class TempDir {

    private static String path;

    public static void setPath(String path) {
        TempDir.path = path;
        if (!TempDir.path.endsWith(File.separator))
            TempDir.path = TempDir.path + File.separator;
        // Base "/tmp" and partner "p1" give "/tmp/p1/".
        TempDir.path = TempDir.path + PartnerId.getPartnerId() + File.separator;
    }

    public static String getPath() {

        if (PartnerId.getPartnerId() == null)
            return System.getProperty("java.io.tmpdir") + File.separator;

        if (path == null)
            setPath(System.getProperty("java.io.tmpdir"));
        File file = new File(path);
        // mkdir creates only the last level, so the base directory must already exist.
        if ((!file.exists()) && (!file.mkdir()))
            throw new RuntimeException("Failed to make tmp dir: " + file);
        return path;
    }


}
