/*
 * Keeps a cached list of visible folders and shows a filtered copy of it in a VisibleFolderView.
 * loadFolders reads the folders on an io thread and delivers them on the main thread, where they
 * replace the cache. search only changes the query and filters the cache again, with no database
 * read. hideFolders records the folders as excluded in the background, then asks the view to
 * refresh and reloads, so hidden folders drop out of the cache. Without an attached view, results
 * are cached but nothing is shown.
 */
package presenter;

import android.content.Context;

import com.utility.DebugLog;

import app.actions.ExcludedFolderStore;
import app.data.MusicRepository;
import app.settings.AppSettings;
import app.ui.songlist.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import library.LibraryManager;

import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.exclude.ShowHideFolderActivity;

/**
 * Lists the folders that are not hidden, filters them by a search text and hides the chosen
 * ones. The counterpart of app.hiddenfolder.HiddenFolderPresenter.
 */
public class VisibleFolderPresenter extends BasePresenter {

    private Context context;
    private MusicRepository repository;
    /**
     * The last loaded list; search filters this copy without going back to the database.
     */
    private List<Folder> allFolders = new ArrayList<>();
    private String query = "";

    public VisibleFolderPresenter(Context context) {
        this.context = context;
        repository = LibraryManager.getInstance().getMusicRepository();
    }

    /**
     * Loads the visible folders off the main thread. With "hide short songs" on, a folder is
     * listed only if one of its songs is longer than the hide duration.
     */
    public void loadFolders() {
        // On error the cache keeps its previous list and the view is not told; the error is only
        // logged.
        Observable.<List<Folder>>create(this::readVisibleFolders)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFoldersLoaded, VisibleFolderPresenter::logError);
    }

    private void readVisibleFolders(ObservableEmitter<List<Folder>> e) {
        List<Folder> folders = new ArrayList<>();
        List visible = repository.getVisibleFolders();
        if (visible != null) {
            // Both settings are read once per load, so a change shows only after the next
            // loadFolders.
            boolean hideShort = AppSettings.isHideSong(context);
            long minDuration = AppSettings.getHideSongDuration(context);
            for (Object obj : visible) {
                Folder folder = (Folder) obj;
                if (!hideShort || hasLongSong(folder, minDuration)) {
                    folders.add(folder);
                }
            }
        }
        // A null result from the repository still emits an empty list, so the view is cleared
        // rather than left stale.
        e.onNext(folders);
        e.onComplete();
    }

    private static boolean hasLongSong(Folder folder, long minDuration) {
        for (Song song : folder.getSongList()) {
            // Strictly longer: a folder whose songs all last exactly the hide duration, or that
            // has no songs, is left out.
            if (song.getDuration() > minDuration) {
                return true;
            }
        }
        return false;
    }

    private void onFoldersLoaded(List<Folder> folders) {
        allFolders = folders;
        showFiltered();
    }

    /**
     * Keeps folders whose name or path contains the text, ignoring case; an empty text shows all.
     */
    public void search(String text) {
        // Null counts as empty and blanks are trimmed, so "  rock " filters like "rock" and a
        // blank text shows everything.
        query = text == null ? "" : text.trim();
        showFiltered();
    }

    private void showFiltered() {
        if (getListener() == null) {
            return;
        }
        List<Folder> result;
        if (query.isEmpty()) {
            // A copy, so the view never holds the cached list itself.
            result = new ArrayList<>(allFolders);
        } else {
            result = new ArrayList<>();
            String q = query.toLowerCase(Locale.getDefault());
            for (Folder folder : allFolders) {
                // A missing name or path counts as empty text, which a non-empty query never
                // matches.
                String name = folder.getName() != null ? folder.getName().toLowerCase(Locale.getDefault()) : "";
                String path = folder.getPath() != null ? folder.getPath().toLowerCase(Locale.getDefault()) : "";
                if (name.contains(q) || path.contains(q)) {
                    result.add(folder);
                }
            }
        }
        ((VisibleFolderView) getListener()).showFolders(result);
    }

    /**
     * Adds each folder to the excluded store and marks its songs excluded in the library, which
     * posts HIDDEN_FOLDER_LIST_CHANGED for the hidden-folder list. Then the visible list reloads.
     */
    public void hideFolders(List folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }
        // Copied on the calling thread so later changes to the caller's list do not reach the
        // background work; an element that is not a Folder throws here.
        final List<Folder> toHide = new ArrayList<>();
        for (Object obj : folders) {
            toHide.add((Folder) obj);
        }
        Observable.<Boolean>create(e -> excludeFolders(toHide, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFoldersHidden, VisibleFolderPresenter::logError);
    }

    private void excludeFolders(List<Folder> folders, ObservableEmitter<Boolean> e) {
        List stored = ExcludedFolderStore.getExcludedFolders(context);
        for (Folder folder : folders) {
            // The store appends blindly, so a path already there is not added again.
            if (!stored.contains(folder.getPath())) {
                ExcludedFolderStore.addExcludedFolder(context, folder.getPath());
            }
        }
        repository.setFoldersExcluded(folders, true, false);
        if (context instanceof ShowHideFolderActivity) {
            ((ShowHideFolderActivity) context).songListChanged = true;
        }
        e.onNext(true);
        e.onComplete();
    }

    private void onFoldersHidden(Boolean done) {
        if (getListener() == null) {
            return;
        }
        ((VisibleFolderView) getListener()).refreshFolders();
        // Reloading also applies the current query to the new list.
        loadFolders();
    }

    private static void logError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }
}
