package search;

import java.util.List;

import music.mp3.player.musicplayer.models.Song;

import mvp.BaseView;

import songlist.SongListView;

public interface SongSearchView extends BaseView, SongListView {
    /**
     * Called with the full list or a filtered subset of songs.
     */
    public void showSongs(List<Song> songList);

    /**
     * Tells the view the underlying list changed before it is reloaded.
     */
    public void onSongListChanged();
}
