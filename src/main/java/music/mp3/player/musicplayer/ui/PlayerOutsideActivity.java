/*
 * Plays an audio file that another app hands over through a VIEW intent, or re-attaches to a song
 * already playing in OutsidePlayingMusicService. After storage or audio permission is granted,
 * initPlayer dispatches the intent: a VIEW URI goes to SongLoadTask, which builds a Song on a
 * background thread and passes it to playSong on the main thread. playSong starts and binds the
 * service, and serviceConnection finishes the job using pending_action. The service reports pause,
 * state and error changes back through the PlaybackCallback methods. progressUpdater keeps the
 * elapsed time and seek bar current while playback runs, and the back button or close button may
 * stop the service or leave it playing.
 */
package music.mp3.player.musicplayer.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.AdHelper;
import app.util.MusicUtils;
import app.data.MusicRepository;
import app.media.StorageUtils;
import attrs.FeatureFlags;
import library.LibraryManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.utility.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.services.floatplayer.OutsidePlayingMusicService;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;

import app.permission.PermissionRequester;

import theme.ThemeManager;

public class PlayerOutsideActivity extends AppCompatActivity implements OutsidePlayingMusicService.PlaybackCallback {
    @BindView(R.id.mp_ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.mp_progress_loading)
    FrameLayout mProgressLoading;

    @BindView(R.id.mp_rlParent)
    View mainScreen;

    protected NativeAd nativeAd;
    AdView adView;
    private Context context;
    @BindView(R.id.mp_cvImage)
    CardView cvImage;
    private Song currentSong;
    /**
     * Length of currentSong in milliseconds, copied in updateSongInfo; progressUpdater and
     * updateProgressUi measure the position against it.
     */
    private long totalDuration;
    private MusicRepository musicRepository;
    @BindView(R.id.mp_ivAlbumArt)
    ImageView ivAlbumArt;
    @BindView(R.id.mp_ivBackground)
    ImageView ivBackground;
    /**
     * Set only by onPlaybackPaused and cleared in onPlay, so a pause reported by the service makes
     * the next play tap call play() instead of resume().
     */
    private boolean paused;
    private OutsidePlayingMusicService playService;
    /**
     * Work waiting for the service binding: 1 means play the freshly loaded currentSong, 2 means
     * adopt the song the service is already playing. onServiceConnected resets it to 0.
     */
    private int pending_action;
    @BindView(R.id.mp_play_elapsed_time)
    TextView play_elapsed_time;
    @BindView(R.id.mp_play_play)
    ImageView play_play;
    @BindView(R.id.sb_play_progress)
    AppCompatSeekBar play_progress;
    @BindView(R.id.mp_play_total_time)
    TextView play_total_time;
    /**
     * Kept so onBackPressed can cancel a load that is still running.
     */
    private SongLoadTask loadTasks;
    private Handler progress_handler = new Handler();
    /**
     * Picks which ad unit id loadAd uses: 0 selects the first id, any other value the second if
     * one exists.
     */
    private int adAttempt = 0;
    /**
     * Static, so one flag is shared by every instance of this screen; onCreate clears it,
     * onDestroy sets it, and wasDestroyed reads it.
     */
    private static boolean destroyed;
    boolean resumed = false;
    int pendCurSong = 0;

    @BindView(R.id.mp_tvArtist)
    TextView tvArtist;
    @BindView(R.id.mp_tv_open_hint)
    TextView tvOpenHint;
    @BindView(R.id.mp_tvTitle)
    TextView tvTitle;

    @BindView(R.id.mp_tv_open_hint_explain)
    TextView tvOpenHintExplain;

