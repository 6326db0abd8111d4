package app.ui.songlist;

import java.util.List;

import music.mp3.player.musicplayer.models.Song;

import app.ui.songlist.ContentView;

/**
 * Interface for receiving song list callbacks from presenters.
 */
public interface SongSelectionListener extends BaseView, ContentView {

  /**
   * Called when songs have finished loading or filtering.
   *
   * @param songs the loaded or filtered song list
   */
  void onSongsLoaded(List<Song> songs);
}
