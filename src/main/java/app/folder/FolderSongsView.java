/*
 * Callbacks for showing a folder and reporting that selected songs were added.
 */
package app.folder;

import music.mp3.player.musicplayer.models.Folder;

import app.ui.songlist.BaseView;

public interface FolderSongsView extends BaseView {
    void showFolder(Folder folder);
    void onSongsAdded();
}
