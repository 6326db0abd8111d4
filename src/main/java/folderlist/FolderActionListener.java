/*
 * Implemented by the folder list's host. Rows report taps and check-state changes as separate
 * calls, with checking and unchecking each getting its own method.
 */
package folderlist;

import android.view.View;

import music.mp3.player.musicplayer.models.Folder;

/**
 * Callbacks from the folder list rows: a tap on the row, a tap on its more button, and the
 * checkbox changes of the selection mode.
 */
public interface FolderActionListener {

    void onFolderClicked(Folder folder);

    void onFolderChecked(Folder folder);

    void onFolderUnchecked(Folder folder);

    /**
     * Passes the tapped button view and the folder's list position.
     */
    void onFolderMoreClicked(View view, Folder folder, int position);
}
