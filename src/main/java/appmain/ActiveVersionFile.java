/*
 * Reads and removes a small marker file that holds a version string. readActiveVersion returns the
 * file's trimmed contents only while it was modified within the last three seconds, and returns
 * null when the file is missing, older than that or unreadable. deleteActiveVersion removes the
 * file and then waits out that same three-second window before returning.
 */
package appmain;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ActiveVersionFile
{
    public static String readActiveVersion() {
        File file = activeVersionFile();
        if (file.exists()) {
            try {
                long lastModified = file.lastModified();
                // A file last modified 3001 ms ago counts as stale and yields null, exactly as if
                // it were absent.
                if (System.currentTimeMillis() - lastModified > 3000) {
                    return null;
                }
                return readFile( file );
            }
            catch (Exception e) {
                Log.error( "Failed to get active version", e );
                return null;
            }
        }
        return null;
    }

    public static boolean deleteActiveVersion() {
        File file = activeVersionFile();
        if (!file.exists()) {
            return true;
        }
        else if (file.delete()) {
            // Returns true only after sleeping the full 3000 ms freshness window; a file that was
            // already gone returns true at once, and a failed delete returns false without
            // waiting.
            ThreadUtils.sleepLogged( 3000L );
            return true;
        }
        else {
            return false;
        }
    }

    private static String readFile( File file ) throws IOException {
        byte[] buffer;
        try (FileInputStream input = new FileInputStream( file )) {
            buffer = new byte[(int) input.getChannel().size()];
            // Loops because read may return fewer bytes than requested; the size is fixed when the
            // file is opened, and a file cut shorter since leaves the rest of the buffer zero.
            for (int x = 0, n; x < buffer.length && (n = input.read( buffer, x, buffer.length - x )) != -1;) {
                x += n;
            }
        }
        if (buffer.length == 0) {
            return "";
        }
        return new String( buffer ).trim();
    }

    private static File activeVersionFile() {
        return TmpDirs.getFile( "sp" );
    }
}
