/*
 * Holds the database session, the repository and the cache-folder paths in one lazily created,
 * process-wide instance. Call init with a Context before using getMusicRepository or the cache
 * folders; until then those getters return null.
 */
package library;

import android.content.Context;

import java.io.File;

import app.data.DatabaseOpenHelper;
import app.data.MusicRepository;

import music.mp3.player.musicplayer.models.DaoMaster;
import music.mp3.player.musicplayer.models.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * Process-wide owner of the song database: opens the greenDAO session once and hands out the
 * repository built on it, plus the cache folders for covers and lyrics.
 */
public class LibraryManager {

    private static final String DATABASE_NAME = "music_player.db";
    private static final String COVER_CACHE_FOLDER = "cover_cache";
    private static final String LYRICS_CACHE_FOLDER = "lyrics_cache";

    /**
     * volatile, so the double-checked getInstance never gives another thread a partly built
     * object.
     */
    private static volatile LibraryManager instance;

    private DaoSession daoSession;
    private MusicRepository musicRepository;
    private File coverCacheDir;
    private File lyricsCacheDir;

    private LibraryManager() {
    }

    public static LibraryManager getInstance() {
        if (instance == null) {
            synchronized (LibraryManager.class) {
                if (instance == null) {
                    instance = new LibraryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the database and creates the repository; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (isInitialized()) {
            return;
        }
        // The application context is kept because the repository and folders live as long as the
        // process. An activity context stored here would outlive its activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DatabaseOpenHelper helper = new DatabaseOpenHelper(appContext, DATABASE_NAME);
        // The database is opened on the calling thread, so init blocks until the open completes.
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
        musicRepository = new MusicRepository(appContext, daoSession);
        coverCacheDir = new File(appContext.getCacheDir(), COVER_CACHE_FOLDER);
        lyricsCacheDir = new File(appContext.getCacheDir(), LYRICS_CACHE_FOLDER);
    }

    public boolean isInitialized() {
        // The repository is assigned right after the session, so a true result means both the
        // session and the repository exist.
        return musicRepository != null;
    }

    public MusicRepository getMusicRepository() {
        return musicRepository;
    }

    /**
     * Folder for cached cover images; created on first use.
     */
    public File getCoverCacheDir() {
        // The folder is recreated on the next call if it was removed. Before init the field is
        // null and null is returned.
        if (coverCacheDir != null && !coverCacheDir.exists()) {
            coverCacheDir.mkdirs();
        }
        return coverCacheDir;
    }

    /**
     * Folder for cached lyrics files; created on first use.
     */
    public File getLyricsCacheDir() {
        if (lyricsCacheDir != null && !lyricsCacheDir.exists()) {
            lyricsCacheDir.mkdirs();
        }
        return lyricsCacheDir;
    }
}
