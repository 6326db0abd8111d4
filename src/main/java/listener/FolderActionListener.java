/*
 * Interface a screen implements to receive the two row actions of the show/hide folder lists.
 */
package listener;

import music.mp3.player.musicplayer.models.Folder;

/**
 * Callbacks from the rows of the show/hide folder lists: the hide (or show) button and the info
 * button, each with the row position and its folder.
 */
public interface FolderActionListener {

    void onFolderHide(int position, Folder folder);

    void onFolderInfo(int position, Folder folder);
}
