/*
 * Loads the songs of one playlist, either a built-in list (recently added, most played, recently
 * played) or a stored user playlist, and keeps it current. onItemSelected stores the id, loadSongs
 * builds the playlist object once and fetches its songs, and event bus messages call onItemChanged
 * to refresh. The presenter can also start a media scan, copy the current list's songs into a new
 * playlist on an IO thread, and save a reordered list on a shared single-thread executor. Event
 * delivery lasts from construction until detach.
 */
package app.ui.playlist;

import android.content.Context;
import android.util.Log;

import app.actions.MediaScanTask;

import app.data.MusicRepository;

import library.LibraryManager;

import com.utility.DebugLog;

import app.settings.AppSettings;

import app.event.AppEvent;

import app.event.EventType;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.JoinSongWithPlayList;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;

import app.prefs.PlayerSettings;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.ui.songlist.SongListPresenter;

public class PlaylistPresenter extends SongListPresenter implements MediaScanTask.Callback {
    private Playlist playlist;
    private long playlistId;
    private MediaScanTask songLoader;
    private SaveOrderTask saveTask;
    /**
     * Static, so one single-thread executor is shared by every instance and saves run one after
     * another in submission order; it is created on first use in saveSongOrder.
     */
    private static ExecutorService executor;

    public PlaylistPresenter(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onItemSelected(Object data) {
        // Only the id is stored; loadSongs builds the playlist object only while the field is
        // null, so it does not rebuild it for a new id.
        playlistId = (long) data;
    }

    @Override
    protected List loadSongs() {
        // Built-in ids get an in-memory Playlist with a localized name, and any other id is looked
        // up in storage.
        if (playlist == null) {
            if (playlistId == Playlist.ID_RECENT_ADD) {
                playlist = new Playlist(Playlist.ID_RECENT_ADD,
                        context.getString(R.string.lb_playlist_name_recently_added),
                        false, 0, 0, 0, 1, false);

            } else if (playlistId == Playlist.ID_MOST_PLAY) {
                playlist = new Playlist(Playlist.ID_MOST_PLAY,
                        context.getString(R.string.lb_playlist_name_most_played),
                false, 0, 0, 0, 1, false);

            } else if (playlistId == Playlist.ID_RECENT_PLAY) {
                playlist = new Playlist(Playlist.ID_RECENT_PLAY,
                        context.getString(R.string.lb_playlist_name_recently_played),
                        false, 0, 0, 0, 1, false);

            } else {
                // This is null when no stored playlist has the id, and loadSongs then returns an
                // empty list.
                playlist = settings.getPlaylistById(playlistId);
                if (playlist != null)
                    playlist.resetSongList();
            }

        }


        List<Song> songs = null;
        if (playlist != null) {
            SongSort sort = SongSort.getSongSort(playlist.getSortType());
            // The list is ascending only when the stored flag is exactly 1.
            boolean isSortAsc = playlist.getIsSortAsc() == 1;
            if (playlist.getId() == Playlist.ID_RECENT_PLAY) {
                // The recently played list falls back to name sort when the stored sort is manual.
                if (sort.getType() == SongSort.MANUAL.getType()) {
                    sort = SongSort.NAME;
                }
                songs = LibraryManager.getInstance()
                        .getMusicRepository().getRecentlyPlayedSongs(
                                sort,
                                isSortAsc);

            } else if (playlist.getId() == Playlist.ID_MOST_PLAY)
                songs = settings.getMostPlayedSongs();
            else if (playlist.getId() == Playlist.ID_RECENT_ADD) {
                // Recently added means songs newer than the threshold kept in player settings.
                long  recentTime = PlayerSettings.getInstance(context).getLastAddedThreshold();
                songs = settings.getNewSongs(recentTime);
            }
            else if (playlist.getId() != null)
                songs = settings.getPlaylistSongs(playlist.getId(), sort, isSortAsc);
        }
        // Never returns null: a missing playlist or a null query result becomes an empty list.
        return songs != null ? songs : new ArrayList<>();
    }

    @Override
    public void onSongsLoaded(List songs) {

    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public boolean playlistExists(String name) {
       return settings.findPlaylistByName(name) != null;
    }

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
    public void onScanDone(boolean hasChanges) {
        // A change is posted only when the scan found changes; this presenter's own
        // SONG_LIST_CHANGED handler then reloads the list.
        if (hasChanges) {
            EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    public void startLoader() {
        // A scan that is still running is left alone, so repeated calls do not start parallel
        // scans.
        if (songLoader != null && songLoader.isRunning())
            return;

        songLoader = new MediaScanTask(context, this);
        songLoader.startScan(true);
    }

    public void createPlaylist(String name) {
        //first create new playlist
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(name);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        // A new user playlist starts with manual sort, ascending, and both timestamps set to now.
        playlist.setSortType(SongSort.MANUAL.getType());
        playlist.setIsSortAsc(1);
        settings.savePlaylist(playlist);
        // The copy reads the new playlist's id as its target, so it runs after the save.
        copySongsAsync(playlist);

    }

    private void copySongsAsync(Playlist playlist) {
        // The copy runs on an IO thread, the view is told on the main thread, and errors are only
        // logged.
        Observable.create(emitter -> copySongsInto(playlist, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rs -> notifyPlaylistUpdated((Boolean) rs),
                        throwable -> logError(throwable));
    }


    private void copySongsInto(Playlist playlist, ObservableEmitter emitter) {
        // this.playlist is the list being shown and the parameter is the copy target; with nothing
        // loaded, nothing is copied but success is still reported.
        if (this.playlist != null) {
            List<Song> songs = null;
            // Built-in lists are queried again, the recently played one with the sort from app
            // settings rather than the playlist's own; a user playlist uses its cached song list.
            if (this.playlist.getId() == Playlist.ID_RECENT_PLAY) {
                songs = settings.getRecentlyPlayedSongs(
                        AppSettings.getRecentSongSort(context),
                        AppSettings.isRecentSongSortAscending(context));
            }
            else if (this.playlist.getId() == Playlist.ID_MOST_PLAY) {
                songs = settings.getMostPlayedSongs();
            }
            else if (this.playlist.getId() == Playlist.ID_RECENT_ADD) {
                long  recentTime = PlayerSettings.getInstance(context).getLastAddedThreshold();
                songs = settings.getNewSongs(recentTime);
            }
            else
                songs = this.playlist.getSongList();

            if (songs != null && !songs.isEmpty()) {
                long targetId = playlist.getId();
                List<JoinSongWithPlayList> entries = new ArrayList<>();

                // Positions continue after the target's highest: with a maximum of 2 the first new
                // entry gets 3. Songs already in the target are skipped and use no position.
                int pos = settings.getMaxPlaylistPosition(targetId) + 1;


                for (Song s : songs) {
                    if (settings.isSongInPlaylist(s.getId(), targetId))
                        continue;
                    JoinSongWithPlayList e = new JoinSongWithPlayList();
                    e.setPlaylistId(targetId);
                    e.setSongId(s.getId());
                    e.setPos(pos++);
                    entries.add(e);
                }
                settings.addPlaylistEntries(entries);
            }
        }
        // True is emitted whether or not any entry was written.
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void notifyPlaylistUpdated(Boolean rs) {
        if (getListener() != null)
            ((PlaylistView) getListener()).onPlaylistUpdated();
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    public void saveSongOrder(ArrayList songs) {
        // Cancelling only sets a flag, so a save that is already writing finishes, while one still
        // queued returns without writing.
        if (saveTask != null) {
            saveTask.cancel();
        }

        // The caller's list is copied before it is handed to the background save; for a playlist
        // that is not ascending the copy is reversed before storing.
        ArrayList copy = new ArrayList(songs);
        if (playlist != null && playlist.getIsSortAsc() != 1)
            Collections.reverse(copy);

        saveTask = new SaveOrderTask(copy, playlistId, settings);

        if (executor == null)
            executor = Executors.newSingleThreadExecutor();

        executor.submit(saveTask);
    }


    private class SaveOrderTask implements Runnable {
        /**
         * Volatile because cancel runs on the caller's thread while run reads the flag on the
         * executor thread.
         */
        private volatile boolean cancelled = false;
        private ArrayList songs;
        private long playlistId;
        private MusicRepository repository;

        public SaveOrderTask(ArrayList songs, long playlistId, MusicRepository repository) {
            this.songs = songs;
            this.playlistId = playlistId;
            this.repository = repository;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // The flag is checked once at the start, so cancelling during the write does not stop
            // it.
            if (cancelled)
                return;
            try {
                repository.updatePlaylistSongOrder(songs, playlistId);
            } catch (Exception e){
                // A failed write is only logged, and the task ends normally.
                Log.d("music_purple", "save order fail: "+e.getMessage(), e);
            }

        }
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final AppEvent event) {
        // Only the first matching branch runs. Each built-in list refreshes on its own change
        // event, PLAYLIST_LIST_CHANGED refreshes when the id is below zero, and song changes or
        // deletions refresh any list. PLAYLIST_CHANGED refreshes when it names this id or 101, and
        // a cutoff change refreshes the recently added list.
        if (event.getType() == EventType.RECENT_PLAYED_LIST_CHANGED &&
            playlistId == Playlist.ID_RECENT_PLAY) {
            onItemChanged(playlistId);
        }
        else if (event.getType() == EventType.MOSTPLAYED_LIST_UPDATED &&
                playlistId == Playlist.ID_MOST_PLAY) {
            onItemChanged(playlistId);
        }
        else if (event.getType() == EventType.PLAYLIST_LIST_CHANGED &&
                playlistId < 0) {
            onItemChanged(playlistId);
        }

        else if (event.getType() == EventType.SONG_LIST_CHANGED
            || event.getType() ==EventType.SONG_DELETED) {
            onItemChanged(playlistId);
        }
        else if (event.getType() == EventType.PLAYLIST_CHANGED &&
                (event.getPlaylistId() == playlistId|| event.getPlaylistId() == 101L))
        {
            onItemChanged(playlistId);
        }

        else if (event.getType() == EventType.OPTION_TIME_CUTOFF_UPDATED &&
                playlistId == Playlist.ID_RECENT_ADD) {
            onItemChanged(playlistId);
        }

    }
}
