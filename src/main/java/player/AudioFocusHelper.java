/*
 * Creates an AudioFocusRequest builder for the given focus duration hint.
 */
package player;

import android.media.AudioFocusRequest;

public abstract class AudioFocusHelper {

	public static AudioFocusRequest.Builder createFocusRequestBuilder(int durationHint) {
		return new AudioFocusRequest.Builder(durationHint);
	}
}
