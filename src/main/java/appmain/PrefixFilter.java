/*
 * Name filter for AppDataDir.listFilesWithPrefix; it accepts names that start with the prefix,
 * with case-sensitive matching.
 */
package appmain;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilter implements FilenameFilter {
    final String prefix;

    PrefixFilter(AppDataDir ignored, String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix);
    }
}
