package folders;

import java.util.List;

import app.ui.songlist.BaseView;

/**
 * View that shows the contents of a folder and the recently played list.
 */
public interface FileListView extends BaseView {

    /**
     * On folder loaded
     * @param path path of the folder
     * @param items items list of the folder
     */
    void onFolderLoaded(String path, List items);

    /**
     * On song list loaded
     * @param items items list of the song list
     */
    void onSongsLoaded(List items);
}
