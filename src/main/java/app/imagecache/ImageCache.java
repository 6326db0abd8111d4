/*
 * Memory cache contract for Glide resources keyed by Key, with level-based trimming and an
 * eviction callback.
 */
package app.imagecache;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.engine.Resource;

public interface ImageCache {

    interface EvictionListener {
        void onEvicted(Resource value);
    }

    Resource put(Key key, Resource value);

    Resource remove(Key key);

    void trimToLevel(int level);

    void clearMemory();

    void setListener(EvictionListener listener);
}
