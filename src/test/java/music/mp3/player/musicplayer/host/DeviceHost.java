package music.mp3.player.musicplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import library.LibraryManager;
import java.util.Map;
import music.mp3.player.musicplayer.pservices.PlayingMusicService;
import music.mp3.player.musicplayer.services.floatplayer.OutsidePlayingMusicService;
import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for what a device gives the app and Robolectric does not: the media provider (MediaStore's audio table,
 * indexed from the audio files in shared storage the way the device's media scanner does: tags read with jaudiotagger,
 * folders holding .nomedia or starting with a dot skipped), the media scanner's completion callback, the storage
 * permissions granted, and bound services that really run (bindService reaches the service's onBind).
 */
public final class DeviceHost {
    private static final String[] AUDIO = {".mp3", ".m4a", ".wav", ".ogg", ".flac", ".aac"};

    private DeviceHost() {
    }

    /** Sets the host up for the running Application; call before the first screen starts. */
    public static void install(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        freshProcess(app);
        // A device does not call onServiceDisconnected when the app itself unbinds.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        bindable(app, PlayingMusicService.class);
        bindable(app, OutsidePlayingMusicService.class);
    }

    /**
     * Each test is a new start of the app, but the JVM keeps the app's process-wide singletons from the test before:
     * the library (its database lies in that test's storage), the event bus (with that test's screens on it) and the
     * player settings.
     */
    private static void freshProcess(Application app) {
        try {
            java.lang.reflect.Field library = LibraryManager.class.getDeclaredField("instance");
            library.setAccessible(true);
            library.set(null, null);
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            java.lang.reflect.Field prefs = app.prefs.PlayerSettings.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, null); // its SharedPreferences are that test's
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LibraryManager.getInstance().init(app);
    }

    private static void bindable(Application app, Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
    }

    /** The device's Music folder in shared storage. */
    public static File musicDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        return dir;
    }

    /** The media provider's audio table (MediaStore.Audio.Media), rebuilt from shared storage on each query. */
    public static class MediaProvider extends ContentProvider {
        private static final Map<String, Integer> IDS = new HashMap<>();
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, track INTEGER, year INTEGER,"
                    + " duration INTEGER, _data TEXT, date_modified INTEGER, album_id INTEGER, album TEXT,"
                    + " artist_id INTEGER, artist TEXT, date_added INTEGER, is_music INTEGER, mime_type TEXT,"
                    + " _display_name TEXT, _size INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            db.delete("audio", null, null);
            index(Environment.getExternalStorageDirectory());
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        private void index(File dir) {
            File[] files = dir.listFiles();
            if (files == null || new File(dir, ".nomedia").exists()) {
                return;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    if (!f.getName().startsWith(".")) {
                        index(f);
                    }
                } else if (isAudio(f.getName())) {
                    db.insert("audio", null, row(f));
                }
            }
        }

        private static ContentValues row(File f) {
            ContentValues v = new ContentValues();
            Integer id = IDS.get(f.getPath());
            if (id == null) {
                id = IDS.size() + 1;
                IDS.put(f.getPath(), id);
            }
            String title = f.getName().replaceFirst("\\.[^.]*$", "");
            String album = "<unknown>";
            String artist = "<unknown>";
            String track = "0";
            String year = "0";
            long duration = 0;
            try {
                AudioFile audio = AudioFileIO.read(f);
                duration = audio.getAudioHeader().getTrackLength() * 1000L;
                Tag tag = audio.getTag();
                if (tag != null) {
                    title = or(tag.getFirst(FieldKey.TITLE), title);
                    album = or(tag.getFirst(FieldKey.ALBUM), album);
                    artist = or(tag.getFirst(FieldKey.ARTIST), artist);
                    track = or(tag.getFirst(FieldKey.TRACK), track);
                    year = or(tag.getFirst(FieldKey.YEAR), year);
                }
            } catch (Exception e) {
                // an unreadable file keeps its file name as title, as the device's scanner does
            }
            v.put("_id", id);
            v.put("title", title);
            v.put("track", number(track));
            v.put("year", number(year));
            v.put("duration", duration);
            v.put("_data", f.getPath());
            v.put("date_modified", f.lastModified() / 1000);
            v.put("date_added", f.lastModified() / 1000);
            v.put("album_id", Math.abs((long) album.hashCode()));
            v.put("album", album);
            v.put("artist_id", Math.abs(artist.hashCode()));
            v.put("artist", artist);
            v.put("is_music", 1);
            v.put("mime_type", "audio/*");
            v.put("_display_name", f.getName());
            v.put("_size", f.length());
            return v;
        }

        private static int number(String text) {
            String digits = text.replaceAll("\\D.*", "");
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }

        private static String or(String value, String otherwise) {
            return value == null || value.isEmpty() ? otherwise : value;
        }

        private static boolean isAudio(String name) {
            for (String ext : AUDIO) {
                if (name.toLowerCase().endsWith(ext)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/audio";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's media scanner: the files are indexed on the next query, so each path is reported done at once. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(android.content.Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths == null ? new String[0] : paths) {
                if (callback != null) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }
    }
}
