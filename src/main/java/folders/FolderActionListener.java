package folders;

import android.view.View;

import music.mp3.player.musicplayer.models.FileInfo;

/**
 * Click listener for folder list items.
 */
public interface FolderActionListener {

    /**
     * Receives the clicked view, the item's FileInfo and its position in the list.
     */
    void onItemClick(View v, FileInfo fileInfo, int pos);

}