    /**
     * Refreshes the elapsed time and seek bar, then reposts itself every 250 ms, but only while
     * the service reports playing; once playback stops the loop ends until startProgressUpdates is
     * called again.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            int position = PlayerOutsideActivity.this.getPlayerPosition();
            // Below one second, and also for the -1 that getPlayerPosition returns when unbound or
            // failing, the label shows the default position string.
            if (position < 1000) {
                PlayerOutsideActivity.this.play_elapsed_time.setText(R.string.lb_default_position);
            } else {
                PlayerOutsideActivity.this.play_elapsed_time.setText(MusicUtils.formatTime((long) position));
            }
            //update progress on seek bar
            PlayerOutsideActivity.this.play_progress.setProgress(MusicUtils.getPercent((long) position, PlayerOutsideActivity.this.totalDuration));
            if (PlayerOutsideActivity.this.isPlaying()) {
                PlayerOutsideActivity.this.progress_handler.postDelayed(this, 250);
            }
        }
    };
    /**
     * Completes the work left in pending_action once bindService connects. The service reference
     * is only valid between onServiceConnected and onServiceDisconnected.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            playService = ((OutsidePlayingMusicService.LocalBinder) arg1).getService();
            if (playService != null) {
                // Action 1 comes from playSong: the song was loaded before the service existed, so
                // it is handed over and started here.
                if (pending_action == 1) {
                    playService.setSong(currentSong);
                    playService.setCallback(PlayerOutsideActivity.this);
                    playService.play();
                } else if (pending_action == 2) {
                    currentSong = playService.getCurrentSong();
                    if (currentSong == null) {
                        finish();
                    } else {
                        updateSongInfo();
                        if (playService.isPlaying()) {
                            play_play.setImageResource(R.drawable.ic_pause_min);
                        } else
                            play_play.setImageResource(R.drawable.ic_play_min);
                        startProgressUpdates();
                        playService.setCallback(PlayerOutsideActivity.this);
                    }
                }
                pending_action = 0;
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            playService = null;
        }
    };

    /**
     * Turns the intent URI into a Song on a background thread; onPostExecute passes the result,
     * which may be null, to playSong on the main thread.
     */
    private class SongLoadTask extends AsyncTask<Uri, Song, Song> {
        private SongLoadTask() {
        }

        @Override
        protected Song doInBackground(Uri... uris) {
            return loadSong(uris[0]);
        }

        /**
         * Dispatches on the URI scheme: content and file URIs have their own loaders, and any
         * other scheme yields null, which makes playSong finish the screen.
         */
        private Song loadSong(Uri uri) {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                return loadContentSong(uri);
            }
            if (uri.getScheme().equals("file")) {
                return loadFileSong(uri);
            }
            return null;
        }

        /**
         * Tries three sources in order: the library repository by path, then tags read from the
         * resolved file path, then a cached copy of the stream. Any exception in the first two
         * steps is swallowed and only leads to the cache copy.
         */
        private Song loadFileSong(Uri uri) {
            Log.d("FloatingPlayerActivity", "playFile() path = " + uri.getPath());
            Song s = null;
            try {
                s = musicRepository.getSongByPath(uri.getPath());
                // The repository answers a missing path with Song.EMPTY_SONG, so it is turned into
                // null to fall through to the next source.
                if (s == Song.EMPTY_SONG) s = null;
                if (s == null) {
                    s = readSongMetadata(resolveFilePath(context, uri));
                }
            } catch (Exception e) {
            }
            if (s == null) {
                s = copyToCacheAndRead(uri);
            }
            return s;
        }

        /**
         * Same fallback chain as loadFileSong, but the first source is the MediaStore audio table,
         * matched on the file path resolved from the content URI.
         */
        private Song loadContentSong(Uri uri) {
            Song s = null;
            Log.d("dev123", "playContent() " + uri);
            try {
                s = queryMediaStoreSong(uri);
                if (s == null) {
                    String path = resolveFilePath(context, uri);
                    s = readSongMetadata(path);
                }
            } catch (Exception e) {
                Log.d("music_purple", "got song info error: " + e.getMessage(), e);
            }
            if (s == null) {
                s = copyToCacheAndRead(uri);
            }
            return s;
        }

