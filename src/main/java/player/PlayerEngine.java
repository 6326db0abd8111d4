/*
 * Wraps two audio players behind one interface: the platform MediaPlayer and an IjkMediaPlayer,
 * which is null if it fails to construct. activeType picks the player that each playback call goes
 * to. The open methods set it after trying the platform player first and falling back to
 * IjkPlayer, or the reverse when PlayerChooserPrefs holds a choice for the path. IjkPlayer's
 * asynchronous prepare becomes a blocking call by waiting on lock until onPrepared or onError sets
 * asyncDone. Errors and completions from either player are passed to the owner's ErrorListener and
 * CompletionListener.
 */
package player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerEngine implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnCompletionListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private MediaPlayer platformPlayer;
	private IjkMediaPlayer ijkPlayer;
	private int activeType; // 1 = platform, 2 = ijkplayer
	/**
	 * Guards asyncDone and asyncSuccess, which the prepare and error callbacks write and the
	 * opening thread reads while it waits in openWithFallback or openIjk.
	 */
	private final Object lock = new Object();
	private boolean asyncSuccess;
	private boolean asyncDone;
	/**
	 * True once IjkPlayer was given a data source, so reset() resets it only when it was used.
	 */
	private boolean usingIjk;
	private PlayerChooserPrefs prefs;
	/**
	 * Time of the last platform prepare in openWithFallback; zero turns off the early-error switch
	 * in onError.
	 */
	private long startTime = 0;
	private ErrorListener errorListener;
	private CompletionListener completionListener;
	/**
	 * Preference key of the file opened by openWithFallback; onError uses it to remember the
	 * IjkPlayer choice.
	 */
	private String currentKey = "";
	private float speed = 1.0f;
	/**
	 * Set when a speed was requested while the platform player was not playing; start() then
	 * applies it.
	 */
	private boolean speedPending = false;
	private boolean hasNext = false;

	public PlayerEngine(Context context) {
		platformPlayer = new MediaPlayer();
		platformPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		activeType = 1;

		// IjkPlayer construction may throw an Error, for example when its native library cannot
		// load, so Throwable is caught and the engine then uses only the platform player.
		try {
			ijkPlayer = new IjkMediaPlayer();
			ijkPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
			// Keeps prepareAsync from starting playback by itself; start() begins it.
			ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
			usingIjk = false;
		} catch (Throwable t) {
			ijkPlayer = null;
		}

		prefs = new PlayerChooserPrefs(context);
		resetState();
	}

	private void resetState() {
		speed = 1.0f;
		speedPending = false;
	}

	private boolean applyPlaybackSpeed(float s) {
		// setPlaybackParams exists only from API 23. On older releases, or when the call throws,
		// false is returned and the speed is not applied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				platformPlayer.setPlaybackParams(platformPlayer.getPlaybackParams().setSpeed(s));
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public void clearNext() {
		try {
			platformPlayer.setNextMediaPlayer(null);
		} catch (Exception e) {
		}
		hasNext = false;
	}

	public int getAudioSessionId() {
		// Each getter dispatches on activeType. activeType becomes 2 only after an IjkPlayer
		// prepare succeeded, so ijkPlayer is then non-null; IjkPlayer's long values are cast to
		// int.
		return activeType == 1 ? platformPlayer.getAudioSessionId() : ijkPlayer.getAudioSessionId();
	}

	public int getCurrentPosition() {
		return activeType == 1 ? platformPlayer.getCurrentPosition() : (int) ijkPlayer.getCurrentPosition();
	}

	public float getSpeed() {
		return speed;
	}

	public int getDuration() {
		return activeType == 1 ? platformPlayer.getDuration() : (int) ijkPlayer.getDuration();
	}

	public boolean hasNextSet() {
		return hasNext;
	}

	public boolean isPlatformPlayer() {
		return activeType == 1;
	}

	public boolean isPlaying() {
		return activeType == 1 ? platformPlayer.isPlaying() : ijkPlayer.isPlaying();
	}

	public void pause() {
		if (activeType == 1) {
			platformPlayer.pause();
		} else {
			ijkPlayer.pause();
		}
	}

	public boolean open(Context context, String path) {
		try {
			activeType = 1;
			boolean ok;
			reset();

			// Without IjkPlayer, or with no stored choice for this path, the platform player is
			// tried first. Otherwise openIjk runs, and it falls back to the platform player on
			// failure. The path itself serves as the preference key.
			if (ijkPlayer == null || !prefs.isPlayerChosen(path)) {
				ok = openWithFallback(context, path, path);
			} else {
				ok = openIjk(context, path, path);
			}
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean openWithFallback(Context context, String path, String key) {
		try {
			platformPlayer.setOnPreparedListener(null);
			try {
				if (path.startsWith("content://")) {
					platformPlayer.setDataSource(context, Uri.parse(path));
				} else {
					platformPlayer.setDataSource(path);
				}
				platformPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				platformPlayer.prepare();
				// Recording the prepare time and the key lets onError treat an error in the first
				// second as a reason to move this file to IjkPlayer.
				startTime = System.currentTimeMillis();
				currentKey = key;
				platformPlayer.setOnErrorListener(this);
				platformPlayer.setOnCompletionListener(this);
				return true;
			} catch (Exception e) {
				platformPlayer.setOnCompletionListener(null);
				platformPlayer.setOnErrorListener(null);

				if (ijkPlayer == null) {
					return false;
				}

				usingIjk = true;
				if (path.startsWith("content://")) {
					ijkPlayer.setDataSource(context, Uri.parse(path));
				} else {
					ijkPlayer.setDataSource(path);
				}
				ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				asyncDone = false;
				asyncSuccess = false;
				ijkPlayer.setOnPreparedListener(this);
				ijkPlayer.setOnErrorListener(this);
				ijkPlayer.setOnCompletionListener(this);
				ijkPlayer.prepareAsync();

				synchronized (lock) {
					if (!asyncDone) {
						// If a callback already ran, asyncDone is set and no wait happens.
						// Otherwise the wait lasts at most 10 seconds, and a timeout leaves
						// asyncSuccess false, which counts as failure.
						lock.wait(10000);
					}
					if (asyncSuccess) {
						activeType = 2;
						// Remembered, so later open() calls on this path try IjkPlayer first.
						prefs.markChosen(key);
					} else {
						// Listeners are detached so late callbacks from the abandoned prepare
						// reach nobody.
						ijkPlayer.setOnPreparedListener(null);
						ijkPlayer.setOnErrorListener(null);
						ijkPlayer.setOnCompletionListener(null);
					}
					return asyncSuccess;
				}
			}
		} catch (Exception e) {
			return false;
		}
	}

	public boolean openPlatform(Context context, String path) {
		try {
			activeType = 1;
			reset();
			platformPlayer.setOnPreparedListener(null);
			if (path.startsWith("content://")) {
				platformPlayer.setDataSource(context, Uri.parse(path));
			} else {
				platformPlayer.setDataSource(path);
			}
			platformPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			platformPlayer.prepare();
			// A zero start time means onError never reports a switch for players opened here.
			startTime = 0;
			platformPlayer.setOnErrorListener(this);
			platformPlayer.setOnCompletionListener(this);
			return true;
		} catch (Exception e) {
			platformPlayer.setOnCompletionListener(null);
			platformPlayer.setOnErrorListener(null);
			return false;
		}
	}

	/**
	 * Tries IjkPlayer first. A failure, or a prepare that does not finish within 10 seconds, drops
	 * the stored choice for key and retries the path on the platform player.
	 */
	public boolean openIjk(Context context, String path, String key) {
		try {
			usingIjk = true;
			if (path.startsWith("content://")) {
				ijkPlayer.setDataSource(context, Uri.parse(path));
			} else {
				ijkPlayer.setDataSource(path);
			}
			ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			asyncDone = false;
			asyncSuccess = false;
			ijkPlayer.setOnPreparedListener(this);
			ijkPlayer.setOnErrorListener(this);
			ijkPlayer.setOnCompletionListener(this);
			ijkPlayer.prepareAsync();

			synchronized (lock) {
				if (!asyncDone) {
					lock.wait(10000);
				}
				if (asyncSuccess) {
					activeType = 2;
					return true;
				}
			}
		} catch (Throwable t) {
		}

		// IjkPlayer failed, fallback to platform
		ijkPlayer.setOnPreparedListener(null);
		ijkPlayer.setOnErrorListener(null);
		ijkPlayer.setOnCompletionListener(null);
		// With the choice forgotten, the next open() of this path starts with the platform player
		// again.
		prefs.clearChoice(key);

		try {
			platformPlayer.setOnPreparedListener(null);
			if (path.startsWith("content://")) {
				platformPlayer.setDataSource(context, Uri.parse(path));
			} else {
				platformPlayer.setDataSource(path);
			}
			platformPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			platformPlayer.prepare();
			platformPlayer.setOnErrorListener(this);
			platformPlayer.setOnCompletionListener(this);
			return true;
		} catch (Exception e) {
			platformPlayer.setOnCompletionListener(null);
			platformPlayer.setOnErrorListener(null);
			return false;
		}
	}

	public void release() {
		platformPlayer.release();
		if (ijkPlayer != null) {
			ijkPlayer.release();
		}
	}

	public void reset() {
		// Listeners are detached before reset so the reset player reaches no callback; the open
		// methods attach them again.
		platformPlayer.setOnErrorListener(null);
		platformPlayer.setOnCompletionListener(null);
		platformPlayer.reset();
		hasNext = false;

		if (usingIjk && ijkPlayer != null) {
			ijkPlayer.reset();
			// Set again, as in the constructor, so the next prepare also does not start playback.
			ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
			usingIjk = false;
		}
		resetState();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (completionListener != null) {
			completionListener.onPlaybackCompleted(this);
		}
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		if (completionListener != null) {
			completionListener.onPlaybackCompleted(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean switched = false;
		// An error less than 1000 ms after the prepare in openWithFallback marks the file for
		// IjkPlayer. With a prepare at t and an error at t+400, 400 < 1000, so switched is true
		// and the listener is asked to retry. At t+1500, switched stays false.
		if (System.currentTimeMillis() - startTime < 1000 && ijkPlayer != null) {
			prefs.markChosen(currentKey);
			switched = true;
		}
		// Cleared so that a second error from the same open cannot mark the file again.
		startTime = 0;
		currentKey = "";
		if (errorListener != null) {
			return errorListener.handlePlaybackError(this, switched);
		}
		return false;
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		synchronized (lock) {
			// An error during prepareAsync only reports failure to the waiting opener and is
			// consumed here. Later errors go to the listener without a retry.
			if (!asyncDone) {
				asyncSuccess = false;
				asyncDone = true;
				lock.notify();
				return true;
			}
		}
		if (errorListener != null) {
			return errorListener.handlePlaybackError(this, false);
		}
		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		synchronized (lock) {
			asyncSuccess = true;
			asyncDone = true;
			lock.notify();
		}
	}

	public void seekTo(int msec) {
		if (activeType == 1) {
			platformPlayer.seekTo(msec);
		} else {
			ijkPlayer.seekTo(msec);
		}
	}

	public void setAudioSessionId(int sessionId) {
		platformPlayer.setAudioSessionId(sessionId);
	}

	public void setNextPlayer(PlayerEngine next) {
		// Chaining uses the platform setNextMediaPlayer, so it happens only when both engines use
		// the platform player; hasNext is set only if the call succeeds.
		if (isPlatformPlayer() && next.isPlatformPlayer()) {
			try {
				platformPlayer.setNextMediaPlayer(next.platformPlayer);
				hasNext = true;
			} catch (Exception e) {
			}
		}
	}

	public void setCompletionListener(CompletionListener l) {
		completionListener = l;
	}

	public void setErrorListener(ErrorListener l) {
		errorListener = l;
	}

	public void setSpeed(float s) {
		if (activeType == 1) {
			boolean playing;
			try {
				playing = platformPlayer.isPlaying();
			} catch (Exception e) {
				playing = false;
			}
			// While playing, the speed is applied at once and stored only if that worked.
			if (playing) {
				if (applyPlaybackSpeed(s)) {
					speed = s;
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// While not playing on API 23 or later, the speed is stored and start() applies
				// it; below API 23 the request is dropped.
				speed = s;
				speedPending = true;
			}
		} else {
			// IjkPlayer takes the speed in any state.
			ijkPlayer.setSpeed(s);
			speed = s;
		}
	}

	public void setVolume(float left, float right) {
		if (activeType == 1) {
			platformPlayer.setVolume(left, right);
		} else {
			ijkPlayer.setVolume(left, right);
		}
	}

	public void start() {
		if (activeType == 1) {
			platformPlayer.start();
			// A speed deferred by setSpeed is applied right after playback starts.
			if (speedPending) {
				speedPending = false;
				applyPlaybackSpeed(speed);
			}
		} else {
			ijkPlayer.start();
		}
	}

	public interface ErrorListener {
		boolean handlePlaybackError(PlayerEngine engine, boolean retry);
	}

	public interface CompletionListener {
		void onPlaybackCompleted(PlayerEngine engine);
	}
}
