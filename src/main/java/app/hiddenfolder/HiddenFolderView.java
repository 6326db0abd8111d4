/*
 * View callbacks the hidden-folder presenter uses to show folders and end loading.
 */
package app.hiddenfolder;

import java.util.List;

import app.ui.songlist.BaseView;

public interface HiddenFolderView extends BaseView {
    void showFolders(List folders);
    void hideLoading();
}
