/*
 * Callbacks PlaylistDialogPresenter uses to list playlists, set the dialog title and confirm an
 * add.
 */
package app.playlist.dialog;

import java.util.List;

import app.ui.songlist.BaseView;

import music.mp3.player.musicplayer.models.Playlist;

public interface PlaylistDialogView extends BaseView {
    void showPlaylists(List<Playlist> playlists);
    void onSongsAddedToPlaylist();
    void setTitle(String title);
}
