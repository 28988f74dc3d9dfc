/*
 * Holds a thread-safe flag and a millisecond timestamp, starting at false and zero.
 */
package appmain;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

class FocusTimestamps {

    AtomicBoolean focusInside = new AtomicBoolean(false);
    AtomicLong lastFocusChange = new AtomicLong(0);
}
