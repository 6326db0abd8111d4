/*
 * Loads favourite playlists from the music repository for an attached view and keeps them current
 * by reloading on playlist events from the EventBus. It also adds songs to playlists, creates
 * playlists and passes the stored option to the view. The constructor registers with the EventBus
 * and detach unregisters, so events arrive only between those two calls.
 */
package app.ui2;

import android.content.Context;

import library.LibraryManager;

import app.util.MusicUtils;
import app.util.SortValues;

import app.data.MusicRepository;

import app.settings.AppSettings;

import app.event.AppEvent;
import app.event.EventType;
import app.event.SettingsEvent;

import app.ui.songlist.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.JoinSongWithPlayList;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;

import org.greenrobot.eventbus.ThreadMode;

public class PlaylistPresenter extends BasePresenter {
    private Context context;
    private MusicRepository database;

    public PlaylistPresenter(Context context) {
        this.context = context;

        // The repository comes from the shared LibraryManager, which is initialised here with this
        // context if nothing has done so yet.
        LibraryManager libraryManager = LibraryManager.getInstance();
        if(!libraryManager.isInitialized()) {
            libraryManager.init(context);
        }
        database = libraryManager.getMusicRepository();

        // Must be balanced by detach, or the presenter stays registered and keeps receiving
        // events.
        EventBus.getDefault().register(this);
    }

    /**
     * Playlists come sorted by the stored sort field and direction. The attached listener must
     * implement PlaylistDataListener, or the cast fails.
     */
    private void loadPlaylists() {
        List<Playlist> list = database.getFavoritePlaylists(AppSettings.getPlaylistSort(context), AppSettings.isPlaylistAscending(context), false);
        ((PlaylistDataListener)getListener()).showPlaylists(list);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    public void addSongToPlaylist(Song song, String playlistName) {
        // A null song or name, or a name with no matching playlist, does nothing and shows no
        // toast.
        if(song == null || playlistName == null) return;

        final Playlist playlist = database.findPlaylistByName(playlistName);
        if (playlist != null) {
            // Checking membership first keeps the same song from being joined to a playlist twice.
            // The user gets a toast in either case.
            if (!database.isSongInPlaylist(song.getId(), playlist.getId())) {
                final JoinSongWithPlayList entry = new JoinSongWithPlayList();
                entry.setSongId(song.getId());
                entry.setPlaylistId(playlist.getId());
                database.addSongToPlaylistEntry(entry);
                MusicUtils.showToast(context, R.string.msg_added_song_to_playlist, "ppenter1");
            } else {
                MusicUtils.showToast(context, R.string.msg_song_exist_in_playlist, "ppenter2");
            }
        }
    }

    public void loadOptions() {
        if(getListener() != null) {
            int defaultViewType = AppSettings.getDefaultBackgroundPlayingPlayer(context);
            // The stored value is an index into SortValues.values. An out-of-range index leaves
            // the selection untouched, but the playlists still load.
            if(defaultViewType >= 0 && defaultViewType < SortValues.values.length) {
                ((PlaylistDataListener)getListener()).setSelectedOption(SortValues.values[defaultViewType]);
            }

            loadPlaylists();
        }
    }

    public boolean playlistExists(String name) {
        return database.findPlaylistByName(name) != null;
    }

    public void createPlaylist(String name) {
        // Nothing here checks for an existing playlist with this name; playlistExists is the
        // separate lookup. New playlists start in manual song order, ascending, with created and
        // modified both set to the current time.
        final Playlist createdPlaylist = new Playlist();
        createdPlaylist.setPlaylistName(name);
        createdPlaylist.setCreated(System.currentTimeMillis());
        createdPlaylist.setModified(System.currentTimeMillis());
        createdPlaylist.setSortType(SongSort.MANUAL.getType());
        createdPlaylist.setIsSortAsc(1);
        database.savePlaylist(createdPlaylist);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        // A change to the playlist list and a change to a single playlist trigger the same full
        // reload. ThreadMode.MAIN delivers it on the main thread, so the view can be updated
        // directly.
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED) {
            loadPlaylists();
        }else if(event.getType() == EventType.PLAYLIST_CHANGED) {
            loadPlaylists();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSettingEvent(SettingsEvent event) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
