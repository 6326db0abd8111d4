package app.ui.playlist;

import app.base.SongListView;

/**
 * Adds a callback for when songs have been copied into a playlist.
 */
public interface PlaylistView extends SongListView {
    void onPlaylistUpdated();
}
