/*
 * Test host that makes a Robolectric run behave like a device for the app's media code. install
 * clears process-wide statics, restarts the Application, registers MediaProvider and binds the
 * app's services into SERVICES; tests then drop audio files under musicDir (or sdCard, before the
 * first screen) and drive services through service, runStartedServices, sessionCommand and
 * restartService, ending with stopServices. MediaProvider rebuilds its table from disk on every
 * query and keeps a path-to-id map, IDS, that pathOf, update and answerMediaRequest share. Its
 * call records the pending consent request that answerMediaRequest later answers. The nested
 * shadow classes take effect only when a test lists them in its @Config.
 */
package music.mp3.player.musicplayer.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.media.session.MediaSession;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import app.util.MusicUtils;
import android.support.v4.media.session.MediaSessionCompat;
import androidx.media.MediaBrowserServiceCompat;
import butterknife.internal.DebouncingOnClickListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import android.os.Process;
import app.media.StorageUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import music.mp3.player.musicplayer.pservices.BluetoothEventsReceiver;
import music.mp3.player.musicplayer.pservices.MediaButtonReceiver;
import music.mp3.player.musicplayer.pservices.PlayingMusicService;
import music.mp3.player.musicplayer.services.floatplayer.OutsidePlayingMusicService;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for what a device gives the app and Robolectric does not: the media provider (MediaStore's audio table,
 * indexed from the audio files in shared storage the way the device's media scanner does: tags read with jaudiotagger,
 * folders holding .nomedia or starting with a dot skipped; its genres from the genre tags), the media scanner's
 * completion callback, the storage permissions granted, bound services that really run (bindService reaches the
 * service's onBind, also for media browsers) and get the intents the app starts them with, a decoder that prepares
 * the audio files of shared storage (their duration) and plays at another speed, a metadata retriever that reads their
 * embedded pictures, the media session service (it keeps a session's metadata and hands it controllers' commands), the
 * system's consent dialog for MediaStore write and delete requests, a removable SD card when a test inserts one, and a
 * fresh process for each test (Robolectric keeps one JVM, so the statics a process start would clear are cleared and
 * the Application starts again).
 */
public final class DeviceHost {
    /**
     * File extensions that count as audio, compared against the lower-cased file name by isAudio;
     * any other file is never indexed.
     */
    private static final String[] AUDIO = {".mp3", ".m4a", ".wav", ".ogg", ".flac", ".aac"};
    /**
     * Running service controllers keyed by service class, filled by bindable and emptied by
     * stopServices; a class missing from the map makes service and restartService throw
     * NullPointerException.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    /** The removable SD card's root while one is inserted (sdCard()), or null. */
    private static File sdCardRoot;
    /** The method and rows of the last MediaStore write or delete request, waiting for the user's answer. */
    private static String requestMethod;
    /**
     * URIs of the pending consent request, replaced whole by MediaProvider.call and read by
     * answerMediaRequest.
     */
    private static final List<Uri> REQUEST_URIS = new ArrayList<>();

    /**
     * Only static members; never instantiated.
     */
    private DeviceHost() {
    }

    /** The process-wide state that an earlier test in this JVM may have left: class name, static field. */
    private static final String[][] PROCESS_STATE = {
            {"library.LibraryManager", "instance"},
            {"app.prefs.PlayerSettings", "instance"},
            {"app.queue.MediaStoreManager", "instance"},
            {"app.settings.ThemePrefs", "cachedTheme"},
            {"music.mp3.player.musicplayer.ui.widget.WidgetType1", "instance"},
            {"music.mp3.player.musicplayer.pservices.MusicPlayerManager", "service"},
            {"music.mp3.player.musicplayer.pservices.PlayingMusicService", "instance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
    };

    /** Sets the host up for the running Application; call before the first screen starts. */
    public static void install(Application app) {
        // Any class or field missing from the lists below surfaces as an IllegalStateException
        // wrapping the reflection error.
        try {
            for (String[] state : PROCESS_STATE) {
                Field field = Class.forName(state[0]).getDeclaredField(state[1]);
                field.setAccessible(true);
                // Static field, so the receiver is null; the cleared value drops the instance an
                // earlier test left behind.
                field.set(null, null);
            }
            // ButterKnife's click guard, left shut by a click whose re-opening was still queued on the earlier test's looper
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
            // the media keys' click count and the last Bluetooth connect, left by keys pressed in an earlier test
            for (String name : new String[] {"clickCount", "lastEventTime"}) {
                Field click = MediaButtonReceiver.class.getDeclaredField(name);
                click.setAccessible(true);
                // Field.set unwraps and may widen a primitive but never narrows it, so each field
                // gets a boxed zero of its own width: Integer for clickCount, Long for
                // lastEventTime.
                click.set(null, name.equals("clickCount") ? (Object) 0 : (Object) 0L);
            }
            Field connect = BluetoothEventsReceiver.class.getDeclaredField("lastConnectTime");
            connect.setAccessible(true);
            connect.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Shadow and app statics are set back before app.onCreate runs, so onCreate sees them as a
        // fresh process would.
        Effect.MADE.clear();
        Session.metadata = null;
        MusicUtils.lastToastTime = 0;
        StorageUtils.sdCardPath = "INIT_VALUE_SDCARD";
        // onCreate is called directly, after the resets, so the restarted Application starts from
        // cleared state.
        app.onCreate();
        // Granted after onCreate and before any screen starts, so permission checks in activities
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
        // Registers the provider under the MediaStore authority, so resolver calls on MediaStore
        // URIs reach MediaProvider; this also runs its onCreate and makes a fresh database.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // a device calls it only when the service dies
        // "Modify system settings" stays off until the user allows it in the system's screen
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Each test starts without a card; sdCard must come after install to insert one.
        sdCardRoot = null;
        // Every MediaPlayer data source is looked up through mediaInfo when the shadow prepares
        // it.
        ShadowMediaPlayer.setMediaInfoProvider(DeviceHost::mediaInfo);
        // Services are created here, so each test gets fresh instances whose binders answer
        // bindService.
        bindable(app, PlayingMusicService.class);
        bindable(app, OutsidePlayingMusicService.class);
    }

    /**
     * The user's answer in the system's consent dialog for the activity's last MediaStore write or delete request:
     * when allowed, the media provider deletes the files of a delete request; the activity then gets the result.
     */
    public static void answerMediaRequest(Activity activity, boolean allow) {
        // Only a delete request removes files here; an allowed write request changes nothing until
        // the activity, on RESULT_OK, writes the row through update.
        if (allow && "create_delete_request".equals(requestMethod)) {
            for (Uri uri : REQUEST_URIS) {
                // Ids that IDS does not know give a null path and are skipped.
                String path = pathOf(ContentUris.parseId(uri));
                if (path != null) {
                    // The file's row disappears from the next query, since every query re-indexes
                    // storage; its IDS entry stays.
                    new File(path).delete();
                }
            }
        }
        // The activity must have launched the request's PendingIntent with
        // startIntentSenderForResult; the result goes to that request's code with no data.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        shadowOf(activity).callOnActivityResult(request.requestCode, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                null);
    }

    /**
     * Reverse lookup over IDS by value, first match returned; ids are unique because each new one
     * is the map size plus one and update only moves an id to a new key.
     */
    private static String pathOf(long id) {
        for (Map.Entry<String, Integer> e : MediaProvider.IDS.entrySet()) {
            if (e.getValue() == id) {
                return e.getKey();
            }
        }
        return null;
    }

    /** What the device's decoder finds in a data source: the duration of an audio file in shared storage. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        // Only shared storage is searched, so a source on the SD card finds no file and gets null.
        File found = find(Environment.getExternalStorageDirectory(), source);
        if (found == null) {
            return null;
        }
        try {
            // Track length in seconds becomes milliseconds, with no preparation delay: a 185 s
            // file gives 185000.
            return new ShadowMediaPlayer.MediaInfo(AudioFileIO.read(found).getAudioHeader().getTrackLength() * 1000, 0);
        } catch (Exception e) {
            // An unreadable or unparsable file is treated like one that was not found.
            return null;
        }
    }

    /**
     * Depth-first search; listFiles returns null for an unreadable or missing folder, which counts
     * as empty.
     */
    private static File find(File dir, DataSource source) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            // Compares through DataSource, so a file matches when its path yields a source equal
            // to the one being prepared.
            File found = f.isDirectory() ? find(f, source) : DataSource.toDataSource(f.getPath()).equals(source) ? f : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void bindable(Application app, Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        // create() runs the service's onCreate before onBind is asked for a binder.
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        SERVICES.put(type, controller);
        Service service = controller.get();
        // onBind runs once here; every later bindService with an equal intent gets this same
        // binder, and restartService replaces it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
        // The same instance is also registered under a second intent, so both bind paths reach one
        // service.
        if (service instanceof MediaBrowserServiceCompat) {
            // media browsers (Android Auto) bind with the browser service action
            Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(new ComponentName(app, type));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(browse, browse.getComponent(),
                    service.onBind(browse));
        }
    }

    /** The running instance of one of the app's services. */
    public static <T extends Service> T service(Class<T> type) {
        // Throws NullPointerException if the type was never bound or was removed by stopServices.
        return type.cast(SERVICES.get(type).get());
    }

    /** The system delivering the app's startService / startForegroundService calls to the running services. */
    public static void runStartedServices(Application app) {
        // Drains every start intent queued since the last call, oldest first, until the queue
        // returns null.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            for (ServiceController<? extends Service> controller : SERVICES.values()) {
                // Delivery is by the intent's component class name; an intent without a component
                // is consumed and reaches no service.
                if (intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(controller.get().getClass().getName())) {
                    // Flags are always 0 and the start id always 1.
                    controller.get().onStartCommand(intent, 0, 1);
                }
            }
        }
    }

    /** The service ends (its onDestroy runs) and the system creates it anew, as after it was killed; binds reach the new one. */
    public static void restartService(Application app, Class<? extends Service> type) {
        // The old instance is removed before destroy, and bindable then rebinds the new one under
        // the same intents.
        SERVICES.remove(type).destroy();
        bindable(app, type);
    }

    /** The process ends: its services stop (their onDestroy runs) with their threads; call after each test that plays. */
    public static void stopServices() {
        // Each service's onDestroy runs in turn; a later service() call for any type throws until
        // install binds again.
        for (ServiceController<? extends Service> controller : SERVICES.values()) {
            controller.destroy();
        }
        SERVICES.clear();
    }

    /**
     * The system's media session service handing a controller's command (e.g. "onPlayFromMediaId", "onCustomAction",
     * as named in the session's callback stub) from the given package to the app's media session.
     */
    public static void sessionCommand(MediaSessionCompat session, String controllerPackage, String command, Object... args) {
        try {
            // The session's callback stub, the binder object the system would call on a
            // controller's behalf.
            Field stubField = MediaSession.class.getDeclaredField("mCbStub");
            stubField.setAccessible(true);
            Object stub = stubField.get(session.getMediaSession());
            // The stub's methods take the caller's package, pid and uid before the command's own
            // arguments, so three slots come first.
            Object[] all = new Object[args.length + 3];
            all[0] = controllerPackage;
            all[1] = Process.myPid();
            all[2] = Process.myUid();
            System.arraycopy(args, 0, all, 3, args.length);
            // The first public method with that name and arity is called; a command with no such
            // method throws IllegalArgumentException, and an exception inside it arrives wrapped
            // in IllegalStateException.
            for (Method method : stub.getClass().getMethods()) {
                if (method.getName().equals(command) && method.getParameterCount() == all.length) {
                    method.invoke(stub, all);
                    return;
                }
            }
            throw new IllegalArgumentException(command);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inserts a removable SD card (its root, named like a volume id) and returns its root; the app finds it among its
     * external files dirs and the media provider indexes it. Call before the first screen starts.
     */
    public static File sdCard() {
        if (sdCardRoot == null) {
            // Created once per test, since install clears sdCardRoot; the Music folder is made so
            // tests can copy files into it.
            sdCardRoot = RuntimeEnvironment.getTempDirectory().create("1234-ABCD").toFile();
            new File(sdCardRoot, "Music").mkdirs();
        }
        return sdCardRoot;
    }

    /** The app's external files dirs: shared storage's, and the SD card's once one is inserted. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCard extends ShadowContextImpl {
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // Without a card the framework's answer is returned unchanged.
            File[] dirs = super.getExternalFilesDirs(type);
            if (sdCardRoot == null) {
                return dirs;
            }
            // Mirrors the per-app path on shared storage: type "Music" gives .../files/Music on
            // the card, and null gives .../files.
            File onCard = new File(sdCardRoot, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName()
                    + "/files" + (type == null ? "" : "/" + type));
            onCard.mkdirs();
            // Only the first framework dir is kept, followed by the card's.
            return new File[] {dirs[0], onCard};
        }
    }

    /** The device's Music folder in shared storage. */
    public static File musicDir() {
        // Created on demand, so callers can write files into it at once.
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        return dir;
    }

    /** The media provider's audio table (MediaStore.Audio.Media), rebuilt from shared storage on each query. */
    public static class MediaProvider extends ContentProvider {
        /**
         * File path to row id; static and never cleared by install, so an id stays fixed for a
         * path across queries and across tests in the same JVM.
         */
        private static final Map<String, Integer> IDS = new HashMap<>();
        /**
         * In-memory database owned by this provider instance; each registration in install makes a
         * new one.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The genre column is extra to the MediaStore audio table and feeds the two genre
            // queries.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, track INTEGER, year INTEGER,"
                    + " duration INTEGER, _data TEXT, date_modified INTEGER, album_id INTEGER, album TEXT,"
                    + " artist_id INTEGER, artist TEXT, date_added INTEGER, is_music INTEGER, mime_type TEXT,"
                    + " _display_name TEXT, _size INTEGER, genre TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Clearing and re-indexing on every query means rows always match the files on disk,
            // with ids kept stable by IDS.
            db.delete("audio", null, null);
            index(Environment.getExternalStorageDirectory());
            if (sdCardRoot != null) {
                index(sdCardRoot);
            }
            List<String> path = uri.getPathSegments();
            // For .../genres/<id>/members the id sits second to last and is a song's _id; members
            // are all songs sharing that song's genre. With songs 3 and 5 tagged Rock and 4 Jazz,
            // members of 3 are 3 and 5.
            if (path.contains("genres") && path.get(path.size() - 1).equals("members")) { // Genres.Members.AUDIO_ID
                return db.rawQuery("SELECT _id AS audio_id FROM audio WHERE genre = (SELECT genre FROM audio WHERE _id = ?)",
                        new String[] {path.get(path.size() - 2)});
            } else if (path.contains("genres")) { // Audio.Genres: a genre's id is the lowest id of its songs
                // Using the same example, the genres returned are Rock with id 3 and Jazz with id
                // 4; untagged songs form no genre.
                return db.rawQuery("SELECT MIN(_id) AS _id, genre AS name FROM audio WHERE genre IS NOT NULL GROUP BY genre",
                        null);
            }
            // Any other URI reads the audio table with the caller's projection, selection,
            // arguments and order.
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        private void index(File dir) {
            File[] files = dir.listFiles();
            // A .nomedia file hides its whole folder, subfolders included.
            if (files == null || new File(dir, ".nomedia").exists()) {
                return;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    // Only folders are skipped for a leading dot; hidden audio files are still
                    // indexed.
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
            // A path seen for the first time gets the map size plus one: with two paths known, a
            // new file gets id 3.
            Integer id = IDS.get(f.getPath());
            if (id == null) {
                id = IDS.size() + 1;
                IDS.put(f.getPath(), id);
            }
            // Drops only the last extension: "song.live.mp3" becomes "song.live".
            String title = f.getName().replaceFirst("\\.[^.]*$", "");
            String album = "<unknown>";
            String artist = "<unknown>";
            String track = "0";
            String year = "0";
            String genre = null;
            long duration = 0;
            try {
                AudioFile audio = AudioFileIO.read(f);
                // Seconds become milliseconds as a long, the unit of MediaStore's duration column.
                duration = audio.getAudioHeader().getTrackLength() * 1000L;
                Tag tag = audio.getTag();
                if (tag != null) {
                    // Empty tag values count as missing and keep the defaults above.
                    title = or(tag.getFirst(FieldKey.TITLE), title);
                    album = or(tag.getFirst(FieldKey.ALBUM), album);
                    artist = or(tag.getFirst(FieldKey.ARTIST), artist);
                    track = or(tag.getFirst(FieldKey.TRACK), track);
                    year = or(tag.getFirst(FieldKey.YEAR), year);
                    // An untagged genre stays null, leaving the song out of every genre.
                    genre = or(tag.getFirst(FieldKey.GENRE), null);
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
            // MediaStore stores these times in seconds, so the file's millisecond time is divided
            // by 1000.
            v.put("date_modified", f.lastModified() / 1000);
            v.put("date_added", f.lastModified() / 1000);
            // Songs share an album id whenever the album names are equal, whatever the artist;
            // every untagged song falls into the single "<unknown>" album.
            v.put("album_id", Math.abs((long) album.hashCode()));
            v.put("album", album);
            v.put("artist_id", Math.abs(artist.hashCode()));
            v.put("artist", artist);
            // Every indexed file counts as music, with one generic MIME type.
            v.put("is_music", 1);
            v.put("mime_type", "audio/*");
            v.put("_display_name", f.getName());
            v.put("_size", f.length());
            v.put("genre", genre);
            return v;
        }

        private static int number(String text) {
            // Keeps the leading digits up to the first non-digit: "3/12" gives 3, "2019-05-01"
            // gives 2019, and "A1" gives an empty string and so 0.
            String digits = text.replaceAll("\\D.*", "");
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }

        private static String or(String value, String otherwise) {
            return value == null || value.isEmpty() ? otherwise : value;
        }

        private static boolean isAudio(String name) {
            for (String ext : AUDIO) {
                // Case-insensitive, so "SONG.MP3" counts as audio.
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
            // Inserts through the resolver create no row and return null.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes through the resolver change nothing; files go only through
            // answerMediaRequest.
            return 0;
        }

        /** A row's DISPLAY_NAME written (after the user allowed the write request) renames its file. */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only DISPLAY_NAME is honoured; a write without it changes nothing and returns 0.
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            String path = name == null ? null : pathOf(ContentUris.parseId(uri));
            if (path == null) {
                return 0;
            }
            // The new name is used as given, inside the same folder.
            File to = new File(new File(path).getParentFile(), name);
            // When the rename fails the id stays with the old path and 0 is returned.
            if (!new File(path).renameTo(to)) {
                return 0;
            }
            // The id moves to the new path, so the row's content URI keeps pointing at the renamed
            // file.
            IDS.put(to.getPath(), IDS.remove(path));
            return 1;
        }

        /** MediaStore.createWriteRequest / createDeleteRequest: the PendingIntent of the system's consent dialog. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Each request overwrites the previous one, so only the latest can be answered.
            requestMethod = method;
            REQUEST_URIS.clear();
            // The request's content URIs arrive as the ClipData under "clip_data".
            ClipData clip = extras.getParcelable("clip_data");
            for (int i = 0; i < clip.getItemCount(); i++) {
                REQUEST_URIS.add(clip.getItemAt(i).getUri());
            }
            Bundle result = new Bundle();
            // The PendingIntent's action carries the method name; it is returned under "result"
            // for the caller to launch.
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method),
                    PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
    }

    /** The device's media scanner: the files are indexed on the next query, so each path is reported done at once. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(android.content.Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Null paths give no callbacks; each callback runs synchronously, before scanFile
            // returns, with a file URI rather than a content URI.
            for (String path : paths == null ? new String[0] : paths) {
                if (callback != null) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }
    }

    /**
     * The device's audio effects, answering what a device's effects report before anything is set (Robolectric
     * answers 0 in four bytes, which fits no short): an equalizer of five bands with a level range of -15..15 dB and
     * the presets "Normal" and "Rock" (choosing one sets every band to 0 or 3 dB), and bass boost, virtualizer and
     * reverb with strength support, strength 0 and preset 0. Values set by the app are kept by Robolectric. A test
     * names all five (Effect, EqualizerEffect, BassBoostEffect, VirtualizerEffect, ReverbEffect) in its @Config
     * shadows.
     */
    @Implements(AudioEffect.class)
    public static class Effect extends ShadowAudioEffect {
        /** The effects made, the last one last. */
        public static final List<Effect> MADE = new ArrayList<>();
        /**
         * The effect this shadow stands behind.
         */
        @RealObject
        public AudioEffect effect;
        /** The audio session it was made for. */
        public int session;

        /** Android 15's form, which Robolectric's shadow does not take: records the effect and its session. */
        @Implementation
        protected int native_setup(Object weakSelf, String type, String uuid, int priority, int audioSession,
                int deviceType, String deviceAddress, int[] id, Object[] desc, Parcel attribution, boolean probe) {
            // Returning 0 reports success to the real constructor, and MADE lets tests find an
            // effect by the session it was made for.
            session = audioSession;
            MADE.add(this);
            return 0;
        }
    }

    @Implements(Equalizer.class)
    public static class EqualizerEffect extends Effect {
        /**
         * Band centre frequencies in milliHertz, the unit Equalizer reports: 60000 is 60 Hz.
         */
        private static final int[] CENTER_MHZ = {60000, 230000, 910000, 3600000, 14000000};
        private static final String[] PRESETS = {"Normal", "Rock"};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // p[0] is the parameter id; p[1], when present, is the band or preset index.
            int[] p = ints(param);
            switch (p[0]) {
                case 0: // PARAM_NUM_BANDS
                    return Optional.of(values(2, CENTER_MHZ.length));
                case 1: // PARAM_LEVEL_RANGE
                    // Two shorts, minimum then maximum, in millibels.
                    return Optional.of(values(2, -1500, 1500));
                case 3: // PARAM_CENTER_FREQ
                    // The modulo keeps any index in range: band 7 reads CENTER_MHZ[2], 910000.
                    return Optional.of(values(4, CENTER_MHZ[p[1] % CENTER_MHZ.length]));
                case 7: // PARAM_GET_NUM_OF_PRESETS
                    return Optional.of(values(2, PRESETS.length));
                case 8: // PARAM_GET_PRESET_NAME, zero-terminated
                    // The preset name is returned as bytes ending in a zero byte.
                    return Optional.of(ByteBuffer.wrap((PRESETS[p[1] % PRESETS.length] + "\0").getBytes()));
                default: // PARAM_BAND_LEVEL and the rest
                    return Optional.of(values(2, 0));
            }
        }

        /** PARAM_CURRENT_PRESET (6) also sets the preset's band levels. */
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // Checks only the parameter id, the first int of the param bytes.
            if (ints(ByteBuffer.wrap(param, 0, psize))[0] == 6) {
                // The chosen preset index, a short in native order.
                short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort();
                for (int band = 0; band < CENTER_MHZ.length; band++) {
                    // Key for PARAM_BAND_LEVEL (2) of one band: two native-order ints, eight
                    // bytes.
                    ByteBuffer level = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(2).putInt(band);
                    // Level is preset times 300 millibels: Normal (0) gives 0 and Rock (1) gives
                    // 300, 3 dB; stored through super so later band reads return it.
                    super.native_setParameter(8, level.array(), 2, values(2, preset * 300).array());
                }
            }
            // The preset itself is then stored as well, so reading the current preset returns it.
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    /** Bass boost and virtualizer: PARAM_STRENGTH_SUPPORTED (0) is 1, PARAM_STRENGTH (1) is 0. */
    public static class StrengthEffect extends Effect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Strength-supported is answered as an int 1 (true); every other parameter as a short
            // 0.
            return Optional.of(ints(param)[0] == 0 ? values(4, 1) : values(2, 0));
        }
    }

    @Implements(BassBoost.class)
    public static class BassBoostEffect extends StrengthEffect {
    }

    @Implements(Virtualizer.class)
    public static class VirtualizerEffect extends StrengthEffect {
    }

    /** PARAM_PRESET (0) is PRESET_NONE. */
    @Implements(PresetReverb.class)
    public static class ReverbEffect extends Effect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Every parameter, the preset included, reads as a short 0.
            return Optional.of(values(2, 0));
        }
    }

    private static int[] ints(ByteBuffer param) {
        // duplicate leaves the caller's buffer position and order untouched; absolute reads start
        // from index 0.
        ByteBuffer b = param.duplicate().order(ByteOrder.nativeOrder());
        // Trailing bytes that do not fill a whole int are dropped.
        int[] p = new int[b.limit() / 4];
        for (int i = 0; i < p.length; i++) {
            p[i] = b.getInt(i * 4);
        }
        return p;
    }

    /** Values of the given size (2 for short, 4 for int) in the effects' native byte order. */
    private static ByteBuffer values(int size, int... values) {
        // The effects decode values in native byte order, so they are written the same way.
        ByteBuffer b = ByteBuffer.allocate(size * values.length).order(ByteOrder.nativeOrder());
        for (int v : values) {
            if (size == 2) {
                b.putShort((short) v);
            } else {
                b.putInt(v);
            }
        }
        // Rewound so readers start at the first value.
        b.rewind();
        return b;
    }

    /** The device's decoder also plays at another speed (PlaybackParams), which Robolectric's MediaPlayer lacks. */
    @Implements(MediaPlayer.class)
    public static class Decoder extends ShadowMediaPlayer {
        /**
         * Kept per player and starting at speed 1; setPlaybackParams stores the caller's object as
         * given and getPlaybackParams returns that same object.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    /** The device's metadata retriever also reads the picture embedded in an audio file's tags. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /**
         * Kept because getEmbeddedPicture has to reopen the file by path.
         */
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
            // The parent shadow still gets the data source, so its other lookups keep working.
            super.setDataSource(DataSource.toDataSource(path));
        }

        @Implementation
        protected byte[] getEmbeddedPicture() {
            try {
                // A missing file, an unreadable one, or one with no tag (getTag returns null) all
                // end in the catch and give null.
                Artwork artwork = AudioFileIO.read(new File(path)).getTag().getFirstArtwork();
                return artwork == null ? null : artwork.getBinaryData();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** The system's media session service keeps what a session publishes (here its metadata, for the lock screen). */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        /**
         * Static, so it holds the last metadata any session published; install resets it.
         */
        public static MediaMetadata metadata;
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setMetadata(MediaMetadata published) {
            metadata = published;
            // The @Direct reflector calls the real MediaSession.setMetadata, so controllers still
            // see the metadata after the shadow records it.
            reflector(SessionReflector.class, session).setMetadata(published);
        }

        @ForType(MediaSession.class)
        interface SessionReflector {
            @Direct
            void setMetadata(MediaMetadata metadata);
        }
    }
}
