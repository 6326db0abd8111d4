/*
 * Shuffles a song list in place with the song at the given index moved to the front; an
 * out-of-range index shuffles everything.
 */
package utils;

import java.util.Collections;
import java.util.List;

import music.mp3.player.musicplayer.models.Song;

public abstract class ShuffleUtils {

	public static void shuffleKeepingSong(List<Song> list, int highlightedSongIndex) {
		if (list.isEmpty() || list.size() == 1)
			return;

		if (highlightedSongIndex < 0 || highlightedSongIndex >= list.size()) {
			Collections.shuffle(list);
			return;
		}

		// E.g. [A, B, C, D] with index 2: C is removed, A, B and D are shuffled, and C is put back
		// at 0.
		Song highlightedSong = list.remove(highlightedSongIndex);
		Collections.shuffle(list);
		list.add(0, highlightedSong);

	}
}
