// Stand-in for the host platform's local memory cache: an entry expires timeout seconds after it
// was put.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalMemoryCache {
    private final long timeoutMillis;
    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    LocalMemoryCache(int timeoutSeconds) {
        this.timeoutMillis = timeoutSeconds * 1000L;
    }

    public void put(String key, Object value) {
        long expireAt = timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : Long.MAX_VALUE;
        entries.put(key, new Object[]{value, expireAt});
    }

    public Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] <= System.currentTimeMillis()) {
            entries.remove(key, entry);
            return null;
        }
        return entry[0];
    }

    public void remove(String key) {
        entries.remove(key);
    }

    public void clear() {
        entries.clear();
    }
}
