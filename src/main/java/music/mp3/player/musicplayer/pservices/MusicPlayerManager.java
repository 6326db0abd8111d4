/*
 * Gives app code static access to the one PlayingMusicService instance kept in the static field
 * service, and routes playback, queue, repeat/shuffle, sleep-timer and effects calls to it.
 * bindMusicService and recreateService wrap the caller's context, start the service (as a
 * foreground service from Android 8), and bind through a ServiceConnectionWrapper. That wrapper
 * stores the service taken from the LocalBinder, forwards the callback and then unbinds. Nearly
 * every other method checks service for null first and returns a fixed default without it (-1, 0,
 * false, an empty list or Song.EMPTY_SONG). The rest of the file handles song files and the
 * library: deleting, renaming through a dialog with a MediaStore write request from Android 11,
 * and the favorites playlist.
 */
package music.mp3.player.musicplayer.pservices;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import app.actions.PendingAction;

import audio.effects.AudioEffectsManager;

import com.utility.DebugLog;
import com.utility.UtilsLib;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import library.LibraryManager;

import app.media.MediaFileUtils;
import app.media.StorageUtils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.JoinSongWithPlayList;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.base.BaseActivity;

import appcontext.AppContextProvider;

import app.util.MusicUtils;

public abstract class MusicPlayerManager {
    /**
     * Set only by ServiceConnectionWrapper.onServiceConnected. Cleared on disconnect, by
     * releaseService, and by bindMusicService or recreateService when the instance is found
     * destroyed.
     */
    public static PlayingMusicService service;

    private static final WeakHashMap<Context, ServiceBinding> cache = new WeakHashMap<>();

    /**
     * Static, so each notice toast shows once per process. Each flag is set right after its first
     * toast.
     */
    public static boolean playInOrderNoticeShown = false;
    public static boolean shuffleNoticeShown = false;

    /**
     * Returns a ServiceBinding only when a new bindService call returns true. It returns null both
     * when that call fails and when a live service already exists. In the live case the callback
     * still runs, posted to the calling thread's looper.
     */
    public static ServiceBinding bindMusicService(final Context context, final ServiceConnection callback) {
        if (service == null || !(service instanceof PlayingMusicService) || service.isDestroyed()) {// not exist
            Log.d("MusicPlayer", "service is not exist. create service");
            // Cleared before binding so that getters fall back to their defaults until the new
            // connection arrives.
            service = null;
            ContextWrapper cw = wrapContext(context);

            ServiceConnectionWrapper servicebinder = new ServiceConnectionWrapper(callback, cw);
            final ServiceBinding binding = new ServiceBinding(cw);
            if (cw.bindService((new Intent()).setClass(cw, PlayingMusicService.class), servicebinder, Context.BIND_AUTO_CREATE)) {
                Log.d("MusicPlayer", "call bindService return true");
                return binding;
            }
        } else {
            if (callback != null) {
                // Posted so the callback runs after this method returns. The callback gets null
                // for both the component name and the binder, so it must not cast the binder.
                new Handler().post(() -> notifyConnected(callback));
            }
        }

        return null;
    }

    private static void notifyConnected(ServiceConnection callback) {
        callback.onServiceConnected(null, null);
    }

    public static void onBindingDone(ServiceBinding binding) {
    }

