package music.mp3.player.musicplayer.services.floatplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

import androidx.core.app.NotificationCompat;

import app.actions.PendingIntentHelper;
import app.norlalio.MediaButtonReceiver;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.PlayerOutsideActivity;

import player.PlayerEngine;

/**
 * Plays the single file opened from outside the app ("open with") for PlayerOutsideActivity,
 * apart from the main queue. Opening and starting run on a worker thread; the bound activity hears
 * back through PlaybackCallback on the main thread. While it runs it keeps a foreground
 * notification that reopens the activity.
 */
public class OutsidePlayingMusicService extends Service implements PlayerEngine.CompletionListener,
        PlayerEngine.ErrorListener {

    private static final String ACTION_TOGGLE_PAUSE = "music.mp3.player.musicplayer.togglepause";
    private static final String ACTION_PLAY = "music.mp3.player.musicplayer.play";
    private static final String ACTION_PAUSE = "music.mp3.player.musicplayer.pause";
    private static final String ACTION_STOP = "music.mp3.player.musicplayer.stop";
    private static final String CHANNEL_ID = "float_player_noti";
    /**
     * 1005 belongs to the main playback service, so this service uses its own id.
     */
    private static final int NOTIFICATION_ID = 1006;

    /**
     * Error codes passed to PlaybackCallback.onPlaybackError.
     */
    public static final int ERROR_OPEN_FAILED = 1;
    public static final int ERROR_AUDIO_FOCUS = 2;
    public static final int ERROR_PLAYBACK = 3;

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread workerThread;
    private Handler worker;
    private PlayerEngine player;
    private MediaSessionCompat mediaSession;
    private AudioManager audioManager;
    private Song song;
    private PlaybackCallback callback;
    private volatile boolean prepared;
    private String preparedPath;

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

    public interface PlaybackCallback {
        /**
         * Playback was paused by something other than the activity (audio focus, a media key).
         */
        void onPlaybackPaused();

        void onPlayStateChanged(boolean playing);

        void onPlaybackError(int error);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new PlayerEngine(this);
        player.setCompletionListener(this);
        player.setErrorListener(this);
        workerThread = new HandlerThread("OutsidePlayer");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaSession = new MediaSessionCompat(this, "OutsidePlayer");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                mediaButtonEvent.putExtra("state", isPlaying());
                return MediaButtonReceiver.handleMediaButton(OutsidePlayingMusicService.this, mediaButtonEvent);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so the notification goes up before anything else.
        showNotification();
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
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        callback = null;
        audioManager.abandonAudioFocus(focusListener);
        mediaSession.release();
        workerThread.quit();
        prepared = false;
        player.release();
        super.onDestroy();
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public Song getSong() {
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
        final Song current = song;
        if (current == null || current.data == null) {
            return;
        }
        if (!requestAudioFocus()) {
            notifyError(ERROR_AUDIO_FOCUS);
            return;
        }
        worker.post(new Runnable() {
            @Override
            public void run() {
                if (!prepared || !current.data.equals(preparedPath)) {
                    prepared = player.open(OutsidePlayingMusicService.this, current.data);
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
        if (isPlaying()) {
            player.pause();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showNotification();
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
        audioManager.abandonAudioFocus(focusListener);
        mediaSession.setActive(false);
        stopForeground(true);
        stopSelf();
    }

    /**
     * The position is clamped to the song, since callers pass plain offsets from the current one.
     */
    public void seekTo(int position) {
        if (!prepared) {
            return;
        }
        int duration = getDuration();
        if (position > duration) {
            position = duration;
        }
        if (position < 0) {
            position = 0;
        }
        player.seekTo(position);
    }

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
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showNotification();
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

    private void startPlayer() {
        player.start();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mediaSession.setActive(true);
                showNotification();
                if (callback != null) {
                    callback.onPlayStateChanged(true);
                }
            }
        });
    }

    private void notifyError(final int error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showNotification();
                if (callback != null) {
                    callback.onPlaybackError(error);
                }
            }
        });
    }

    private boolean requestAudioFocus() {
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
        Intent showIntent = new Intent(this, PlayerOutsideActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        showIntent.setAction("FLOAT_PLAYER_ACTION_SHOW_ACTIVITY");
        PendingIntent contentIntent = PendingIntentHelper.getActivity(this, 0, showIntent, 0);
        boolean playing = isPlaying();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(song != null ? song.title : getString(R.string.app_name))
                .setContentText(getString(R.string.msg_float_note_play))
                .setContentIntent(contentIntent)
                .setShowWhen(false)
                .setOngoing(playing)
                .addAction(playing ? R.drawable.ic_vec_pause_white_30dp : R.drawable.ic_vec_play_arrow_white_30dp,
                        getString(R.string.lb_action_play_pause), createServiceIntent(ACTION_TOGGLE_PAUSE, 1))
                .addAction(R.drawable.ic_vec_close_black_24dp, getString(R.string.lb_trim_close),
                        createServiceIntent(ACTION_STOP, 2))
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    private PendingIntent createServiceIntent(String action, int requestCode) {
        Intent intent = new Intent(this, OutsidePlayingMusicService.class);
        intent.setAction(action);
        return PendingIntentHelper.getService(this, requestCode, intent, 0);
    }
}
