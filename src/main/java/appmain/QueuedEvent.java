/*
 * Holds an event reported before Analytics was initialized, with its original timestamp, until
 * EventWriteTask writes it.
 */
package appmain;

import java.util.Map;

class QueuedEvent {
    final long timestamp;
    final String name;
    final Map properties;

    public QueuedEvent(long timestamp, String name, Map properties) {
        this.timestamp = timestamp;
        this.name = name;
        this.properties = properties;
    }
}
