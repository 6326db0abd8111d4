/*
 * Presenter for the folder list. Each load runs a repository query on the io scheduler and
 * delivers the result on the main thread to the ListFolderView cast from getListener. The full
 * folder list is cached in folders and shown through filterFolders with the stored searchQuery, so
 * a search filters in memory without a new query. Event-bus events between construction and detach
 * trigger reloads: library changes reload both lists, and recent-play changes reload only the
 * recent list. Errors are logged and otherwise dropped.
 */
package folderlist;

import android.content.Context;

import app.data.MusicRepository;
import app.event.AppEvent;
import app.event.EventType;
import app.settings.AppSettings;
import app.ui.songlist.BasePresenter;

import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import library.LibraryManager;

import music.mp3.player.musicplayer.models.Folder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the folders that hold visible songs and the recently played folders in the background,
 * filters the folders by the search query and loads the songs of folders picked in the selection
 * mode. Registers on the event bus when built; detach unregisters.
 */
public class ListFolderPresenter extends BasePresenter {
    /**
     * Used only to read the folder-details sort settings.
     */
    private Context context;
    private MusicRepository repository;
    /**
     * Latest unfiltered list, ordered by name; searches filter this list.
     */
    private List<Folder> folders = new ArrayList<>();
    /**
     * Empty means no filter.
     */
    private String searchQuery = "";

    public ListFolderPresenter(Context context) {
        this.context = context;
        // The repository is taken once, at construction.
        this.repository = LibraryManager.getInstance().getMusicRepository();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    public void loadFolders() {
        // The result is cached even with no view attached, since showFolders only skips the
        // display when getListener is null.
        Observable.<List>create(emitter -> emitList(repository.getVisibleFolders(), emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFoldersReady, ListFolderPresenter::logError);
    }

    public void loadRecentFolders() {
        Observable.<List>create(emitter -> emitList(repository.getRecentlyPlayedFolders(), emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecentFoldersReady, ListFolderPresenter::logError);
    }

    /**
     * A null list is emitted as an empty one.
     */
    private static void emitList(List list, ObservableEmitter<List> emitter) {
        emitter.onNext(list != null ? list : new ArrayList());
        emitter.onComplete();
    }

    private void onFoldersReady(List list) {
        // Cached before showing, so a later search filters this list rather than the previous
        // result.
        this.folders = list;
        showFolders();
    }

    private void onRecentFoldersReady(List list) {
        if (getListener() != null) {
            ((ListFolderView) getListener()).showRecentFolders(list);
        }
    }

    /**
     * The query is stored, so a later reload is filtered the same way.
     */
    public void searchFolders(String query) {
        // A null query counts as empty, which shows every folder.
        this.searchQuery = query == null ? "" : query;
        showFolders();
    }

    private void showFolders() {
        if (getListener() != null) {
            ((ListFolderView) getListener()).showFolders(filterFolders(folders, searchQuery));
        }
    }

    /**
     * Matches the lowercased query against the folder name, both as is and with accents removed.
     */
    private static List<Folder> filterFolders(List<Folder> source, String query) {
        if (query == null || query.isEmpty()) {
            // Returns a copy, so the view never holds the cached list itself.
            return new ArrayList<>(source);
        }
        // The query is lower-cased but not accent-stripped. "cafe" matches a folder named Café
        // through the stripped name, while "café" matches it only through the raw name.
        String q = query.toLowerCase();
        List<Folder> filtered = new ArrayList<>();
        for (Folder folder : source) {
            // String.valueOf turns a null name into "null" instead of throwing.
            String name = String.valueOf(folder.getName());
            if (UtilsLib.removeAccents(name).toLowerCase().contains(q)
                    || name.toLowerCase().contains(q)) {
                filtered.add(folder);
            }
        }
        return filtered;
    }

    /**
     * Loads the songs of a folder picked in the selection mode, in the folder-details sort order.
     */
    public void loadFolderSongs(final Folder folder) {
        Observable.<List>create(emitter -> emitList(repository.getSongsByFolder(folder.getId(),
                        AppSettings.getSongFolderDetailsSort(context),
                        AppSettings.isSongFolderDetailsAscending(context)), emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> onFolderSongsReady(folder, songs), ListFolderPresenter::logError);
    }

    private void onFolderSongsReady(Folder folder, List songs) {
        if (getListener() != null) {
            ((ListFolderView) getListener()).onFolderSongsLoaded(songs, folder);
        }
    }

    private static void logError(Throwable throwable) {
        // Only the message is logged; the subscription ends and the view is not updated.
        DebugLog.loge(throwable.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        EventType type = event.getType();
        if (type == EventType.FOLDER_LIST_CHANGED || type == EventType.FOLDER_CHANGED
                || type == EventType.FOLDER_DELETED || type == EventType.FOLDER_SORT
                || type == EventType.HIDDEN_FOLDER_LIST_CHANGED || type == EventType.SONG_LIST_CHANGED
                || type == EventType.SONG_DELETED || type == EventType.HIDE_SHORT_SONG_CHANGED) {
            // The two loads run independently on the io scheduler, so their results may reach the
            // view in either order.
            loadFolders();
            loadRecentFolders();
        } else if (type == EventType.RECENT_PLAYED_LIST_CHANGED) {
            // A recent-play change does not alter folder contents, so only the recent list
            // reloads.
            loadRecentFolders();
        }
    }
}
