/*
 * Starts a media-library scan after requesting the storage or audio permission that fits the OS
 * level, and reports results through EventBus. The constructor registers with the default EventBus
 * and detach unregisters, so each instance must be detached to stop receiving events. Permission
 * grants and the cut-song event both lead to startScan, which skips starting a new MediaScanTask
 * while the current one reports it is running. Scan callbacks post SONG_LIST_CHANGED only while a
 * listener is attached, and denials reach that listener as a PermissionCallback.
 */
package app.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import app.actions.MediaScanTask;
import app.data.MusicRepository;
import app.event.AppEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.event.EventType;
import library.LibraryManager;
import app.permission.PermissionRequester;
import app.settings.AppSettings;
import app.ui.songlist.BasePresenter;

import com.utility.DebugLog;

import java.util.List;

public class MediaScanPresenter extends BasePresenter implements MediaScanTask.Callback {

    private final MusicRepository settings;
    private final Context context;
    /**
     * Latest task, kept so startScan can check whether a scan is still running.
     */
    private MediaScanTask scanner;

    public MediaScanPresenter(Context context) {
        this.context = context;
        this.settings = LibraryManager.getInstance().getMusicRepository();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    /** A song cut into a new file is read in by the same scan as a pull-to-refresh. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        if (event.getType() == EventType.A_SONG_ADDED_AFTER_CUT) {
            startScan();
        }
    }

    public void requestStoragePermission() {
        // A null context ends the call; otherwise the context must be an Activity, since it is
        // cast for the requester.
        if (context == null) {
            return;
        }
        PermissionRequester permissionRequester = new PermissionRequester(
            (Activity) context);
        // Below API 33, the legacy write and read storage permissions are requested; from 33 on,
        // READ_MEDIA_AUDIO is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionRequester
                .request("android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE")
                .subscribe(
                    responsePermission -> onLegacyPermissionResult(
                        responsePermission),
                    throwable -> logLegacyError(throwable));

        } else {
            permissionRequester.request("android.permission.READ_MEDIA_AUDIO")
                .subscribe(responsePermission -> {
                    onMediaPermissionResult(responsePermission);
                }, throwable -> {
                    logMediaError(throwable);
                });
        }
    }

    private void onLegacyPermissionResult(Boolean responsePermission) {
        // A grant starts a scan. A denial is passed on only if a listener is attached, and that
        // listener must implement PermissionCallback for the cast.
        if (responsePermission) {
            startScan();
        } else if (getListener() != null) {
            ((PermissionCallback) getListener()).onDenied();
        }
    }

    private static void logLegacyError(Throwable throwable) {
        // A failure in the request stream is only logged; no scan starts and the listener is not
        // told.
        DebugLog.loge(throwable.getMessage());
    }

    private void onMediaPermissionResult(Boolean responsePermission) {
        if (responsePermission) {
            startScan();
        } else if (getListener() != null) {
            ((PermissionCallback) getListener()).onDenied();
        }
    }

    private static void logMediaError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    public void startScan() {

        // A request made while a scan runs is ignored; otherwise a fresh task replaces the old
        // one, with this presenter as its callback.
        if (scanner != null && scanner.isRunning()) {
            return;
        }
        scanner = new MediaScanTask(context, this);
        scanner.startScan(true);
    }

    /**
     * Progress callbacks need no work here; in this class, only onScanDone and onSongsLoaded act.
     */
    @Override
    public void onScanStart() {

    }

    @Override
    public void onPathScanned(String path) {

    }

    @Override
    public void onSongsReady(List songs) {

    }

    @Override
    public void onScanDone(boolean change) {

        // Nothing happens without a listener. The playlist flag is set once and then stays true,
        // and SONG_LIST_CHANGED is posted only when the scan reports a change.
        if (getListener() != null) {
            if (!AppSettings.isPlaylistGotSongEvent(context)) {
                AppSettings.setPlaylistGotSongEvent(context, true);
            }

            if (change) {
                EventBus.getDefault()
                    .post(new AppEvent(EventType.SONG_LIST_CHANGED));
            }

        }
    }

    @Override
    public void onSongsLoaded(List songs) {
        // Unlike onScanDone, a load posts SONG_LIST_CHANGED whenever a listener is attached,
        // whether or not anything changed.
        if (getListener() != null) {
            if (!AppSettings.isPlaylistGotSongEvent(context)) {
                AppSettings.setPlaylistGotSongEvent(context, true);
            }

            EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
        }
    }

}
