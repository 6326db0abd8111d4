/*
 * Each showFolders call gets a new list already filtered by the presenter's search text;
 * refreshFolders comes just before that reload.
 */
package presenter;

import java.util.List;

import app.ui.songlist.BaseView;

/**
 * Screen that lists the folders still shown in the library and is fed by VisibleFolderPresenter.
 */
public interface VisibleFolderView extends BaseView {
    void showFolders(List folders);

    /**
     * Called after folders were hidden, before the list is loaded again.
     */
    void refreshFolders();
}
