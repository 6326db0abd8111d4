/*
 * Interface an album list screen implements to receive its adapter's row events.
 */
package listener;

import android.view.View;

import music.mp3.player.musicplayer.models.Album;

/**
 * Callbacks from the album list rows: a tap on the row, a tap on its more button, and the
 * checkbox changes of the selection mode.
 */
public interface AlbumActionListener {

    void onAlbumClicked(Album album);

    /**
     * Passes the tapped button view and the album's list position.
     */
    void onAlbumMoreClicked(View view, Album album, int position);

    /**
     * Called when a row's checkbox is checked. onAlbumDeselected is its counterpart when the box
     * is cleared.
     */
    void onAlbumSelected(Album album);

    void onAlbumDeselected(Album album);
}
