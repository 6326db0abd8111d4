package app.playlist.addsongs;

import android.content.Context;

import app.util.MusicUtils;

import com.utility.DebugLog;

import app.data.MusicRepository;

import settings.AppSettings;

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

import events.AppEvent;

import v3.e_2;

import library.LibraryManager;

import base.BasePresenter;

/**
 * Finds songs not yet in a playlist or the play queue and inserts the user's selection; registers
 * on EventBus in the constructor, so detach must run to unregister it.
 */
public class AddSongsPresenter extends BasePresenter {
    private MusicRepository database;
    boolean loading = false;
    private Context context;

    public AddSongsPresenter(Context context) {
        this.context = context;
        database = LibraryManager.getInstance().getRepository();
        // Registers the subscriber so that it can receive published events
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        super.detach();
        // Unregister the EventBus, subscriber
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing when no view is attached; the view is checked again on delivery because it may
     * detach while loading runs.
     */
    public void loadSongs(final String folderPath, final Playlist playlist, final boolean addToQueue) {
        if (null == getView()) {
            return;
        }
        // Loads on a background thread and delivers the result on the main thread
        v3.d_2.m(e -> loadSongsToAdd(addToQueue, playlist, folderPath, e))
                .E(q4.a_2.b())
                .z(x3.a_2.a())
                .B(data -> deliverSongs((List<Song>) data), err -> onLoadError((Throwable) err));
    }

    private void deliverSongs(List<Song> songs) {
        if (null != getView()) {
            ((AddSongsView) getView()).showSongs(songs);
        }
    }
    /**
     * Emits only songs from the source list that the target lacks; with an empty or null target,
     * every source song is emitted.
     */
    private void loadSongsToAdd(boolean addToQueue, Playlist playlist, String folderPath, e_2 e) {
        try {

            List<Song> songsToAdd = new ArrayList<>();
            List<Song> allSongs = new ArrayList<>();
            List<Song> original;
            if (addToQueue) {
                original = MusicPlayerManager.getOriginalQueue();
            } else {
                // Reset before reading so the membership check runs against the playlist's current
                // songs.
                playlist.resetSongList();
                original = playlist.getSongList();
            }

            // A null result is turned into an empty list, so an empty source emits an empty list
            // rather than failing.
            allSongs = database.getArtistSongs(folderPath, AppSettings.getSongSort(context), AppSettings.isSortAscending(context));
            if (allSongs == null) {
                allSongs = new ArrayList<>();
            }
            if (null == original || original.isEmpty()) {
                songsToAdd.addAll(allSongs);
            } else {
                // loop through to get missing song
                if (!allSongs.isEmpty()) {
                    for (Song song : allSongs) {
                        // Membership uses Song equality, so a duplicate is judged by however Song
                        // defines equals.
                        if (!original.contains(song)) {
                            songsToAdd.add(song);
                        } else {
                            // This runs on the loading thread, so setSongExists is not called on
                            // the main thread.
                            if (null != getView()) {
                                ((AddSongsView) getView()).setSongExists(true);
                            }
                        }
                    }
                }
            }
            // emit the songs that are not in the target yet
            e.a(songsToAdd);
        } catch (Exception ex) {
            // onComplete still follows after onError, so the emitter receives both signals.
            e.onError(ex);
        }
        e.onComplete();
    }
    /**
     * On failure the view still receives an empty list, so the screen is never left waiting on a
     * load.
     */
    private void onLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
        try {
            if (null != getView()) {
                ((AddSongsView) getView()).showSongs(new ArrayList<Song>());
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {

    }

    /**
     * Appends songs after the highest position already in the playlist; with a maximum of 4 and
     * three songs, they get 5, 6 and 7 in the given order.
     */
    private static void insertSongs(long playlistId, List<Song> songs, e_2 e) {
        List<JoinSongWithPlayList> entries = new ArrayList<JoinSongWithPlayList>();
        // Rows are numbered from this value plus one, so the maximum must be read before any
        // insert.
        int startPos = LibraryManager.getInstance().getRepository().getMaxPlaylistPos(playlistId);
        startPos += 1;
        for (Song song : songs) {
            JoinSongWithPlayList item = new JoinSongWithPlayList();
            item.setPlaylistId(playlistId);
            item.setSongId(song.getId());
            item.setPos(startPos);
            startPos++;
            entries.add(item);
        }
        // All rows are written in one call, and only then is success emitted.
        LibraryManager.getInstance().getRepository().addPlaylistEntries(entries);
        e.a(true);
        e.onComplete();
    }
    private void onInsertSuccess(Boolean success) {
        if (null != getView()) {
            ((AddSongsView) getView()).finish2();
        }
    }
    private static void logError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }
    public void addSelectedSongs(final List<Song> selectedSongs, final long playlistId, boolean addToQueue) {

        // An empty selection only shows a toast; nothing is inserted and the screen stays open.
        if (selectedSongs.isEmpty()) {
            MusicUtils.showToast(context, R.string.msg_require_select_song, "atleast2");
            return;
        }

        // Queue additions happen at once on the calling thread; only playlist inserts go to a
        // background thread.
        if (addToQueue) {
            MusicPlayerManager.addSongsToQueue(selectedSongs);
            ((AddSongsView) getView()).finish2();
        } else {
            // Inserts on a background thread and reports back on the main thread
            v3.d_2.m(e -> insertSongs(playlistId, selectedSongs, e))
                    .E(q4.a_2.b())
                    .z(x3.a_2.a())
                    .B(e -> onInsertSuccess((Boolean) e), err -> logError((Throwable) err));
        }
    }
}
