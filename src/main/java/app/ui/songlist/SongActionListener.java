package app.ui.songlist;

import java.util.List;

import music.mp3.player.musicplayer.models.Song;

/**
 * Interface for song-related actions on fragments.
 */
public interface SongActionListener {
  /**
   * Returns the songs the implementer currently holds.
   */
  List<Song> getSongs();
  /**
   * True to show loading, false to end it.
   */
  void setLoading(boolean isLoading);
}
