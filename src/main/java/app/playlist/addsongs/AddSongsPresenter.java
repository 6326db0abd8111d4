/*
 * Finds the songs of an album or artist that are not yet in the playback queue or a given
 * playlist, and adds the user's selection to one of them. loadSongs runs loadSongsToAdd on an
 * RxJava IO thread. It hands the filtered list to the attached AddSongsView on the main thread, or
 * an empty list if the load fails. addSelectedSongs either appends straight to the queue through
 * MusicPlayerManager or, for a playlist, writes join rows off the main thread through insertSongs
 * and then calls onSongsAdded. The constructor registers the presenter with the default EventBus,
 * so detach must be called to unregister it.
 */
package app.playlist.addsongs;

import android.content.Context;

import app.util.MusicUtils;

import com.utility.DebugLog;

import app.data.MusicRepository;

import app.settings.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.JoinSongWithPlayList;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;

import org.greenrobot.eventbus.ThreadMode;

import app.event.AppEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import library.LibraryManager;

import music.mp3.player.musicplayer.ui.addfromalbum.details.BrowseAlbumDetailActivity;

import app.ui.songlist.BasePresenter;

public class AddSongsPresenter extends BasePresenter {
    /**
     * Repository taken once from LibraryManager in the constructor; used for the album and artist
     * song queries.
     */
    private MusicRepository database;
    boolean loading = false;
    /**
     * Used to read the song sort settings and to show the empty-selection toast.
     */
    private Context context;

    public AddSongsPresenter(Context context) {
        this.context = context;
        database = LibraryManager.getInstance().getMusicRepository();
        // Registers the subscriber so that it can receive published events
        EventBus.getDefault().register(this);
    }

    /**
     * Pairs with the register call in the constructor; EventBus keeps a reference to the presenter
     * until unregister runs.
     */
    @Override
    public void detach() {
        super.detach();
        // Unregister the EventBus, subscriber
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns without loading when no view is attached. folderPath is passed to the repository as
     * the album or artist name, and addToQueue chooses whether the queue or the playlist is the
     * target to compare against.
     */
    public void loadSongs(final String folderPath, final Playlist playlist, final boolean addToQueue) {
        if (null == getListener()) {
            return;
        }
        // Loads on a background thread and delivers the result on the main thread
        Observable.create(e -> loadSongsToAdd(addToQueue, playlist, folderPath, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> deliverSongs((List<Song>) data), err -> onLoadError(err));
    }

    /**
     * Runs on the main thread; the listener is checked again because the view may have detached
     * while the background load ran.
     */
    private void deliverSongs(List<Song> songs) {
        if (null != getListener()) {
            ((AddSongsView) getListener()).showSongs(songs);
        }
    }
    /**
     * Builds the list of source songs minus those already in the target, matched with
     * List.contains and so with Song's equals. Example: an album holds A, B and C and the playlist
     * holds B, so A and C are emitted and setSongExists(true) is called once, for B.
     */
    private void loadSongsToAdd(boolean addToQueue, Playlist playlist, String folderPath, ObservableEmitter e) {
        try {

            List<Song> songsToAdd = new ArrayList<>();
            List<Song> allSongs = new ArrayList<>();
            List<Song> original;
            if (addToQueue) {
                original = MusicPlayerManager.getOriginalQueue();
            } else {
                playlist.resetSongList();
                original = playlist.getSongList();
            }

            // A null result is turned into an empty list, so an empty source emits an empty list
            // rather than failing.
            // The album screen shares this presenter with the artist screen and passes an album name.
            allSongs = getListener() instanceof BrowseAlbumDetailActivity
                    ? database.getAlbumSongs(folderPath, AppSettings.getSongSort(context), AppSettings.isSongAscending(context))
                    : database.getArtistSongs(folderPath, AppSettings.getSongSort(context), AppSettings.isSongAscending(context));
            if (allSongs == null) {
                allSongs = new ArrayList<>();
            }
            // With no target contents, either null or empty, every song from the source is
            // offered.
            if (null == original || original.isEmpty()) {
                songsToAdd.addAll(allSongs);
            } else {
                // loop through to get missing song
                if (!allSongs.isEmpty()) {
                    for (Song song : allSongs) {
                        if (!original.contains(song)) {
                            songsToAdd.add(song);
                        } else {
                            // This runs on the IO thread the load was subscribed on, once for each
                            // song already present.
                            if (null != getListener()) {
                                ((AddSongsView) getListener()).setSongExists(true);
                            }
                        }
                    }
                }
            }
            // emit the songs that are not in the target yet
            e.onNext(songsToAdd);
        } catch (Exception ex) {
            // The exception reaches onLoadError through the error consumer given in loadSongs.
            e.onError(ex);
        }
        e.onComplete();
    }
    /**
     * Logs the message and shows an empty list in place of the lost result; a failure inside the
     * view call is logged instead of being thrown on the main thread.
     */
    private void onLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
        try {
            if (null != getListener()) {
                ((AddSongsView) getListener()).showSongs(new ArrayList<Song>());
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {

    }

    /**
     * Appends after the playlist's current highest position: if getMaxPlaylistPosition returns 4
     * and three songs are passed, they get positions 5, 6 and 7. Songs are inserted as given, with
     * no check against the playlist, in a single addPlaylistEntries call before true is emitted.
     */
    private static void insertSongs(long playlistId, List<Song> songs, ObservableEmitter e) {
        List<JoinSongWithPlayList> entries = new ArrayList<JoinSongWithPlayList>();
        int startPos = LibraryManager.getInstance().getMusicRepository().getMaxPlaylistPosition(playlistId);
        startPos += 1;
        for (Song song : songs) {
            JoinSongWithPlayList item = new JoinSongWithPlayList();
            item.setPlaylistId(playlistId);
            item.setSongId(song.getId());
            item.setPos(startPos);
            startPos++;
            entries.add(item);
        }
        LibraryManager.getInstance().getMusicRepository().addPlaylistEntries(entries);
        e.onNext(true);
        e.onComplete();
    }
    /**
     * The Boolean value is not read; any emission counts as a finished insert.
     */
    private void onInsertSuccess(Boolean success) {
        if (null != getListener()) {
            ((AddSongsView) getListener()).onSongsAdded();
        }
    }
    /**
     * Insert failures are only logged and the view is not told.
     */
    private static void logError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }
    /**
     * An empty selection shows a toast and stops. For the queue, songs are added synchronously and
     * the view is notified at once; for a playlist, the write runs on an IO thread and the view
     * hears back through onInsertSuccess.
     */
    public void addSelectedSongs(final List<Song> selectedSongs, final long playlistId, boolean addToQueue) {

        if (selectedSongs.isEmpty()) {
            MusicUtils.showToast(context, R.string.msg_require_select_song, "atleast2");
            return;
        }

        if (addToQueue) {
            MusicPlayerManager.addSongsToQueue(selectedSongs);
            ((AddSongsView) getListener()).onSongsAdded();
        } else {
            // Inserts on a background thread and reports back on the main thread
            Observable.create(e -> insertSongs(playlistId, selectedSongs, e))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(e -> onInsertSuccess((Boolean) e), err -> logError(err));
        }
    }
}
