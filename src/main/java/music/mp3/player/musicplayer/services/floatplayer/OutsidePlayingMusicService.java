/*
 * Plays one song on its own engine, apart from the main queue, for an activity that binds through
 * LocalBinder. The activity sets the song and the callback, then calls play. play asks for audio
 * focus and posts the open and the start to a private worker thread. Every result, pause,
 * completion and error is posted back to the main thread, which refreshes the notification and
 * tells the PlaybackCallback. Intents from the notification's buttons arrive through
 * onStartCommand and map onto the same play, pause, seek and stop methods. The prepared flag and
 * preparedPath record which file the engine holds, and every query checks prepared first.
 */
package music.mp3.player.musicplayer.services.floatplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import app.norlalio.CompactNotification;
import app.norlalio.MediaButtonReceiver;
import app.norlalio.NorlaLioNotification;
import app.norlalio.RemoteViewNotification;
import app.prefs.PlayerSettings;

import music.mp3.player.musicplayer.models.Song;

import player.PlayerEngine;

/**
 * Plays the single file opened from outside the app ("open with") for PlayerOutsideActivity,
 * apart from the main queue. Opening and starting run on a worker thread; the bound activity hears
 * back through PlaybackCallback on the main thread. While it runs it keeps a foreground
 * notification (NorlaLioNotification) that reopens the activity.
 */
