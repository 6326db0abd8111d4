/*
 * Shows the songs of one folder and adds selected songs either to the play queue or to a playlist.
 * The constructor registers with the event bus and detach unregisters, so detach must be called to
 * stop event delivery. loadFolder remembers the path, and onMessageEvent reloads that same path
 * when songs, sorting or the folder change. Playlist inserts run on an IO thread, and the result
 * is delivered to the view on the main thread.
 */
package app.folder;

import android.content.Context;

import app.data.MusicRepository;

import app.util.MusicUtils;

import library.LibraryManager;

import com.utility.DebugLog;

import app.event.AppEvent;

import app.event.EventType;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.JoinSongWithPlayList;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.ui.songlist.BasePresenter;

public class FolderSongsPresenter  extends BasePresenter {
    boolean initialized = false;
    private MusicRepository repository;
    private Context context;
    private String folderPath;

    public FolderSongsPresenter(Context context) {
        this.context = context;
        repository = LibraryManager.getInstance().getMusicRepository();
        // Registration happens here, so each instance keeps receiving events until detach is
        // called.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    public void loadFolder(String path) {
        if (path == null)
            return;

        // The path is stored before the lookup, so later events retry this folder even if the
        // lookup returns null now.
        folderPath = path;
        final Folder folder = repository.getFolderByPath(path);
        if (folder != null && getListener() != null) {
            // The folder's song list is reset before it is handed to the view, and the view is
            // told only while a listener is attached.
            folder.resetSongList();
            ((FolderSongsView) getListener()).showFolder(folder);
        }
    }


    public void addSongsToPlaylist(List<Song> songs, long playlistId, boolean addToQueue) {
        // An empty selection shows a message and stops, so neither the queue nor the playlist is
        // touched.
        if (songs.isEmpty()) {
            MusicUtils.showToast(
                    context,
                    R.string.msg_require_select_song,
                    "atleast_one");
            return;
        }

        if (addToQueue) {
            MusicPlayerManager.addSongsToQueue(songs);
            ((FolderSongsView) getListener()).onSongsAdded();

        } else {
            // The insert runs on an IO thread and its result arrives on the main thread; a failure
            // is only logged.
            Observable.create(emitter -> insertSongsIntoPlaylist(playlistId, songs, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rs -> notifySongsAdded((Boolean) rs),
                            throwable -> logError(throwable));
        }

    }

    private void insertSongsIntoPlaylist(long playlistId, List<Song> songs, ObservableEmitter emitter) {
        List<JoinSongWithPlayList> entries = new ArrayList<>();

        // New entries continue after the current highest position: with a maximum of 4 and three
        // songs, they get positions 5, 6 and 7 in list order.
        int pos = repository.getMaxPlaylistPosition(playlistId) + 1;
        for (Song s : songs) {
            JoinSongWithPlayList e = new JoinSongWithPlayList();
            e.setPlaylistId(playlistId);
            e.setSongId(s.getId());
            e.setPos(pos++);
            entries.add(e);
        }

        repository.addPlaylistEntries(entries);
        // A single true value is emitted after the write, and then the stream completes.
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void notifySongsAdded(Boolean rs) {
        // The background insert may finish after the view has gone, so the listener is checked
        // first.
        if (getListener() != null)
            ((FolderSongsView) getListener()).onSongsAdded();
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final AppEvent event) {
        // Any of these five event types reloads the last loaded folder; before any load the stored
        // path is null and loadFolder returns at once.
        if (event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.FOLDER_DETAILS_SORT
                || event.getType() == EventType.FOLDER_CHANGED
                || event.getType() == EventType.SONG_SORT
                || event.getType() == EventType.SONG_LIST_CHANGED) {
            loadFolder(folderPath);
        }
    }
}
