/*
 * Runs an action once after a delay, either on the Swing event thread through a non-repeating
 * javax.swing.Timer or on one shared scheduler thread.
 */
package appmain;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.Timer;

public class TimerUtils {
    /**
     * A single thread, so background delayed actions run one at a time in the order they fall due.
     */
    private static final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);

    public static Timer startTimer(int delayMillis, Runnable action) {
        Timer timer = createTimer(delayMillis, action);
        timer.start();
        return timer;
    }

    public static void runAfterDelay(int delayMillis, Runnable action, boolean uiThread) {
        if (uiThread) {
            startTimer(delayMillis, action);
        } else {
            executor.schedule(action, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    public static Timer createTimer(int delayMillis, Runnable action) {
        Timer timer = new Timer(delayMillis, event -> action.run());
        // Swing timers repeat by default; turning repeats off makes the action fire once.
        timer.setRepeats(false);
        return timer;
    }
}
