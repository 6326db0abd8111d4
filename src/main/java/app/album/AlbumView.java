package app.album;

import base.SongSelectionListener;

/**
 * Album screens receive song-list updates through the song selection listener contract.
 */
public interface AlbumView extends SongSelectionListener {
}
