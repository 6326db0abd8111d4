/*
 * Drives playback through two PlayerEngine instances: currentPlayer plays the track, and
 * nextPlayer is prepared on the platform player for a gapless handoff. When currentPlayer
 * completes with a next player chained, the two swap and the new current one fades in; otherwise
 * the callback hears that the track ended. Volume fades run on a daemon Timer, and each new fade
 * cancels the previous timer and task. Audio effects are bound to the current audio session and
 * rebuilt when opening a track changes that session.
 */
package player;

import android.content.Context;
import android.os.Build;

import app.util.MusicUtils;
import audio.effects.AudioEffectsManager;
import app.settings.AppSettings;
import playback.PlayerControl;

import java.util.Timer;
import java.util.TimerTask;

import music.mp3.player.musicplayer.R;
import app.media.MediaFileUtils;

public class PlayerManager implements PlayerControl, PlayerEngine.ErrorListener,
		PlayerEngine.CompletionListener {

	private Context context;
	private PlayerControl.Callback listener;
	private PlayerEngine currentPlayer;
	private PlayerEngine nextPlayer;
	private int sessionId = -1;
	private AudioEffectsManager audioEffects;
	private float fadeInLevel = 0;
	private float fadeOutLevel = 0;
	private Timer progressTimer;
	private TimerTask timerTask;
	private boolean prepared = false;
	private long lastSwitchTime = 0;
	private boolean paused = false;

	public PlayerManager(Context context) {
		this.context = context;
		currentPlayer = new PlayerEngine(context);
		initEffects();
		nextPlayer = new PlayerEngine(context);
		// The next engine shares the current session id so that effects on that session carry
		// across a gapless handoff; only its platform player receives the id.
		nextPlayer.setAudioSessionId(currentPlayer.getAudioSessionId());
	}

	private void releaseEffects() {
		if (audioEffects != null) {
			audioEffects.releaseEffects();
			audioEffects = null;
		}
	}

	private boolean prepareTrack(PlayerEngine engine, String path, boolean updateSession) {
		if (context == null) {
			return false;
		}
		// The session id is read before open because open may move the engine to IjkPlayer, whose
		// session differs; a change rebuilds the effects.
		int lastSession = engine.getAudioSessionId();
		if (!engine.open(context, path)) {
			return false;
		}
		if (updateSession && lastSession != engine.getAudioSessionId()) {
			recreateEffects();
		}
		engine.setCompletionListener(this);
		engine.setErrorListener(this);

		// When the manager's own effects are off, AudioEffectsManager is told of session changes.
		// The previous id is closed only if it is positive, so the initial -1 is never closed.
		if (updateSession && !AudioEffectsManager.isEnabled(context)) {
			int newSession = getAudioSessionId();
			if (sessionId != newSession) {
				if (sessionId > 0) {
					AudioEffectsManager.closeAudioSession(context, sessionId);
				}
				AudioEffectsManager.openAudioSession(context, newSession);
				sessionId = newSession;
			}
		}
		return true;
	}

	private boolean setPlayerVolume(PlayerEngine engine, float vol) {
		try {
			engine.setVolume(vol, vol);
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private void initEffects() {
		if (AudioEffectsManager.isEnabled(context)) {
			try {
				// A construction failure leaves audioEffects null, and getAudioEffects then
				// returns null.
				audioEffects = new AudioEffectsManager(context, getAudioSessionId());
				audioEffects.setAllEffectsEnabled(true);
			} catch (Exception e) {
				audioEffects = null;
			}
		} else {
			audioEffects = null;
		}
	}

	private boolean fadeIn(float step, PlayerEngine engine) {
		fadeInLevel += step;
		if (fadeInLevel > 1.0f) {
			fadeInLevel = 1.0f;
		}
		return setPlayerVolume(engine, fadeInLevel);
	}

	private boolean fadeOut(float step, PlayerEngine engine) {
		fadeOutLevel -= step;
		if (fadeOutLevel < 0.0f) {
			fadeOutLevel = 0.0f;
		}
		return setPlayerVolume(engine, fadeOutLevel);
	}

	private boolean isCrossfadeEnabled() {
		// Fades apply only when the setting is on and the current track is longer than 10000 ms.
		return AppSettings.isFadeVolume(context) && currentPlayer.getDuration() > 10000;
	}

	private boolean prepareNext(String path) {
		if (context == null) {
			return false;
		}
		// The next track is opened with openPlatform, never with IjkPlayer, because chaining needs
		// the platform player.
		if (!nextPlayer.openPlatform(context, path)) {
			return false;
		}
		nextPlayer.setCompletionListener(this);
		nextPlayer.setErrorListener(this);
		return true;
	}

	@Override
	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public boolean handlePlaybackError(PlayerEngine engine, boolean hasIJK) {
		if (engine == currentPlayer) {
			prepared = false;
			currentPlayer.reset();

			boolean fallback = hasIJK;
			// An error within one second of a gapless switch is handled like one that asked for a
			// retry, so no toast is shown and the callback receives fallback true.
			if (!fallback && System.currentTimeMillis() - lastSwitchTime < 1000) {
				fallback = true;
			}

			if (!fallback && context != null) {
				MusicUtils.sendShowToastBroadcast(context, R.string.msg_unable_play_file, "unplayable3");
			}

			if (listener != null) {
				listener.onPlaybackError(fallback);
			}
			return true;
		}

		// A failing next player only unchains the handoff; the current track keeps playing.
		if (engine == nextPlayer) {
			currentPlayer.clearNext();
			return true;
		}

		return false;
	}

	@Override
	public int seekTo(int progress) {
		try {
			currentPlayer.seekTo(progress);
			return progress;
		} catch (IllegalStateException e) {
			return -1;
		}
	}

	@Override
	public AudioEffectsManager recreateEffects() {
		releaseEffects();
		initEffects();
		return getAudioEffects();
	}

	@Override
	public float getPlaybackSpeed() {
		return currentPlayer.getSpeed();
	}

	@Override
	public int getCurrentPosition() {
		if (!prepared) {
			return -1;
		}
		try {
			return currentPlayer.getCurrentPosition();
		} catch (IllegalStateException e) {
			return -1;
		}
	}

	@Override
	public int getDuration() {
		if (!prepared) {
			return -1;
		}
		try {
			return currentPlayer.getDuration();
		} catch (IllegalStateException e) {
			return -1;
		}
	}

	@Override
	public int getAudioSessionId() {
		return currentPlayer.getAudioSessionId();
	}

	@Override
	public boolean setVolume(float vol) {
		try {
			currentPlayer.setVolume(vol, vol);
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	@Override
	public void onPlaybackCompleted(PlayerEngine engine) {
		if (engine == currentPlayer) {
			if (currentPlayer.hasNextSet()) {
				// The speed carries over to the new track, and the finished engine becomes the
				// spare next player.
				if (currentPlayer.getSpeed() != 1.0f) {
					nextPlayer.setSpeed(currentPlayer.getSpeed());
				}
				PlayerEngine temp = currentPlayer;
				currentPlayer = nextPlayer;
				nextPlayer = temp;
				lastSwitchTime = System.currentTimeMillis();

				startFadeIn();

				if (listener != null) {
					listener.onTrackCompleted();
				}
			} else if (listener != null) {
				listener.onTrackEnded();
			}
		}
	}

	@Override
	public boolean isPlaying() {
		try {
			return prepared && currentPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void detachEffects() {
		releaseEffects();
	}

	@Override
	public void startFadeOut() {
		try {
			if (!isCrossfadeEnabled()) {
				return;
			}
			setVolume(1.0f);
			fadeOutLevel = 1.0f;
			// 50 steps every 100 ms, after a 100 ms delay, take the volume from 1 to 0 in about 5
			// seconds.
			final float step = 1.0f / 50;

			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer.purge();
			}

			final Timer newTimer = new Timer(true);
			if (timerTask != null) {
				timerTask.cancel();
			}

			// The engine is captured now, so the fade keeps acting on the outgoing player after a
			// swap.
			final PlayerEngine target = currentPlayer;
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					fadeOut(step, target);
					// The task also stops itself once a newer fade has replaced progressTimer.
					if (fadeOutLevel <= 0.0f || newTimer != progressTimer) {
						newTimer.cancel();
						newTimer.purge();
						cancel();
					}
				}
			};

			progressTimer = newTimer;
			timerTask = task;
			newTimer.schedule(task, 100, 100);
		} catch (Exception e) {
		}
	}

	@Override
	public void setCallback(PlayerControl.Callback cb) {
		listener = cb;
	}

	@Override
	public void setNextSource(String path) {
		if (path == null || path.isEmpty()) {
			currentPlayer.clearNext();
			return;
		}

		if (currentPlayer.isPlatformPlayer()) {
			// On Pixel 6 devices, no gapless handoff for files with a stream start time
			boolean blockGapless = false;
			// MediaFileUtils.getStreamStartTime decides the block, and only on models whose name
			// contains "pixel 6".
			if (Build.MODEL != null && Build.MODEL.toLowerCase().contains("pixel 6")) {
				blockGapless = MediaFileUtils.getStreamStartTime(path) > 0;
			}

			if (!blockGapless) {
				if (prepareNext(path)) {
					currentPlayer.setNextPlayer(nextPlayer);
					if (isCrossfadeEnabled()) {
						// With fades on, the next player starts silent so the fade-in after the
						// swap raises it from zero.
						setPlayerVolume(nextPlayer, 0.0f);
					}
					return;
				}
			}
		}
		// Any failure or block unchains the players, so the current track ends normally and
		// onTrackEnded fires.
		currentPlayer.clearNext();
	}

	@Override
	public AudioEffectsManager getAudioEffects() {
		return audioEffects;
	}

	@Override
	public void setPlaybackSpeed(float speed) {
		currentPlayer.setSpeed(speed);
	}

	@Override
	public boolean pause() {
		try {
			// The paused flag makes the next start() skip the fade and restore full volume.
			paused = true;
			currentPlayer.pause();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	@Override
	public void release() {
		prepared = false;
		releaseEffects();
		currentPlayer.release();
		nextPlayer.release();
	}

	@Override
	public boolean setDataSource(String path) {
		// prepared is cleared first so the position and duration getters return -1 while a track
		// opens.
		prepared = false;
		paused = false;
		prepared = prepareTrack(currentPlayer, path, true);
		return prepared;
	}

	@Override
	public boolean start() {
		try {
			if (isCrossfadeEnabled()) {
				// On resume from pause the volume is left as it is, and startFadeIn then restores
				// it without a fade.
				if (!paused) {
					setVolume(0.0f);
				}
			}
			currentPlayer.start();
			startFadeIn();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public void startFadeIn() {
		// Ramps the volume from 0 to 1 in 50 steps of 0.02, one every 100 ms, which takes about 5
		// seconds. When fades are off, or playback resumes from pause, the volume goes straight to
		// 1 and paused is cleared.
		if (isCrossfadeEnabled() && !paused) {
			fadeInLevel = 0.0f;
			setVolume(0.0f);

			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer.purge();
			}

			Timer newTimer = new Timer(true);
			final float step = 1.0f / 50;

			if (timerTask != null) {
				timerTask.cancel();
			}

			final PlayerEngine target = currentPlayer;
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					fadeIn(step, target);
					if (fadeInLevel >= 1.0f || newTimer != progressTimer) {
						newTimer.cancel();
						newTimer.purge();
						cancel();
					}
				}
			};

			progressTimer = newTimer;
			timerTask = task;
			newTimer.schedule(task, 100, 100);
		} else {
			setVolume(1.0f);
			paused = false;
		}
	}
}
