/*
 * Contract for the artists screen: showing artists and an artist's songs, sort and banner
 * refreshes, attachment and loading state, plus the artist row callbacks.
 */
package app.artists;

import java.util.List;

import music.mp3.player.musicplayer.models.Artist;

import app.ui.songlist.BaseView;

public interface ArtistsView extends BaseView, ArtistItemListener {

    void refreshBannerAd();

    void showArtists(List artists);

    void showArtistSongs(List songs, Artist artist);

    void onSortChanged();
    boolean isAttached();

    void showLoading();

    void hideLoading();
}
