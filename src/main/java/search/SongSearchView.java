/*
 * Callbacks the search presenter invokes on its listener: filtered song lists and song-list change
 * notices.
 */
package search;

import java.util.List;

import music.mp3.player.musicplayer.models.Song;

import app.ui.songlist.BaseView;

import app.ui.songlist.SongSelectionListener;

public interface SongSearchView extends BaseView, SongSelectionListener {
    public void showSongs(List<Song> songList);

    public void onSongListChanged();
}
