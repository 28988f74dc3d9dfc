package appmain;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Checks that a zip stream has at least one entry. This doesn't check if zip
 * is even valid (but a zip with 0 files is invalid anyway).
 */
public class ZipChecker {

    public static void checkNotEmpty(InputStream zipStream) throws IOException {
        // Closing this stream also closes the caller's stream.
        final ZipInputStream zis = new ZipInputStream(zipStream);
        int entryCount = 0;
        try {
            // Reads the whole stream even though one entry would be enough; a corrupt stream
            // throws ZipException here.
            while (zis.getNextEntry() != null) {
                entryCount++;
            }
        } finally {
            zis.close();
        }
        if (entryCount == 0) {
            throw new IOException("Zip doesn't look ok since there are no entries found!");
        }
    }

}
