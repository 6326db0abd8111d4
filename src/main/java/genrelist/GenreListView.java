/*
 * Callbacks that GenreListPresenter sends to the genre screen: the filtered list, the songs of a
 * picked genre and the ad state. The row callbacks come from GenreItemListener.
 */
package genrelist;

import java.util.List;

import music.mp3.player.musicplayer.models.Genre;

import app.ui.songlist.BaseView;

/**
 * Genre list screen driven by {@link GenreListPresenter}; it also receives the row callbacks of
 * the genre adapter.
 */
public interface GenreListView extends BaseView, GenreItemListener {

    /**
     * Receives the sorted genre list, already filtered by the current search query.
     */
    void onItemsLoaded(List genres);

    /**
     * Receives the songs of a genre picked in the picking mode.
     */
    void onGenreSongsLoaded(List songs, Genre genre);

    /**
     * Called when the shared native ad has loaded.
     */
    void showAds();

    void hideAds();
}
