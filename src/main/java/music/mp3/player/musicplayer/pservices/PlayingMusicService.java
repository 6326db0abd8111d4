/*
 * Runs music playback as a bound and started media browser service: it keeps a play-order queue
 * and an unshuffled original queue, one player, one media session and the notifier, and serves the
 * library tree to Android Auto. Requests from the UI, the media session, media buttons and start
 * intents go through the public methods, and most of the real work is handed as numbered messages
 * to PlaybackHandler on its own thread, so opening, starting, seeking and focus changes run one
 * after another. Each change is both handled locally and broadcast through notifyChange, which
 * refreshes the notification and session and persists the queue through QueueSaveHandler on a
 * background thread. onCreate must build the handlers before loadPreferences, because that call
 * posts the message that restores the saved queue. Shutdown runs stopPlaybackService before
 * releaseResources, since the former still uses the player that the latter releases.
 */
package music.mp3.player.musicplayer.pservices;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.utility.DebugLog;

import app.data.MusicRepository;
import audio.effects.AudioEffectsManager;
import player.AudioFocusHelper;
import player.PlayerManager;
import image.BlurTransformation;
import cover.SongImageRequest;
import library.LibraryManager;
import app.actions.MediaLibraryLoader;
import appcontext.AppContextProvider;
import notification.LegacyNotifier;
import notification.ModernNotifier;
import notification.Notifier;
import utils.ShuffleUtils;
import utils.Stopwatch;
import playback.PlayerControl;
import app.prefs.PlayerSettings;
import app.prefs.TintedDrawables;
import app.queue.MediaStoreManager;
import app.settings.AppSettings;
import app.util.MusicUtils;
import app.util.StatusBarUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Genre;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;

// The main playback service.
// Handles media playback, queue management, notifications, and Android Auto/media browser integration.

public class PlayingMusicService extends MediaBrowserServiceCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, PlayerControl.Callback, WeakMessageHandler.MessageListener {

    // ---- Action Constants ----

    private static final String ACTION_MEDIA_STORE_CHANGED = "music.mp3.player.musicplayer.mediastorechanged";
    /**
     * Every action string is both handled inside the service by handleBroadcastEvent and sent as
     * an app-local broadcast with a widget refresh, through notifyChange.
     */
    private static final String ACTION_METADATA_CHANGED = "music.mp3.player.musicplayer.metachanged";
    private static final String ACTION_PLAY_STATE_CHANGED = "music.mp3.player.musicplayer.playstatechanged";
    private static final String ACTION_PLAY_STATE_CHANGED_SEEKTO = "music.mp3.player.musicplayer.playstatechangedseekto";
    private static final String ACTION_QUEUE_CHANGED = "music.mp3.player.musicplayer.queuechanged";
    private static final String ACTION_QUEUE_CHANGED_EMPTY = "music.mp3.player.musicplayer.queuechangedempty";
    private static final String ACTION_REPEAT_MODE_CHANGED = "music.mp3.player.musicplayer.repeatmodechanged";
    private static final String ACTION_SHUFFLE_MODE_CHANGED = "music.mp3.player.musicplayer.shufflemodechanged";
    private static final String ACTION_AUTO_NEXT_MODE_CHANGED = "music.mp3.player.musicplayer.autonextmodechanged";
    private static final String ACTION_PLAYING_POSITION_CHANGED = "music.mp3.player.musicplayer.playingchangedpos";
    private static final String ACTION_GAPLESS_CHANGED = "music.mp3.player.musicplayer.gapless_changed";

    // ---- Mode Constants ----

    private static final int REPEAT_MODE_NONE = 0;
    /**
     * Repeat modes are saved under SAVED_REPEAT_MODE; cycleRepeatMode steps NONE to THIS to ALL to
     * DISABLE_AUTO_NEXT and back to NONE.
     */
    private static final int REPEAT_MODE_ALL = 1;
    private static final int REPEAT_MODE_THIS = 2;
    private static final int REPEAT_MODE_DISABLE_AUTO_NEXT = 3;
    /**
     * Shuffle modes are saved under SAVED_SHUFFLE_MODE and read again by loadPreferences and
     * restoreQueue.
     */
    private static final int SHUFFLE_MODE_NONE = 0;
    private static final int SHUFFLE_MODE_SHUFFLE = 1;

    // ---- Tag ----

    public static final String TAG = "PlayingMusicService";

    // ---- Static State ----

    /** A previous service instance whose queue is taken over when the queue is restored; 'null' otherwise. */
    public static PlayingMusicService instance;
    /**
     * Set once previous() has shown the hint about restarting the song; being static, it stays set
     * for later service instances in the same process.
     */
    public static boolean seekHintShown;

    // ---- Instance Fields ----

