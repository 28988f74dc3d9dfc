/*
 * Deletes a directory tree during Files.walkFileTree. Files are deleted as they are visited, and
 * each directory is deleted after its contents. With ignoreErrors set, failed deletes are skipped
 * and the walk goes on. Otherwise the first failure propagates and aborts the walk.
 */
package appmain;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class DeleteVisitor extends SimpleFileVisitor {

    final boolean ignoreErrors;

    DeleteVisitor(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    public FileVisitResult deleteFile(Path file, BasicFileAttributes attrs) throws IOException {
        try {
            Files.delete(file);
        } catch (IOException e) {
            if (!ignoreErrors) {
                throw e;
            }
        }
        return FileVisitResult.CONTINUE;
    }

    /**
     * In ignore mode, a directory whose listing failed (exc non-null) is left in place, and a
     * failed delete is swallowed; in either case the walk continues.
     */
    public FileVisitResult finishDirectory(Path dir, IOException exc) throws IOException {
        if (ignoreErrors) {
            if (exc == null) {
                try {
                    Files.delete(dir);
                } catch (IOException e) {
                    // errors are ignored in this mode
                }
            }
            return FileVisitResult.CONTINUE;
        }
        if (exc == null) {
            Files.delete(dir);
            return FileVisitResult.CONTINUE;
        } else {
            throw exc;
        }
    }

    /**
     * The raw SimpleFileVisitor passes Object, so these overrides cast to Path and hand off to the
     * typed methods.
     */
    @Override
    public FileVisitResult postVisitDirectory(Object obj, IOException exc) throws IOException {
        return finishDirectory((Path) obj, exc);
    }

    @Override
    public FileVisitResult visitFile(Object obj, BasicFileAttributes attrs) throws IOException {
        return deleteFile((Path) obj, attrs);
    }

}
