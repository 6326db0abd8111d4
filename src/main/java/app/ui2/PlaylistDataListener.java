/*
 * View side of the playlist screen: it receives the playlists to show and the option to mark
 * selected.
 */
package app.ui2;

import java.util.List;

import app.ui.songlist.BaseView;

import music.mp3.player.musicplayer.models.Playlist;

public interface PlaylistDataListener extends BaseView {

    void showPlaylists(List<Playlist> list);

    void setSelectedOption(int defaultViewType);
}