    private AudioManager audioManager;
    private MediaSessionCompat mediaSession;
    private PowerManager.WakeLock wakeLock;
    private PlaybackHandler playbackHandler;
    /**
     * Time of the last unplayable-file toast in prepareAndPlay, so that a run of broken files
     * shows that toast at most once every 3000 ms.
     */
    private long lastUnplayableToastTime;
    /**
     * Set by removeTrackAt and cleared by saveQueueState; pause() and the track-end message save
     * the queue while it is set.
     */
    private boolean queueDirty;
    /**
     * Result of the last isCurrentFileOnDisk check made by openQueueIndex after a failed open;
     * prepareAndPlay reads it to decide whether the failed song is dropped from the queue.
     */
    private boolean currentFileExists;
    private AudioFocusRequest focusRequest;
    private AudioAttributes audioAttributes;
    private QueueSaveHandler queueSaveHandler;
    private HandlerThread playbackThread;
    private HandlerThread queueSaveThread;
    // Used to monitor progress
    private Handler progressHandler;
    /**
     * Debounced persist for current position in SharedPreferences
     */
    private PositionSaveRunnable positionSaver;
    /**
     * Keeps the noisy-output receiver registered at most once: play() registers it on the first
     * start and onDestroy unregisters it.
     */
    private boolean noisyReceiverRegistered;
    /**
     * Set by restoreQueue so the first successful start in play() announces the metadata;
     * openQueueIndex clears it because opening a song already announces it.
     */
    private boolean pendingMetaChanged;
    private Handler uiHandler;
    /**
     * Runs on the playback thread and delivers message 100 to onMessage, which drives the sleep
     * timer.
     */
    private WeakMessageHandler timerHandler;
    /**
     * The songs last handed to the media browser, used to resolve media ids that are played from it
     */
    private List lastBrowsedSongs;
    private PlayerControl player;
    /**
     * Both modes are loaded by loadPreferences in onCreate and changed through the setters, which
     * also persist them.
     */
    private int shuffleMode;
    private int repeatMode;
    /**
     * Together with queueRestoring, lets restoreQueueThenRun start the restore only once and hold
     * later commands until it ends.
     */
    private boolean queueRestored;
    private boolean queueRestoring;
    /**
     * Set when a transient or duck focus loss pauses a playing song, read when focus comes back,
     * and cleared by pause() and the sleep timer so a user or timer pause is not undone.
     */
    private boolean resumeAfterTransient;
    private boolean resumeAfterDuck;
    private Notifier notifier;
    private final IBinder binder = new LocalBinder();
    /**
     * Songs in play order; when shuffle is on this is the shuffled list, and queuePosition indexes
     * into it.
     */
    private ArrayList queue = new ArrayList<>();
    /**
     * Songs in the order they were added; the session queue, the saved original queue and
     * unshuffling are built from this list.
     */
    private ArrayList originalQueue = new ArrayList<>();
    /**
     * Index of the current song in queue; -1 until a queue is opened, which makes getCurrentSong
     * return Song.EMPTY_SONG.
     */
    private int queuePosition = -1;
    // Tracks the position of the next song to be played in queue
    private int nextQueuePosition = -1;
    /**
     * Guards only the check-and-set of the restore flags in restoreQueueThenRun, so two commands
     * cannot both start a restore.
     */
    private final Object queueLock = new Object();
    /**
     * play() compares this by reference with the current song, so a saved or skip position is
     * applied only the first time a song is started.
     */
    private Song lastPlayedSong = null;
    private boolean created = false;
    private boolean destroyed = false;
    /**
     * playQueue sets this to false; when true, a failed open checks the file on disk and may step
     * back to the previous position, and when false prepareAndPlay only shows a toast and may go
     * on.
     */
    private boolean canPlay = true;
    /**
     * Set when the shuffle mode changed, so the next queue save only stores the shuffled queue.
     */
    private boolean shufflePending = false;
    /**
     * Focus changes are posted to the playback thread as message 6 with the change in arg1, so
     * they are handled in order with the other playback work.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            playbackHandler.obtainMessage(6, focusChange, 0).sendToTarget();
        }
    };
    /**
     * Measures how long the current song has really played, so a play is counted only once more
     * than half of the song was heard.
     */
    private PlayTracker playTracker = new PlayTracker();
    private IntentFilter noisyFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
    /**
     * Pauses when the system reports that audio output is becoming noisy, such as when headphones
     * are disconnected; play() registers it.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")) {
                try {
                    PlayingMusicService.this.pause();
                } catch (Exception ignored) {
                }
            }
        }
    };
    /**
     * Acts only when the broadcast value matches the stored gapless setting: true prepares the
     * following track on the playback thread, false clears the player's next source.
     */
    private BroadcastReceiver gaplessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_GAPLESS_CHANGED.equals(intent.getAction())) {
                boolean gapless = intent.getBooleanExtra("GAPLESS_VALUE", false);
                if (gapless == AppSettings.isGapLessPlay(PlayingMusicService.this)) {
                    if (gapless) {
                        PlayingMusicService.this.queueNextTrack();
                    } else {
                        PlayingMusicService.this.player.setNextSource(null);
                    }
                }
            }
        }
    };
    /**
     * Song and position recorded by next(true); if that song is started again, play() seeks back
     * to the recorded position when it lies more than 10 s from either end.
     */
    private long skipSongId = -1L;
    private long skipPosition = 0L;
    /**
     * Last speed passed to setPlaybackSpeed; prepareAndPlay applies it again after each new song
     * is started.
     */
    public float playbackSpeed = 1.0F;
    private DurationCheckRunnable durationChecker = new DurationCheckRunnable();
    /**
     * Absolute wall-clock time in ms at which the sleep timer was set to end; unlike
     * sleepTimerDeadline it is kept after the timer fires, so the metadata can still show that
     * time.
     */
    public long sleepTimerValue = -1L;
    /**
     * Absolute end time the timer message polls against; -1 when no timer is running.
     */
    private long sleepTimerDeadline = -1L;
    /**
     * Set when the timer paused playback; the next play() clears all timer state and
     * updateMediaMetadata shows the stopped-by-timer text while it is set.
     */
    private boolean sleepTimerFired = false;

    /**
     * Static bridge used by updateSongsAsync's subscriber to pass the result to onSongsUpdated.
     */
    public static void handleUpdateResult(PlayingMusicService service, Boolean bool) {
        service.onSongsUpdated(bool);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the service uses it, so resources and strings come from
        // the wrapped context.
        super.attachBaseContext(AppContextProvider.wrap(base));
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    public void onMessage(Message msg) {
        // Sleep timer tick, run on the playback thread: with 65,000 ms left the next check is at
        // 64,500 ms, then with about 500 ms left it polls every 100 ms until 200 ms or less remain
        // and playback is paused.
        if (msg.what == 100) {
            if (sleepTimerDeadline <= 0) return;

            long countdown = getSleepTimeRemaining();

            Log.d(TAG, "Alex: getTimeRemain " + countdown);
            // The pause happens only if music is playing, but the deadline is cleared and state is
            // announced in both cases, so an idle player simply ends the timer.
            if (countdown <= 200) {
                if (player != null && player.isPlaying()) {
                    sleepTimerFired = true;
                    resumeAfterTransient = false; // prevent auto-resume from audio focus
                    resumeAfterDuck = false;
                    player.pause();
                }
                sleepTimerDeadline = -1;
                notifyQueueAndState(ACTION_PLAY_STATE_CHANGED);
            } else if (countdown <= 1000) {
                // Short 100 ms polls near the end keep the pause close to the set time.
                timerHandler.sendEmptyMessageDelayed(100, 100);
            } else {
                // Sleeping until 500 ms before the end avoids polling during long timers.
                timerHandler.sendEmptyMessageDelayed(100, countdown - 500);
            }
        }
    }

    @Override
    public void onPlaybackError(boolean retryable) {
        if (retryable) {
            play();
        }
    }

    @Override
    public void onTrackCompleted() {
        playbackHandler.sendEmptyMessage(2);
    }

    @Override
    public void onTrackEnded() {
        acquireWakeLock(30000L);
        playbackHandler.sendEmptyMessage(1);
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName,
                                                           int clientUid, Bundle rootHints) {
        // Only Android Auto and its desktop simulator may browse the library
        if (clientPackageName != null
                && (clientPackageName.equals("com.google.android.projection.gearhead")
                || clientPackageName.equals("com.google.android.mediasimulator"))) {
            return new MediaBrowserServiceCompat.BrowserRoot("root", null);
        }
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        List mediaItems = new ArrayList<>();
        switch (parentId) {
            case "root": {
                mediaItems = getRootItems();
                break;
            }
            case "album": {
                mediaItems = getAlbumItems();
                break;
            }
            case "artist": {
                mediaItems = getArtistItems();
                break;
            }
            case "genre": {
                mediaItems = getGenreItems();
                break;
            }
            case "songs": {
                mediaItems = loadSongItems();
                break;
            }
            case "folder": {
                mediaItems = getFolderItems();
                break;
            }
            case "playlist": {
                mediaItems = getPlaylistItems();
                break;
            }
            default: {
                // Each substring offset equals the length of its prefix: 7 for _album_ and
                // _genre_, 8 for _artist_ and _folder_, 10 for _playlist_, so _album_Live becomes
                // Live.
                if (parentId.startsWith("_album_")) {
                    mediaItems = loadAlbumSongs(parentId);
                } else if (parentId.startsWith("_artist_")) {
                    mediaItems = loadArtistSongs(parentId);
                } else if (parentId.startsWith("_genre_")) {
                    mediaItems = loadGenreSongs(parentId);
                } else if (parentId.startsWith("_folder_")) {
                    mediaItems = loadFolderSongs(parentId);
                } else if (parentId.startsWith("_playlist_")) {
                    mediaItems = loadPlaylistSongs(parentId);
                }

                break;
            }
        }

        // The result is sent before returning, so every query above runs on the calling thread.
        result.sendResult(mediaItems);
    }

    /**
     * Uses ModernNotifier from API 24 unless the classic-notification setting is on; the
     * preference listener calls this again and then refreshes the notification.
     */
    public void initNotifier() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !PlayerSettings.getInstance(this).isClassicNotification()) {
            this.notifier = new ModernNotifier();
        } else {
            this.notifier = new LegacyNotifier();
        }

        this.notifier.attach(this);
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    public PlayerControl getPlayer() {
        return this.player;
    }

    /**
     * @return Whether the last song in queue is currently playing
     */
    public boolean isLastSong() {
        // With an empty queue the position is -1 and size minus one is also -1, so this returns
        // true.
        return getQueuePosition() == getQueue().size() - 1;
    }

    public boolean isNotifierActive() {
        return this.notifier == null ? false : this.notifier.isShowing();
    }

    /**
     * Broadcast an action inside the app and refresh the widgets with it.
     *
     * @param what The action of the message that to be announced
     */
    public void broadcastAction(String what) {
        // The broadcast is limited to the app's own package, and the same action string is used to
        // refresh the widgets.
        Intent intent = new Intent(what);
        intent.setPackage("music.mp3.player.musicplayer");
        this.sendBroadcast(intent);
        MusicUtils.postWidgetUpdate(this, what);
    }

    /**
     * Whether music is playing
     *
     * @return True if music is playing, false otherwise
     */
    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    /**
     * Media browser clients such as Android Auto get the browser binder from the superclass; every
     * other intent gets the LocalBinder, which hands out this service directly.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        if (MediaBrowserServiceCompat.SERVICE_INTERFACE.equals(intent.getAction())) {
            // For Android Auto system app
            return super.onBind(intent);
        }
        return binder;
    }

    /**
     * Order matters here: the notifier exists before the foreground notification is shown, the
     * playback thread before the player and its callbacks that post to it, playbackHandler before
     * positionSaver, and loadPreferences comes last because it posts the restore message.
     */
    @Override
    public void onCreate() {
        DebugLog.loge(TAG + " onCreate");

        super.onCreate();
        this.initNotifier();
        this.created = true;
        try {
            startForegroundNotifier();
        } catch (Exception e) {
            // Ignore
        }

        // A non-reference-counted wake lock is dropped by a single release however many timed
        // acquires came before it.
        this.wakeLock = ((PowerManager) this.getSystemService(POWER_SERVICE))
                .newWakeLock(1, this.getClass().getName());
        this.wakeLock.setReferenceCounted(false);

        // Initialize Handler
        this.playbackThread = new HandlerThread("PlaybackHandler");
        this.playbackThread.start();

        this.playbackHandler = new PlaybackHandler(this, this.playbackThread.getLooper());
        // The sleep timer shares the playback looper, so its ticks are serialized with the
        // playback messages.
        timerHandler = new WeakMessageHandler(this, this.playbackThread.getLooper());

        this.player = new PlayerManager(this);
        this.player.setCallback(this);

        this.setupMediaSession();

        this.queueSaveThread = new HandlerThread("QueueSaveHandler",
                Process.THREAD_PRIORITY_BACKGROUND);
        this.queueSaveThread.start();
        this.queueSaveHandler = new QueueSaveHandler(this,
                this.queueSaveThread.getLooper());
        // Created on the thread running onCreate; postToUi uses it so Glide loads start on that
        // thread.
        this.uiHandler = new Handler();
        this.positionSaver = new PositionSaveRunnable(this.playbackHandler);
        PlayerSettings.getInstance(this).registerPreferenceListener(this);

        this.loadPreferences();

        this.mediaSession.setActive(true);

        this.registerReceiver(this.gaplessReceiver,
                new IntentFilter(ACTION_GAPLESS_CHANGED));
        this.mediaSession.setQueueTitle(this.getString(R.string.lb_play_queue));
        this.setSessionToken(this.mediaSession.getSessionToken());
    }

    /**
     * destroyed is set first so a pending restoreAndRun retry stops, and stopPlaybackService runs
     * before releaseResources because it still needs the player's audio session id.
     */
    @Override
    public void onDestroy() {
        DebugLog.loge("");
        sleepTimerDeadline = -1;
        sleepTimerValue = -1;

        this.destroyed = true;

        if (this.noisyReceiverRegistered) {
            this.unregisterReceiver(this.noisyReceiver);
            this.noisyReceiverRegistered = false;
        }

        // Deactivate the media session
        this.mediaSession.setActive(false);
        // Pauses playback and dismisses the notifier
        this.stopPlaybackService();
        // Release the handler threads, the player and the media session
        this.releaseResources();
        PlayerSettings.getInstance(this).unregisterPreferenceListener(this);
        this.wakeLock.release();

        if (progressHandler != null) {
            progressHandler.removeCallbacks(durationChecker);
        }

        // Announce that the music service is being destroyed
        this.sendBroadcast(new Intent("music.mp3.player.musicplayer.PHONOGRAPH_MUSIC_SERVICE_DESTROYED"));

        unregisterReceiver(gaplessReceiver);

        super.onDestroy();
    }

    /**
     * Called when the preference has been modified. It calls according methods based on the changed key
     *
     * @param sharedPreferences SharedPreferences API to store/read a user's preferences data
     * @param key               Key that was modified in the preference
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String key) {
        // Keys not listed here are ignored; gapless_playback reads the new value directly from the
        // changed preferences.
        switch (key) {
            case "blurred_album_art":
            case "album_art_on_lockscreen":
                this.updateMediaMetadata();
                break;
            case "classic_notification":
                this.initNotifier();
                this.refreshNotification();
                break;
            case "gapless_playback":
                if (sharedPreferences.getBoolean(key, false)) {
                    this.queueNextTrack();
                } else {
                    this.player.setNextSource(null);
                }
                break;
            case "colored_notification":
                this.refreshNotification();

                break;
        }
    }

    /**
     * Starts foreground unless the intent carries KEY_CALL_START_FORGROUNDSERVICE set to false; a
     * non-empty action is routed through restoreQueueThenRun so the command acts on the restored
     * queue, and the service is not restarted after being killed.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent == null || intent.getBooleanExtra("KEY_CALL_START_FORGROUNDSERVICE", true)) {
            try {
                startForegroundNotifier();
            } catch (Exception e) {
                // Ignore
            }
        }

        if (intent != null && intent.getAction() != null) {
            String command = intent.getAction();
            if (!command.isEmpty()) {

                if (intent.getAction() != null) {
                    this.restoreQueueThenRun(intent.getAction());
                }
                return START_NOT_STICKY;
            }
        }

        // A start with no action only refreshes the notification.
        if (this.notifier != null) {
            this.notifier.refresh();
        }
        return START_NOT_STICKY;
    }

    /**
     * Called from any thread; on the main thread it only shows the notifier and re-posts itself as
     * message 10, and the real start happens on the playback thread under the service lock.
     */
    public void play() {
        if (sleepTimerFired) {
            sleepTimerDeadline = -1;
            sleepTimerValue = -1;
            sleepTimerFired = false;
        }
        // Posting instead of running here keeps player calls on the playback thread and queues the
        // start behind any open request already waiting there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ensureForeground();
            sendDelayedMessage(10, 0, 0, null);
            return;
        }
        // Restarts the progress checker, which fades out near the end of the song.
        scheduleProgressUpdate();
        synchronized (this) {
            // Without audio focus nothing is started and only a toast is broadcast.
            if (this.requestAudioFocus()) {

                if (this.player == null || this.player.isPlaying()) {
                    return;
                }
                Song song = getCurrentSong();

                // When the save-played setting is on, a newly started song resumes near its stored
                // position: 90,000 ms stored in a 240,000 ms song lies between 1000 and 232,000,
                // so playback starts at 78,000, 12 s earlier.
                if (this.lastPlayedSong != getCurrentSong() && AppSettings.isSavePlayedSong(this)) {
                    int playPosition = (int) LibraryManager.getInstance().getMusicRepository().getPlayedPositionTime(getCurrentSong().cursorId);
                    if (playPosition > 1000 && playPosition < (getCurrentSong().getDuration() - 8000)) {
                        this.player.seekTo(playPosition - 12000);
                    }
                } else if (this.lastPlayedSong != song && song != null) {
                    try {
                        long mSongId = skipSongId;
                        // Example: a song skipped at 60,000 ms of 200,000 is resumed at 60,000
                        // when started again, but not if it was skipped in its first or last 10 s.
                        if (mSongId != -1 && song.getId() == mSongId && skipPosition > 10000 && skipPosition < (song.getDuration() - 10000)) {
                            this.player.seekTo((int) skipPosition);
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                this.lastPlayedSong = this.getCurrentSong();


                // A prepared player is started directly; otherwise the current index is reopened
                // through message 3, whose handler opens the song and calls play() again.
                if (this.player.isPrepared()) {
                    this.player.start();

                    // The noisy receiver is registered only once the music really starts.
                    if (!this.noisyReceiverRegistered) {
                        this.registerReceiver(this.noisyReceiver, this.noisyFilter);
                        this.noisyReceiverRegistered = true;
                    }

                    if (this.pendingMetaChanged) {
                        this.handleBroadcastEvent(ACTION_METADATA_CHANGED);
                        this.pendingMetaChanged = false;
                    }

                    this.notifyQueueAndState(ACTION_PLAY_STATE_CHANGED);
                    // Stops any fade-down still running and starts the fade back to full volume.
                    this.playbackHandler.removeMessages(7);
                    this.playbackHandler.sendEmptyMessage(8);


                } else {
                    this.playAtIndex(this.getQueuePosition());
                }
            } else {
                this.showToast(R.string.msg_audio_focus_denied, "focus_denied");
            }

            return;
        }
    }

    public void pause() {
        // User chose to pause, cancel any auto-resume that may have been
        // set by a prior audio-focus session
        this.resumeAfterTransient = false;
        this.resumeAfterDuck = false;

        // State is announced only when something was actually paused.
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
            this.notifyQueueAndState(ACTION_PLAY_STATE_CHANGED);
        }

        // Pausing is also the moment the queue is saved after songs were removed.
        if (this.queueDirty) {
            this.saveQueueState();
        }

    }

    /**
     * Only detaches the audio effects from the player; playback itself is left untouched.
     */
    public void stopPlayer() {
        if (this.player != null) {
            player.detachEffects();
        }
    }

    /**
     * A manual skip remembers where the current song was left, so play() can return to that point
     * if the song is played again.
     */
    public void next(boolean manually) {
        if (manually) {
            try {
                Song song = getCurrentSong();
                if (song != null) {
                    skipSongId = song.getId();
                    skipPosition = getPosition();
                }
            } catch (Exception ignored) {
            }
        }

        // getNextIndex returns -1 at the end of a non-repeating queue, and playAtIndex ignores
        // that value.
        int nextQueuePos = this.getNextIndex(manually, false);
        playAtIndex(nextQueuePos);
    }

    /**
     * Past 10 s into the song this restarts it instead of going back; the seek updates the session
     * state and, while paused, also broadcasts the seek.
     */
    public void previous(boolean manually) {
        if (this.getPosition() > 10000) { // > 10s
            seekTo(0, (this.isPlaying() ? 0 : 2) | 1);
            boolean isHasAds = MusicUtils.shouldShowAd(this);
            // The hint is shown once per process and not when the ad check says ads are shown.
            if (!seekHintShown && !isHasAds) {
                this.showToast(R.string.msg_seek_previous_hint, "pr_hint");
                seekHintShown = true;
                MusicUtils.incrementShowCount(this);
            }

        } else {
            this.skipToPrevious(manually);
        }

    }

    /**
     * Used by the track-end message with userInitiated false, so repeat-one replays the same song;
     * shouldForcePlay becomes the play-next-on-failure flag.
     */
    public void skipTo(boolean userInitiated, boolean shouldForcePlay) {
        int nextQueuePos = this.getNextIndex(userInitiated, false);
        playIndex(nextQueuePos, shouldForcePlay);

    }

    /**
     * Swaps the changed songs into both queues on an io thread and reports back on the main
     * thread, where onSongsUpdated saves the queue.
     */
    public void updateSongsAsync(final Context context, final List songs) {
        Observable.create(emitter -> this.updateSongs(songs, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bool -> handleUpdateResult(this, (Boolean) bool), error -> handleUpdateError(error));
    }

    /**
     * Goes on playing, like the play action: its callers use it to resume when paused, or to keep
     * a queue playing after songs were taken out of it. It runs on the playback thread after the
     * requests already queued there, so a song change still pending (for example after the playing
     * song was removed) is decided on the new song.
     */
    public void togglePlayback() {
        this.playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                play();
            }
        });
    }

    /**
     * Skips while playing; otherwise behaves like the close-or-pause action.
     */
    public void nextOrPause() {
        if (this.player.isPlaying()) {
            this.next(true);
        } else {
            this.toggleOrPause();
        }
    }

    /**
     * Unlike previous(), this always changes song regardless of how far the current song has
     * played.
     */
    public void skipToPrevious(boolean userInitiated) {
        int previousPosition = this.getPreviousIndex(userInitiated);
        playAtIndex(previousPosition);

    }

    /**
     * Opens and starts the song as message 3 with the play-next-on-failure flag off.
     */
    public void playAtIndex(final int queuePosition) {
        // -1 is what getNextIndex returns when there is no next song.
        if (queuePosition == -1) {
            return;
        }
        ensureForeground();

        // Removing a pending message 3 first means rapid skips collapse into the last requested
        // index.
        this.playbackHandler.removeMessages(3);
        this.playbackHandler.obtainMessage(3, queuePosition, 0).sendToTarget();
    }

    /**
     * Same as playAtIndex, but forcePlay is sent in arg2, and prepareAndPlay then moves on to the
     * next song if this one fails.
     */
    public void playIndex(final int index, final boolean forcePlay) {
        if (index == -1)
            return;

        ensureForeground();
        playbackHandler.removeMessages(3);
        playbackHandler.obtainMessage(3, index, forcePlay ? 1 : 0).sendToTarget();
    }

    /**
     * @return The current {@link AudioEffectsManager} instance
     */
    public AudioEffectsManager getAudioEffects() {
        // Both effect accessors return null once the player has been released.
        return this.player != null ? this.player.getAudioEffects() : null;
    }

    public AudioEffectsManager recreateAudioEffects() {
        return this.player != null ? this.player.recreateEffects() : null;
    }

    /**
     * Values outside the four modes fall to the default and restart the cycle at NONE.
     */
    public void cycleRepeatMode() {
        switch (getRepeatMode()) {
            case REPEAT_MODE_NONE:
                setRepeatMode(REPEAT_MODE_THIS);
                break;
            case REPEAT_MODE_ALL:
                setRepeatMode(REPEAT_MODE_DISABLE_AUTO_NEXT);
                break;
            case REPEAT_MODE_THIS:
                setRepeatMode(REPEAT_MODE_ALL);
                break;
            case REPEAT_MODE_DISABLE_AUTO_NEXT:
            default:
                setRepeatMode(REPEAT_MODE_NONE);
                break;
        }
    }

    /**
     * Play a list from beginning with specific shuffle mode.
     */
    public void playList(ArrayList songList, int shuffleMode) {
        // An empty or null list only shows a toast and leaves the current queue alone.
        if (songList == null || songList.isEmpty()) {
            MusicUtils.showToast(this, R.string.lb_playlist_is_empty, "plis_empty");
            return;
        }

        // Shuffle starts at a random song and switches the mode on before playQueue, which
        // shuffles around that song; the other branch keeps the stored mode, so playQueue still
        // shuffles if shuffle was already on.
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
            int position = 0;
            if (!songList.isEmpty()) {
                position = new Random().nextInt(songList.size());
            }
            updateShuffleMode(shuffleMode);
            playQueue(songList, position, false);
        } else {
            playQueue(songList, 0, false);
        }
        // playQueue only opens the song (message 5); play() then starts it, and on the main thread
        // its message 10 is queued after that open.
        play();
    }

    /**
     * Builds the media session with a media-button receiver and routes every session callback to
     * the matching service method.
     */
    private void setupMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(this.getApplicationContext(), MediaButtonReceiver.class);
        Intent mediaButtonReceiverIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonReceiverIntent.setComponent(mediaButtonReceiver);
        PendingIntent mediaButtonIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0,
                mediaButtonReceiverIntent, MusicUtils.addMutableFlag(0));

        (this.mediaSession = new MediaSessionCompat(this, "Phonograph",
                mediaButtonReceiver, mediaButtonIntent)).setCallback(new MediaSessionCompat.Callback() {

            @Override
            public boolean onMediaButtonEvent(final Intent mediaButtonEvent) {
                // The current playing state is passed in the intent extra state so the button
                // handler can decide between play and pause.
                mediaButtonEvent.putExtra("state", isPlaying());
                return MediaButtonReceiver.handleMediaButton(PlayingMusicService.this, mediaButtonEvent, true);
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // play_all and shuffle_all are the playable root items; every other id is parsed
                // as a song id against the last browsed list.
                if (mediaId.equals("play_all")) {
                    playAll();
                } else if (mediaId.equals("shuffle_all")) {
                    shuffleAll();
                } else {
                    playMediaId(mediaId);
                }
            }

            @Override
            public void onPlayFromSearch(String s, Bundle bundle) {
                // Search covers only the current queue: an empty query resumes, otherwise the
                // first song in play order whose lowercased title contains the lowercased query is
                // played, and no match does nothing.
                if (s == null || s.isEmpty()) {
                    play();
                } else if (queue != null) {
                    String searchQuery = s.toLowerCase();

                    for (int i = 0; i < queue.size(); i++) {
                        Song song = (Song) queue.get(i);
                        if (song != null && song.getTitle() != null && song.getTitle().toLowerCase().contains(searchQuery)) {
                            playIndex(i, false);
                            return;
                        }
                    }

                }
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onSkipToNext() {
                next(true);
            }

            @Override
            public void onSkipToPrevious() {
                previous(true);
            }

            @Override
            public void onSeekTo(long pos) {
                // Flag 1 updates the session state; flag 2 is added while paused so the seek is
                // also broadcast.
                seekTo((int) pos, (isPlaying() ? 0 : 2) | 1);
            }

            @Override
            public void onCustomAction(String action, Bundle extras) {
                handleCustomAction(action, extras);
            }

            @Override
            public void onSkipToQueueItem(long id) {
                // Queue item ids are song ids as set in updateSessionQueue, so the match is by id
                // in play order rather than by index in the session list.
                if (queue != null) {
                    for (int i = 0; i < queue.size(); i++) {
                        if (((Song) queue.get(i)).getId().longValue() == id) {
                            playIndex(i, false);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onStop() {

                // When the main activity is gone, stop shuts the whole service down; otherwise it
                // only pauses.
                if (MainHomeActivity.isDestroyed) {
                    stopPlaybackService();
                } else {
                    pause();
                }
            }
        });
        // The same pending intent is set again so media buttons reach MediaButtonReceiver.
        this.mediaSession.setMediaButtonReceiver(mediaButtonIntent);
        this.mediaSession.setActive(true);
    }

    /**
     * Stops playing music and the {@link PlayingMusicService}. Also dismisses the notification on the status bar.
     */
    public void stopPlaybackService() {
        // pause() saves a dirty queue first, the effect session is closed while the player still
        // exists, and stopSelf then leads to onDestroy.
        this.pause();
        this.notifier.dismiss();
        this.sendCloseEffectSession();
        this.releaseAudioFocus();
        this.stopSelf();
    }

    /**
     * Saves only the shuffled list, and only when shuffle is on; a copy is sent so later queue
     * edits do not reach the save thread.
     */
    private void saveShuffledQueue() {
        this.queueSaveHandler.removeMessages(1);
        // Any pending shuffled-queue save is dropped, so only the latest order is written.
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
            ArrayList queueCopy = new ArrayList<>(queue);
            queueSaveHandler.obtainMessage(1, queueCopy).sendToTarget();
        }
    }

    /**
     * Get current audio session id
     *
     * @return The current audio session id
     */
    public int getPlayerAudioSessionId() {
        // -1 stands for no session once the player is released.
        return this.player != null ? this.player.getAudioSessionId() : -1;
    }

    /**
     * Get current playing song
     *
     * @return Current playing song
     */
    public Song getCurrentSong() {
        // Returns Song.EMPTY_SONG instead of null when the queue position is outside the queue.
        return getSongAt(getQueuePosition());
    }

    /**
     * Get Play Speed
     *
     * @return The speed the player is playing at
     */
    public float getPlaybackSpeed() {
        return this.player != null ? this.player.getPlaybackSpeed() : 1.0F;
    }

    public MediaSessionCompat getMediaSession() {
        return this.mediaSession;
    }

    public ArrayList getOriginalQueue() {
        return this.originalQueue;
    }

    /**
     * @return The current playing queue
     */
    public ArrayList getQueue() {
        return this.queue;
    }

    public int getQueueSize() {
        return this.queue == null ? 0 : this.queue.size();
    }

    public int getQueuePosition() {
        return this.queuePosition;
    }

    /**
     * Get the index of the current song in the original queue
     *
     * @return The index of current song in the original queue
     */
    public int getPositionInOriginal() {
        // Songs are matched by equals in the original list; if the current song is not found, this
        // returns -1.
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
            Song currentSong = getSongAt(queuePosition);
            return getOriginalQueue().indexOf(currentSong);
        }
        return queuePosition;
    }

    public Song getSongAt(int position) {
        List songs = getQueue();
        // The catch covers the queue shrinking between the size check and the read.
        if (position >= 0 && position < songs.size()) {
            try {
                return (Song) songs.get(position);
            } catch (IndexOutOfBoundsException e) {
                return Song.EMPTY_SONG;
            }
        }
        return Song.EMPTY_SONG;
    }

    /**
     * Example with five songs at index 0: repeat all gives 4, repeat none gives 0 and a manual
     * press shows the first-song toast, and repeat-one on an automatic call stays at 0.
     */
    public int getPreviousIndex(boolean manually) {
        int position = getQueuePosition() - 1;
        int repeatMode = this.repeatMode;
        // A manual press in shuffle mode wraps around as in repeat all; DISABLE_AUTO_NEXT uses the
        // default branch.
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE && manually)
            repeatMode = REPEAT_MODE_ALL;
        switch (repeatMode) {
            case REPEAT_MODE_ALL: {
                return (position >= 0) ? position : getQueue().size() - 1;
            }
            case REPEAT_MODE_THIS: {
                return manually ? ((position >= 0) ? position : getQueue().size() - 1) : getQueuePosition();
            }
            case REPEAT_MODE_NONE:
            default: {
                if (position < 0) {
                    if (manually) showToast(R.string.msg_first_playing_song, "fst_song");
                    position = 0;
                }
                return position;
            }
        }
    }

    /**
     * Get the song that is going to play if skip to next
     *
     * @param manually Whether the skip was requested by the user rather than by the end of a track
     * @return The index of next play queue item, or -1 if there is none
     */
    public int getNextIndex(boolean manually, boolean checkUnavailable) {

        // Example with three songs at index 2: repeat all gives 0, repeat-one gives 2
        // automatically and 0 manually, repeat none gives -1, and DISABLE_AUTO_NEXT gives -1
        // automatically but follows repeat none when manual.
        int position = getQueuePosition() + 1;
        int repeatMode = this.repeatMode;

        // A manual skip in shuffle mode wraps around at the end like repeat all.
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE && manually)
            repeatMode = REPEAT_MODE_ALL;
        switch (repeatMode) {
            case REPEAT_MODE_ALL: {
                // Play next song if not the end of queue
                // Otherwise, go back to the beginning
                if (!isLastSong()) return position;
                return 0;
            }
            case REPEAT_MODE_THIS: {
                // Automatic skips repeat the current song
                if (!manually) {
                    // position minus one is the current index, so the same song is played again.
                    return position - 1;
                }

                // Otherwise, behave the same as REPEAT_MODE_ALL
                if (!isLastSong()) return position;
                return 0;
            }
            // Without manual input the track is not advanced; a manual skip falls through to the
            // repeat-none rules.
            case REPEAT_MODE_DISABLE_AUTO_NEXT: {
                if (!manually) {
                    return -1;
                }
            }
            // fall through
            case REPEAT_MODE_NONE:
            default: {
                if (isLastSong()) {
                    if (manually) {
                        showToast(R.string.msg_last_playing_song, "lst_song");
                    }
                    return -1;
                }
                return position;
            }
        }
    }

    /**
     * @return The current repeat mode.
     */
    public int getRepeatMode() {
        return this.repeatMode;
    }

    /**
     * @param playerEvent the event to process, e.g. 'music.mp3.player.musicplayer.metachanged'
     */
    private void handleBroadcastEvent(String playerEvent) {
        // Local side effects of each action; notifyChange runs this before the broadcast goes out.
        switch (playerEvent) {
            case ACTION_METADATA_CHANGED: {
                this.refreshNotification();
                this.updateMediaMetadata();
                this.saveCurrentSongId();
                this.savePlayingPosition();
                Song song = getCurrentSong();
                if (song != null) {
                    if (song != Song.EMPTY_SONG) {
                        LibraryManager.getInstance().getMusicRepository().recordRecentPlayed(song.cursorId);
                        // The previous song is counted before the tracker switches to the new one:
                        // a 200,000 ms song counts once it has played more than 100,000 ms in
                        // total.
                        if (playTracker.isHalfPlayed())
                            LibraryManager.getInstance().getMusicRepository().incrementPlayCount(playTracker.getSong().cursorId);
                        playTracker.setSong(song);
                    }


                }

                break;
            }



            // A queue change persists the queue and prepares the gapless next song, dismisses the
            // notification once the queue is empty, and pushes the new list to the session.
            case ACTION_QUEUE_CHANGED: {
                this.updateMediaMetadata();
                this.persistQueue();
                this.broadcastAction(ACTION_QUEUE_CHANGED);
                if (this.queue.size() > 0) {
                    queueNextTrack();
                } else {
                    notifier.dismiss();
                }
                // Also update the MediaSession queue so Android Auto shows the latest list
                updateSessionQueue();
                break;
            }
            case ACTION_QUEUE_CHANGED_EMPTY: {
                this.updateMediaMetadata();
                this.persistQueue();
                this.broadcastAction(ACTION_QUEUE_CHANGED_EMPTY);
                this.notifier.dismiss();

                break;
            }
            case ACTION_MEDIA_STORE_CHANGED: {
                this.refreshNotification();
                break;
            }
            case ACTION_PLAY_STATE_CHANGED_SEEKTO: {
                this.updatePlaybackState();
                break;
            }
            case ACTION_PLAYING_POSITION_CHANGED: {
                this.refreshNotification();
                this.queueNextTrack();
                break;
            }

            // Position is saved whenever playback is paused past 0 ms, and the tracker's play time
            // is started or paused with the player.
            case ACTION_PLAY_STATE_CHANGED: {
                this.refreshNotification();
                this.updatePlaybackState();
                final boolean isPlaying = this.isPlaying();
                // Saving here lets restoreQueue seek back to this point.
                if (!isPlaying && this.getPosition() > 0) {
                    this.savePlayingPosition();
                }
                this.playTracker.onPlayStateChanged(isPlaying);
                break;
            }
        }

    }

    /**
     * time is a duration in ms from now; zero or less cancels the timer, and both paths announce
     * metadata because the album line shows the timer text.
     */
    public void setSleepTimer(long time) {
        Log.d(TAG, "Alex: setTimeCountDown " + time);
        sleepTimerFired = false;
        if (time <= 0) {
            sleepTimerDeadline = -1;
            sleepTimerValue = -1;
            notifyQueueAndState(ACTION_METADATA_CHANGED);
            timerHandler.removeMessages(100);

            return;
        }

        // Both fields hold the absolute end time, for example now plus 1,800,000 ms for a 30
        // minute timer.
        sleepTimerValue = sleepTimerDeadline = System.currentTimeMillis() + time;
        notifyQueueAndState(ACTION_METADATA_CHANGED);
        timerHandler.sendEmptyMessage(100);
    }

    public boolean isSleepTimerFired() {
        return sleepTimerFired;
    }

    public long getSleepTimerValue() {
        // 0 means that no timer is running.
        return sleepTimerDeadline < 0 ? 0 : sleepTimerDeadline;
    }

    /**
     * Synchronized on the service, so it also waits for any playback step holding that lock.
     */
    public synchronized long getSleepTimeRemaining() {
        // calculate the time difference between what time it is now and the countdown time
        final long retVal = sleepTimerDeadline - System.currentTimeMillis();
        if (retVal < 0) {
            return 0;
        }

        return retVal;
    }


    /**
     * In shuffle mode the new songs go to the end of the play queue in random order and to the
     * original queue in the given order; queuePosition stays valid because both are appended.
     */
    public void addToQueue(List insertSongs) {
        // Check shuffle Mode
        if (getShuffleMode() == SHUFFLE_MODE_SHUFFLE && insertSongs.size() > 1) {
            List tmpSongs = new ArrayList();
            tmpSongs.addAll(insertSongs);
            Collections.shuffle(tmpSongs);
            this.queue.addAll(tmpSongs);
        } else {
            queue.addAll(insertSongs);
        }
        originalQueue.addAll(insertSongs);
        notifyQueueAndState(ACTION_QUEUE_CHANGED);
    }

    /**
     * In shuffle mode position is an index in the play queue, and the original copy goes right
     * after the current song's original index, for example 4 when the current song is at 3.
     */
    public void insertToQueue(int position, List insertSongs) {
        //Check shuffle mode
        if (getShuffleMode() == SHUFFLE_MODE_SHUFFLE) {
            // If the current song is missing from the original list, the index is -1 and the songs
            // go to the front.
            int originalPos = getPositionInOriginal() + 1;
            if (insertSongs.size() > 1) {
                List tmpSongs = new ArrayList();
                tmpSongs.addAll(insertSongs);
                Collections.shuffle(tmpSongs);
                this.queue.addAll(position, tmpSongs);
            } else {
                queue.addAll(position, insertSongs);
            }
            originalQueue.addAll(originalPos, insertSongs);
        } else {
            queue.addAll(position, insertSongs);
            originalQueue.addAll(position, insertSongs);
        }
        notifyQueueAndState(ACTION_QUEUE_CHANGED);
    }

    /**
     * Each changed song replaces the first entry with the same id in each list; a null or empty
     * list completes without a value, so onSongsUpdated is not called.
     */
    private void updateSongs(final List changedSongs, ObservableEmitter emitter) {
        if (changedSongs != null && !changedSongs.isEmpty()) {
            try {
                for (Object obj : changedSongs) {
                    Song changedSong = (Song) obj;
                    for (int i = 0; i < originalQueue.size(); i++) {
                        Song orgSong = (Song) originalQueue.get(i);
                        if (orgSong.getId().equals(changedSong.getId())) {
                            originalQueue.set(i, changedSong);
                            break;
                        }
                    }
                    for (int i = 0; i < queue.size(); i++) {
                        Song orgSong = (Song) queue.get(i);
                        if (orgSong.getId().equals(changedSong.getId())) {
                            queue.set(i, changedSong);
                            break;
                        }
                    }
                }

                // One true value tells the subscriber to save the updated queue.
                emitter.onNext(Boolean.TRUE);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
        }

        emitter.onComplete();
    }

    // /////////////////////////////////////
    // PLAYLIST STUFF.
    // /////////////////////////////////////

    public void removeSong(Song song) {
        // Songs match by cursorId; each removal from the play queue shifts queuePosition through
        // adjustIndexAfterRemoval.
        boolean removed = false;
        for (int i = 0; i < queue.size(); i++) {
            if (((Song) queue.get(i)).cursorId == song.cursorId) {
                queue.remove(i);
                adjustIndexAfterRemoval(i);
                removed = true;
            }
        }

        for (int i = 0; i < originalQueue.size(); i++) {
            if (((Song) originalQueue.get(i)).cursorId == song.cursorId) {
                originalQueue.remove(i);
            }
        }

        // An emptied queue sends the empty-queue action, which also dismisses the notification.
        if (queue.size() == 0) {
            notifyQueueAndState(ACTION_QUEUE_CHANGED_EMPTY);
        } else if (removed) {
            this.notifyQueueAndState(ACTION_QUEUE_CHANGED);
        }
    }

    /**
     * The return value and the queue-changed broadcast follow removals from the original list.
     */
    public boolean removeSongs(List songs) {
        boolean songsRemoved = false;
        for (Song song : (List<Song>) songs) {
            for (int i = 0; i < queue.size(); i++) {
                if (((Song) queue.get(i)).cursorId == song.cursorId) {
                    queue.remove(i);
                    this.adjustIndexAfterRemoval(i);
                }
            }

            for (int i = 0; i < originalQueue.size(); i++) {
                if (((Song) originalQueue.get(i)).cursorId == song.cursorId) {
                    originalQueue.remove(i);
                    songsRemoved = true;
                }
            }
        }

        if (songsRemoved) {
            this.notifyQueueAndState(ACTION_QUEUE_CHANGED);
        }

        return songsRemoved;
    }

    /**
     * Without shuffle the move is made in the original list and the play queue is rebuilt from it;
     * with shuffle only the play queue moves. Example: playing B in A, B, C and moving 0 to 2
     * gives B, C, A with the position now 0.
     */
    public void moveQueueItem(int from, int to) {
        if (shuffleMode == SHUFFLE_MODE_NONE) {
            if (originalQueue == null || from >= originalQueue.size() || to >= originalQueue.size()) {
                return;
            }
            if (from == to) {
                return;
            }

            // The current song is looked up again after the move so queuePosition still points at
            // it.
            Song current = getCurrentSong();
            Song song = (Song) originalQueue.remove(from);
            originalQueue.add(to, song);
            if (shuffleMode == SHUFFLE_MODE_NONE) {
                queue = new ArrayList(originalQueue);
                queuePosition = queue.indexOf(current);
            }

            saveQueueState();
            notifyPositionChanged();
        } else {
            if (queue == null || from >= queue.size() || to >= queue.size()) {
                return;
            }
            if (from == to) {
                return;
            }
            // In shuffle mode the original order is left alone and only the shuffled list is
            // saved.
            Song current = getCurrentSong();
            Song song = (Song) queue.remove(from);
            queue.add(to, song);
            queuePosition = queue.indexOf(current);

            saveShuffledQueue();
            notifyPositionChanged();
        }
    }


    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Shuffle Modes
     */
    public void toggleShuffle() {
        // Any mode other than NONE is treated as shuffle on, so this turns it off.
        if (getShuffleMode() == SHUFFLE_MODE_NONE)
            setShuffle(SHUFFLE_MODE_SHUFFLE);
        else
            setShuffle(SHUFFLE_MODE_NONE);
    }

    /**
     * With reference counting off, one release frees the lock regardless of how many timed
     * acquires were made.
     */
    public void releaseWakeLock() {
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    /**
     * Release the audio focus
     */
    private void releaseAudioFocus() {
        // Before API 26 focus is abandoned by listener; later it needs the same request object
        // that requestAudioFocus built, and there is none if focus was never requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getAudioManager().abandonAudioFocus(audioFocusListener);
        } else {
            if (focusRequest != null)
                getAudioManager().abandonAudioFocusRequest(focusRequest);
        }
    }

    /**
     * Releases resources used by the service for playback: the handler threads, the player and the media session.
     */
    private void releaseResources() {
        // Pending playback messages are dropped and the playback thread quits, while the save
        // thread finishes queued saves first.
        this.playbackHandler.removeCallbacksAndMessages(null);
        this.playbackThread.quit();
        this.queueSaveThread.quitSafely();
        // After this, handleMessage ignores any message still delivered.
        this.playbackHandler.markReleased();
        // The loop waits at most 20 times 50 ms, one second, for a message in progress, so the
        // player is not released while it is still in use.
        int tries = 0;

        // Wait briefly for a message that is still being handled
        while (this.playbackHandler.isBusy() && tries < 20) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
                break;
            }

            ++tries;
        }

        this.player.release();
        this.player = null;
        this.mediaSession.release();
    }

    /**
     * playList picks the random start song and switches shuffle on.
     */
    private void shuffleAll() {
        playList(new ArrayList(loadAllSongs()), SHUFFLE_MODE_SHUFFLE);
    }

    /**
     * Shuffle is switched off first so playQueue keeps the library order.
     */
    private void playAll() {
        updateShuffleMode(SHUFFLE_MODE_NONE);
        playList(new ArrayList(loadAllSongs()), SHUFFLE_MODE_NONE);
    }

    /**
     * Only a real change is saved and announced; the queue is not reshuffled here, which is left
     * to playQueue.
     */
    private void updateShuffleMode(int mode) {
        if (this.shuffleMode != mode) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SAVED_SHUFFLE_MODE", mode).apply();
            this.shuffleMode = mode;
            notifyChange(ACTION_SHUFFLE_MODE_CHANGED);
        }
    }

    /**
     * mediaId comes from toMediaItems: a song id, or -1 for the shuffle item; a value that is not
     * a number makes parseLong throw.
     */
    private void playMediaId(String mediaId) { // Handle Android Auto
        long songId = Long.parseLong(mediaId);

        if (this.lastBrowsedSongs == null || this.lastBrowsedSongs.isEmpty()) {
            return;
        }

        // A negative id stands for the "shuffle" item
        int songPosition = 0;
        if (songId >= 0) {
            songPosition = -1;
            for (int i = 0; i < this.lastBrowsedSongs.size(); i++) {
                if (((Song) this.lastBrowsedSongs.get(i)).getId().longValue() == songId) {
                    songPosition = i;
                    break;
                }
            }
        }

        if (songPosition < 0) {
            return;
        }

        // The browsed list counts as the current queue when the original queue holds the same song
        // ids in the same order.
        boolean queuesSame = this.lastBrowsedSongs.size() == this.originalQueue.size();
        if (queuesSame) {
            for (int i = 0; i < this.lastBrowsedSongs.size(); i++) {
                if (!Objects.equals(((Song) this.lastBrowsedSongs.get(i)).getId(), ((Song) this.originalQueue.get(i)).getId())) {
                    queuesSame = false;
                    break;
                }
            }
        }

        // The shuffle item picks a random start and turns shuffle on, so playQueue shuffles around
        // that song.
        if (queuesSame) {
            if (songId < 0) {
                int randomIndex = new Random(System.currentTimeMillis()).nextInt(this.lastBrowsedSongs.size());
                updateShuffleMode(SHUFFLE_MODE_SHUFFLE);
                playQueue(this.lastBrowsedSongs, randomIndex, true);
            } else {
                // Without shuffle the existing queue is kept and only the index changes; with
                // shuffle the queue is rebuilt and shuffled around the chosen song.
                if (this.shuffleMode == SHUFFLE_MODE_NONE) {
                    playIndex(songPosition, false);
                } else {
                    playQueue(this.lastBrowsedSongs, songPosition, true);
                }
            }
        } else {
            if (songId < 0) {
                int randomIndex = new Random(System.currentTimeMillis()).nextInt(this.lastBrowsedSongs.size());
                updateShuffleMode(SHUFFLE_MODE_SHUFFLE);
                playQueue(this.lastBrowsedSongs, randomIndex, true);
            } else {
                updateShuffleMode(SHUFFLE_MODE_NONE);
                playQueue(this.lastBrowsedSongs, songPosition, true);
            }
        }
    }

    /**
     * The session queue is built from originalQueue, so Android Auto lists songs in their
     * unshuffled order, each with its song id as queue id and album art from the media store by
     * albumId.
     */
    private void updateSessionQueue() {
        if (mediaSession != null) {
            List queueItems = new ArrayList<>();
            if (originalQueue != null) {
                Uri uri = Uri.parse("content://media/external/audio/albumart");
                for (Song song : (ArrayList<Song>) originalQueue) {
                    Uri albumArtUri = ContentUris.withAppendedId(uri, song.albumId);
                    MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                            .setMediaId("" + song.getId())
                            .setTitle(song.getTitle())
                            .setIconUri(albumArtUri)
                            .setSubtitle(MusicUtils.formatTime(song.getDuration()) + " " + song.getArtistName());
                    MediaSessionCompat.QueueItem queueItem = new MediaSessionCompat.QueueItem(builder.build(), song.getId().longValue());
                    queueItems.add(queueItem);
                }
            }
            mediaSession.setQueue(queueItems);
        }
    }

    private void ensureForeground() {
        // Starting with Android 12 (API 31), the notifier is only shown from here when
        // called on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Looper.myLooper() == Looper.getMainLooper()) {
            if (this.notifier != null && !this.notifier.isShowing()) {
                this.notifier.show();
            }
        }
    }

    /**
     * Fetched once and reused for every focus request and release.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * A Runnable to check for playback duration and initiate gapless preparation of the next track before completion.
     */
    public class DurationCheckRunnable implements Runnable {
        /**
         * Counts consecutive ticks without playback; after 20 ticks, about 2 s at 100 ms each, the
         * checker stops posting itself.
         */
        private int idleCount = 0;

        public void resetIdle() {
            this.idleCount = 0;
        }

        @Override
        public void run() {
            boolean isPlaying = isPlaying();
            if (isPlaying) {
                getCurrentSong();
            }
            // resetIdle through scheduleProgressUpdate starts the count again when play() runs.
            if (!isPlaying && ++idleCount >= 20) {
                Log.d("MusicPlayer", "currentDurationRunnable quit because player is pause");
                return;
            }

            // Example: 180,000 ms duration at 176,000 ms leaves 4,000 ms, so the fade-out starts
            // and the checker stops; otherwise it checks again in 100 ms.
            int diff = getDuration() - getPosition();

            if (diff <= 5000) {
                if (player != null)
                    player.startFadeOut();
                if (progressHandler != null)
                    progressHandler.removeCallbacksAndMessages(null);
            } else {
                if (progressHandler != null) {
                    progressHandler.postDelayed(this, 100);
                }

            }
        }
    }

    /**
     * Handed out by onBind to local clients, which call the service directly.
     */
    public class LocalBinder extends Binder {
        public PlayingMusicService getService() {
            return PlayingMusicService.this;
        }
    }

    /**
     * Example: playing index 4, removing index 2 moves the position to 3; removing a later index
     * changes nothing.
     */
    private void adjustIndexAfterRemoval(int removedPosition) {
        int currentPos = getQueuePosition();
        if (removedPosition < currentPos) {
            queuePosition = --currentPos;
            return;
        }
        // When the current song was removed, the song now at that index is opened without
        // starting, or index 0 if the removed song was last.
        if (removedPosition == currentPos) {
            if (queue.size() > removedPosition) {
                setQueueIndexAsync(queuePosition);
            } else {
                setQueueIndexAsync(0);
            }
        }
    }

    /**
     * Sets session metadata for the lock screen and Android Auto; the album field is reused for
     * sleep timer text, and album art is added later if the lock-screen art setting is on.
     */
    private void updateMediaMetadata() {
        final Song song = getCurrentSong();

        // A cursorId of -1 clears the metadata.
        if (song.cursorId == -1) {
            this.mediaSession.setMetadata((MediaMetadataCompat) null);
        } else {
            String trackName;
            // The album name is shown unless a timer is set while playing or the timer has fired;
            // a fired timer shows its time with the stopped text, a running one with the will-stop
            // text.
            if ((!this.isPlaying() || this.sleepTimerValue <= 0L) && !this.sleepTimerFired) {
                trackName = song.albumName;
            } else {
                trackName = this.sleepTimerFired
                        ? StatusBarUtils.formatTimerTime(this.sleepTimerValue) + " " + this.getString(R.string.msg_stop_by_timer)
                        : StatusBarUtils.formatTimerTime(this.sleepTimerValue) + " " + this.getString(R.string.lb_will_stop);
            }

            final MediaMetadataCompat.Builder metaData = (new MediaMetadataCompat.Builder())
                    .putString("android.media.metadata.ARTIST", song.artistName)
                    .putString("android.media.metadata.ALBUM_ARTIST", song.artistName)
                    .putString("android.media.metadata.ALBUM", trackName)
                    .putString("android.media.metadata.TITLE", song.title)
                    .putLong("android.media.metadata.DURATION", song.duration)
                    .putLong("android.media.metadata.TRACK_NUMBER", (long) (this.getQueuePosition() + 1))
                    .putLong("android.media.metadata.YEAR", 2017L)
                    .putBitmap("android.media.metadata.ALBUM_ART", (Bitmap) null);
            metaData.putLong("android.media.metadata.NUM_TRACKS", (long) this.getQueue().size());
            // Without lock-screen art the metadata is set at once with no bitmap.
            if (!PlayerSettings.getInstance(this).isAlbumArtOnLockscreen()) {
                this.mediaSession.setMetadata(metaData.build());
            } else {
                final Point screenSize = TintedDrawables.getScreenSize(this);
                // The request loads at screen size, may be blurred, and is started on the UI
                // handler.
                final BitmapRequestBuilder request = SongImageRequest.ImageRequestBuilder.from(Glide.with(this), song).ignoreMediaStore(true).asBitmap().build();
                if (PlayerSettings.getInstance(this).isBlurredAlbumArt()) {
                    request.transform(new BlurTransformation.Builder(this).build());
                }

                // The builder is captured by the callback, so art that arrives later is added to
                // the same fields.
                this.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        request.into(new SimpleTarget(screenSize.x, screenSize.y) {
                            @Override
                            public void onResourceReady(final Object resource, final GlideAnimation transition) {
                                this.onBitmapReady((Bitmap) resource, transition);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                PlayingMusicService.this.mediaSession.setMetadata(metaData.build());
                            }

                            public void onBitmapReady(final Bitmap bitmap, final GlideAnimation transition) {
                                // A copy is stored so the session holds its own bitmap rather than
                                // the one handed to the target; a failed copy leaves the art
                                // empty.
                                metaData.putBitmap("android.media.metadata.ALBUM_ART", PlayingMusicService.copyBitmap(bitmap));
                                PlayingMusicService.this.mediaSession.setMetadata(metaData.build());

                            }


                        });
                    }
                });
            }
        }
    }

    /**
     * A bitmap without a config is copied as RGB_565, and running out of memory returns null.
     */
    private static Bitmap copyBitmap(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.RGB_565;
        }
        try {
            return bitmap.copy(config, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the task on the handler created in onCreate.
     */
    public void postToUi(final Runnable r) {
        this.uiHandler.post(r);
    }

    /**
     * The handler is made on the first calling thread; play() and message 2 both call this from
     * the playback thread.
     */
    private void scheduleProgressUpdate() {
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        progressHandler.removeCallbacks(durationChecker);
        durationChecker.resetIdle();
        progressHandler.postDelayed(durationChecker, 100);
    }

    /**
     * Exceptions are logged and dropped, so a failed update leaves the session state unchanged.
     */
    private void updatePlaybackState() {
        try {
            // Dispatch playstate update to the media session
            long playbackPosition = (player != null) ? player.getCurrentPosition() : getQueuePosition();

            Song currentSong = getCurrentSong();
            // The active queue item id is the song id, matching the ids set in updateSessionQueue;
            // 0 when the id is null.
            Long queueId = currentSong.getId();

            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_STOP |
                            PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_SEEK_TO |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)
                    .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                            playbackPosition,
                            getPlaybackSpeed())
                    .setActiveQueueItemId(queueId == null ? 0L : queueId.longValue());

            addCustomActions(stateBuilder);

            this.mediaSession.setPlaybackState(stateBuilder.build());
        } catch (Exception e) {
            Log.d("music_purple", "update media session fail", e);
        }
    }

    /**
     * From API 33 the row is 10 s back, then favorite while playing or close while paused, then
     * repeat and shuffle; earlier releases show favorite, repeat and shuffle; handleCustomAction
     * handles the same ids.
     */
    private void addCustomActions(PlaybackStateCompat.Builder stateBuilder) {
        Song song = getCurrentSong();
        int fav;
        if (LibraryManager.getInstance().getMusicRepository().isSongInFavorites(song.getId())) {
            fav = R.drawable.ic_auto_fav_on;
        } else {
            fav = R.drawable.ic_auto_fav_off;
        }

        int repeatS;
        switch (this.repeatMode) {
            case REPEAT_MODE_NONE:
                repeatS = R.drawable.ic_repeat_to_end_queue;
                break;
            case REPEAT_MODE_ALL:
                repeatS = R.drawable.ic_repeat_all;
                break;
            case REPEAT_MODE_THIS:
                repeatS = R.drawable.ic_repeat_one;
                break;
            default:
                repeatS = R.drawable.ic_repeat_current_end;
        }

        int shuffleS;
        if (this.shuffleMode == SHUFFLE_MODE_NONE) {
            shuffleS = R.drawable.ic_shuffle_off;
        } else {
            shuffleS = R.drawable.ic_shuffle_on;
        }

        // The icons follow repeat and shuffle mode; DISABLE_AUTO_NEXT uses the default repeat
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            stateBuilder.addCustomAction("aa_action_pre10",
                    this.getString(R.string.lb_trim_rewind),
                    R.drawable.ic_fast_bw);
            if (isPlaying()) {
                stateBuilder.addCustomAction("aa_action_favorit",
                        this.getString(R.string.lb_favorite),
                        fav);
            } else {
                stateBuilder.addCustomAction("aa_action_quitorpause",
                        this.getString(R.string.lb_trim_close),
                        R.drawable.ic_close);
            }

            stateBuilder.addCustomAction("aa_action_repeat",
                    this.getString(R.string.lb_repeat_mode),
                    repeatS);
            stateBuilder.addCustomAction("aa_action_shuffle",
                    this.getString(R.string.lb_shuffle_mode),
                    shuffleS);
        } else {
            stateBuilder.addCustomAction("aa_action_favorit",
                    this.getString(R.string.lb_favorite),
                    fav);
            stateBuilder.addCustomAction("aa_action_repeat",
                    this.getString(R.string.lb_repeat_mode),
                    repeatS);
            stateBuilder.addCustomAction("aa_action_shuffle",
                    this.getString(R.string.lb_shuffle_mode),
                    shuffleS);
        }
    }

    /**
     * Used by the notification's favorite action, so it refreshes the notification rather than the
     * session state.
     */
    private void toggleFavorite() {
        Song song = getCurrentSong();
        MusicRepository repository = LibraryManager.getInstance().getMusicRepository();
        if (repository.isSongInFavorites(song.getId())) {
            repository.removeSongFromFavorites(song.getId());
        } else {
            repository.addSongToFavorites(song);
        }
        refreshNotification();
    }

    /**
     * Unknown actions are ignored; the favorite, repeat and shuffle actions refresh the session
     * state so the icons change.
     */
    private void handleCustomAction(String action, Bundle extras) {
        if ("aa_action_favorit".equals(action)) {
            Song song = getCurrentSong();
            if (song == Song.EMPTY_SONG) {
                return;
            }
            MusicRepository repository = LibraryManager.getInstance().getMusicRepository();
            if (repository.isSongInFavorites(song.getId())) {
                repository.removeSongFromFavorites(song.getId());
            } else {
                repository.addSongToFavorites(song);
            }
            updatePlaybackState();
        } else if ("aa_action_repeat".equals(action)) {
            cycleRepeatMode();
            updatePlaybackState();
        } else if ("aa_action_shuffle".equals(action)) {
            toggleShuffle();
            updatePlaybackState();
        } else if ("aa_action_pre10".equals(action)) {
            seekBackward();
        } else if ("aa_action_quitorpause".equals(action)) {
            toggleOrPause();
        }
    }

    /**
     * The library is initialized on demand, and any failure yields an empty list.
     */
    private List loadAllSongs() {
        try {
            LibraryManager libraryManager = LibraryManager.getInstance();
            if (!libraryManager.isInitialized()) {
                libraryManager.init(getApplicationContext());
            }
            List songs = libraryManager.getMusicRepository().getSongs(
                    AppSettings.getSongSort(this), AppSettings.isSongAscending(this)
            );
            return songs != null ? songs : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Mode 2 puts the artist name in the subtitle.
     */
    private List loadSongItems() {
        return toMediaItems(loadAllSongs(), 2);
    }

    /**
     * The album name taken from the id is the album lookup key, sorted with the album-detail sort
     * settings.
     */
    private List loadAlbumSongs(String parentId) {
        String albumName = parentId.substring(7);
        List songs;
        try {
            LibraryManager libraryManager = LibraryManager.getInstance();
            if (!libraryManager.isInitialized()) {
                libraryManager.init(getApplicationContext());
            }
            songs = libraryManager.getMusicRepository().getAlbumSongs(albumName,
                    AppSettings.getSongInAlbumSort(this), AppSettings.isSongInAlbumAscending(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    private List loadArtistSongs(String parentId) {
        String artistName = parentId.substring(8);
        List songs;
        try {
            LibraryManager libraryManager = LibraryManager.getInstance();
            if (!libraryManager.isInitialized()) {
                libraryManager.init(getApplicationContext());
            }
            songs = libraryManager.getMusicRepository().getArtistSongs(artistName,
                    AppSettings.getSongArtistDetailsSort(this), AppSettings.isSongArtistDetailsAscending(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        // Mode 1 shows the album name, since every song in this list has the same artist.
        return toMediaItems(songs, 1);
    }

    /**
     * The folder id is parsed before the try block, so a non-numeric id throws out of this method.
     */
    private List loadFolderSongs(String parentId) {
        long folderId = Long.parseLong(parentId.substring(8));
        List songs;
        try {
            LibraryManager libraryManager = LibraryManager.getInstance();
            if (!libraryManager.isInitialized()) {
                libraryManager.init(getApplicationContext());
            }
            songs = libraryManager.getMusicRepository().getSongsByFolder(folderId,
                    AppSettings.getSongFolderDetailsSort(this), AppSettings.isSongFolderDetailsAscending(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    private List loadGenreSongs(String parentId) {
        String genreName = parentId.substring(7);
        List songs;
        try {
            LibraryManager libraryManager = LibraryManager.getInstance();
            if (!libraryManager.isInitialized()) {
                libraryManager.init(getApplicationContext());
            }
            songs = libraryManager.getMusicRepository().getGenreSongs(genreName,
                    AppSettings.getSongGenreDetailsSort(this), AppSettings.isSongGenreDetailsAscending(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    /**
     * Each playlist uses its own stored sort type and direction; getIsSortAsc equal to 1 means
     * ascending.
     */
    private List loadPlaylistSongs(String parentId) {
        long playlistId = Long.parseLong(parentId.substring(10));
        List songs = new ArrayList<>();
        try {
            LibraryManager libraryManager = LibraryManager.getInstance();
            if (!libraryManager.isInitialized()) {
                libraryManager.init(getApplicationContext());
            }
            Playlist playlist = libraryManager.getMusicRepository().getPlaylistById(playlistId);
            if (playlist != null) {
                SongSort songSort = SongSort.getSongSort(playlist.getSortType());
                boolean ascending = playlist.getIsSortAsc() == 1;
                songs = libraryManager.getMusicRepository().getPlaylistSongs(playlistId, songSort, ascending);
            }
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    /**
     * Builds playable media items for the given songs and remembers them for later playback by media id.
     *
     * @param subtitleMode 1 to show the album name next to the duration, otherwise the artist name
     */
    private List toMediaItems(List songs, int subtitleMode) {
        // Songs turn into playable items with song ids, and the list is kept for playMediaId.
        List mediaItems = new ArrayList<>();
        if (songs != null && !songs.isEmpty()) {
            // A shuffle item with id -1 is put first only for more than two songs; three songs
            // give four items.
            if (songs.size() > 2) {
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                        .setMediaId("-1")
                        .setTitle(getString(R.string.mp_android_auto_item_shuffle))
                        .setIconUri(MusicUtils.getResourceUri(this, R.drawable.ic_auto_shuffle_all));
                mediaItems.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
            Uri uri = Uri.parse("content://media/external/audio/albumart");
            for (Song song : (List<Song>) songs) {
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                        .setMediaId("" + song.getId())
                        .setTitle(song.getTitle());
                if (subtitleMode == 1) {
                    builder.setSubtitle(MusicUtils.formatTime(song.getDuration()) + " " + song.getAlbumName());
                } else {
                    builder.setSubtitle(MusicUtils.formatTime(song.getDuration()) + " " + song.getArtistName());
                }
                builder.setIconUri(ContentUris.withAppendedId(uri, song.albumId));
                mediaItems.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        // Stored even when empty or null, so a later playMediaId on that list does nothing.
        this.lastBrowsedSongs = songs;
        return mediaItems;
    }

    /**
     * Builds eight root items: play_all and shuffle_all are playable and handled in
     * onPlayFromMediaId, and the others are browsable ids that onLoadChildren knows.
     */
    private List getRootItems() {
        List mediaItems = new ArrayList();

        MediaDescriptionCompat.Builder builder = (new MediaDescriptionCompat.Builder())
                .setMediaId("album")
                .setTitle(getString(R.string.title_home_tab_album))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.ic_auto_album));
        MediaDescriptionCompat description = builder.build();
        mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        builder = (new MediaDescriptionCompat.Builder())
                .setMediaId("artist")
                .setTitle(getString(R.string.title_home_tab_artist))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.ic_auto_artist));

        description = builder.build();
        mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        builder = (new MediaDescriptionCompat.Builder())
                .setMediaId("playlist")
                .setTitle(getString(R.string.title_home__tab_playlist))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.ic_auto_playlist));

        description = builder.build();
        mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        builder = (new MediaDescriptionCompat.Builder())
                .setMediaId("play_all")
                .setTitle(getString(R.string.msg_play_all))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.ic_auto_play_all));

        description = builder.build();
        mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));

        builder = (new MediaDescriptionCompat.Builder())
                .setMediaId("shuffle_all")
                .setTitle(getString(R.string.func_shuffle_all))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.ic_auto_shuffle_all));

        description = builder.build();
        mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));

        builder = (new MediaDescriptionCompat.Builder())
                .setMediaId("songs")
                .setTitle(getString(R.string.title_home_tab_song))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.ic_auto_all_song));

        description = builder.build();
        mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));


        builder = (new MediaDescriptionCompat.Builder())
                .setMediaId("folder")
                .setTitle(getString(R.string.title_home_tab_folders))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.ic_auto_folder));

        description = builder.build();
        mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        builder = (new MediaDescriptionCompat.Builder())
                .setMediaId("genre")
                .setTitle(getString(R.string.title_home_tab_genre))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.ic_auto_genre));

        description = builder.build();
        mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        return mediaItems;
    }

    /**
     * Album ids carry the album name, which loadAlbumSongs uses again to query the songs.
     */
    private List getAlbumItems() {
        List mediaItems;
        mediaItems = new ArrayList();
        List albums = MediaLibraryLoader.queryAlbums(this);
        for (Object o : albums) {
            Album album = (Album) o;

            MediaDescriptionCompat.Builder builder = (new MediaDescriptionCompat.Builder())
                    .setMediaId("_album_" + album.getAlbumName())
                    .setTitle(album.getAlbumName())
                    .setSubtitle(album.getArtistName())
                    .setIconUri(album.getAlbumArtUri());

            MediaDescriptionCompat description = builder.build();
            mediaItems.add((new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)));
        }
        return mediaItems;
    }

    /**
     * Gets the list of all artists to display on the media browser
     *
     * @return items A list of all the artists
     */
    private List getArtistItems() {
        // Example subtitle: two albums and one song read as 2 plus the many-albums string, 1 plus
        // the one-song string; counts of 0 or 1 use the singular strings.
        List items = new ArrayList<>();
        List artists = MediaLibraryLoader.queryArtists(this);

        for (Object a : artists) {
            Artist artist = (Artist) a;
            String subTitle;

            if (artist.getNoOfAlbums() > 1) {
                subTitle = artist.getNoOfAlbums() + " " + getString(R.string.lb_info_many_albums);
            } else {
                subTitle = artist.getNoOfAlbums() + " " + getString(R.string.lb_info_album_one);
            }

            if (artist.getNoOfTracks() > 1) {
                subTitle += ", " + artist.getNoOfTracks() + " " + getString(R.string.lb_info_many_songs);
            } else {
                subTitle += ", " + artist.getNoOfTracks() + " " + getString(R.string.lb_info_song_one);
            }
            MediaDescriptionCompat.Builder builder = (new MediaDescriptionCompat.Builder())
                    .setMediaId("_artist_" + artist.getArtistName())
                    .setTitle(artist.getArtistName())
                    .setSubtitle(subTitle)
                    .setIconUri(artist.getAlbumArtUri());

            MediaDescriptionCompat description = builder.build();
            items.add((new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)));
        }
        return items;
    }

    /**
     * Only playlists with at least one visible song are listed, and the total time is added for
     * fewer than 500 songs.
     */
    private List getPlaylistItems() {
        List mediaItems = new ArrayList();

        List playlists;
        try {
            LibraryManager libraryManager = LibraryManager.getInstance();
            if (!libraryManager.isInitialized()) {
                libraryManager.init(getApplicationContext());
            }
            playlists = libraryManager.getMusicRepository().getPlaylistsWithFavorite(AppSettings.getPlaylistSort(this), AppSettings.isPlaylistAscending(this));
            if (playlists == null) {
                playlists = new ArrayList();
            }
        } catch (Exception e) {
            playlists = new ArrayList();
        }

        List displayedPlaylists = new ArrayList();

        for (Object o : playlists) {
            Playlist p = (Playlist) o;
            p.resetSongList();

            // The song count and first-song cover are filled in here because the listed objects
            // are used only for display.
            if (p.getSongShowInPlaylist().size() > 0) {
                p.setNoOfTracks(p.getSongShowInPlaylist().size());

                p.setSongAvatar(LibraryManager.getInstance().getMusicRepository().getFirstSongInPlaylist(p.getId()));

                displayedPlaylists.add(p);
            }
        }

        for (Object playlistObj : displayedPlaylists) {
            Playlist playlist = (Playlist) playlistObj;
            String subTitle = "";
            int noOfSong = playlist.getNoOfTracks();

            if (noOfSong > 1) {
                subTitle = noOfSong + " " + getString(R.string.lb_info_many_songs);
            } else {
                subTitle = noOfSong + " " + getString(R.string.lb_info_song_one);
            }

            // A list of 500 or more songs shows just its count.
            if (noOfSong < 500)
                subTitle = subTitle + " [" + MusicUtils.formatTime(playlist.totalTime) + "]";
            MediaDescriptionCompat.Builder builder = (new MediaDescriptionCompat.Builder())
                    .setMediaId("_playlist_" + playlist.getId())
                    .setTitle(playlist.getShowedPlaylistName())
                    .setSubtitle(subTitle);

            MediaDescriptionCompat description = builder.build();
            mediaItems
                    .add((new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)));
        }
        return mediaItems;
    }

    /**
     * Gets the list of all genres to display
     *
     * @return items The list of all genres
     */
    private List getGenreItems() {
        // A count of 0 or 1 uses the singular song string.
        List items = new ArrayList();
        List genres = MediaLibraryLoader.queryGenres(this);

        for (Object obj : genres) {
            Genre genre = (Genre) obj;
            String subTitle;
            int noTrack = genre.getNoOfTracks();
            if (noTrack > 1) {
                subTitle = noTrack + " " + getString(R.string.lb_info_many_songs);
            } else {
                subTitle = noTrack + " " + getString(R.string.lb_info_song_one);
            }
            MediaDescriptionCompat.Builder builder = (new MediaDescriptionCompat.Builder())
                    .setMediaId("_genre_" + genre.getGenreName())
                    .setTitle(genre.getGenreName())
                    .setSubtitle(subTitle);

            MediaDescriptionCompat description = builder.build();
            items.add((new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)));
        }
        return items;
    }

    /**
     * With the hide-short-songs setting on, a folder is listed only if at least one of its songs
     * is longer than the hide duration.
     */
    private List getFolderItems() {

        List songFolders;
        List mediaItems = new ArrayList();

        try {
            LibraryManager libraryManager = LibraryManager.getInstance();
            if (!libraryManager.isInitialized()) {
                libraryManager.init(getApplicationContext());
            }
            songFolders = libraryManager.getMusicRepository().getVisibleFolders();
            if (songFolders == null) {
                songFolders = new ArrayList();
            }
        } catch (Exception e) {
            songFolders = new ArrayList();
        }

        List displayedFolders = new ArrayList();
        if (AppSettings.isHideSong(this)) {
            for (Object obj : songFolders) {
                Folder folder = (Folder) obj;
                List folderSongs = folder.getSongList();
                for (Object songObj : folderSongs) {
                    Song song = (Song) songObj;
                    if (song.getDuration() > AppSettings.getHideSongDuration(this)) {
                        displayedFolders.add(folder);
                        break;
                    }
                }
            }

        } else {
            displayedFolders.addAll(songFolders);
        }
        for (Object o : displayedFolders) {
            Folder folder = (Folder) o;

            MediaDescriptionCompat.Builder builder = (new MediaDescriptionCompat.Builder())
                    .setMediaId("_folder_" + folder.getId())
                    .setTitle(folder.getName())
                    .setIconUri(MusicUtils.getResourceUri(this, R.drawable.ic_auto_folder));

            MediaDescriptionCompat description = builder.build();
            mediaItems.add((new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)));
        }
        return mediaItems;
    }

    /**
     * Tells effect apps that this audio session is closing; any failure, such as a missing player,
     * is ignored.
     */
    private void sendCloseEffectSession() {
        try {
            Intent ibroadcast = new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
            ibroadcast.putExtra("android.media.extra.AUDIO_SESSION", this.player.getAudioSessionId());
            ibroadcast.putExtra("android.media.extra.PACKAGE_NAME", this.getPackageName());
            this.sendBroadcast(ibroadcast);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the progress checker before switching source; returns the player's result, or false on
     * any exception.
     */
    private boolean prepareDataSource() {
        synchronized (this) {
            try {
                if (this.progressHandler != null) {
                    this.progressHandler.removeCallbacksAndMessages(null);
                }
                // Uses the song at queuePosition, so callers must set the position first.
                boolean result = this.player.setDataSource(getCurrentSong().data);
                long duration = getCurrentSong().duration;
                return result;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Actions come from start intents such as notification and widget buttons; unknown or null
     * actions do nothing.
     */
    private void handleAction(String action) {
        if (action == null) {
            return;
        }

        switch (action) {
            case "music.mp3.player.musicplayer.pre10s": {
                seekBackward();
                break;
            }
            case "music.mp3.player.musicplayer.repeat": {
                cycleRepeatMode();
                break;
            }
            case "music.mp3.player.musicplayer.rewind": {
                this.previous(true);
                break;
            }
            case "music.mp3.player.musicplayer.play": {
                this.play();
                break;
            }
            case "music.mp3.player.musicplayer.skip": {
                this.next(true);
                break;
            }
            case "music.mp3.player.musicplayer.stop": {
                if (MainHomeActivity.isDestroyed) {
                    this.stopPlaybackService();
                } else {
                    this.pause();
                }
                break;
            }
            case "music.mp3.player.musicplayer.addremovefav": {
                toggleFavorite();
                break;
            }
            case "music.mp3.player.musicplayer.rewindhandset": {
                skipToPrevious(true); // always rewind regardless of progress in the song
                break;
            }
            case "music.mp3.player.musicplayer.quitservice": {
                this.stopPlaybackService();
                break;
            }
            case "music.mp3.player.musicplayer.pause": {
                this.pause();
                break;
            }
            case "music.mp3.player.musicplayer.togglepause": {
                if (this.isPlaying()) {
                    this.pause();
                } else {
                    this.play();
                }
                break;
            }
            case "music.mp3.player.musicplayer.quitorpause": {
                toggleOrPause();
                break;
            }
            case "music.mp3.player.musicplayer.next10s": {
                seekForward();
                break;
            }
            case "music.mp3.player.musicplayer.shuffle": {
                toggleShuffle();
                break;
            }
            case "music.mp3.player.musicplayer.nextorquitorpause": {
                nextOrPause();
                break;
            }
        }
    }

    /**
     * With the main activity gone this stops the whole service; while playing it marks the
     * notifier paused and pauses, otherwise it calls the notifier's resume instead of play().
     */
    private void toggleOrPause() {
        if (MainHomeActivity.isDestroyed) {
            this.stopPlaybackService();
        } else if (this.player.isPlaying()) {
            if (this.notifier != null) {
                this.notifier.setPausedState(false);
            }
            this.pause();
        } else {
            if (this.notifier != null) {
                this.notifier.resume();
            }

        }


    }

    private void notifyStateChanged(final String what) {
    }

    /**
     * Announces locally and by broadcast, then calls the separate state hook.
     */
    private void notifyQueueAndState(final String what) {
        notifyChange(what);
        notifyStateChanged(what);
    }

    /**
     * Every start command passes through here, so it acts on the restored queue instead of an
     * empty one.
     */
    private void restoreQueueThenRun(final String action) {
        // 0: start restoring, 1: a restore is running, 2: queue is ready
        int state = 2;
        // Checked again under queueLock; a queue that is already non-empty counts as restored.
        if (!this.queueRestored) {
            synchronized (queueLock) {
                if (!this.queueRestored && this.queue.isEmpty()) {
                    if (this.queueRestoring) {
                        state = 1;
                    } else {
                        this.queueRestoring = true;
                        state = 0;
                    }
                } else {
                    this.queueRestored = true;
                }
            }
        }

        // The restore runs on an io thread and the command runs on the main thread after it,
        // whether it succeeds or fails.
        if (state == 0) {
            Intent ibroadcast = new Intent("music.mp3.player.musicplayer.startrestorequeue");
            ibroadcast.setPackage("music.mp3.player.musicplayer");
            this.sendBroadcast(ibroadcast);
            Observable.create(emitter -> this.restoreQueue(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onRestoreSuccess(action, result), error -> handleRestoreError(this, action, error));
        } else if (state == 1) {
            if (action != null) {
                // Retry once the running restore had time to finish
                new Handler().postDelayed(() -> restoreAndRun(action), 200);
            }
        } else {
            // An already restored queue runs the command at once.
            this.handleAction(action);
        }
    }

    public static void handleRestoreError(PlayingMusicService self, String action, Throwable throwable) {
        self.onRestoreError(action, throwable);
    }

    public static void handleUpdateError(Throwable throwable) {
        logError(throwable);
    }

    /**
     * Fills the queues either from saved storage or, when a previous instance is set, from that
     * instance's lists, and then opens the saved song.
     */
    private void restoreQueue(ObservableEmitter emitter) {
        try {
            ArrayList restoredQueue;
            ArrayList restoredOriginalQueue;
            int position;
            // A saved restore looks up the saved song id; the song is used only if its file still
            // exists, otherwise position stays -1 and the queue stays empty.
            if (instance == null) {
                restoredOriginalQueue = MediaStoreManager.getInstance(this).loadOriginalQueue();
                int savedSongId = PreferenceManager.getDefaultSharedPreferences(this).getInt("SAVED_CURRENT_SONG_ID", 0);
                position = -1;
                for (int i = 0; i < restoredOriginalQueue.size(); i++) {
                    if (((Song) restoredOriginalQueue.get(i)).cursorId == savedSongId) {
                        if (new File(((Song) restoredOriginalQueue.get(i)).data).exists()) {
                            position = i;
                        }
                        break;
                    }
                }
                if (position != -1) {
                    new ArrayList<>(restoredOriginalQueue);
                    // In shuffle mode the saved shuffled order is used if it still contains the
                    // song; otherwise the original list is shuffled again with the song at the
                    // front.
                    if (PreferenceManager.getDefaultSharedPreferences(this).getInt("SAVED_SHUFFLE_MODE", SHUFFLE_MODE_NONE) == SHUFFLE_MODE_SHUFFLE) {
                        restoredQueue = MediaStoreManager.getInstance(this).loadMatchingOriginalQueue(restoredOriginalQueue);
                        int shuffledPosition = -1;
                        if (!restoredQueue.isEmpty()) {
                            for (int i = 0; i < restoredQueue.size(); i++) {
                                if (((Song) restoredQueue.get(i)).cursorId == savedSongId) {
                                    shuffledPosition = i;
                                    break;
                                }
                            }
                        }
                        if (shuffledPosition != -1) {
                            position = shuffledPosition;
                        } else {
                            // The saved shuffled queue is unusable, shuffle again around the current song
                            restoredQueue = new ArrayList<>(restoredOriginalQueue);
                            ShuffleUtils.shuffleKeepingSong(restoredQueue, position);
                            position = 0;
                        }
                    } else {
                        restoredQueue = new ArrayList<>(restoredOriginalQueue);
                    }
                } else {
                    restoredQueue = new ArrayList<>();
                }
            } else {
                Log.d("MusicPlayer", "restore playing queue from old instance");
                restoredQueue = new ArrayList<>(instance.queue);
                restoredOriginalQueue = new ArrayList<>(instance.originalQueue);
                position = instance.queuePosition;
                instance = null;
            }
            // A saved track position above 0 is seeked to after the song is opened.
            int savedPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("SAVED_PLAYING_POS_OF_TRACK", -1);
            // The restored lists are used only when they are non-empty, the same size and have a
            // song to open.
            if (restoredQueue.size() > 0 && restoredQueue.size() == restoredOriginalQueue.size() && position != -1) {
                originalQueue = restoredOriginalQueue;
                queue = restoredQueue;
                queuePosition = position;
                prepareDataSource();
                queueNextTrack();
                if (savedPosition > 0) {
                    seekTo(savedPosition, 0);
                }
                pendingMetaChanged = true;
                broadcastAction(ACTION_METADATA_CHANGED);
                updateSessionQueue();
            }
            // Queue-changed is broadcast even when nothing was restored, so listeners leave their
            // waiting state.
            broadcastAction(ACTION_QUEUE_CHANGED);
            emitter.onNext(Boolean.TRUE);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        // The end broadcast and the flag reset run on every path, including after an error, so
        // commands waiting in restoreQueueThenRun are released.
        Intent ibroadcast = new Intent("music.mp3.player.musicplayer.endrestorequeue");
        ibroadcast.setPackage("music.mp3.player.musicplayer");
        sendBroadcast(ibroadcast);
        queueRestored = true;
        queueRestoring = false;
        emitter.onComplete();
    }

    /**
     * The command that started the restore runs first, then the app is told the metadata changed.
     */
    private void onRestoreSuccess(String action, Object result) {
        handleAction(action);
        MusicUtils.notifyMetaChanged(this);
    }

    /**
     * The command still runs on an empty queue, and the error is only logged.
     */
    private void onRestoreError(String action, Throwable throwable) {
        queueRestoring = false;
        try {
            handleAction(action);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Saving also clears queueDirty, so a later pause does not save the same lists again.
     */
    private void onSongsUpdated(Boolean updated) {
        if (updated) {
            saveQueueState();
            queueDirty = false;
            notifyStateChanged(ACTION_PLAY_STATE_CHANGED);
        }
    }

    // Check if current file path exists on disk before attempting to play
    private boolean isCurrentFileOnDisk() {
        // Empty songs and songs without a path count as missing.
        Song song = getCurrentSong();
        if (song == null || song == Song.EMPTY_SONG) {
            return false;
        }
        String path = song.data;
        if (path == null || path.isEmpty()) {
            return false;
        }
        File f = new File(path);
        return f.exists();
    }

    // Remove a specific track by index from queue and originalQueue, then adjust queuePosition
    private boolean removeTrackAt(final int index) {
        // Without shuffle the index is the same in both lists; a wrong index returns false.
        try {
            if (getShuffleMode() == SHUFFLE_MODE_NONE) {
                queue.remove(index);
                originalQueue.remove(index);
            } else {
                // In shuffle mode the index refers to the shuffled queue; remove the same song from the original
                Object removed = queue.remove(index);
                // In shuffle mode the first equal song in the original list is removed.
                originalQueue.remove(removed);
            }
            // The position is adjusted and the queue marked dirty so the next pause or track end
            // saves it.
            adjustIndexAfterRemoval(index);
            queueDirty = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Used by the 200 ms retry, which stops once the service is destroyed.
     */
    private void restoreAndRun(String action) {
        if (!isDestroyed()) {
            restoreQueueThenRun(action);
        }
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Prepare the next track for gapless playback.
     *
     * @return true if the next track data source is set successfully
     */
    private boolean prepareNextTrack() {
        // Looks up the next index as an automatic skip, so repeat-one prepares the same song; with
        // no next index getSongAt gives Song.EMPTY_SONG and its data is passed on.
        synchronized (this) {
            try {
                int nextPosition = getNextIndex(false, true);
                this.player.setNextSource(getSongAt(nextPosition).data);
                this.nextQueuePosition = nextPosition;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * queuePosition is set before opening because prepareDataSource reads the current song from
     * it.
     */
    private boolean openQueueIndex(final int position) {
        synchronized (this) {
            if (position == -1) {
                return false;
            }
            // Kept so a song whose file is gone can be undone back to the previous index.
            final int previousPosition = this.queuePosition;
            this.queuePosition = position;
            final boolean opened = this.prepareDataSource();
            if (opened) {

                if (AppSettings.isGapLessPlay(this)) {
                    this.prepareNextTrack();
                }
            }
            // Example: the open fails while canPlay is true and the file is missing, so the
            // position goes back and nothing is announced; if the file exists, or canPlay is
            // false, the new song is still announced.
            if (!opened && this.canPlay) {
                this.currentFileExists = isCurrentFileOnDisk();
                if (!this.currentFileExists) {
                    this.queuePosition = previousPosition;
                } else {
                    this.notifyQueueAndState(ACTION_METADATA_CHANGED);
                }
            } else {
                this.notifyQueueAndState(ACTION_METADATA_CHANGED);
            }

            this.pendingMetaChanged = false;
            return opened;
        }
    }

    /**
     * Opens the song and starts it; a failure may drop a missing file and, when playNextOnFail is
     * set, sends message 1 after 500 ms to try the next song.
     */
    private void prepareAndPlay(int position, boolean playNextOnFail) {
        // The speed is read before opening and applied again after play() when it is positive and
        // not 1.0.
        float speed = this.playbackSpeed;
        if (openQueueIndex(position)) {
            play();
            if (speed != 1.0F && speed > 0.0F) {
                setPlaybackSpeed(speed);
            }
        } else if (!canPlay) {
            // With canPlay false the failed song is neither checked nor removed.
            showToast(R.string.msg_unable_play_file, "unplayable2");
            if (playNextOnFail) {
                playbackHandler.sendEmptyMessageDelayed(1, 500L);
            }
        } else {
            // The toast shows at most once every 3000 ms while several files fail in a row.
            if (System.currentTimeMillis() - lastUnplayableToastTime > 3000L) {
                showToast(R.string.msg_unable_play_file, "unplayable2");
                lastUnplayableToastTime = System.currentTimeMillis();
            }
            boolean removed;
            // A file that exists but cannot be opened stays in the queue and still counts as
            // handled, so the next song is tried.
            if (!currentFileExists) {
                removed = removeTrackAt(position);
                notifyQueueAndState(ACTION_PLAY_STATE_CHANGED);
            } else {
                removed = true;
            }
            if (playNextOnFail && removed) {
                playbackHandler.sendEmptyMessageDelayed(1, 500L);
            }
        }
    }

    /**
     * Returns true only when focus is granted; below API 26 the legacy stream request is used.
     */
    private boolean requestAudioFocus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return getAudioManager().requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            // Attributes and request are built once and reused, so releaseAudioFocus abandons the
            // same request object.
            if (audioAttributes == null) {
                audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            }
            // With setWillPauseWhenDucked(true) the system sends duck losses to the listener
            // instead of lowering the volume itself.
            if (focusRequest == null) {
                focusRequest = AudioFocusHelper.createFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .setWillPauseWhenDucked(true)
                        .setOnAudioFocusChangeListener(audioFocusListener)
                        .build();
            }
            return getAudioManager().requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    /**
     * Load the saved shuffle and repeat modes into the fields.
     */
    private void loadPreferences() {
        // Shuffle defaults to off and repeat to ALL when nothing is saved.
        shuffleMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("SAVED_SHUFFLE_MODE", SHUFFLE_MODE_NONE);
        repeatMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("SAVED_REPEAT_MODE", REPEAT_MODE_ALL);
        notifyChange(ACTION_SHUFFLE_MODE_CHANGED);
        notifyChange(ACTION_REPEAT_MODE_CHANGED);
        notifyChange(ACTION_AUTO_NEXT_MODE_CHANGED);
        // Message 9 starts restoring the queue on the playback thread with no command attached.
        playbackHandler.removeMessages(9);
        playbackHandler.sendEmptyMessage(9);
    }

    /**
     * Stores the player position in ms; restoreQueue seeks back to it.
     */
    private void savePlayingPosition() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("SAVED_PLAYING_POS_OF_TRACK", getPosition()).apply();
    }

    /**
     * Local handling runs first so session and notification are up to date when receivers of the
     * broadcast read the service.
     */
    private void notifyChange(String what) {
        handleBroadcastEvent(what); // Send locally
        broadcastAction(what);
    }

    /**
     * The cursorId stored here is the key restoreQueue uses to find the song again.
     */
    private void saveCurrentSongId() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SAVED_CURRENT_SONG_ID",
                getCurrentSong().cursorId).apply();
    }

    /**
     * Called on the save thread with a copy of the shuffled list.
     */
    private void saveQueue(ArrayList shuffledQueue) {
        MediaStoreManager.getInstance(this).saveQueue(shuffledQueue);
    }

    private void saveQueueLists(ArrayList shuffledQueue, ArrayList originalQueue) {
        MediaStoreManager.getInstance(this).saveQueues(shuffledQueue, originalQueue);
    }

    /**
     * Persist the queue through QueueSaveHandler. After a shuffle mode change only the shuffled queue is saved.
     */
    public void persistQueue() {
        if (shufflePending) {
            shufflePending = false;
            saveShuffledQueue();
        } else {
            saveQueueState();
        }
        saveCurrentSongId();
        savePlayingPosition();
    }

    /**
     * Skipped when there is no notifier or when the current song has cursorId -1.
     */
    public void refreshNotification() { // Refresh the notifs.
        if (this.notifier != null && this.getCurrentSong().cursorId != -1) {
            this.notifier.update();
        }
    }

    /**
     * Copies the lists and sends them to the save thread; the save handler skips the save when the
     * original list is empty.
     */
    private void saveQueueState() {
        queueSaveHandler.removeMessages(0);
        ArrayList shuffled;
        ArrayList original = new ArrayList(originalQueue);

        // Without shuffle an empty list is saved as the shuffled queue.
        if (shuffleMode == SHUFFLE_MODE_NONE) shuffled = new ArrayList(); // don't store queue
        else shuffled = new ArrayList(queue);

        queueSaveHandler
                .obtainMessage(0, new Object[]{shuffled, original})
                .sendToTarget();

        queueDirty = false;
    }

    /**
     * Clamps at 0: from 4,000 ms, going back 10,000 ms gives -6,000 and seeks to 0.
     */
    private void seekBy(int offset, int flags) {
        int rawTarget = this.getPosition() + offset;
        int target = rawTarget < 0 ? 0 : rawTarget;
        this.seekTo(target, flags);
    }

    private void seekForward() {
        // Flags 1 and 4 update the session and the widgets; 2 is added while paused to broadcast
        // the seek.
        seekBy(10000, (this.isPlaying() ? 0 : 2) | 1 | 4);
    }

    private void seekBackward() {
        seekBy(-10000, (this.isPlaying() ? 0 : 2) | 1 | 4);
    }

    /**
     * Sends at once, not later; removing the same message first leaves only the newest one
     * pending.
     */
    private void sendDelayedMessage(int what, int arg1, int arg2, Object obj) {
        // Remove any previously pending message of the same type, then post the new one.
        playbackHandler.removeMessages(what);
        playbackHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    /**
     * Notify the change-recipients that the playing position in the queue has changed.
     */
    public void notifyPositionChanged() {
        // Refreshes the notification and prepares the gapless next song for the new position.
        broadcastAction(ACTION_PLAYING_POSITION_CHANGED);
        handleBroadcastEvent(ACTION_PLAYING_POSITION_CHANGED);
    }

    /**
     * Both return 0 once the player is released.
     */
    public int getDuration() {
        return this.player != null ? this.player.getDuration() : 0;
    }

    public int getPosition() { // Position bar of media
        return this.player != null ? this.player.getCurrentPosition() : 0;
    }

    /**
     * Main seek method.
     *
     * @param flags 1 updates the session state, 2 broadcasts the seek, 4 only refreshes the widgets
     * @return The new position, or -1 on failure
     */
    public int seekTo(int pos, int flags) {
        // On the main thread the seek is posted as message 11 and the requested position is
        // returned, not the one the player reaches.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendDelayedMessage(11, pos, flags, null);
            return pos;
        }

        int position;
        synchronized (this) {
            try {
                position = this.player.seekTo(pos);

                // The position is saved 500 ms after the last seek, so a drag of many seeks writes
                // only once.
                positionSaver.schedule();

                // Example: flags 3 update the session and broadcast the seek, while flags 5 update
                // the session and only refresh the widgets.
                if ((flags & 1) != 0) {
                    this.updatePlaybackState();

                    if (!isPlaying() && isNotifierActive()) {
                        refreshNotification();
                    }
                }

                if ((flags & 2) != 0) {
                    broadcastAction(ACTION_PLAY_STATE_CHANGED_SEEKTO);
                } else if ((flags & 4) != 0) {
                    MusicUtils.postWidgetUpdate(this, ACTION_PLAY_STATE_CHANGED_SEEKTO);
                }

            } catch (Exception e) {
                return -1;

            }

            return position;
        }
    }

    // Sets a new queue and starts preparing the song at the given position.
    public void playQueue(List queue, int positionInQueue, boolean force) {
        // A position beyond the list ignores the call; a negative position starts at 0 when
        // shuffle is off.
        if (queue == null || queue.isEmpty() || positionInQueue >= queue.size()) {
            return;
        }

        // canPlay false makes a failed open skip the file-on-disk check.
        this.canPlay = false;
        this.originalQueue = new ArrayList(queue);
        this.queue = new ArrayList(originalQueue);
        int position = positionInQueue;
        // In shuffle mode the chosen song is kept at the front of the shuffled list, so the
        // position becomes 0.
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
            ShuffleUtils.shuffleKeepingSong(this.queue, positionInQueue);
            position = 0;
        } else if (positionInQueue < 0) {
            position = 0;
        }

        // force opens and starts the song through message 3; otherwise message 5 only opens it.
        if (force) playAtIndex(position);
        else setQueueIndexAsync(position);

        this.notifyQueueAndState(ACTION_QUEUE_CHANGED);
    }


    /**
     * Message 5 opens the song without starting it and then announces play state.
     */
    public void setQueueIndexAsync(int index) {
        playbackHandler.removeMessages(5);
        playbackHandler.obtainMessage(5, index, 0).sendToTarget();
    }

    /**
     * Values outside the four modes are ignored; the gapless next song is prepared again because
     * the next index depends on the mode.
     */
    public void setRepeatMode(final int repeatMode) {
        switch (repeatMode) {
            case REPEAT_MODE_NONE:
            case REPEAT_MODE_ALL:
            case REPEAT_MODE_THIS:
            case REPEAT_MODE_DISABLE_AUTO_NEXT:
                this.repeatMode = repeatMode;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SAVED_REPEAT_MODE",
                        repeatMode).apply();
                queueNextTrack();
                this.notifyChange(ACTION_REPEAT_MODE_CHANGED);
                break;
        }
    }

    /**
     * Saves and announces the mode without preparing a new gapless next song.
     */
    public void setRepeatModeSilently(final int repeatMode) {
        switch (repeatMode) {
            case REPEAT_MODE_NONE:
            case REPEAT_MODE_ALL:
            case REPEAT_MODE_THIS:
            case REPEAT_MODE_DISABLE_AUTO_NEXT:
                this.repeatMode = repeatMode;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SAVED_REPEAT_MODE",
                        repeatMode).apply();
                this.notifyChange(ACTION_REPEAT_MODE_CHANGED);
                break;
        }
    }

    /**
     * The mode is persisted before the queue is rebuilt. shufflePending makes the next
     * persistQueue (triggered by QUEUE_CHANGED below) save only the shuffled list.
     */
    public void setShuffle(int mode) {
        // Turning shuffle off restores the original order and finds the current song by cursorId;
        // turning it on shuffles the current play queue with the current song first. Calling it
        // with shuffle already on shuffles again.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SAVED_SHUFFLE_MODE",
                mode).apply();
        shufflePending = true;
        int currentPosition;
        switch (mode) {
            case SHUFFLE_MODE_NONE:
                this.shuffleMode = mode;
                // Example: playing the song that sits at original index 5 gives queuePosition 5
                // after unshuffling; if it is not found, the position is 0.
                int songId = getCurrentSong().cursorId;

                currentPosition = 0;
                queue = new ArrayList(originalQueue);
                for (Song song : (ArrayList<Song>) getQueue()) {
                    if (song.cursorId == songId) {
                        currentPosition = getQueue().indexOf(song);
                    }
                }
                queuePosition = currentPosition;
                break;
            case SHUFFLE_MODE_SHUFFLE:
                this.shuffleMode = mode;
                // Shuffles queue in place around the current song, which ends up at index 0.
                ShuffleUtils.shuffleKeepingSong(getQueue(), getQueuePosition());
                queuePosition = 0;
                break;
            default:
                break;
        }
        notifyChange(ACTION_SHUFFLE_MODE_CHANGED);
        // The queue-changed handling calls persistQueue, which sees shufflePending and saves only
        // the shuffled list.
        notifyQueueAndState(ACTION_QUEUE_CHANGED);
    }

    /**
     * Saves and announces the mode but leaves the queue order as it is.
     */
    public void setShuffleSilently(int mode) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SAVED_SHUFFLE_MODE",
                mode).apply();
        this.shuffleMode = mode;
        notifyChange(ACTION_SHUFFLE_MODE_CHANGED);
    }

    /**
     * Nothing is prepared when gapless playback is off; a new message 4 replaces one still
     * pending.
     */
    private void queueNextTrack() {
        if (!AppSettings.isGapLessPlay(this)) {
            return;
        }
        playbackHandler.removeMessages(4);
        playbackHandler.obtainMessage(4).sendToTarget();

    }

    /**
     * The session state is refreshed only while playing, so a paused player keeps its old reported
     * speed.
     */
    public void setPlaybackSpeed(final float playbackSpeed) {
        if (this.player != null) {
            this.player.setPlaybackSpeed(playbackSpeed);
            this.playbackSpeed = playbackSpeed;
            if (this.player.isPlaying()) {
                this.updatePlaybackState();
            }

        }
    }

    /**
     * Shows the notifier so the service runs in the foreground.
     */
    public void startForegroundNotifier() {
        if (notifier != null) {
            this.notifier.show();
        }
    }

    /**
     * The toast is sent as a broadcast with a key.
     */
    private void showToast(final int resId, final String key) {
        MusicUtils.sendShowToastBroadcast(this, resId, key);
    }

    /**
     * The lock frees itself after the timeout even if no release comes.
     */
    public void acquireWakeLock(final long timeout) {
        this.wakeLock.acquire(timeout);
    }

    /**
     * Runs playback work on its own thread: 0 releases the wake lock, 1 handles a song end, 2 a
     * gapless switch, 3 opens and plays, 4 prepares the next song, 5 opens only, 6 handles focus,
     * 7 and 8 fade volume down and up, 9 restores the queue, 10 plays and 11 seeks.
     */
    private static final class PlaybackHandler extends Handler {
        private final WeakReference serviceRef;
        /**
         * The current fade level, kept between messages 7 and 8 so each fade starts where the last
         * one stopped.
         */
        private float duckVolume = 1F;
        /**
         * releaseResources polls this flag to wait for the message in progress.
         */
        private volatile boolean busy = false; // set while a message is being handled
        private boolean released = false; // set under lock when the handler is being destroyed
        private final Object lock = new Object(); // guards 'released' and setting 'busy'

        public PlaybackHandler(final PlayingMusicService service, final Looper looper) {
            super(looper);
            this.serviceRef = new WeakReference<>(service);
        }

        public void markReleased() {
            synchronized (lock) {
                released = true;
            }
        }

        public boolean isBusy() {
            return busy;
        }

        @Override
        public void handleMessage(final Message msg) {
            // The service is held weakly, so messages after it is collected are dropped.
            final PlayingMusicService service = (PlayingMusicService) this.serviceRef.get();
            if (service == null) return;

            // Ignore messages after release and set busy under lock
            synchronized (lock) {
                // released is checked and busy set under one lock, so no message starts after
                // markReleased returns.
                if (released) {
                    return;
                }
                busy = true;
            }

            switch (msg.what) {
                case 0: {
                    service.releaseWakeLock();
                    break;
                }
                case 1: {
                    // The queue stops at the end with repeat none, or after any song with
                    // DISABLE_AUTO_NEXT: the song is rewound to 0 and not started again.
                    if ((service.getRepeatMode() == REPEAT_MODE_NONE && service.isLastSong()) || service.getRepeatMode() == REPEAT_MODE_DISABLE_AUTO_NEXT) {
                        service.notifyQueueAndState(ACTION_PLAY_STATE_CHANGED);
                        service.seekTo(0, 0);
                        if (service.queueDirty) {
                            service.saveQueueState();
                        }


                    } else if (service.getQueueSize() > 1) {
                        // With one song, for example under repeat ALL, the same index 0 is opened
                        // without the play-next-on-failure flag, so a failing lone song is not
                        // retried.
                        service.skipTo(false, true);
                    } else {
                        service.skipTo(false, false);
                    }

                    // Releases the 30 s wake lock taken in onTrackEnded once the next song has
                    // been chosen.
                    this.sendEmptyMessage(0);
                    break;
                }
                case 2: {
                    if ((service.getRepeatMode() == REPEAT_MODE_NONE && service.isLastSong()) || service.getRepeatMode() == REPEAT_MODE_DISABLE_AUTO_NEXT) {
                        service.pause();
                        service.seekTo(0, 0);
                    } else {
                        // The player is already on the gapless next source, so only the position,
                        // the following source, the announcements and the progress checker are
                        // updated.
                        service.queuePosition = service.nextQueuePosition;
                        service.prepareNextTrack();
                        service.notifyQueueAndState(ACTION_METADATA_CHANGED);
                        service.notifyQueueAndState(ACTION_PLAY_STATE_CHANGED);
                        service.scheduleProgressUpdate();
                    }
                    break;
                }
                case 9: {
                    service.restoreQueueThenRun(null);
                    break;
                }
                case 3: {
                    service.prepareAndPlay(msg.arg1, msg.arg2 == 1);
                    break;
                }
                case 4: {
                    service.prepareNextTrack();
                    break;
                }
                case 5: {
                    service.openQueueIndex(msg.arg1);
                    service.notifyQueueAndState(ACTION_PLAY_STATE_CHANGED);
                    break;
                }
                case 6: {
                    // The focus-level setting decides each case: a duck loss fades at 3 and pauses
                    // at 4, a transient loss pauses at 1 or more, a full loss pauses at 2 or more,
                    // and other levels leave playback alone.
                    final int behavior = AppSettings.getAudioFocusLevels(service);

                    switch (msg.arg1) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                            // Message 8 is removed so a fade-up still running does not fight the
                            // fade-down.
                            if (behavior == 3) {
                                this.removeMessages(8);
                                this.sendEmptyMessage(7);
                            } else if (behavior == 4) {
                                final boolean willResume = service.isPlaying();
                                service.pause();
                                service.resumeAfterDuck = willResume;
                            }
                            break;
                        }
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                            // The flag is stored after pause() because pause() clears it.
                            if (behavior >= 1) {
                                final boolean willResume = service.isPlaying();
                                service.pause();
                                service.resumeAfterTransient = willResume;
                            }
                            break;
                        }
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // A full loss does not set a resume flag, so regaining focus does not
                            // restart playback.
                            if (behavior >= 2) {
                                service.pause();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // When still playing, focus gain only fades the volume back up.
                            if (service.isPlaying()) {
                                this.removeMessages(7);
                                this.sendEmptyMessage(8);
                            } else {
                                if (service.resumeAfterTransient) {
                                    // After a transient loss, playback resumes only when the
                                    // resume-after-call setting is on and the notifier is showing.
                                    if (AppSettings.isResumeWhenCallEnded(service) && service.isNotifierActive()) {
                                        service.play();
                                    }

                                } else if (service.resumeAfterDuck) {
                                    service.play();
                                }
                            }

                            // Both flags are cleared on every gain, so one loss resumes playback
                            // at most once.
                            service.resumeAfterTransient = false;
                            service.resumeAfterDuck = false;
                            break;
                    }
                    break;
                }
                case 7: {
                    if (PlayerSettings.getInstance(service).isAudioDucking()) {
                        // Fades from 1.0 in 0.05 steps every 10 ms down to a floor of 0.2, about
                        // 16 steps or roughly 160 ms.
                        duckVolume = duckVolume - 0.05f;
                        if (duckVolume > 0.2f) {
                            this.sendEmptyMessageDelayed(7, 10);
                        } else {
                            duckVolume = 0.2f;
                        }
                    } else {
                        // With ducking off the volume is set to full, so a duck loss causes no
                        // audible change.
                        duckVolume = 1.0f;
                    }
                    service.player.setVolume(duckVolume);
                    break;
                }
                case 8: {
                    if (PlayerSettings.getInstance(service).isAudioDucking()) {
                        // Fades up in 0.03 steps every 10 ms until 1.0, roughly 270 ms from the
                        // 0.2 floor.
                        duckVolume = duckVolume + 0.03f;
                        if (duckVolume < 1.0f) {
                            this.sendEmptyMessageDelayed(8, 10);
                        } else {
                            duckVolume = 1.0f;
                        }
                    } else {
                        duckVolume = 1.0f;
                    }
                    service.player.setVolume(duckVolume);
                    break;
                }
                case 10: {
                    service.play();
                    break;
                }
                case 11: {
                    service.seekTo(msg.arg1, msg.arg2);
                    break;
                }
            } //end of switch

            // Cleared after every message handled, which lets releaseResources go on.
            busy = false;
        }
    }

    /**
     * Debounces position saves on the playback handler: each schedule call cancels the pending run
     * and posts it again 500 ms later.
     */
    private class PositionSaveRunnable implements Runnable {
        private Handler handler;

        PositionSaveRunnable(Handler handler) {
            this.handler = handler;
        }

        void schedule() {
            // Debounce: cancel pending and schedule with a small delay
            handler.removeCallbacks(this);
            // Example: seeks at 0, 200 and 400 ms lead to a single save at 900 ms.
            handler.postDelayed(this, 500);
        }

        @Override
        public void run() {
            // Saves the player's position under SAVED_PLAYING_POS_OF_TRACK and calls the state
            // hook.
            savePlayingPosition();
            notifyStateChanged(ACTION_PLAY_STATE_CHANGED);
        }
    }

    /**
     * Writes the queues on the background thread: message 0 saves the shuffled and original lists
     * together, and message 1 saves only the shuffled list.
     */
    private static final class QueueSaveHandler extends Handler {
        private final WeakReference serviceRef;

        QueueSaveHandler(final PlayingMusicService service, Looper looper) {
            super(looper);
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(final Message msg) {
            final PlayingMusicService service = (PlayingMusicService) this.serviceRef.get();

            switch (msg.what) {
                case 0: {
                    final Object[] queues = (Object[]) msg.obj;
                    // An empty original list is not written, so the saved queue from before is
                    // kept.
                    if (queues.length >= 2 && ((ArrayList) queues[1]).size() > 0) {
                        service.saveQueueLists((ArrayList) queues[0], (ArrayList) queues[1]);
                    }
                    break;
                }
                case 1: {
                    // Sent by saveShuffledQueue when only the order of a shuffled queue changed.
                    service.saveQueue((ArrayList) msg.obj);
                    break;
                }

            }


        }
    }

    /**
     * Sums the real play time of the current song with a stopwatch that runs only while playing
     * and is reset on each song change.
     */
    private static class PlayTracker {
        private Stopwatch playTimer = new Stopwatch();
        private Song currentSong = Song.EMPTY_SONG;

        public Song getSong() {
            return this.currentSong;
        }

        /**
         * Synchronized with setSong so a state change and a song change do not mix up one
         * stopwatch.
         */
        void onPlayStateChanged(boolean playing) {
            synchronized (this) {
                if (playing) {
                    this.playTimer.start();
                } else {
                    this.playTimer.pause();
                }
            }

        }

        /**
         * Resets the stopwatch, so time from the previous song is not counted for the new one.
         */
        void setSong(Song song) {
            synchronized (this) {
                this.playTimer.reset();
                this.currentSong = song;
            }

        }

        /**
         * True only once the play time exceeds half the duration: a 240,000 ms song needs more
         * than 120,000 ms, and an empty song or one without an id never counts.
         */
        boolean isHalfPlayed() {
            Song song = this.currentSong;
            return song != Song.EMPTY_SONG
                    && song.getId() != null
                    && this.currentSong.duration * 0.5 < this.playTimer.getElapsedMillis();
        }

    }

}
