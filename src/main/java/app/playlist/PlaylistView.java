/*
 * Screen contract: full and filtered playlist lists, one playlist's songs, and an active flag that
 * gates event handling.
 */
package app.playlist;

import java.util.List;

import music.mp3.player.musicplayer.models.Playlist;

import app.ui.songlist.BaseView;

public interface PlaylistView extends BaseView, PlaylistActionListener {
    void showPlaylists(List list);
    void showSongs(List list, Playlist playlist);
    void showFilteredPlaylists(List list);
    boolean isActive();
}
