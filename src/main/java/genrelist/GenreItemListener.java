/*
 * Row callbacks for the genre list. Screens that implement GenreListView receive them from the
 * genre adapter.
 */
package genrelist;

import android.view.View;

import music.mp3.player.musicplayer.models.Genre;

/**
 * Callbacks from the genre list rows: a tap on the row, a tap on its more button, and the
 * checkbox changes of the picking mode.
 */
public interface GenreItemListener {

    /**
     * A tap on the row itself, as opposed to its more button or checkbox.
     */
    void onGenreClicked(Genre genre);

    /**
     * Passes the tapped button view and the genre's list position.
     */
    void onGenreMoreClicked(View view, Genre genre, int position);

    void onGenreSelected(Genre genre);

    void onGenreDeselected(Genre genre);
}
