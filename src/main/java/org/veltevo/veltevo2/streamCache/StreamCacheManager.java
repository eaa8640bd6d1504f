/*
 * Holds built stream items in one process-wide map keyed by id, reached through get(). The
 * instance is created on the first get() call and reused afterwards, so every caller shares the
 * same entries until clear() empties them.
 */
package org.veltevo.veltevo2.streamCache;

import java.util.HashMap;

public class StreamCacheManager implements IStreamCacheManager {
    private static StreamCacheManager instance;

    public static IStreamCacheManager get() {
        if (instance == null) {
            instance = new StreamCacheManager();
        }
        return instance;
    }

    private final HashMap<String, StreamItemBase> cache;

    private StreamCacheManager() {
        cache = new HashMap<String, StreamItemBase>();
    }

    @Override
    public boolean haveStreamItem(String id) {
        return this.cache.containsKey(id);
    }

    @Override
    public StreamItemBase getStreamItem(String id) {
        return this.cache.get(id);
    }

    @Override
    public void deleteStreamItem(String id) {
        this.cache.remove(id);
    }

    @Override
    public void addStreamItem(String id, StreamItemBase item) {
        // put replaces any item already stored under the same id.
        this.cache.put(id, item);
    }

    @Override
    public void clear() {
        this.cache.clear();
    }
}
