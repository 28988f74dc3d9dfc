/*
 * Executor task that writes one analytics event, after first writing every buffered
 * pre-initialization event so those events reach the file before it.
 */
package appmain;

import java.util.Iterator;
import java.util.Map;

class EventWriteTask implements Runnable {
    final String name;
    final long timestamp;
    final Map properties;

    EventWriteTask(String name, long timestamp, Map properties) {
        this.name = name;
        this.timestamp = timestamp;
        this.properties = properties;
    }

    @Override
    public void run() {
        // Flush events queued before the service was initialized first
        Iterator i = Analytics.pendingEvents.iterator();
        while (i.hasNext()) {
            QueuedEvent event = (QueuedEvent) i.next();
            // Buffered events are written with the timestamps they had when reported.
            Analytics.writeEvent(event.name, event.timestamp, event.properties);
        }
        Analytics.pendingEvents.clear();
        Analytics.writeEvent(name, timestamp, properties);
    }
}