public class OutsidePlayingMusicService extends Service implements PlayerEngine.CompletionListener,
        PlayerEngine.ErrorListener {

    /**
     * Actions handled in onStartCommand; they must match the actions of the intents that start
     * this service.
     */
    private static final String ACTION_TOGGLE_PAUSE = "music.mp3.player.musicplayer.togglepause";
    private static final String ACTION_PLAY = "music.mp3.player.musicplayer.play";
    private static final String ACTION_PAUSE = "music.mp3.player.musicplayer.pause";
    private static final String ACTION_STOP = "music.mp3.player.musicplayer.stop";
    private static final String ACTION_PRE_10S = "music.mp3.player.musicplayer.pre10s";
    private static final String ACTION_QUIT_OR_PAUSE = "music.mp3.player.musicplayer.quitorpause";

    /**
     * Error codes passed to PlaybackCallback.onPlaybackError.
     */
    public static final int ERROR_OPEN_FAILED = 1;
    public static final int ERROR_AUDIO_FOCUS = 2;
    public static final int ERROR_PLAYBACK = 3;

    /**
     * Returned to every client from onBind; getService hands back this instance, so the client
     * calls the methods directly.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Carries callbacks, notification updates and media-session changes to the main thread,
     * whichever thread the work ran on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The worker thread opens and starts the engine so the main thread does not wait on it; its
     * Handler is built from the thread's looper in onCreate.
     */
    private HandlerThread workerThread;
    private Handler worker;
    private PlayerEngine player;
    private MediaSessionCompat mediaSession;
    private NorlaLioNotification notification;
    private AudioManager audioManager;
    /**
     * Song to play, set by the activity; nothing is opened until play runs.
     */
    private Song song;
    private PlaybackCallback callback;
    /**
     * Written on the worker and by the error listener, and read from the main thread by isPlaying,
     * seekTo and the position getters, hence volatile.
     */
    private volatile boolean prepared;
    /**
     * Path of the file the engine has open; play compares it with the song's data to decide
     * between reopening and continuing.
     */
    private String preparedPath;

    /**
     * Registered with every focus request and abandoned in stop and onDestroy.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Another app took the audio: playback pauses, and the activity is told it was not
            // the user's pause.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                pause(false);
            }
        }
    };

    public class LocalBinder extends Binder {
        public OutsidePlayingMusicService getService() {
            return OutsidePlayingMusicService.this;
        }
    }

    /**
     * Implemented by the bound activity; every method is called on the main thread, because all
     * calls go through mainHandler.
     */
    public interface PlaybackCallback {
        /**
         * Playback was paused by something other than the activity (audio focus, a media key).
         */
        void onPlaybackPaused();

        /**
         * Sent with true after a start, and with false after a pause and at the end of the song.
         */
        void onPlayStateChanged(boolean playing);

        /**
         * Receives one of the ERROR_ codes above.
         */
        void onPlaybackError(int error);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listeners are set before any open, so completion and errors always reach this
        // service.
        player = new PlayerEngine(this);
        player.setCompletionListener(this);
        player.setErrorListener(this);
        // The thread must be started before its looper can back the worker Handler.
        workerThread = new HandlerThread("OutsidePlayer");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaSession = new MediaSessionCompat(this, "OutsidePlayer");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // The event carries the current playing state, read from isPlaying, in the "state"
                // extra, so the receiver's handling can depend on it.
                mediaButtonEvent.putExtra("state", isPlaying());
                return MediaButtonReceiver.handleMediaButton(OutsidePlayingMusicService.this, mediaButtonEvent);
            }
        });
        // The style is chosen as the main playback service chooses its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !PlayerSettings.getInstance(this).isClassicNotification()) {
            notification = new CompactNotification();
        } else {
            notification = new RemoteViewNotification();
        }
        // Attached here, before the first start command, because onStartCommand may call
        // startForegroundNotification straight away.
        notification.attachService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so the notification goes up before anything else;
        // the notification's own buttons say it is not needed.
        if (intent == null || intent.getBooleanExtra("KEY_CALL_START_FORGROUNDSERVICE", true)) {
            notification.startForegroundNotification();
        }
        // A null intent has no action, so it only raises the notification.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_TOGGLE_PAUSE.equals(action)) {
            if (isPlaying()) {
                pause(false);
            } else {
                play();
            }
        } else if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_PAUSE.equals(action)) {
            pause(false);
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PRE_10S.equals(action)) {
            // Jumps back ten seconds; seekTo clamps, so at 4000 ms the target of -6000 becomes 0.
            seekTo(getCurrentPosition() - 10000);
        } else if (ACTION_QUIT_OR_PAUSE.equals(action)) {
            // The notification's close: a playing song pauses, a paused one ends the service.
            if (isPlaying()) {
                pause(false);
            } else {
                stop();
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so runnables already posted to the main thread skip the activity when
        // they run.
        callback = null;
        audioManager.abandonAudioFocus(focusListener);
        mediaSession.release();
        // Queued plays are dropped and the engine is released on the worker, after any open or
        // start that is running there, without blocking the main thread.
        worker.removeCallbacksAndMessages(null);
        worker.post(new Runnable() {
            @Override
            public void run() {
                player.release();
            }
        });
        // quitSafely lets the release that is already queued run before the looper stops.
        workerThread.quitSafely();
        prepared = false;
        super.onDestroy();
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public Song getCurrentSong() {
        return song;
    }

    /**
     * Null clears the callback, as the activity does before it unbinds.
     */
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Plays the current song: a new song is opened first, the song already open continues where
     * it stopped.
     */
    public void play() {
        // Read once, so the worker opens the song that was current when play was called, even if
        // setSong runs in between.
        final Song current = song;
        if (current == null || current.data == null) {
            return;
        }
        // Focus is requested on the calling thread before any work is queued; a refusal is
        // reported and nothing is opened.
        if (!requestAudioFocus()) {
            notifyError(ERROR_AUDIO_FOCUS);
            return;
        }
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Example: with preparedPath "/a.mp3" and a song at "/b.mp3", the engine reopens;
                // with the same path and prepared true, it skips straight to startPlayer.
                if (!prepared || !current.data.equals(preparedPath)) {
                    prepared = player.open(OutsidePlayingMusicService.this, current.data);
                    // A failed open clears preparedPath, so the next play tries the open again.
                    preparedPath = prepared ? current.data : null;
                    if (!prepared) {
                        notifyError(ERROR_OPEN_FAILED);
                        return;
                    }
                }
                startPlayer();
            }
        });
    }

    /**
     * @param fromUser true when the activity asked for the pause itself; otherwise it is told
     *                 through onPlaybackPaused
     */
    public void pause(final boolean fromUser) {
        // The engine is paused only while it is playing, but the notification and the activity are
        // updated either way.
        if (isPlaying()) {
            player.pause();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notification.updateNotification();
                if (callback != null) {
                    if (!fromUser) {
                        callback.onPlaybackPaused();
                    }
                    callback.onPlayStateChanged(false);
                }
            }
        });
    }

    /**
     * Continues the open song.
     *
     * @throws IllegalStateException when no song is open, so the caller falls back to play()
     */
    public void resume() {
        // Unlike play, it never opens a file, and it starts the engine on the calling thread
        // rather than on the worker.
        if (!prepared) {
            throw new IllegalStateException("No song is open");
        }
        if (!requestAudioFocus()) {
            notifyError(ERROR_AUDIO_FOCUS);
            return;
        }
        startPlayer();
    }

    /**
     * Ends playback and the service; the notification goes with it.
     */
    public void stop() {
        if (isPlaying()) {
            player.pause();
        }
        // Focus, the media session and the notification are all given up here; releasing the
        // engine is left to onDestroy.
        audioManager.abandonAudioFocus(focusListener);
        mediaSession.setActive(false);
        notification.cancelNotification();
        stopSelf();
    }

    /**
     * The position is clamped to the song, since callers pass plain offsets from the current one.
     */
    public void seekTo(int position) {
        if (!prepared) {
            return;
        }
        // Example: with a duration of 180000 ms, 200000 becomes 180000 and -6000 becomes 0.
        int duration = getDuration();
        if (position > duration) {
            position = duration;
        }
        if (position < 0) {
            position = 0;
        }
        player.seekTo(position);
    }

    /**
     * These queries return 0 or false when nothing is open, or when the engine rejects the call in
     * its current state with IllegalStateException.
     */
    public int getCurrentPosition() {
        if (!prepared) {
            return 0;
        }
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getDuration() {
        if (!prepared) {
            return 0;
        }
        try {
            return player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public boolean isPlaying() {
        if (!prepared) {
            return false;
        }
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void onPlaybackCompleted(PlayerEngine engine) {
        // prepared stays true, so the next play calls startPlayer on the open file without
        // reopening it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notification.updateNotification();
                if (callback != null) {
                    callback.onPlayStateChanged(false);
                }
            }
        });
    }

    @Override
    public boolean handlePlaybackError(PlayerEngine engine, boolean retry) {
        // The engine must be opened again before the next play.
        prepared = false;
        preparedPath = null;
        notifyError(ERROR_PLAYBACK);
        return true;
    }

    /**
     * Called on the worker from play and on the caller's thread from resume; the session, the
     * notification and the activity are then updated on the main thread.
     */
    private void startPlayer() {
        player.start();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mediaSession.setActive(true);
                notification.updateNotification();
                if (callback != null) {
                    callback.onPlayStateChanged(true);
                }
            }
        });
    }

    /**
     * Errors are raised on the worker, on the caller's thread and from the engine's listener, so
     * the report is always posted to the main thread.
     */
    private void notifyError(final int error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notification.updateNotification();
                if (callback != null) {
                    callback.onPlaybackError(error);
                }
            }
        });
    }

    /**
     * Only AUDIOFOCUS_REQUEST_GRANTED counts as success; any other result is treated as a refusal.
     */
    private boolean requestAudioFocus() {
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * Runs the notification's cover loads on the main thread, as Glide requires.
     */
    public void postToUi(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
