/*
 * Adds a callback telling the view that a playlist copy has finished.
 */
package app.ui.playlist;

import app.ui.songlist.SongSelectionListener;

public interface PlaylistView extends SongSelectionListener {
    void onPlaylistUpdated();
}
