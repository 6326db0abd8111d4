/*
 * Loads folder listings and the recently played folders off the main thread and hands the results
 * to the attached FileListView. navigateTo records the path. For "/" it builds the storage-root
 * list at once. For any other path it reads the directory on the io scheduler and delivers the
 * result on the main thread, where it is cached for getItems. The presenter registers on the event
 * bus in its constructor and unregisters in detach. Folder, song and sort events reload the
 * current folder and the recent list.
 */
package folders;

import android.content.Context;

import app.data.MusicRepository;
import app.event.AppEvent;
import app.event.EventType;
import library.LibraryManager;
import app.media.StorageUtils;
import app.ui.songlist.BasePresenter;

import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.mp3.player.musicplayer.models.FileInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the contents of a folder and the recently played list
 * in the background and hands them to a {@link FileListView}.
 */
public class FileListPresenter extends BasePresenter {

    //Items list of a children of the folder
    private List items;

    //Current folder path
    private String currentPath = null;

    private Context context;

    private MusicRepository database;

    /**
     * Constructor
     *
     * @param context context
     */
    public FileListPresenter(Context context) {
        this.context = context;
        // The repository can be null here; refresh and reloadRecent fetch it again later.
        this.database = LibraryManager.getInstance().getMusicRepository();
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the entries of the given folder and emits them.
     */
    private void fetchFolder(String path, ObservableEmitter emitter) {
        List items = StorageUtils.listDirectory(context, path);
        // Skips the emission once the subscriber has disposed, but completion is still signalled.
        if (!emitter.isDisposed()) {
            emitter.onNext(items);
        }
        emitter.onComplete();
    }

    /**
     * Call this method on when the subscriber
     * get the folder items async.
     *
     * @param items items of the folder
     */
    private void setFolderData(String path, List items) {
        // Cached so getItems and notifyItems return the last listing loaded.
        this.items = items;
        if (getListener() != null)
            ((FileListView) getListener()).onFolderLoaded(path, items);
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }


    private void fetchRecent(ObservableEmitter emitter) {
        // Runs on the io scheduler, so the repository query stays off the main thread.
        List recentFolders = database.getRecentlyPlayedFolders();
        emitter.onNext(recentFolders);
        emitter.onComplete();
    }

    private void showRecent(List recentFolders) {
        ((FileListView) getListener()).onSongsLoaded(recentFolders);
    }

    private static void logErrorQuietly(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refreshes folder files list to the current updated status of the
     * external storage folder and its files and folders.
     */
    public void refresh() {
        if (getListener() != null) {
            // Initialises the library manager on demand when no repository was available at
            // construction.
            if (database == null) {
                LibraryManager libraryManager = LibraryManager.getInstance();
                if (!libraryManager.isInitialized()) {
                    libraryManager.init(context);
                }
                database = libraryManager.getMusicRepository();
            }
            // Reloads the last path navigated to, so navigateTo must have run once before.
            navigateTo(currentPath);
        }
    }

    public void navigateTo(String path) {
        this.currentPath = path;
        // The root is not read from disk; notifyItems lists the storage roots synchronously.
        if (path.equals("/")) {
            notifyItems();
            return;
        }
        // The directory is read on the io scheduler, and setFolderData runs on the main thread.
        Observable
                .create(emitter -> fetchFolder(path, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                            setFolderData(path, (List) o);
                        },
                        FileListPresenter::logError);
    }

    public List getItems() {
        if (currentPath.equals("/")) {
            // Two entries at the root, external storage and SD card, each path passed as both
            // FileInfo arguments.
            return Arrays.asList(new FileInfo(StorageUtils.getExternalStoragePath(), StorageUtils.getExternalStoragePath()), new FileInfo(StorageUtils.getSdCardPath(context), StorageUtils.getSdCardPath(context)));
        } else {
            // An empty list until the first load of a non-root folder completes.
            return items == null ? new ArrayList<>() : items;
        }
    }

    public void reloadRecent() {
        if (getListener() != null) {
            if (database == null) {
                LibraryManager libraryManager = LibraryManager.getInstance();
                if (!libraryManager.isInitialized()) {
                    libraryManager.init(context);
                }
                database = libraryManager.getMusicRepository();
            }
            loadRecentAsync();
        }
    }

    /**
     * Same threading as navigateTo: the query runs on io and showRecent runs on the main thread.
     */
    public void loadRecentAsync() {
        Observable
                .create(emitter -> fetchRecent(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                            showRecent((List) o);
                        },
                        FileListPresenter::logErrorQuietly);
    }

    public void notifyItems() {
        List children = getItems();
        if (getListener() != null)
            ((FileListView) getListener()).onFolderLoaded(currentPath, children);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent appEvent) {
        final EventType type = appEvent.getType();
        // Any change to folders, songs or folder sort order reloads both the current folder and
        // the recent list.
        if (appEvent.getType() == EventType.FOLDER_LIST_CHANGED || appEvent.getType() == EventType.SONG_DELETED ||
                appEvent.getType() == EventType.FOLDER_SORT || appEvent.getType() == EventType.SONG_LIST_CHANGED || appEvent.getType() == EventType.FOLDER_CHANGED ||
                appEvent.getType() == EventType.FOLDER_DETAILS_SORT) {
            refresh();
            reloadRecent();
        }
        // A change to the recently played list reloads only that list.
        if (type == EventType.RECENT_PLAYED_LIST_CHANGED) {
            reloadRecent();
        }

    }
}
