/*
 * Lets the playback service drive a player without knowing its type. A path is opened with
 * setDataSource and then played with start and pause, with seeking, speed and volume on top. A
 * second path can be queued with setNextSource so the player can hand over to it without a gap.
 * What happens at the end of a track or on an error reaches the service only through the Callback
 * given to setCallback. That callback tells a hand-over to the next source apart from a plain
 * stop, and a retryable error apart from a file that cannot play.
 */
package playback;

import audio.effects.AudioEffectsManager;

/**
 * The player as the playback service sees it: one current source, an optional gapless next
 * source, the audio effects bound to the session, and a callback for what the player reports back.
 * Implemented by player.PlayerManager.
 */
public interface PlayerControl {

	/**
	 * Opens the path as the current source. False when it could not be prepared.
	 */
	boolean setDataSource(String path);

	/**
	 * Prepares the path as the gapless next source; null or empty clears it.
	 */
	void setNextSource(String path);

	boolean start();

	boolean pause();

	void release();

	boolean isPlaying();

	boolean isPrepared();

	int getDuration();

	int getCurrentPosition();

	/**
	 * @return the position sought to, or -1 on failure
	 */
	int seekTo(int position);

	int getAudioSessionId();

	float getPlaybackSpeed();

	void setPlaybackSpeed(float speed);

	boolean setVolume(float volume);

	/**
	 * Starts fading the current track out ahead of its end (only with crossfade on).
	 */
	void startFadeOut();

	AudioEffectsManager getAudioEffects();

	/**
	 * Drops the current effects and builds them again for the session.
	 */
	AudioEffectsManager recreateEffects();

	/**
	 * Releases the in-app effects.
	 */
	void detachEffects();

	void setCallback(Callback callback);

	/**
	 * What the player reports back to its owner.
	 */
	interface Callback {

		/**
		 * An error stopped the current source. True when opening it again may succeed (for
		 * example with the other decoder), false when the file is unplayable.
		 */
		void onPlaybackError(boolean retryable);

		/**
		 * The player finished a track and already moved on to the prepared next source.
		 */
		void onTrackCompleted();

		/**
		 * The player finished a track and no next source was prepared.
		 */
		void onTrackEnded();
	}
}
