package appmain;

import java.nio.file.Path;
import java.text.NumberFormat;

import javax.swing.SwingUtilities;

/**
 * Daemon-style loop that posts an EdtPing to the event queue every sleepTime ms and treats a ping
 * still not run on the next wake as a sign that the EDT is stuck.
 */
class EdtWatchdog extends Thread {

    EdtWatchdog(String name) {
        super(name);
    }

    @Override
    public void run() {
        // Null until the first ping is queued, so the first pass always counts as healthy.
        EdtPing ping = null;
        int pingSuccessCount = 0;
        int pingFailCount = 0;
        // Stays false until more than healthyPingsNeeded healthy pings in a row; unhealthy pings
        // before that are counted but not reported, so startup stalls stay out of the log.
        boolean priorHealthyPingStatus = false;
        boolean printedThreadDump = false;
        String priorUnhealthyThreadDump = null;
        // -1 means not currently hung; otherwise the millis at the first reported unhealthy ping
        // of the current hang.
        long hungAt = -1;
        // The amount of time to sleep, the time we allow between pings and expect a
        // response (even a slow response if the machine was busy)
        final int sleepTime = 3000;
        // The check is pingSuccessCount > healthyPingsNeeded, so setup completes on the fourth
        // healthy ping, about 12 seconds after start.
        int healthyPingsNeeded = 3;
        for(;;) {
            try {
                Thread.sleep( sleepTime );
                boolean healthyPing;
                // A null or finished ping means the EDT ran the last request within one sleep
                // interval.
                if ( ping == null || ping.done ) {
                    healthyPing = true;
                } else {
                    // Trace the AWT Event Queue thread:
                    Thread aWTEventQueue = ThreadUtils.findAwtEventThread();
                    // The state suffix makes the later equals() comparison also detect a thread
                    // that changed state without changing its stack.
                    String stackTrace = aWTEventQueue == null ? "" : ThreadUtils.formatStackTrace( aWTEventQueue.getStackTrace() )
                            + "\n\t(current state: " + aWTEventQueue.getState() +")";
                    if ( stackTrace.contains( "jnafilechooser.api.WindowsFileChooser." )
                            || stackTrace.contains( "jnafilechooser.api.WindowsFolderBrowser." ) ) {
                        // It's ok if the EDT thread is blocked by a native file chooser, because this
                        // is a special case where it is never the intent to respond immediately.
                        // So, we count these as healthy pings
                        healthyPing = true;
                    } else {
                        // Any unhealthy ping resets the healthy streak, so reaching setup needs
                        // consecutive healthy pings.
                        healthyPing = false;
                        ++pingFailCount;
                        if ( priorHealthyPingStatus ) { // only report once the monitor setup is complete
                            if ( hungAt == -1 ) {
                                // First unhealthy ping of this hang: start timing it
                                hungAt = System.currentTimeMillis();
                                printedThreadDump = false;
                                priorUnhealthyThreadDump = null;
                            }
                            // Wait 10 seconds after entering the hang state before doing the thread dump...
                            long howLongLockedAccumulation = System.currentTimeMillis() - hungAt;
                            // Only one dump per hang; printedThreadDump is reset when the next
                            // hang starts.
                            if ( !printedThreadDump && howLongLockedAccumulation > 10_000 ) {
                                printedThreadDump = true;
                                try {
                                    Path logFile = Log.dumpAllThreads();
                                    EventMonitor.LOG.info( "Wrote " + logFile.getFileName() + " after "
                                            + NumberFormat.getNumberInstance().format( howLongLockedAccumulation ) + " millis." );
                                } catch ( Exception e2 ) { 
                                    EventMonitor.LOG.error( "Failed to dump all threads after "
                                            + NumberFormat.getNumberInstance().format( howLongLockedAccumulation ) + " millis.", e2 );
                                }
                            }
                            // Skipping the rest of the loop also skips queueing a new ping, so the
                            // old ping stays pending and its completion is what ends the hang.
                            if ( pingFailCount > 100 ) {
                                // After many unhealthy pings, stop reporting and keep waiting
                                // on the pending ping instead of queueing a new one.
                                continue;
                            }
                            // With pingFailCount starting at 1 this reports on fails 1, 11, 21 and
                            // so on, roughly every 30 seconds at a 3000 ms sleep.
                            if ( ( pingFailCount % 10 ) == 1 ) {
                                // Print the first report, then every 10th one to reflect
                                // that the EDT is still unresponsive.
                                if ( aWTEventQueue == null ) {
                                    EventMonitor.LOG.warn(
                                            "The EDT was not identified. Current threads include: "
                                            + Thread.getAllStackTraces().keySet() );
                                } else {
                                    // A repeated identical trace suggests the EDT is stuck in the
                                    // same place rather than just busy.
                                    if ( stackTrace.equals( priorUnhealthyThreadDump ) ) {
                                        // The stacktrace did not change! Let's identify that. It's probably significant.
                                        EventMonitor.LOG.infof( "The EDT is unresponsive. " + 
                                            "The stacktrace hasn't changed. It has been unresponsive "
                                            + "for %s millis (%s unhealthy pings).",
                                            NumberFormat.getNumberInstance().format( howLongLockedAccumulation ),
                                            NumberFormat.getNumberInstance().format( pingFailCount ) );
                                    } else {
                                        // The stack trace changed, or this is the first one since a healthy ping
                                        if ( pingSuccessCount > 0 ) {
                                            EventMonitor.LOG.infof( "The EDT is unresponsive. "
                                                    + "It failed to respond after %s millis (after %s healthy pings).",
                                                    NumberFormat.getNumberInstance().format( sleepTime ),
                                                    NumberFormat.getNumberInstance().format( pingSuccessCount ) );
                                        } else {
                                            EventMonitor.LOG.infof( "The EDT is unresponsive. "
                                                    + "It has been unresponsive "
                                                    + "for %s millis (%s unhealthy pings).",
                                                    NumberFormat.getNumberInstance().format( howLongLockedAccumulation ),
                                                    NumberFormat.getNumberInstance().format( pingFailCount ) );
                                        }
                                        EventMonitor.LOG.info( "The current EDT stacktrace is:\n" + stackTrace );
                                    }
                                    // Remembered only when a report is printed, so the comparison
                                    // is against the last reported trace, not the previous ping.
                                    priorUnhealthyThreadDump = stackTrace;
                                }
                            }
                        }
                        // Without this the next report would wrongly cite the earlier healthy
                        // streak.
                        pingSuccessCount = 0;
                    }
                }
                if ( healthyPing ) {
                    // hungAt is only set after setup completes, so recovery is logged only for
                    // hangs that were reported.
                    if ( hungAt > 0L ) {
                        long howLongLocked = System.currentTimeMillis() - hungAt;
                        EventMonitor.LOG.info( "Event dispatch thread recovered after approximately "
                                + NumberFormat.getNumberInstance().format( howLongLocked ) + " millis" );
                        hungAt = -1;
                    }
                    pingFailCount = 0;
                    ++pingSuccessCount;
                    if ( !priorHealthyPingStatus && pingSuccessCount > healthyPingsNeeded ) {
                        EventMonitor.LOG.info(
                            "Event dispatch thread monitor setup complete after " 
                                + healthyPingsNeeded + " healthy pings. " + "If the event dispatch thread"
                                + " is unresponsive for " + sleepTime
                                        + " ms it will be noted in this log." );
                        priorHealthyPingStatus = true;
                    }
                }
                // A fresh ping per cycle; the previous one, if still pending, is simply abandoned
                // unless the fail cap was hit.
                ping = new EdtPing( this );
                SwingUtilities.invokeLater( ping );
            } catch ( Exception e ) {
                // Catching everything keeps the watchdog alive through unexpected errors in one
                // cycle.
                e.printStackTrace();
            }
        }
    }

   
}
