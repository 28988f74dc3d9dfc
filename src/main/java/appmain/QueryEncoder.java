/*
 * Encodes a map as a query string: key=value pairs joined by "&", with both sides URL-encoded as
 * UTF-8 in the map's iteration order.
 */
package appmain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class QueryEncoder {
    public static String encode(Map params) {
        try {
            String urlParams = "";
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            // Entries are read as Strings, so a non-String key or value throws ClassCastException;
            // a null value becomes empty, e.g. {a=null, b="x y"} gives "a=&b=x+y".
            for (Map.Entry<String, String> param : entrySet) {
                if (urlParams.length() > 0) {
                    urlParams += "&";
                }
                String value = param.getValue();
                if (value == null) {
                    value = "";
                }
                urlParams += URLEncoder.encode(param.getKey(), "UTF-8");
                urlParams += "=";
                urlParams += URLEncoder.encode(value, "UTF-8");

            }
            return urlParams;
        } catch (UnsupportedEncodingException e) {
            Log.exception(e);
            throw new RuntimeException("Failed to encode args.", e);
        }
    }
}