        /**
         * Resolves the URI to a file path, then looks up audio rows whose DATA column equals that
         * path. A row counts only if its file exists; if several rows qualify, the last one read
         * is returned. Returns null when no path can be resolved, the query gives no cursor, or no
         * row qualifies.
         */
        private Song queryMediaStoreSong(Uri uri) {
            Song s = null;

            Cursor cursor = null;
            try {
                // Column order matters: the getters below read these columns by index, 0 for _id
                // through 12 for _size.
                String[] projection = {"_id", "title", "track", "year", "duration", "_data",
                        "date_modified", "album_id", "album", "artist_id", "artist",
                        "date_added", "_size"};
                String filePath = resolveFilePath(context, uri);
                if (filePath == null) {
                    return null;
                }
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Audio.Media.DATA + "=?",
                        new String[]{filePath}, null);
                if (cursor == null) {
                    return null;
                }
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        int id = cursor.getInt(0);
                        String title = cursor.getString(1);
                        int track = cursor.getInt(2);
                        int year = cursor.getInt(3);
                        long duration = cursor.getLong(4);
                        String path = cursor.getString(5);
                        long dateModify = cursor.getLong(6);
                        long album_id = cursor.getLong(7);
                        String album_name = cursor.getString(8);
                        int artist_id = cursor.getInt(9);
                        String artist_name = cursor.getString(10);
                        long date_added = cursor.getLong(11);
                        cursor.getLong(12);
                        File file = new File(path);
                        if (file.exists()) {
                            try {
                                // For files on the SD card the title comes from the file name
                                // without extension, for example song.mp3 gives song. A name
                                // without a dot makes substring throw; the catch absorbs it, which
                                // keeps the MediaStore title and skips the duration check below.
                                if (StorageUtils.isOnSdCard(context, path)) {
                                    title = file.getName().substring(0, file.getName().lastIndexOf("."));
                                }
                                // A stored duration of zero, or the fixed value checked here, is
                                // replaced by the duration read from the file itself.
                                if (duration == 0 || duration == 9999999) {
                                    duration = MusicUtils.getDurationFromFile(path);
                                }
                            } catch (Exception e) {
                            }
                            s = new Song(id,
                                    title,
                                    track,
                                    year,
                                    duration,
                                    path,
                                    dateModify,
                                    album_id,
                                    album_name == null ? "<unknown>" : album_name,
                                    artist_id,
                                    artist_name == null ? "<unknown>" : artist_name
                            );
                            try {
                                s.setDateAdded(date_added);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            DebugLog.loge("Path not exist: " + path);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                return s;
            } catch (Exception ex) {
                DebugLog.loge(ex);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return s;
        }

        /**
         * Builds a Song from the tags MediaMetadataRetriever finds in the file, with -1 as the id,
         * album id and artist id because the file is not tied to a library row. Returns null for a
         * null path or when the retriever cannot open the file, and the retriever is always
         * released.
         */
        private Song readSongMetadata(String filePath) {
            if (filePath == null)
                return null;
            new File(filePath);
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);

                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                long duration = 0;
                try {
                    // A missing duration tag gives null, parseLong then throws, and the duration
                    // falls back to 0.
                    duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (Exception e) {
                    duration = 0;
                }
                return new Song(-1, title, 0, 0, duration, filePath, 0, -1, album, -1, artist);
            } catch (Exception ignored) {
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
            return null;
        }

        /**
         * Last resort: copies the whole stream into a temporary file in the app cache and reads
         * its tags. The copy runs in 8 KB chunks and checks isCancelled after each one, so
         * onBackPressed can stop a long copy. Any IOException, including that cancellation,
         * deletes the partial file and returns null.
         */
        private Song copyToCacheAndRead(Uri uri) {
            Song s = null;
            File cachedDownload = null;
            InputStream inputStream = null;
            FileOutputStream cachedStream = null;
            byte[] buffer = new byte[8192];

            try {
                inputStream = getContentResolver().openInputStream(uri);
                cachedDownload = null;
                cachedDownload = File.createTempFile("cached-download-", ".bin", getCacheDir());
                cachedStream = new FileOutputStream(cachedDownload);
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    cachedStream.write(buffer, 0, count);
                    if (isCancelled()) {
                        throw new IOException("Canceled");
                    }
                }
                // The temporary file is kept while the song plays from it and only marked for
                // deletion when the VM exits.
                cachedDownload.deleteOnExit();
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
                try {
                    cachedStream.close();
                } catch (IOException ignored) {
                }
                s = null;
                if (cachedDownload != null) {
                    s = readSongMetadata(cachedDownload.getPath());
                }
            } catch (IOException e) {
                if (cachedDownload != null) {
                    cachedDownload.delete();
                    cachedDownload = null;
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (cachedStream != null) {
                    try {
                        cachedStream.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (cachedStream != null) {
                    try {
                        cachedStream.close();
                    } catch (IOException ignored) {
                    }
                }
                try {
                    throw th;
                } catch (Exception e2) {
                    s = null;
                }
            }
            return s;
        }

        @Override
        protected void onPostExecute(Song song) {
            playSong(song);
        }

        /**
         * Returns the _data column of the first row the query yields, or null when the query
         * fails, returns no rows or the value is null. The finally block closes the cursor on
         * every path.
         */
        public String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
            Cursor cursor = null;
            String[] projection = new String[]{"_data"};
            String str;
            try {
                cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    return null;
                }
                str = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                if (str != null) {
                    return str;
                }
                cursor.close();
                cursor = null;
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Maps a URI to a file system path when it can. For document URIs, an external storage id
         * such as primary:Music/a.mp3 becomes the external storage directory plus /Music/a.mp3. A
         * downloads id is parsed as a number and looked up under the public downloads URI. A media
         * id such as audio:42 is looked up by _id 42 in the matching MediaStore table. Other
         * content URIs are queried for _data, and file URIs return their path. Anything unmatched,
         * including non-primary storage volumes, returns null.
         */
        public String resolveFilePath(Context context, Uri uri) {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    // Only the primary volume is mapped; any other volume id falls out of this
                    // branch and the method returns null.
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsDocument(uri)) {
                    // Long.valueOf throws on a non-numeric document id; the callers' catch blocks
                    // turn that into the next fallback.
                    return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue()), null, null);
                } else {
                    if (isMediaDocument(uri)) {
                        if (isGoogleDriveUri(uri)) {
                            try {
                                return copyDocumentToCache(uri, context);
                            } catch (Exception e) {
                                return null;
                            }
                        }
                        String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                        String type = split2[0];
                        Uri ctUri = null;
                        if ("image".equals(type)) {
                            ctUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            ctUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            ctUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        return queryDataColumn(context, ctUri, "_id=?", new String[]{split2[1]});
                    }
                }
            } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                // For the photos content authority the last path segment is returned as the path;
                // every other content URI is asked for its _data column.
                return isGooglePhotosUri(uri) ? uri.getLastPathSegment() : queryDataColumn(context, uri, null, null);
            } else {
                if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                    return uri.getPath();
                }
            }
            return null;
        }

        private boolean isGoogleDriveUri(Uri uri) {
            if ("com.google.android.apps.docs.storage".equals(uri.getAuthority()) || "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority())) {
                return true;
            }
            return false;
        }

        public boolean isGooglePhotosUri(Uri uri) {
            return "com.google.android.apps.photos.content".equals(uri.getAuthority());
        }

        public boolean isExternalStorageDocument(Uri uri) {
            return "com.android.externalstorage.documents".equals(uri.getAuthority());
        }

        public boolean isDownloadsDocument(Uri uri) {
            return "com.android.providers.downloads.documents".equals(uri.getAuthority());
        }

        public boolean isMediaDocument(Uri uri) {
            return "com.android.providers.media.documents".equals(uri.getAuthority());
        }

        /**
         * Copies a document stream into a cache temp file in 10 KB chunks and returns its path, or
         * null when copying fails or the task is cancelled, deleting the partial file in that
         * case. Unlike copyToCacheAndRead it returns only the path, leaving tag reading to the
         * caller.
         */
        public String copyDocumentToCache(Uri uri, Context context) {
            context.getContentResolver().query(uri, null, null, null, null).moveToFirst();
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            File file = null;
            try {
                file = File.createTempFile("cached-download-", ".bin", context.getCacheDir());
                inputStream = context.getContentResolver().openInputStream(uri);
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[10240];
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, count);
                    if (isCancelled()) {
                        throw new IOException("Canceled");
                    }
                }
                file.deleteOnExit();
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
                try {
                    fileOutputStream.close();
                } catch (IOException e2) {
                }
                return file.getPath();
            } catch (Exception e3) {
                Log.e("Exception", e3.getMessage());
                if (file != null) {
                    file.delete();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e5) {
                    }
                }
                return null;
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e6) {
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e7) {
                    }
                }
                throw th;
            }
        }
    }

    /**
     * Lets code outside this class check whether the last instance was destroyed, through the
     * static flag.
     */
    public static boolean wasDestroyed() {
        return destroyed;
    }

    /**
     * Entry point after a load finishes. Bails out if the activity is finishing or destroyed,
     * closes on a null song, and otherwise either plays directly on a bound service or starts and
     * binds the service with pending_action 1 so onServiceConnected plays it. The labels are
     * updated in both cases.
     */
    private void playSong(Song song) {
        if (isActivityGone()) {
            return;
        }
        this.mProgressLoading.setVisibility(View.GONE);
        this.currentSong = song;
        if (this.currentSong == null) {
            finish();
            return;
        }
        if (this.playService != null) {
            this.playService.setSong(this.currentSong);
            this.playService.play();
        } else {
            this.pending_action = 1;
            Intent intent = new Intent(this, OutsidePlayingMusicService.class);
            intent.setAction("music.mp3.player.musicplayer.init_service");
            // From Android O on, the service is started as a foreground service, posted to the
            // main looper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                new Handler(Looper.getMainLooper()).post(() -> startServiceForeground(intent));
            } else {
                startService(intent);
            }
            // Binding may complete later; until then playService stays null and the buttons do
            // nothing.
            bindService(new Intent(this, OutsidePlayingMusicService.class), this.serviceConnection, 1);
        }
        updateSongInfo();
    }

    private void startServiceForeground(Intent intent) {
        startForegroundService(intent);
    }

    private boolean isPlaying() {
        if (this.playService == null || !this.playService.isPlaying()) {
            return false;
        }
        return true;
    }

    private boolean isActivityGone() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Returns true only when the service is bound and pause did not throw. The local paused
     * shadows the field, so this method leaves the field alone; the service callback
     * onPlaybackPaused sets it.
     */
    private boolean pausePlayback() {
        boolean paused = false;
        if (this.playService == null) {
            return paused;
        }
        try {
            this.playService.pause(true);
            paused = true;
            this.play_play.setImageResource(R.drawable.ic_play_min);
            return paused;
        } catch (Exception e) {
            return paused;
        }
    }

    /**
     * Position in milliseconds, or -1 when the service is unbound or the call throws.
     */
    private int getPlayerPosition() {
        int pos = -1;
        if (this.playService == null) {
            return pos;
        }
        try {
            return this.playService.getCurrentPosition();
        } catch (Exception e) {
            return pos;
        }
    }

    /**
     * Duration in milliseconds from the service, or -1 under the same conditions as
     * getPlayerPosition.
     */
    private int getDuration() {
        int duration = -1;
        if (this.playService == null) {
            return duration;
        }
        try {
            return this.playService.getDuration();
        } catch (Exception e) {
            return duration;
        }
    }

    /**
     * Returns the requested position even when no service is bound, and -1 only if the service
     * call throws.
     */
    private int seekTo(int where) {
        try {
            if (playService != null) {
                playService.seekTo(where);
            }
            return where;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Fills the title, artist and total time, and decides whether to show the hint that opens the
     * song in the main screen. The hint needs a positive cursorId; a song without one gets it from
     * the library repository when its path is known there, otherwise the hint stays in its layout
     * default state.
     */
    private void updateSongInfo() {
        if (this.currentSong != null) {
            this.totalDuration = this.currentSong.duration;
            this.tvTitle.setText(this.currentSong.title);
            this.tvTitle.setSelected(true);
            this.tvArtist.setText(this.currentSong.artistName);
            this.play_total_time.setText(MusicUtils.formatTime(this.totalDuration));
            if (currentSong.cursorId > 0) {
                tvOpenHint.setVisibility(View.VISIBLE);
            } else {
                Song song = LibraryManager.getInstance().getMusicRepository().getSongByPath(currentSong.data);
                if (song != null && song != Song.EMPTY_SONG) {
                    currentSong.cursorId = song.cursorId;
                    tvOpenHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns false when unbound or when resume throws IllegalStateException, so onPlay can fall
     * back to play(); other exceptions are not caught here.
     */
    private boolean resumePlayback() {
        boolean success = false;
        if (playService == null) {
            return success;
        }
        try {
            playService.resume();
            success = true;
            return success;
        } catch (IllegalStateException e) {
            return success;
        }
    }

    /**
     * One-off refresh used after the skip buttons, so the labels move at once instead of waiting
     * for the next progressUpdater tick, which does not run while paused.
     */
    private void updateProgressUi() {
        int currentTime = getPlayerPosition();
        if (currentTime < 1000) {
            play_elapsed_time.setText(R.string.lb_default_position);
        } else {
            play_elapsed_time.setText(MusicUtils.formatTime(currentTime));
        }
        play_progress.setProgress(MusicUtils.getPercent((long) currentTime, this.totalDuration));
    }

    /**
     * The seek bar works in percent from 0 to 100. A user move is converted to milliseconds
     * against the service duration: progress 25 with a 200000 ms song seeks to 50000 ms. Changes
     * made by code, fromUser false, do not seek.
     */
    private void setupSeekBar() {
        play_progress.setProgress(0);
        play_progress.setMax(100);
        play_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The multiplication runs in long so that a long song times 100 cannot
                    // overflow int before the division.
                    int updateTime = (int) (((long) progress) * ((long) PlayerOutsideActivity.this.getDuration()) / 100);
                    PlayerOutsideActivity.this.seekTo(updateTime);
                    PlayerOutsideActivity.this.play_elapsed_time.setText(MusicUtils.formatTime((long) updateTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
        applySeekBarColor();
    }

    private void applySeekBarColor() {
        // tint the seek bar thumb and the progress track with the theme color
        int themeColor = ThemeManager.getCurrentTheme(this).getAccentColor();
        play_progress.getThumb().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        // The cast needs the progress drawable to be a LayerDrawable with at least two layers;
        // layer 1 is the one tinted.
        LayerDrawable layerDrawable = (LayerDrawable) play_progress.getProgressDrawable();
        Drawable processDrawable = layerDrawable.getDrawable(1);
        processDrawable.setColorFilter(new PorterDuffColorFilter(
                themeColor,
                android.graphics.PorterDuff.Mode.SRC_IN));
    }

    /**
     * Removing any queued updater first keeps repeated calls from running several refresh loops at
     * once.
     */
    private void startProgressUpdates() {
        if (this.progress_handler == null) {
            this.progress_handler = new Handler();
        }
        this.progress_handler.removeCallbacks(this.progressUpdater);
        this.progress_handler.postDelayed(this.progressUpdater, 250);
    }

    /**
     * VIEW intents start a background load of their data URI, and a VIEW intent without data
     * closes the screen. The show-activity action binds with pending_action 2 only when no service
     * is bound yet; if one is bound, nothing more happens here.
     */
    private void handleIntent(Intent intent) {
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            try {
                Uri uri = intent.getData();
                if (uri == null) {
                    finish();
                    return;
                } else {
                    this.loadTasks = new SongLoadTask();
                    this.loadTasks.execute(uri);
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }
        if ("FLOAT_PLAYER_ACTION_SHOW_ACTIVITY".equals(intent.getAction())) {
            if (this.playService == null) {
                this.pending_action = 2;
                bindService(new Intent(this, OutsidePlayingMusicService.class), this.serviceConnection, 1);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one, not the one that
        // created the screen.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        getWindow().getDecorView().setSystemUiVisibility(1280);
        getWindow().setStatusBarColor(0);
        setContentView(R.layout.activity_player_outside);
        this.context = this;
        // Views must be bound before the permission request, because a grant calls initPlayer,
        // which uses them.
        ButterKnife.bind(this);
        requestStoragePermission();
    }

    /**
     * Below API 33 asks for read and write external storage, from API 33 on for READ_MEDIA_AUDIO.
     * A grant starts the player, a denial shows the retry prompt, and an error in the request is
     * only logged.
     */
    private void requestStoragePermission() {
        PermissionRequester rxPermissions = new PermissionRequester(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            initPlayer();
                        } else {
                            showStoragePermissionDenied();
                        }
                    }, it -> DebugLog.loge(it.getMessage()));
        } else {
            rxPermissions.request("android.permission.READ_MEDIA_AUDIO")
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            initPlayer();
                        } else {
                            showStoragePermissionDenied();
                        }
                    }, it -> DebugLog.loge(it.getMessage()));
        }
    }

    public void showStoragePermissionDenied() {
        MusicUtils.showToast(context, R.string.msg_alert_storage_permission_denied, "float3");
        // The snackbar stays until acted on; its grant action runs the permission request again
        // through onPermissionRetry.
        Snackbar.make(mainScreen, getString(R.string.msg_permission_storage_denied), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.lb_action_grant), view -> onPermissionRetry(view)).setActionTextColor(ContextCompat.getColor(this, R.color.main_color_accent9)).show();
    }

    private void onPermissionRetry(View view) {
        requestStoragePermission();
    }

    /**
     * The repository has to be set before handleIntent, because SongLoadTask reads it in its file
     * path branch. Ads are posted to run after this setup.
     */
    private void initPlayer() {
        this.musicRepository = LibraryManager.getInstance().getMusicRepository();
        setupSeekBar();
        this.mProgressLoading.setVisibility(View.VISIBLE);
        handleIntent(getIntent());

        new Handler().post(() -> loadNativeAds());
    }

    private void loadNativeAds() {
        loadAd(new int[]{R.string.mp_native_ads_bottom_other_0, R.string.mp_native_ads_bottom_other_1},
                R.layout.view_ads_common_bottom, findViewById(R.id.mp_ll_banner_bottom));
    }

    /**
     * Chooses an ad unit: the test id when the flag is set, else id[0] on the first attempt and
     * id[1] on later ones if present. An empty id array or no container means no ad.
     */
    protected void loadAd(int[] id, int mNativeLayout, ViewGroup container) {
        this.nativeAd = null;
        if (id.length <= 0) {
            return;
        }
        if (AdHelper.canShowAds(this) && container != null) {
            String id_to_load = FeatureFlags.flagFourth ? getString(R.string.mp_native_test_id) : this.adAttempt == 0 ? getString(id[0]) : id.length > 1 ? getString(id[1]) : getString(id[0]);
            AdLoader.Builder builder;
            try {
                builder = new AdLoader.Builder(this, id_to_load);
            } catch (Exception e) {
                return;
            }
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }
            }).build();
            new AdRequest.Builder().build();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the callback before unbinding so the service no longer reports to this finished
        // screen, and stops the progress loop so it cannot touch destroyed views.
        destroyed = true;
        NativeAd nativeAd2 = this.nativeAd;
        if (nativeAd2 != null) {
            nativeAd2.destroy();
        }
        if (this.playService != null) {
            this.playService.setCallback(null);
            try {
                unbindService(this.serviceConnection);
            } catch (Exception e) {
            }
            this.playService = null;
        }
        this.progress_handler.removeCallbacks(this.progressUpdater);
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The four skip buttons move 30 or 10 seconds back or forward from the current position and
     * refresh the labels at once.
     */
    @OnClick({R.id.mp_ll_action_prev_30})
    void onPlayaction_prev_30() {
        seekTo(getPlayerPosition() - 30000);
        updateProgressUi();
    }

    @OnClick({R.id.mp_ll_action_prev_10})
    void onPlayaction_prev_10() {
        seekTo(getPlayerPosition() - 10000);
        updateProgressUi();
    }

    @OnClick({R.id.mp_ll_action_next_30})
    void onPlayaction_next_30() {
        seekTo(getPlayerPosition() + 30000);
        updateProgressUi();
    }

    @OnClick({R.id.mp_ll_action_next_10})
    void onPlayaction_next_10() {
        seekTo(getPlayerPosition() + 10000);
        updateProgressUi();
    }

    /**
     * With the service playing, the tap pauses. After a pause reported by the service it calls
     * play(); otherwise it tries resume and falls back to play() when resume fails. Nothing
     * happens before the service is bound.
     */
    @OnClick({R.id.mp_play_play})
    void onPlay() {
        if (this.playService == null) {
            return;
        }
        if (isPlaying()) {
            pausePlayback();
        } else if (this.paused) {
            this.paused = false;
            this.playService.play();
        } else if (!resumePlayback()) {
            this.playService.play();
        }
    }

    @OnClick({R.id.mp_play_close})
    void onPlayClose() {
        onBackPressed();
    }

    /**
     * Stops this player and opens the main screen on the same library song, passing its cursorId
     * and, when positive, the current position so playback can continue there. NEW_TASK and
     * SINGLE_TOP start the main screen or reuse it if it is already on top.
     */
    @OnClick({R.id.tvOpenHint})
    void onOpenHintClick() {
        stopPlaybackService();

        Intent intent = new Intent(context, MainHomeActivity.class);
        intent.putExtra("CURCOR_SONG_KEY", currentSong.cursorId);
        int ovl = getPlayerPosition();
        if (ovl > 0) {
            intent.putExtra("OPEN_WITH_POSITION_SONG_KEY", ovl);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // cancel(false) does not interrupt the thread; the copy loops notice through isCancelled
        // and stop after the current chunk.
        if (loadTasks != null) {
            try {
                loadTasks.cancel(false);
            } catch (Exception e) {
            }
        }
        // While music plays, the user chooses in a dialog whether to stop it; otherwise the
        // service is stopped and the screen closes.
        if (isPlaying()) {
            showExitDialog();
        } else {
            stopPlaybackService();
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_exit_outside_player, null);
        // Radio buttons are black when unchecked and take the theme accent color when checked.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        }, new int[]{
                ContextCompat.getColor(this, R.color.black),
                ThemeManager.getCurrentTheme(this).getAccentColor()
        });
        RadioButton rbStop = view.findViewById(R.id.rb_exit_and_stop_music);
        RadioButton rbKeep = view.findViewById(R.id.rb_exit_and_keep_music);

        rbStop.setButtonTintList(colorStateList);
        rbKeep.setButtonTintList(colorStateList);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        view.findViewById(R.id.tv_ok).setOnClickListener(view1 -> onExitConfirmed(view, dialog, view1));

        view.findViewById(
                R.id.tv_cancel).setOnClickListener(view12 -> dismissDialog(dialog, view12)
        );
        dialog.show();

    }

    /**
     * Reads the checked option before dismissing the dialog, then posts the exit so it runs after
     * the dismissal.
     */
    private void onExitConfirmed(View dialogView, AlertDialog dialog, View view) {
        RadioGroup rbgContainer = dialogView.findViewById(R.id.rbg_container);
        int selectedItemId = rbgContainer.getCheckedRadioButtonId();
        new Handler().post(() -> handleExitChoice(selectedItemId));
        dialog.dismiss();
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Only the stop option stops the service; any other choice, including none checked, closes the
     * screen and leaves the music playing.
     */
    private void handleExitChoice(int selectedItemId) {
        if (selectedItemId == R.id.rb_exit_and_stop_music) {
            stopPlaybackService();
        }
        finish();
    }

    /**
     * A bound service is told to stop itself; without a binding the service is stopped through its
     * intent instead.
     */
    private void stopPlaybackService() {
        if (playService != null) {
            playService.stop();
        } else {
            Intent intent = new Intent(this, OutsidePlayingMusicService.class);
            stopService(intent);
        }
    }

    /**
     * Callbacks from the service return early once the activity is finishing or destroyed, so they
     * never update views that are gone.
     */
    @Override
    public void onPlaybackPaused() {
        if (isActivityGone()) {
            return;
        }
        this.play_play.setImageResource(R.drawable.ic_play_min);
        this.paused = true;
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (isActivityGone()) {
            return;
        }
        // Starting playback also restarts the progress loop, which stops by itself whenever
        // playback stops.
        if (playing) {
            this.play_play.setImageResource(R.drawable.ic_pause_min);
            startProgressUpdates();
            return;
        }
        this.play_play.setImageResource(R.drawable.ic_play_min);
    }

    @Override
    public void onPlaybackError(int error) {
        if (isActivityGone()) {
            return;
        }
        this.play_play.setImageResource(R.drawable.ic_play_min);
        // A failed open and a playback error show the same message, a denied audio focus shows
        // its own, and any other code only resets the icon.
        switch (error) {
            case OutsidePlayingMusicService.ERROR_OPEN_FAILED:
                MusicUtils.showToast(this, R.string.msg_unable_play_file, "float4");
                return;
            case OutsidePlayingMusicService.ERROR_AUDIO_FOCUS:
                MusicUtils.showToast(this, R.string.msg_audio_focus_denied, "float5");
                return;
            case OutsidePlayingMusicService.ERROR_PLAYBACK:
                MusicUtils.showToast(this, R.string.msg_unable_play_file, "float6");
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = false;
    }

}
