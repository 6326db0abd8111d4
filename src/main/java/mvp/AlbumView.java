/*
 * Callbacks that the album screen receives from AlbumPresenter, together with the adapter's row
 * actions it inherits.
 */
package mvp;

import java.util.List;

import listener.AlbumActionListener;

import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Song;

import app.ui.songlist.BaseView;

/**
 * Album list screen driven by {@link AlbumPresenter}; it also receives the row callbacks of the
 * album adapter.
 */
public interface AlbumView extends BaseView, AlbumActionListener {

    /**
     * Receives the sorted album list, already filtered by the current search query.
     */
    void onAlbumsLoaded(List<Album> albums);

    /**
     * Receives the songs of an album picked in the selection mode.
     */
    void onAlbumSongsLoaded(List<Song> songs, Album album);

    void onListUpdated();

    /**
     * Called with the saved grid setting when the grid option changes; the list is not reloaded.
     */
    void onGridModeChanged(boolean isGridMode);

    void onSelectionReset();
}
