/*
 * Callbacks that a screen implements to react to an artist row: opening it, playing or shuffling
 * it, opening its menu, and checking or unchecking it in multi-select mode.
 */
package app.artists;

import android.view.View;

import music.mp3.player.musicplayer.models.Artist;

public interface ArtistItemListener {
    void onArtistClicked(Artist artist);

    public void onArtistPlayClicked(Artist artist);

    public void onArtistShuffleClicked(Artist artist);

    public void onArtistMenuClicked(View btnEditDelete, Artist artist, int position);

    /**
     * Checkbox changes of the multi-select mode.
     */
    public void onArtistSelected(Artist artist);

    public void onArtistDeselected(Artist artist);
}
