/*
 * Callbacks from a playlist row: open, check, uncheck, and the more button with its view and
 * position.
 */
package app.playlist;

import android.view.View;

import music.mp3.player.musicplayer.models.Playlist;

public interface PlaylistActionListener {
    void onPlaylistClicked( Playlist playlist);
    void onPlaylistChecked(Playlist playlist);
    void onPlaylistUnchecked(Playlist playlist);
    void onMoreClicked(View view, Playlist playlist, int pos);
}
