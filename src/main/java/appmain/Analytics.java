/*
 * Records analytics events as lines appended to prefixed files in the user temp directory. track
 * and trackError build a property map and pass it to enqueueEvent. Before initialization,
 * enqueueEvent buffers the event in pendingEvents. With no session id, it drops the event.
 * Otherwise it hands an EventWriteTask to the executor, which flushes the buffer and then calls
 * writeEvent for each event. writeEvent appends to the newest prefixed file and starts a new
 * timestamp-named file once that file holds maxLinesPerFile lines.
 */
package appmain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

public class Analytics {
    private static int maxFileAge = 5000;
    /**
     * Line count at which writeEvent stops appending to the newest file and starts a fresh one.
     */
    private static int maxLinesPerFile = 10;
    /**
     * Event file names are this prefix plus a millisecond timestamp, so a plain string sort orders
     * them by creation time while the timestamps have the same digit count.
     */
    private static String filePrefix = "tes_";

    private static ExecutorService executor;
    private static String sessionId;
    private static TaggedLogger logger = new TaggedLogger("EVENTS");
    private static Map commonProperties;
    private static boolean initialized;
    /**
     * A concurrent queue, so callers can add to it while an executor task drains it;
     * package-private so EventWriteTask can reach it.
     */
    static final ConcurrentLinkedQueue pendingEvents = new ConcurrentLinkedQueue();

    /**
     * Sends the event under the fixed name AppError and stores rootName under "type", overwriting
     * any "type" entry the caller passed.
     */
    public static void trackError(String rootName, Object... properties) {
        Map fullMap = FormUtils.mapOf(properties);
        fullMap.put("type", rootName);
        enqueueEvent("AppError", fullMap);
    }

    public static void track(String eventName, Object... properties) {
        enqueueEvent(eventName, FormUtils.mapOf(properties));
    }

    public static void enqueueEvent(String eventName, Map properties) {
        // The time is taken at report time, so a buffered event keeps the moment it was reported
        // rather than the moment it is written.
        long timestamp = System.currentTimeMillis();
        if (!initialized) {
            logger.info(String.format("TrackEventsService is not yet initialized, so queueing this event for later.  name=%s properties=%s", eventName, properties));
            pendingEvents.add(new QueuedEvent(timestamp, eventName, properties));
        } else if (sessionId == null) {
            if (AppConstants.debugMode) {
                logger.info(String.format("APP DEBUG NOT reporting event since no session/deviceId.  name=%s properties=%s", eventName, properties));
            }

        } else {
            try {
                // A rejected or failed hand-off to the executor is logged instead of being thrown
                // back to the caller.
                executor.execute(new EventWriteTask(eventName, timestamp, properties));
            } catch (Exception e) {
                logger.error("Failed to queue analytics event for name: " + eventName, e);
            }
        }
    }

    /**
     * Writes one line of three comma-separated fields: name, timestamp and the URL-encoded
     * properties, with any comma in the properties written as %2C.
     */
    static void writeEvent(String eventName, long timestamp, Map properties) {
        logger.infof("Queuing: %s %s", eventName, AppConstants.debugMode ? properties : "");
        File file = findEventFile(true);
        // With maxLinesPerFile 10, a newest file holding 10 lines makes this write go to a new
        // file named filePrefix plus the current millis; a read failure counts as
        // Integer.MAX_VALUE lines and also forces a new file.
        if (countLines(file) >= maxLinesPerFile) {
            file = TmpDirs.getUserTmpDir().fileFor(newFileName());
            Log.info("Need to start a new file since so events are really queuing up: " + file);
        }

        // Copies the caller's map so the common properties are not added to it; they are put in
        // after the event's own, so they win on a shared key.
        LinkedHashMap all = new LinkedHashMap<>(properties);
        addCommonProperties(all);

        // Append mode, so earlier events in the file are kept.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            String encodedParams = QueryEncoder.encode(all);
            out.write((eventName + "," + timestamp + "," + encodedParams.replace(",", "%2C") + "\n").getBytes());
        } catch (Exception e) {
            logger.error("Failed to write event to file: " + file, e);
        }
    }

    private static void addCommonProperties(Map properties) {
        if (commonProperties != null) {
            properties.putAll(commonProperties);
        }
    }

    /**
     * With mostRecent, sorts the names and takes the last one; otherwise it takes the first name
     * in listing order, which File.list does not define. With no matching files, it returns a path
     * for a new name that does not exist on disk yet.
     */
    private static File findEventFile(boolean mostRecent) {
        List files = TmpDirs.getUserTmpDir().listFilesWithPrefix(filePrefix);
        if (files.isEmpty()) {
            return TmpDirs.getUserTmpDir().fileFor(newFileName());
        } else if (mostRecent) {
            Collections.sort(files);
            return TmpDirs.getUserTmpDir().fileFor((String) files.get(files.size() - 1));
        } else {
            return TmpDirs.getUserTmpDir().fileFor((String) files.get(0));
        }
    }

    private static String newFileName() {
        return filePrefix + System.currentTimeMillis();
    }

    private static int countLines(File file) {
        // File.length is 0 for a missing file as well as an empty one, so the not-yet-created path
        // from findEventFile counts as zero lines without being opened.
        if (file.length() == 0L) {
            return 0;
        }

        int lines = 0;
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            while (br.readLine() != null) {
                lines++;
            }
        } catch (Exception e) {
            logger.error("Failed to read number of lines in file: " + file, e);
            return Integer.MAX_VALUE;
        }

        return lines;
    }
}
