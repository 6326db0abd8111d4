/*
 * Turns a Glide Key into a hex SHA-256 string. Results are memoised in an LRU cache of up to 1000
 * entries, so keys that come back skip hashing.
 */
package app.imagecache;

import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class CacheKeyHasher {
    private final LruCache<Key, String> hashCache = new LruCache<>(1000);

    public String hashKey(Key key) {
        String hash;
        // The lock is held only for the cache read and the cache write, not while hashing. Two
        // threads may therefore hash the same key and both store the same result.
        synchronized (hashCache) {
            hash = hashCache.get(key);
        }
        if (hash == null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                key.updateDiskCacheKey(digest);
                hash = Util.sha256BytesToHex(digest.digest());
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            } catch (NoSuchAlgorithmException nsae) {
                nsae.printStackTrace();
            }
            synchronized (hashCache) {
                hashCache.put(key, hash);
            }
        }
        return hash;
    }
}
