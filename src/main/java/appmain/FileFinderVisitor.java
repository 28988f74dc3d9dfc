/*
 * Collects the files directly inside root whose file name matches a PathMatcher, adding them to a
 * list owned by the caller. Every subdirectory is skipped before it is entered, so the search
 * never recurses, and directories themselves are never matched. Entries that are unreadable or
 * vanish during the walk are passed over, while other I/O failures abort the walk.
 */
package appmain;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;

class FileFinderVisitor extends SimpleFileVisitor {

    final Path root;
    final PathMatcher matcher;
    final ArrayList results;

    FileFinderVisitor(Path root, PathMatcher matcher, ArrayList results) {
        this.root = root;
        this.matcher = matcher;
        this.results = results;
    }

    @Override
    public FileVisitResult preVisitDirectory(Object obj, BasicFileAttributes attrs) {
        return skipNonRoot((Path) obj, attrs);
    }

    /**
     * Only the root is entered; SKIP_SUBTREE for any other directory also keeps that directory out
     * of visitFile.
     */
    public FileVisitResult skipNonRoot(Path dir, BasicFileAttributes attrs) {
        if (dir.equals(root)) {
            return FileVisitResult.CONTINUE;
        }
        return FileVisitResult.SKIP_SUBTREE;
    }

    @Override
    public FileVisitResult visitFile(Object obj, BasicFileAttributes attr) {
        return collectIfMatches((Path) obj, attr);
    }

    public FileVisitResult collectIfMatches(Path file, BasicFileAttributes attr) {
        // Only the last name element is matched, so a glob such as "*.mp4" needs no directory
        // part.
        if (matcher.matches(file.getFileName())) {
            results.add(file);
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Object obj, IOException exc) throws IOException {
        return handleFailure((Path) obj, exc);
    }

    /**
     * Denied access and entries deleted mid-walk are skipped; any other failure is rethrown by the
     * superclass, which ends the walk.
     */
    public FileVisitResult handleFailure(Path file, IOException exc) throws IOException {
        if (exc instanceof AccessDeniedException) {
            return FileVisitResult.CONTINUE;
        } else if (exc instanceof NoSuchFileException) {
            return FileVisitResult.CONTINUE;
        }
        return super.visitFileFailed(file, exc);
    }

}
