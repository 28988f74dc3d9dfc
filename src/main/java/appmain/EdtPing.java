package appmain;

/**
 * Marker posted to the EDT; its run() executing proves the queue is moving.
 */
class EdtPing implements Runnable {
    // Set once the event dispatch thread has run this ping
    volatile boolean done = false;
    
    EdtPing(EdtWatchdog monitor) {
    }

    @Override
    public void run() {
        // Written on the EDT and read by the watchdog thread.
        done = true;
    }
}
