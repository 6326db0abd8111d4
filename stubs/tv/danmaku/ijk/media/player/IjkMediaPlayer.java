// Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer (Bilibili ijkplayer, ijkplayer-java).
// This is a stand-in written for this build: it has no native code and hands every call on to
// an android.media.MediaPlayer. Callbacks arrive the way MediaPlayer delivers them (on the looper
// of the thread that made this player, or the main looper), with this player as the source.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final String OPTION_START_ON_PREPARED = "start-on-prepared";

    private final MediaPlayer mediaPlayer;
    /** Options by category, then name; values are Long or String as they were set. */
    private final Map<Integer, Map<String, Object>> options = new HashMap<>();

    private float speed = 1.0f;
    private boolean speedPending;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public IjkMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                handlePrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                OnCompletionListener listener = onCompletionListener;
                if (listener != null) {
                    listener.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                OnErrorListener listener = onErrorListener;
                return listener != null && listener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    /**
     * Like ijkplayer, playback starts by itself once prepared unless the player option
     * "start-on-prepared" was set to 0.
     */
    private void handlePrepared() {
        if (getLongOption(OPT_CATEGORY_PLAYER, OPTION_START_ON_PREPARED, 1) != 0) {
            try {
                mediaPlayer.start();
                applyPendingSpeed();
            } catch (IllegalStateException ignored) {
            }
        }
        OnPreparedListener listener = onPreparedListener;
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    private long getLongOption(int category, String name, long defaultValue) {
        Map<String, Object> map = options.get(category);
        Object value = map == null ? null : map.get(name);
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    private void putOption(int category, String name, Object value) {
        Map<String, Object> map = options.get(category);
        if (map == null) {
            map = new HashMap<>();
            options.put(category, map);
        }
        map.put(name, value);
    }

    /**
     * Sets an ijkplayer option. Only the player option "start-on-prepared" changes what the
     * stand-in does; the others are kept but have no effect on MediaPlayer.
     */
    public void setOption(int category, String name, long value) {
        putOption(category, name, value);
    }

    @Override
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mediaPlayer.start();
        applyPendingSpeed();
    }

    @Override
    public void pause() throws IllegalStateException {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // MediaPlayer takes int milliseconds, so the long is clamped into int range: 3,000,000,000
        // ms becomes Integer.MAX_VALUE instead of wrapping to a negative value, while ijkplayer's
        // native player takes the long as it is.
        mediaPlayer.seekTo((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, msec)));
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void release() {
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        mediaPlayer.release();
    }

    /**
     * Resets the player to its idle state at normal speed; options are kept, as ijkplayer keeps
     * them.
     */
    @Override
    public void reset() {
        mediaPlayer.reset();
        speed = 1.0f;
        speedPending = false;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mediaPlayer.setWakeMode(context, mode);
    }

    /**
     * Sets the playback speed (API 23 and later; ignored before). MediaPlayer accepts a speed
     * only while playing (a non-zero speed would also start it), so while not playing the speed
     * is kept and applied by the next start.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        boolean playing;
        try {
            playing = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            playing = false;
        }
        speedPending = !playing || !applySpeed();
    }

    private boolean applySpeed() {
        // Before API 23 this stub reports success without changing the speed, so nothing stays
        // pending; ijkplayer's native player changes the rate on any API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            PlaybackParams params = mediaPlayer.getPlaybackParams().setSpeed(speed);
            mediaPlayer.setPlaybackParams(params);
            return true;
        } catch (IllegalStateException | IllegalArgumentException e) {
            return false;
        }
    }

    private void applyPendingSpeed() {
        if (speedPending) {
            speedPending = !applySpeed();
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
