/*
 * View callbacks AddSongsPresenter drives: show candidate songs, flag songs already present,
 * confirm the add.
 */
package app.playlist.addsongs;

import java.util.List;

import app.ui.songlist.BaseView;

import music.mp3.player.musicplayer.models.Song;

public interface AddSongsView extends BaseView {
    void showSongs(List<Song> songs);
    void setSongExists(boolean isExist);
    void onSongsAdded();
}
