/*
 * Filesystem helpers for sanitising file names and handling extensions, reserving collision-free
 * paths, recursive delete and flat glob search. reserveUniquePath sanitises the name through
 * toSafeFileName and splits off the extension and any trailing " (N)". It then counts N upward
 * until no file exists. In locking mode it holds a per-base-path monitor from lockPool and
 * remembers the last N in indexCounters, so concurrent callers do not get the same index before
 * either creates its file. Deletion and search walk the tree with DeleteVisitor and
 * FileFinderVisitor.
 */
package appmain;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    private static LockPool lockPool = LockPool.create();

    public static Path getUniquePath(Path path) {
        return getUniquePath(path, false);
    }

    public static Path getUniquePath(Path path, boolean forReal) {
        return reserveUniquePath(path, forReal).getPath();
    }

    /**
     * Last index handed out for each base path without its extension; written only in locking
     * mode, and entries are never removed.
     */
    private static Map indexCounters = Collections.synchronizedMap(new HashMap());

    public static ReservedPath reserveUniquePath(Path path, boolean locking) {
        String name = path.getFileName().toString();
        String safeName = toSafeFileName(name);
        Path safePath = path.resolveSibling(safeName);
        // Without locking, a free sanitised name is returned as it is with no index; locking mode
        // always goes through the counter, even when the name is free.
        if (!Files.exists(safePath) && !locking) {
            return new ReservedPath(safePath, null);
        }
        // The Path overload returns the extension with its dot, e.g. ".mp4".
        String extension = getExtension(safePath);
        Path pathWithoutExtension = removeExtension(safePath);
        String INDEX_PATTERN = "\\d+"; // Integers
        // Matches a trailing " (digits)" at the end of the base name; escapeRegex makes the
        // parentheses literal before INDEX becomes \d+.
        Pattern findAndJustCaptureTheIndex =
                Pattern.compile(escapeRegex(" (" + INDEX + ")").replace(INDEX, INDEX_PATTERN) + "\\Z");
        Matcher matchAndCaptureTheIndex = findAndJustCaptureTheIndex.matcher(pathWithoutExtension.getFileName().toString());
        boolean stringContainsAnIndex = matchAndCaptureTheIndex.find();
        int foundIndex = -1;
        int startIndex;
        // E.g. "Clip (3).mp4" that already exists: the base becomes "Clip" and foundIndex is 3,
        // and without locking the search tries "Clip (3).mp4", then "Clip (4).mp4".
        if (stringContainsAnIndex) {
            // Strip the trailing " (N)" from the name and remember N.
            pathWithoutExtension = pathWithoutExtension.resolveSibling(pathWithoutExtension.getFileName().toString().substring(0, matchAndCaptureTheIndex.start()));
            String foundIndexedPortionOfString = matchAndCaptureTheIndex.group();
            matchAndCaptureTheIndex = Pattern.compile(INDEX_PATTERN).matcher(foundIndexedPortionOfString);
            matchAndCaptureTheIndex.find();
            startIndex = foundIndex = Integer.parseInt(matchAndCaptureTheIndex.group());
        }
        else {
            // Names without an index start at 2, so a taken "Clip.mp4" gives "Clip (2).mp4".
            startIndex = 2;
        }
        // Without locking a new object is used, so the block gives no mutual exclusion.
        Object lock = locking ? lockPool.lockFor(pathWithoutExtension.toFile()) : new Object();
        synchronized (lock) {
            int bestIndex = startIndex;
            if (locking) {
                // Continue from the last index handed out for this base path.
                Integer index = (Integer) indexCounters.get(pathWithoutExtension);
                if (index == null) {
                    index = Integer.valueOf(0);
                }
                // foundIndex is -1 when the name had no index, so a first call gives max(-1, 0 +
                // 1) = 1, which renders with no suffix; startIndex is not used in this mode.
                bestIndex = Math.max(foundIndex, index + 1);
            }
            String pathStringWithNoExtension = buildIndexedPath(pathWithoutExtension, " (" + INDEX + ")", bestIndex, extension).toString();
            Path pathWithNoExtension = Paths.get(pathStringWithNoExtension);
            // Every candidate is checked on disk, so an index taken from the counter still moves
            // past files that already exist.
            while (Files.exists(pathWithNoExtension)) {
                bestIndex++;
                pathStringWithNoExtension = buildIndexedPath(pathWithoutExtension, " (" + INDEX + ")", bestIndex, extension).toString();
                pathWithNoExtension = Paths.get(pathStringWithNoExtension);
            }
            if (locking) {
                indexCounters.put(pathWithoutExtension, bestIndex);
            }
            // Index 1 stands for the plain name and is reported as a null index.
            return new ReservedPath(pathWithNoExtension, bestIndex == 1 ? null : bestIndex);
        }
    }

    private static Path buildIndexedPath(Path base, String decoration, int index, String extension) {
        // Index 1 leaves out the decoration, giving base plus extension; any other index replaces
        // INDEX, e.g. 4 gives "Clip (4).mp4".
        String optionalIndex = (index == 1 ? "" : decoration.replace(INDEX, Integer.toString(index)));
        String filename = base.getFileName() + optionalIndex + extension;
        return base.resolveSibling(filename);
    }

    /**
     * Placeholder inside decoration strings, replaced by buildIndexedPath and by the index regex.
     */
    final static String INDEX = "INDEX";

    /**
     * Removes characters that are not allowed in file names and shortens names longer than 100
     * characters, keeping the extension and a short trailing "(N)".
     */
    public static String sanitizeFileName(String f) {

        String validName = f;

        // \p{C} covers control and other invisible characters
        final Pattern controlAndOtherInvisibles = Pattern.compile("\\p{C}+");
        final Pattern multipleSpaces = Pattern.compile(" +");
        // Each run of these characters becomes one space, which the space collapse below merges
        // with neighbouring spaces.
        final Pattern otherBadThingsSeenInVideoREC = Pattern.compile("[\\?\\\\\\/\\*\\:\\;\\<\\>\\|\\\"]+");
        final Pattern ugh = Pattern.compile("\u0096");
        validName = otherBadThingsSeenInVideoREC.matcher(validName).replaceAll(" ");
        validName = ugh.matcher(validName).replaceAll("-");
        int maxInfamousFilenameLength = 100;
        // A "(" at most 6 characters from the end, e.g. in "(12)", counts as a trailing number to
        // keep when truncating.
        int searchForParenBangSpaceInLimitedBandHereInLength = 6;

        // Drop control and other invisible characters.
        validName = validName.replaceAll(controlAndOtherInvisibles.pattern(), "");

        validName = validName.replaceAll(multipleSpaces.pattern(), " ").trim();
        if (validName.length() > maxInfamousFilenameLength) {
            // The extension is taken from the raw input, not from the cleaned name.
            String ext = getExtensionWithDot(f);
            validName = removeExtension(validName);
            String handlePossibleMixFileNumberAtENDInParensOnly = "";
            if (validName.endsWith(")")) {
                int i = validName.lastIndexOf("(");
                if (i != -1 && (validName.length() - i <= searchForParenBangSpaceInLimitedBandHereInLength)) {
                    handlePossibleMixFileNumberAtENDInParensOnly = " " + validName.substring(i);
                    validName = validName.substring(0, i);
                }
            }
            // E.g. a 120-character "...(2).mp4": the ext is ".mp4", the suffix is " (2)" and the
            // remaining stem has 113 characters, so trim = 100 - 4 - 4 = 92 and the result is 100
            // characters long.
            int trim = Math.min(maxInfamousFilenameLength, validName.length()) - handlePossibleMixFileNumberAtENDInParensOnly.length() - ext.length();
            validName = validName.substring(0, trim) + handlePossibleMixFileNumberAtENDInParensOnly + ext;
        }
        return validName.trim();
    }

    /**
     * Sanitizes a file name and strips leading and trailing dots.
     */
    public static String toSafeFileName(String originalName) {
        // E.g. " ..notes.txt. " becomes "notes.txt": the outer spaces are trimmed first, then the
        // leading and trailing dots are removed after sanitising.
        String safeName = originalName.trim();
        safeName = sanitizeFileName(safeName);
        safeName = safeName.replaceAll("^[.]+|[.]+$", "");  // Remove leading and trailing dots
        return safeName;
    }

    public static void deleteRecursively(File file) {
        deleteRecursively(file, false);
    }

    /**
     * With silently set, failed deletes inside the walk and errors from the walk itself are
     * swallowed, so a partial delete goes unreported; otherwise the first failure becomes a
     * RuntimeException.
     */
    public static void deleteRecursively(File file, boolean silently) {
        if (!file.exists()) return;
        try {
            Files.walkFileTree(file.toPath(), new DeleteVisitor(silently));
        }
        catch (IOException e) {
            if (!silently) {
                Log.debugf("Failed to delete dir: " + file, e);
                throw new RuntimeException("Failed to delete!", e);
            }
        }
    }

    /**
     * The glob is matched against each file's name only, and only files directly inside the start
     * directory are considered, e.g. "*.mp4".
     */
    public static List findFilesByGlob(String glob, Path startingAtThisPath) throws IOException {
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
        return findFiles(matcher, startingAtThisPath);
    }

    public static List findFiles(PathMatcher matcher, Path startingAtThisPath) throws IOException {
        ArrayList<Path> paths = new ArrayList<Path>(0);
        FileFinderVisitor visitor = new FileFinderVisitor(startingAtThisPath, matcher, paths);
        Files.walkFileTree(startingAtThisPath, visitor);
        return paths;
    }

    /**
     * Failures are only logged, so callers must not assume the directory exists afterwards.
     */
    public static void createDirectories(Path webglDir) {
        try {
            Files.createDirectories(webglDir);
        }
        catch (IOException e) {
            Log.debugErrorf(e, "Exception when trying to create directory \"%s\".", webglDir);
        }
    }

    /**
     * Only extensions that getExtension accepts are removed, e.g. "a.mp4" gives "a" but "a.b c"
     * stays whole; on Windows, spaces left at the end are trimmed.
     */
    public static String removeExtension(String s) {
        String extension = getExtensionWithDot(s);
        String sWithoutExt = s.substring(0, s.length() - extension.length());
        if (OperatingSystem.isWindows()) sWithoutExt = sWithoutExt.trim();
        return sWithoutExt;
    }

    /**
     * If the shortened string is not a valid path, the original path is returned unchanged.
     */
    public static Path removeExtension(Path path) {
        String sWithoutExt = FileUtils.removeExtension(path.toString());
        try {
            return Paths.get(sWithoutExt);
        }
        catch (Exception e) {
            Log.debugErrorf(e, "Failed to getPathWithoutExtension. Path was \"%s\" and we found name without ext \"%s\".", path.toString(), sWithoutExt);
            return path;
        }
    }

    /**
     * Returns the lower-cased text after the last dot, without the dot, so "Clip.MP4" gives "mp4";
     * no dot, more than 10 characters, or any character outside a-z, 0-9, hyphen and underscore
     * gives an empty string.
     */
    public static String getExtension(String filename) {
        String ext = "";
        int i = filename.lastIndexOf('.');
        if (i != -1) {
            ext = filename.substring(i + 1).toLowerCase();
            // Only accept short, plain extensions.
            boolean beWeirdBeStrictDoNotUseJustYet = (ext.length() > 10) ||
                    (!ext.matches("[a-z0-9\\-_]+"));
            if (beWeirdBeStrictDoNotUseJustYet) ext = "";
        }
        return ext;
    }

    /**
     * Unlike the String overload, this returns the extension with its dot, e.g. ".mp4".
     */
    public static String getExtension(Path f) {
        String fileName = f.getFileName().toString();
        return getExtensionWithDot(fileName);
    }

    public static String getExtensionWithDot(String filename) {
        String ext = getExtension(filename);
        if (ext.isEmpty()) return ext;
        return "." + ext;
    }

    final static Character[] REGEX_SPECIALS = {'\\', '<', '>', '(', ')', '[', ']', '{', '}', '^', '-', '=', '$', '!', '|', '?', '*', '+', '.'};

    /**
     * Backslash is escaped first, so the backslashes added for later characters are not doubled.
     */
    public static String escapeRegex(String s) {
        String safe = s;
        for (Character special : REGEX_SPECIALS) {
            safe = safe.replace(special.toString(), "\\" + special);
        }
        return safe;
    }

}
