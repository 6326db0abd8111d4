/*
 * Glide's LruCache adapted to the ImageCache contract. Each entry is weighed by its resource's own
 * size, and every evicted resource is handed to the registered listener.
 */
package app.imagecache;

import com.bumptech.glide.util.LruCache;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.engine.Resource;

public class MemoryImageCache extends LruCache<Key, Resource> implements ImageCache {

    private ImageCache.EvictionListener listener;

    public MemoryImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public Resource put(Key key, Resource value) {
        return super.put(key, value);
    }

    @Override
    public Resource remove(Key key) {
        return super.remove(key);
    }

    // 60 and 40 are the moderate and background memory trim levels
    @Override
    public void trimToLevel(int level) {
        // Example: level 80 clears everything. Level 40 or 50 trims to half the max size, for
        // example from 100 to 50. Levels below 40 do nothing.
        if (level >= 60)
            clearMemory();
        else if (level >= 40)
            trimToSize(getMaxSize() / 2);
    }

    @Override
    public void setListener(EvictionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getSize(Resource value) {
        return value.getSize();
    }

    @Override
    protected void onItemEvicted(Key key, Resource value) {
        // The listener is copied to a local, so the null check and the call use the same
        // reference.
        EvictionListener listener = this.listener;
        if (listener != null)
            listener.onEvicted(value);
    }
}
