/*
 * Hands out one monitor object per file path string, created on first request and kept for the
 * pool's lifetime; because lockFor is synchronized, concurrent callers asking for the same path
 * string get the same object.
 */
package appmain;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LockPool {

    private final Map locks = new HashMap();

    public static LockPool create() {
        return new LockPool();
    }

    private LockPool() {}

    public synchronized Object lockFor(File file) {
        if (!locks.containsKey(file.getPath())) {
            locks.put(file.getPath(), new Object());
        }
        return locks.get(file.getPath());
    }

}
