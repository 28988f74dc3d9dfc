/*
 * Starts at most one daemon EdtWatchdog thread; repeated startMonitor calls find it set, guarded
 * by class-level synchronization.
 */
package appmain;

public class EventMonitor {

    private static Thread monitorThread = null;
    final static TaggedLogger LOG = new TaggedLogger("EVT-MONITOR");

    public static synchronized void startMonitor() {
        if (monitorThread == null) {
            monitorThread = new EdtWatchdog("Event Dispatch Thread Monitor");
            monitorThread.setDaemon(true);
            monitorThread.start();
        }
    }

}
