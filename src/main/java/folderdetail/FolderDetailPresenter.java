/*
 * SongListPresenter for one folder. onItemSelected stores the folder path, and loadSongs looks the
 * folder up through settings and queries its songs in the folder-details sort order. The event-bus
 * subscription lasts from construction to detach, and matching events reload through onItemChanged
 * with the stored path.
 */
package folderdetail;

import android.content.Context;

import app.event.AppEvent;
import app.event.EventType;
import app.settings.AppSettings;
import app.ui.songlist.SongListPresenter;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Song;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Song list of one folder, given by its path, in the folder-details sort order. Registers on the
 * event bus when built and unregisters in detach, and reloads the folder on the same events as
 * FolderSongsPresenter.
 */
public class FolderDetailPresenter extends SongListPresenter {
    private String folderPath;

    public FolderDetailPresenter(Context context) {
        super(context);
        // Registration happens in the constructor, so detach must be called or the bus keeps a
        // reference to this presenter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onItemSelected(Object item) {
        // The item must be a String path; any other type throws ClassCastException.
        folderPath = (String) item;
    }

    /**
     * A path with no folder in the library gives an empty list.
     */
    @Override
    protected List<Song> loadSongs() {
        Folder folder = settings.getFolderByPath(folderPath);
        if (folder == null) {
            return new ArrayList<>();
        }
        List<Song> songs = settings.getSongsByFolder(folder.getId(),
                AppSettings.getSongFolderDetailsSort(context),
                AppSettings.isSongFolderDetailsAscending(context));
        // A null query result becomes an empty list, so callers never get null.
        return songs != null ? songs : new ArrayList<>();
    }

    /**
     * Events before the first load have no path and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final AppEvent event) {
        if (folderPath == null)
            return;
        if (event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.FOLDER_DETAILS_SORT
                || event.getType() == EventType.FOLDER_CHANGED
                || event.getType() == EventType.SONG_SORT
                || event.getType() == EventType.SONG_LIST_CHANGED) {
            // Reloads through the same path a new selection uses, so sort settings are read again
            // from AppSettings.
            onItemChanged(folderPath);
        }
    }
}
