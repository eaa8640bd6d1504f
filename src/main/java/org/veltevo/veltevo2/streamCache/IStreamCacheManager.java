/*
 * Contract for a key-based store of built stream items: check, fetch, remove, add, and empty it.
 */
package org.veltevo.veltevo2.streamCache;

public interface IStreamCacheManager {
    public boolean haveStreamItem(String key);
    public StreamItemBase getStreamItem(String key);
    public void deleteStreamItem(String key);
    public void addStreamItem(String key, StreamItemBase item);
    public void clear();
}
