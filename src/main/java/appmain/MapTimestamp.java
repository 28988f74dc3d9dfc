/*
 * Pairs a string-to-string map with a long timestamp, both set at construction.
 */
package appmain;

import java.util.Map;

class MapTimestamp
{
    Map< String, String > map;
    long timestamp;

    MapTimestamp( Map< String, String > m, long timestamp )
    {
        this.map = m;
        this.timestamp = timestamp;
    }
}
