/*
 * Album screen contract; it adds nothing to the song selection callbacks.
 */
package app.album;

import app.ui.songlist.SongSelectionListener;

public interface AlbumView extends SongSelectionListener {
}
