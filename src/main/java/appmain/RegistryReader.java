package appmain;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

public class RegistryReader {

    /**
     * Holds only found values; a null result is not cached, so a missing key is queried again each
     * time.
     */
    private static final Map cache = new ConcurrentHashMap();

    /**
     * @param valueName null for the default value
     * @return String of value data (without REG_SZ and other stuff), null if
     *         key isn't found
     * @throws IOException if reg returned some unexpected output or if other
     *             unexpected (process execution) errors occurred
     */
    public static String readValue(String registryKey, String path, String valueName) throws IOException {
        // The key is a plain concatenation without a separator, so different key/path/name splits
        // can map to the same entry.
        String cacheKey = registryKey + path + valueName;
        if (cache.containsKey(cacheKey)) {
            return (String) cache.get(cacheKey);
        } else {
            String value = queryValue(registryKey, path, valueName);
            if (value != null) {
                cache.put(cacheKey, value);
            }
            return value;
        }
    }

    /**
     * @param valueName may be null for the default value in windows registry
     * @return value data, or null if reg failed or produced no output
     */
    public static String queryValue(String registryKey, String path, String valueName) throws IOException {
        String[] cmdA = null;
        if (valueName == null) {
            cmdA = new String[] { "reg", "query", registryKey + path, "/ve" };
        } else {
            cmdA = new String[] { "reg", "query", registryKey + path, "/v", valueName };
        }
        try {
            ProcessResults executed = ProcessResults.run(cmdA);
            // Any nonzero exit code is treated as not found rather than as an error.
            if (executed.getCode() != 0) {
                return null;
            }
            String output = executed.getOutput();
            if (output == null) {
                return null;
            } else {
                // Throws IllegalArgumentException if the last output line has no known type.
                RegistryOutput registryOutput = new RegistryOutput(output);
                return registryOutput.data;
            }
        } catch (TimeoutException te) {
            // The command is attached to the timeout so the failing query can be identified.
            throw new IOException(Arrays.asList(cmdA).toString(), te);
        } catch (IOException ioe) {
            System.err.println(Arrays.asList(cmdA));
            throw ioe; // rethrow but plus shows cmd
        }

    }

    /**
     * returns a list of string names, of all names under this path, not the
     * whole path (just last term)
     * 
     * @throws IOException if reg returned some unexpected output or if other
     *             unexpected errors occurred
     */
    public static List listValueNames(String registryKey, String path) throws IOException {
        String realPath = registryKey + path;
        String[] cmdA = new String[] { "reg", "query", realPath };
        try {
            ProcessResults executed = ProcessResults.run(cmdA);
            // Only exit code 1 is an error here, unlike queryValue, which treats any nonzero code
            // as not found.
            if (executed.getCode() == 1) {
                throw new IOException(executed.getError());
            }
            String output = executed.getOutput();
            output = output.trim();
            List names = new LinkedList();
            // read from the bottom up while lines start with the queried path
            String[] splitA = output.split(System.getProperty("line.separator"));
            // Stops at the first line from the bottom that does not start with the path, so only
            // the trailing run of subkey lines is returned, in their original order.
            for (int index = splitA.length - 1; index >= 0; index--) {
                String line = splitA[index];
                if (line.length() > realPath.length() && line.startsWith(realPath)) {
                    // The +1 skips the backslash after the path; the line of the path itself ends
                    // the run.
                    names.add(0, line.substring(realPath.length() + 1));
                } else {
                    break;
                }
            }
            return names;
        } catch (TimeoutException te) {
            throw new IOException(Arrays.asList(cmdA).toString(), te);
        } catch (IOException ioe) {
            System.err.println(Arrays.asList(cmdA));
            throw ioe;

        }

    }

}
