/*
 * Declares what a folder screen receives from its presenter and its rows. Only showFolders is
 * required. Every other callback has an empty default, so a screen overrides just the parts it
 * shows.
 */
package folderlist;

import java.util.List;

import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Song;

import app.ui.songlist.BaseView;

/**
 * Folder list screen driven by {@link ListFolderPresenter}; it also receives the row callbacks of
 * the folder adapters. The folder tab and the folder picker of the multi-select screen show
 * different parts, so the parts a screen does not show do nothing by default.
 */
public interface ListFolderView extends BaseView, FolderActionListener {

    /**
     * Receives the folders that hold visible songs, already filtered by the current search query.
     */
    void showFolders(List folders);

    /**
     * Receives the recently played folders, newest first.
     */
    default void showRecentFolders(List folders) {
    }

    /**
     * Receives the songs of a folder picked in the selection mode.
     */
    default void onFolderSongsLoaded(List<Song> songs, Folder folder) {
    }

    /**
     * Does nothing by default. It passes the whole list together with the one folder that changed,
     * so a screen can refresh a single row or redraw them all.
     */
    default void onFolderListChanged(List folders, Folder changedFolder) {
    }

    default void onSelectionCleared() {
    }

    /**
     * Empty by default, like the other optional callbacks. A screen that never loads songs does
     * not need to override it.
     */
    default void onSongsLoaded(List<Song> songs) {
    }
}