    /**
     * Uses the parent when the activity is embedded in another one. The service is started as well
     * as bound, so it is already in the started state when ServiceConnectionWrapper unbinds right
     * after connecting.
     */
    private static ContextWrapper wrapContext(Context context) {
        ContextWrapper cw;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Activity parent = activity.getParent();
            if (parent != null) {
                cw = new ContextWrapper(parent);
            } else {
                cw = new ContextWrapper(activity);
            }
        } else {
            cw = new ContextWrapper(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12+: start the foreground service right away
                cw.startForegroundService(new Intent(cw, PlayingMusicService.class));
            } else {
                // Android 8 to 11: start it from the main looper
                final ContextWrapper cwFinal = cw;
                // On Android 8 to 11 the start runs in a later main-looper turn. The caller's
                // bindService is therefore issued before the service is started.
                new Handler(Looper.getMainLooper()).post(() -> {
                    startServiceForeground(cwFinal);
                });
            }
        } else {
            // Before Android 8 a plain service start is used
            cw.startService(new Intent(cw, PlayingMusicService.class));
        }
        return cw;
    }

    private static void startServiceForeground(ContextWrapper cw) {
        cw.startForegroundService(new Intent(cw, PlayingMusicService.class));
    }

    /**
     * No-op when no service is bound. This is the pattern for every plain forwarding method below.
     */
    public static void moveQueueItem(int indexFrom, int indexTo) {
        if (service != null) {
            service.moveQueueItem(indexFrom, indexTo);
        }
    }

    /**
     * Play With SHUFFLE MODE
     */
    public static void shuffleAndPlay(Context context, List<Song> list, boolean fromUser) {
        // The shuffle explanation toast appears only on the first shuffle in the process.
        if (!shuffleNoticeShown) {
            MusicUtils.showToast(context, R.string.msg_shuffle_exp, "shuffle_on");
            shuffleNoticeShown = true;
        }
        // Clears repeat modes 2 and 3 before the new queue starts, and leaves mode 1 as it is.
        stopRepeatIfNeeded(context);
        // Mode 1 is the value isShuffleMode and getShuffleIcon treat as shuffle, read back through
        // getShuffleMode.
        MusicPlayerManager.setShuffleMode(1);
        // Start index -1 means no chosen song. With shuffle now 1, isSameQueue skips the position
        // search for -1 and lands on position 0. fromUser is passed on as playQueue's last
        // argument.
        MusicPlayerManager.playQueue(context, list, -1, fromUser);
    }

    /**
     * Returns early without a service. If isSameQueue reports the same songs, that call has
     * already moved the position and the queue is not rebuilt. Otherwise the whole list goes to
     * service.playQueue.
     */
    private static void playQueue(Context contextFromUser, List songs, int index, boolean shuffle) {
        getShuffleMode();

        if (service == null) {
            return;
        }

        // Not a pure check: when it returns true it has already called playAtIndex or
        // setPlayPosition.
        if (isSameQueue(songs, index, shuffle)) {
            return;
        }

        service.playQueue(songs, index, shuffle);
    }

    public static void playListAt(Context context, List songs, int index, boolean shuffle) {
        playQueue(context, songs, index, shuffle);
    }

    public static void playInOrder(Context context, List songs, int index, boolean addSuggested) {
        // The play-in-order toast appears once per process.
        if (!playInOrderNoticeShown) {
            MusicUtils.showTwoPartToast(context, R.string.msg_play_all, R.string.msg_apply_play_in_order, "shuffle_off");
            playInOrderNoticeShown = true;
        }
        // Shuffle is set to 0 before the queue is compared. isSameQueue therefore checks against
        // the playing queue, not the original one.
        setPlaybackOrder(0);
        stopRepeatIfNeeded(context);
        // addSuggested is passed on as playQueue's last argument, which chooses between
        // playAtIndex and setPlayPosition when the queue matches.
        playQueue(context, songs, index, addSuggested);
    }

    private static void stopRepeatIfNeeded(Context context) {
        if (service == null) return;

        int mode = MusicPlayerManager.service.getRepeatMode();
        // Trace: mode 3 becomes 0, and mode 2 becomes 0. Modes 0 and 1 are left unchanged.
        if (mode == 2 || mode == 3) {
            MusicPlayerManager.service.setRepeatMode(0);
        }
    }

    public static void togglePlayback() {
        if (service != null) {
            service.togglePlayback();
        }
    }

    public static void pausePlayback() {
        if (service != null) {
            service.pause();
        }
    }

    /**
     * Returns true whenever a service exists, whatever previous(true) did.
     */
    public static boolean playPrevious() {
        if (service != null) {
            service.previous(true);
            return true;
        }
        return false;
    }

    public static void skipToNext() {
        if (service != null) {
            service.next(true);
        }
    }

    public static void skipToPrevious() {
        if (service != null) {
            service.skipToPrevious(true);
        }
    }

    public static void setPlayPosition(int position) {
        if (service != null) {
            // The index change is queued on the service and has not necessarily happened when this
            // returns.
            service.setQueueIndexAsync(position);
        }
    }

    /**
     * Unlike releaseMediaPlayer, this also drops the static reference, so isServiceUnavailable
     * turns true at once.
     */
    public static void releaseService(){
        if (service != null) {
            service.stopPlaybackService();
            service = null;
        }
    }

    /**
     * Returned by bindMusicService and holds the context wrapper the service was bound through.
     */
    public static final class ServiceBinding {
        public ContextWrapper contextWrapper;

        public ServiceBinding(ContextWrapper context) {
            contextWrapper = context;
        }
    }

    /**
     * Runs for one connection only. It unbinds as soon as it has connected, but the static service
     * reference set here stays until a disconnect or releaseService.
     */
    public final static class ServiceConnectionWrapper implements ServiceConnection {
        private final ServiceConnection delegate;
        private Context context;

        public ServiceConnectionWrapper(ServiceConnection delegate, Context context) {
            this.delegate = delegate;
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Expects the PlayingMusicService.LocalBinder, because this wrapper is only bound to
            // PlayingMusicService. The field is set before the delegate runs, so the delegate can
            // already use the static methods.
            MusicPlayerManager.service = ((PlayingMusicService.LocalBinder) service).getService();
            if (delegate != null)
                delegate.onServiceConnected(name, service);

            // Unbinds after the delegate call, so the delegate sees a connected service first.
            context.unbindService(this);
         }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (delegate != null) {
                delegate.onServiceDisconnected(name);
            }
            // Refers to the outer static field, since this method has no parameter of that name.
            service = null;
        }
    }

    public static void setPlaybackSpeed(float speed) {
        if (service != null) {
            service.setPlaybackSpeed(speed);
        }
    }

    public static void seekTo(long position) {
        if (service != null) {
            // Flags are 1 while playing and 3 (2|1) while paused. The position is cast to int, so
            // values above Integer.MAX_VALUE ms wrap.
            service.seekTo((int) position, (service.isPlaying() ? 0 : 2) | 1);
        }
    }

    /**
     * Sleep timer: time is a duration in ms; zero or less cancels it.
     */
    public static void setSleepTimer(long time) {
        if (service != null) {
            service.setSleepTimer(time);
        }
    }

    /**
     * With no service this returns 0, the same value as no timer.
     */
    public static long getSleepTimerValue() {
        if (service != null) {
            return service.getSleepTimerValue();
        }
        return 0;
    }

    public static long getSleepTimeRemaining() {
        if (service != null) {
            return service.getSleepTimeRemaining();
        }
        return 0;
    }

    public static boolean isSleepTimerFired() {
        return service != null && service.isSleepTimerFired();
    }

    /**
     * *************************************************************** Manager APIs ***************************************************************
     */

    public static void deleteSong(Context context, Song song) {
        // The song leaves the queue before deletion is attempted, and it stays removed even if the
        // file delete fails. The repository row is deleted only when the file delete succeeds.
        removeSongFromQueue(song);
        if (MediaFileUtils.deleteFile(context, song.getData())) {
            LibraryManager.getInstance().getMusicRepository().deleteSong(song);
            MusicUtils.showToast(context, R.string.msg_delete_song_success, "del_song_ok");
        } else {
            MusicUtils.showToast(context, R.string.msg_delete_song_failed, "del_song_failed");
        }
    }

    public static AudioEffectsManager getAudioEffects() {
        if (service != null) {
            return service.getAudioEffects();
        }
        return null;
    }

    public static int getAudioSessionId() {
        if (service != null) {
            // -1 stands for no session when nothing is bound.
            return service.getPlayerAudioSessionId();
        }
        return -1;
    }

    public static void notifyQueueChanged(Context context, List<Song> songs) {
        if (service != null) {
            service.updateSongsAsync(context, songs);
        }
    }

    public static List<Song> getPlayingQueue() {
        if (service != null) {
            return service.getQueue();
        }
        // Returns a new empty list each time, so changes to it affect nothing.
        return new ArrayList<>();
    }

    public static List<Song> getOriginalQueue() {
        if (service != null) {
            return service.getOriginalQueue();
        }
        return new ArrayList<>();
    }

    public static int getQueuePosition() {
        if (service != null) {
            return service.getQueuePosition();
        }
        return -1;
    }

    /**
     * Same effect as setShuffleMode. Both pass the value to service.setShuffle.
     */
    private static boolean setPlaybackOrder(int order) {
        if (service != null) {
            service.setShuffle(order);
            return true;
        }
        return false;
    }

    public static boolean setShuffleMode(int mode) {
        if (service != null) {
            service.setShuffle(mode);
            return true;
        }
        return false;
    }

    public static Song getCurrentSong() {
        if (service != null) {
            return service.getCurrentSong();
        }
        // Sentinel value: addSongsToPlayNext compares against it by reference.
        return Song.EMPTY_SONG;
    }

    public static void stopPlayback() {
        if (service != null) {
            service.stopPlayer();
        }
    }

    public static int getCurrentIndex() {
        if (service != null) {
            // Returns the same value as getQueuePosition and getPlayingPosition.
            return service.getQueuePosition();
        }
        return -1;
    }
    public static int getOriginalIndex() {
        if (service != null) {
            // Position of the current song in the unshuffled original queue.
            return service.getPositionInOriginal();
        }
        return -1;
    }

    public static boolean isPlaying() {
        if (service != null) {
            return service.isPlaying();
        }
        return false;
    }

    public static long getCurrentPosition() {
        if (service != null) {
            return service.getPosition();
        }
        return 0;
    }

    public static long getDuration() {
        if (service != null) {
            return service.getDuration();
        }
        return 0;
    }

    public static boolean isRepeating() {
        if (service == null) return false;

        // Modes 1 and 2 count as repeating; modes 0 and 3 do not.
        return service.getRepeatMode() == 1 || service.getRepeatMode() == 2;
    }

    public static boolean isPlayerActive() {
        return service != null && service.isPlaying();
    }

    public static boolean isServiceUnavailable() {
        // True also when the reference is still held but the service reports it was destroyed, for
        // example after releaseMediaPlayer.
        return service == null || service.isDestroyed();
    }

    public static boolean isShuffleMode() {
        return getShuffleMode() == 1;
    }

    public static int getPlayingPosition() {
        if (service != null) {
            return service.getQueuePosition();
        }
        return -1;
    }

    public static int getRepeatMode() {
        if (service != null) {
            return service.getRepeatMode();
        }
        return 0;
    }

    public static int getShuffleMode() {
        if (service != null) {
            return service.getShuffleMode();
        }
        return 0;
    }

    public static boolean setRepeatMode(int repeatMode) {
        DebugLog.loge("repeatMode: " + repeatMode);
        if (service != null) {
            service.setRepeatMode(repeatMode);
            return true;
        }
        return false;
    }

    public static boolean releaseMediaPlayer() {
        if (service != null) {
            // Keeps the static reference, unlike releaseService.
            service.stopPlaybackService();
            return true;
        }
        return false;
    }

    public static void recreateService(Context context, ServiceReadyListener listener) {
        // Does nothing while a live service is held.
        if (service == null || !(service instanceof PlayingMusicService) || service.isDestroyed()) {// not exist
            Log.d("MusicPlayer", "recreate service");
            // The old, possibly destroyed, reference is handed to PlayingMusicService.instance
            // before it is cleared here.
            PlayingMusicService.instance = service;
            service = null;
            if (listener != null) {
                // onServiceReady runs before any binding is attempted, so it cannot rely on
                // service being set.
                listener.onServiceReady();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12+ the start and bind happen right away. Any exception drops the
                // attempt, and the listener gets no connection callback.
                try {
                    ContextWrapper cw = wrapContext(context);

                    ServiceConnectionWrapper servicebinder = new ServiceConnectionWrapper(listener, cw);
                    cw.bindService((new Intent()).setClass(cw, PlayingMusicService.class), servicebinder, Context.BIND_AUTO_CREATE);
                } catch (Exception ignored) {
                }
            } else {
                // Before Android 12 the bind is posted to the current thread's looper.
                new Handler().post(() -> bindAndConnect(context, listener));

            }
        }
    }

    private static void bindAndConnect(Context context, ServiceReadyListener listener) {
        ContextWrapper cw = wrapContext(context);

        ServiceConnectionWrapper servicebinder = new ServiceConnectionWrapper(listener, cw);
        cw.bindService((new Intent()).setClass(cw, PlayingMusicService.class), servicebinder, Context.BIND_AUTO_CREATE);
    }

    /**
     * Extends ServiceConnection, so one listener object gets both onServiceReady and the
     * connection callbacks through ServiceConnectionWrapper.
     */
    public interface ServiceReadyListener extends ServiceConnection {
        void onServiceReady();
    }

    public static int getShuffleIcon() {
        // Only shuffle mode 1 shows the "on" icon.
        if (MusicPlayerManager.getShuffleMode() == 1) {
            return R.drawable.ic_shuffle_on;
        } else {
            return R.drawable.ic_shuffle_off;
        }
    }

    public static int getRepeatIcon() {
        return MusicUtils.repeatModeIcon(MusicPlayerManager.getRepeatMode());
    }

    public static void removeSongFromPlaylist(Song song, long playlistId) {
        // Null songs are ignored. Only the playlist link is removed; the playing queue is not
        // touched.
        if (song == null) return;
        LibraryManager.getInstance().getMusicRepository().removeSongFromPlaylist(song.getId(), playlistId);
    }

    public static boolean addSongsToPlayNext(List<Song> songs) {
        if (service != null) {
            if (getPlayingQueue().size() > 0) {
                // Changes the caller's list: the current song is removed so it is not inserted
                // again. Existing copies of the others are then removed from the queue so they
                // move rather than duplicate.
                songs.remove(MusicPlayerManager.getCurrentSong());
                service.removeSongs(songs);
                // Insert right after the current song, or at the start when nothing is playing
                service.insertToQueue(getQueuePosition() + (getCurrentSong() != Song.EMPTY_SONG ? 1 : 0), songs);
            } else {
                // With an empty queue the list is played from index 0 instead, passing false as
                // playQueue's last argument.
                playQueue(null, songs, 0, false);
            }

            // The count is taken after the current song was removed. Exactly one song switches to
            // the single-song message.
            String msg = AppContextProvider.getLocalizedContext(service).getString(R.string.msg_added) + " " + songs.size() + " " + AppContextProvider.getLocalizedContext(service).getString(R.string.msg_added_many_songs_to_playing_queue);
            if (songs.size() == 1) {
                msg = AppContextProvider.getLocalizedContext(service).getString(R.string.msg_added_one_song_to_playing_queue);
            }

            MusicUtils.showThrottledToast(service, msg, "added_atitle_q");
            return true;
        }

        return false;
    }

    public static boolean addSongsToQueue(List<Song> songs) {
        // Changes the caller's list. If the only song given is the current one, the list becomes
        // empty and the method returns false.
        if (songs.contains(MusicPlayerManager.getCurrentSong())) {
           songs.remove(MusicPlayerManager.getCurrentSong());
        }
        if (songs.size() > 0 && service != null) {
            if (getPlayingQueue().size() > 0) {
                // Earlier copies are removed before appending, so songs already queued move to the
                // end.
                service.removeSongs(songs);
                service.addToQueue(songs);
            } else {
                playQueue(null, songs, 0, false);
            }

            String msg = AppContextProvider.getLocalizedContext(service).getString(R.string.msg_added) + " " + songs.size() + " " + AppContextProvider.getLocalizedContext(service).getString(R.string.msg_added_many_songs_to_playing_queue);
            if (songs.size() == 1) {
                msg = AppContextProvider.getLocalizedContext(service).getString(R.string.msg_added_one_song_to_playing_queue);
            }

            MusicUtils.showThrottledToast(service, msg, "added_1title_q");
            return true;
        }

        return false;
    }

    public static boolean removeSongFromQueue(Song song) {
        if (service != null) {
            boolean currentSong = false;
            int positionInQueue = getPlayingPosition();
            int realIndex;
            try {
                // indexOf returns -1 for an absent song, which is below any real position and so
                // counts as before the current song. If indexOf throws, 99999 makes queueRemoved
                // false.
                realIndex = getOriginalQueue().indexOf(song);
            } catch (Exception e) {
                realIndex = 99999;
            }
            // Example: current position 5 and the song at original index 2 gives true, so the
            // service is told the position shifted.
            boolean queueRemoved = positionInQueue != -1 && realIndex < positionInQueue;
            Song playingSong = getCurrentSong();
            // Songs are matched by cursorId, not by object identity.
            boolean isCurrent = playingSong != null && playingSong.cursorId == song.cursorId;
            if (service.isPlaying() && isCurrent) {
                currentSong = true;
            }
            service.removeSong(song);
            if (queueRemoved) {
                service.notifyPositionChanged();
            }

            // Runs only when the removed song was the one playing and songs remain in the queue.
            if (service.getQueueSize() != 0 && currentSong) {
                service.togglePlayback();
            }
            return true;
        }
        return false;
    }

    public static boolean removeSongs(List<Song> songs) {

        if (service != null) {
            boolean isPlaying = service.isPlaying();
            // notifyPositionChanged runs only when the service reports that it removed something.
            if (service.removeSongs(songs))
                service.notifyPositionChanged();
            // isPlaying was read before the removal, so the state checked is the one from before
            // the songs were removed.
            if (service.getQueueSize() != 0 && isPlaying) {
                service.togglePlayback();
            }
            return true;
        }
        return false;
    }

    public static AudioEffectsManager recreateAudioEffects() {
        if (service != null) {
            return service.recreateAudioEffects();
        }
        return null;
    }

    public static void showRenameDialog(Context context, Song song) {
        String oldname = song.getNameFile();
        String extension = "";

        // dotIndex must be above 0, so a name that starts with its only dot, like ".mp3", keeps
        // the whole name as the base and an empty extension. "song.mp3" splits into "song" and
        // ".mp3".
        int dotIndex = song.getNameFile().lastIndexOf(".");
        if (dotIndex > 0) {
            oldname = song.getNameFile().substring(0, dotIndex);
            extension = song.getNameFile().substring(dotIndex);
        }

        final String extensionFinal = extension;
        // autoDismiss(false) leaves closing to the handlers. onRenameConfirm can therefore keep
        // the dialog open by returning early.
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.lb_action_edit_file_name) + " " + song.getNameFile())
                .content(context.getString(R.string.lb_prop_song_name) + song.getTitle())
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .input(context.getString(R.string.lb_name), oldname, (dialog, input) -> onNameChanged(dialog, input))
                .negativeText(R.string.lb_cancel)
                .autoDismiss(false)
                .onNegative((dialog, which) -> onRenameCancel(context, dialog, which))
                .positiveText(R.string.lb_action_change)
                .onPositive((dialog, which) -> onRenameConfirm(context, extensionFinal, song, dialog, which))
                .build()
                .show();
    }

    /**
     * The input callback does nothing; all checks happen in onRenameConfirm.
     */
    private static void onNameChanged(MaterialDialog dialog, CharSequence input) {
    }

    private static void onRenameCancel(Context context, MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    private static void onRenameConfirm(Context context, String extensionFinal, Song song, MaterialDialog dialog, DialogAction which) {
        EditText edtFileName = dialog.getInputEditText();
        String newName = edtFileName.getText().toString().trim();
        // An empty or blank name keeps the dialog open and shows no message.
        if (newName.isEmpty()) {
            return;
        }

        // The 50-character limit applies to the base name only; the extension is added afterwards.
        if(newName.length() > 50){
            MusicUtils.showThrottledToast(context, context.getString(R.string.msg_alert_name_too_long),
                    "name_too_long");
            return;
        }

        // The user edits only the base name, and the original extension is re-attached here.
        newName = newName + extensionFinal;

        if (newName.equals(song.getNameFile())) {
            // Old name = new name --> turn off dialog
           dialog.dismiss();
            return;
        }

        File oldFolder = new File(song.data);
        // The renamed file stays in the song's current folder.
        File newFile = new File(oldFolder.getParent() + File.separator + newName);
        String finalNewName = newName;

        if (newFile.exists()) {
            // On a name clash only a toast is shown, and the dialog is still closed below.
            MusicUtils.showToast(context, R.string.msg_song_name_exist, "song_exist1");
        } else {
            try {
                // For songs on SD-card storage in a BaseActivity, the rename is stored as a
                // pending RENAME action and a loading overlay is shown instead of renaming now.
                if (StorageUtils.hasSdCardContent(context, song) && context instanceof BaseActivity) {
                    ((BaseActivity) context).setPendingOperation(new PendingAction(PendingAction.ActionType.RENAME, song, finalNewName, ""));
                    StorageUtils.showLoadingOverlay(context);
                }else{
                    MusicPlayerManager.renameFile(context, song, finalNewName,"");
                }
            } catch (Exception e) {
                // Failures are only printed, and the dialog closes either way.
                e.printStackTrace();
            }
        }
        // Hide the keyboard before closing the dialog
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    public static int computeIndex(int i, int event) {
        if (service != null) {
            // Any non-zero argument counts as true.
            return service.getNextIndex(i != 0, event != 0);
        }
        return -1;
    }
    public static float getPlaybackSpeed() {
        if (service != null) {
            return service.getPlaybackSpeed();
        }
        // 1 is normal speed, returned when nothing is bound.
        return 1;
    }

    public static void addSongToFavorites(Song song) {
        if (song == null) return;
        Playlist favorite = LibraryManager.getInstance().getMusicRepository().getFavoritePlaylist();
        if (favorite == null) {
            // The favorites playlist is created on demand and then read again to get its id.
            LibraryManager.getInstance().getMusicRepository().createFavoritePlaylist();
            favorite = LibraryManager.getInstance().getMusicRepository().getFavoritePlaylist();
        }
        // A song already in favorites is not added twice; a toast reports that it already exists
        // instead.
        if (!LibraryManager.getInstance().getMusicRepository().isSongInPlaylist(song.getId(),
                favorite.getId())) {
            JoinSongWithPlayList joinSongWithPlayList = new JoinSongWithPlayList();
            joinSongWithPlayList.setPlaylistId(favorite.getId());
            joinSongWithPlayList.setSongId(song.getId());
            LibraryManager.getInstance().getMusicRepository().addSongToPlaylistEntry(joinSongWithPlayList);
            MusicUtils.showToast(MusicPlayerManager.service, R.string.msg_added_song_to_favorite, "add_fav");
        } else {
            MusicUtils.showToast(MusicPlayerManager.service, R.string.msg_song_exist_in_playlist, "existed_pl");
        }
    }

    /**
     * Builds the song's MediaStore content URI from its cursorId and asks for write access with
     * createWriteRequest. Before launching the request with code 2233 it stores the song, URI and
     * new name in BaseActivity static fields. Contexts that are not a BaseActivity get only a
     * failure toast.
     */
    private static void requestWritePermission(Context context, Song song, String newFileName) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            List<Uri> uriList = new ArrayList<>();
            Uri fileUri = ContentUris.withAppendedId(uri, song.getCursorId());
            uriList.add(fileUri);
            PendingIntent pendingIntent = MediaStore.createWriteRequest(activity.getContentResolver(), uriList);
            try {
                BaseActivity.currentSong = song;
                BaseActivity.pendingFileUri = fileUri;
                BaseActivity.pendingFileName = newFileName;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 2233, null, 0, 0, 0);
            } catch (Exception e) {
                MusicUtils.showToast(context, R.string.msg_rename_file_failed, "edit_filefail1");
            }
        } else {
            MusicUtils.showToast(context, R.string.msg_rename_file_failed, "edit_filefail2");
        }
    }

    /**
     * Compares the given list with the service's queue by cursorId, element by element, in order.
     * In shuffle mode it uses the original queue. Different sizes or any mismatch return false
     * with no side effect. On a match it moves playback instead: the last argument picks
     * playAtIndex over setPlayPosition.
     */
    private static boolean isSameQueue(List songs, int index, boolean shuffle) {
        int matchCount = 0;
        boolean is_same_queue = false;
        List<Song> checkQueue = getPlayingQueue();
        if (getShuffleMode() == 1) {
            checkQueue = getOriginalQueue();
        }
        if (checkQueue.size() == songs.size()) {
            for (matchCount = 0; matchCount < checkQueue.size(); matchCount++) {
                if (checkQueue.get(matchCount).getCursorId() != ((Song) songs.get(matchCount)).getCursorId()) {
                    break;
                }
            }
            if (matchCount == checkQueue.size()) {
                is_same_queue = true;
            }
        }
        // mQueue has same data.
        if (is_same_queue) {
            if (getShuffleMode() != 1) {
                if (shuffle) {// update position
                    playAtIndex(index);
                } else {// update position
                    setPlayPosition(index);
                }
            } else {
                // In shuffle mode the chosen song is found by cursorId in the shuffled playing
                // queue. If index is -1 or there is no match, position 0 is used.
                int pos = 0;
                if (index != -1) {
                    for (int i = 0; i < getPlayingQueue().size(); i++) {
                        if (getPlayingQueue().get(i).getCursorId() == ((Song) songs.get(index)).getCursorId()) {
                            pos = i;
                            break;
                        }
                    }
                }
                if (shuffle) {
                    playAtIndex(pos);
                } else {
                    setPlayPosition(pos);
                }
            }
        }
        return is_same_queue;
    }

    public static void playAtIndex(int index) {
        if (service != null) {
            service.playAtIndex(index);
        }
    }

    public static void renameFile(Context context, Song song, String newName, String parentPath) {
        // From Android 11 this only launches the write request; no rename happens in this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestWritePermission(context, song, newName);
        } else {
            int result = MediaFileUtils.renameSong(context, song, newName, parentPath);
            // Results 2 and 1 both update the repository and refresh the song in the queue. Only
            // result 2 shows the success toast.
            if (result == 2) {
                LibraryManager.getInstance().getMusicRepository().updateSongs(Collections.singletonList(song));
                List<Song> modifiedSongs = new ArrayList<>();
                modifiedSongs.add(song);
                MusicPlayerManager.notifyQueueChanged(context, modifiedSongs);
                MusicUtils.showToast(context, R.string.msg_rename_file_success_2, "edit_filesuc");
            } else if (result == 1) {
                LibraryManager.getInstance().getMusicRepository().updateSongs(Collections.singletonList(song));
                List<Song> modifiedSongs = new ArrayList<>();
                modifiedSongs.add(song);
                MusicPlayerManager.notifyQueueChanged(context, modifiedSongs);
            } else {
                // Other results show a dialog only for files on the SD card; elsewhere the failure
                // is silent.
                if (StorageUtils.isOnSdCard(context, song.getData())) {
                    MusicUtils.showRenameFailedDialog(context, context.getString(R.string.msg_rename_song_failed), context.getString(R.string.mp_failed_reason), song, newName, parentPath);
                }
            }
        }
    }
}
