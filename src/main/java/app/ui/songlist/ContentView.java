package app.ui.songlist;

import android.view.View;

import music.mp3.player.musicplayer.models.Song;

/**
 * A view that shows song rows; receives the row callbacks of the song adapter.
 */
public interface ContentView {

    /**
     * A row was tapped.
     */
    void onSongClicked(Song song, int position);

    /**
     * The row's more button was tapped; the view carries the click time as its tag.
     */
    void showSongPopupMenu(View view, Song song, int position);

    /**
     * A row was dragged from one position to another.
     */
    void onItemMoved(int fromPos, int toPos);

    /**
     * The number of checked rows changed.
     */
    void onTrackSelected(int count);
}
