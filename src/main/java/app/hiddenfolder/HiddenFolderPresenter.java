/*
 * Shows the folders excluded from the music library through a HiddenFolderView and lets the user
 * unhide selected folders. The presenter registers on the default EventBus when it is built and
 * unregisters in detach. A HIDDEN_FOLDER_LIST_CHANGED event reloads the list. Filtering and
 * unhiding run on the RxJava io scheduler and deliver their results on the Android main thread,
 * where the view is called. When AppSettings.isHideSong is on, only folders holding a song longer
 * than the hide duration are shown.
 */
package app.hiddenfolder;

import android.content.Context;

import com.utility.DebugLog;

import app.data.MusicRepository;

import app.settings.AppSettings;

import app.actions.ExcludedFolderStore;

import app.ui.songlist.BasePresenter;

import app.event.AppEvent;
import app.event.EventType;

import library.LibraryManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.exclude.ShowHideFolderActivity;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class HiddenFolderPresenter extends BasePresenter {

    private Context context;
    private MusicRepository manager;

    public HiddenFolderPresenter(Context context){
        this.context = context;
        manager = LibraryManager.getInstance().getMusicRepository();
        // Until detach runs, the bus keeps a reference to this presenter and keeps delivering
        // events to it.
        EventBus.getDefault().register(this);
    }

    public void filterAndDisplay(List folders) {
        Observable.<List>create(e -> filterByDuration(folders, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::displayFolders,
                        HiddenFolderPresenter::logLoadError);
    }

    // Keeps only folders that contain at least one song longer than the hide-duration setting
    private void filterByDuration(List folders, ObservableEmitter e) {
        List _folders = new ArrayList<Folder>();

        // The setting is read again for each song. The break stops at the first song over the
        // threshold, so each folder is added at most once. Example: with a threshold of 30, a
        // folder whose songs last 10 and 50 is added once, at the 50 song.
        for (Folder folder : (List<Folder>) folders)
            for (Song song : folder.getSongList())
                if (song.getDuration() > AppSettings.getHideSongDuration(context)) {
                    _folders.add(folder);
                    break;
                }
        e.onNext(_folders);
        e.onComplete();
    }

    private void displayFolders(List folders) {
        ((HiddenFolderView)getListener()).showFolders(folders);
    }

    private static void logLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    public void unhideFolders(List folders) {
        if (folders == null)
            return;

        Observable.<Boolean>create(e -> removeFromExcluded(folders, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUnhideCompleted,
                        HiddenFolderPresenter::logUnhideError);
    }

    private void removeFromExcluded(List folders, ObservableEmitter e) {
        for (Folder folder : (List<Folder>)folders)
            ExcludedFolderStore.removeExcludedFolder(context, folder.getPath());

        // Each path is first removed from the excluded-folder store one by one, and then the
        // repository is updated in one call with the whole list.
        manager.setFoldersExcluded(folders, false, false);
        // This flags only the hosting activity so that it knows its song list changed. Other
        // contexts are left alone.
        if (context instanceof ShowHideFolderActivity)
            ((ShowHideFolderActivity) context).songListChanged = true;
        e.onNext(true);
    }

    /**
     * The Boolean is ignored. The null check covers a view that was detached while the background
     * work ran.
     */
    private void onUnhideCompleted(Boolean success) {
        if (getListener() != null)
            ((HiddenFolderView)getListener()).hideLoading();
    }

    private static void logUnhideError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        if (event.getType() == EventType.HIDDEN_FOLDER_LIST_CHANGED)
            loadHiddenFolders();
    }

    public void loadHiddenFolders() {
        // With no attached view there is nowhere to show the results, so nothing is loaded.
        if (getListener() == null)
            return;

        List folders = manager.getExcludedFolders();
        if (AppSettings.isHideSong(context))
            filterAndDisplay(folders);
        else
            ((HiddenFolderView)getListener()).showFolders(folders);
    }
}
