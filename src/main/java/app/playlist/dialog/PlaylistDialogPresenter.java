/*
 * Backs the add-to-playlist dialog by collecting the songs to add, listing the user's playlists
 * and writing the songs into a chosen one. initFromBundle or initFromKeyValue first shows the
 * playlists, then fills pendingSongs from a song, album, artist, playlist, folder or genre key;
 * initFromBundle also sets the dialog title. addPendingToPlaylist or addPendingSongs then appends
 * those songs to each target playlist, skipping songs the playlist already holds. createPlaylist
 * and playlistExists let the dialog make a new playlist by name, and EventBus playlist events
 * reload the list while the presenter stays registered.
 */
package app.playlist.dialog;

import android.content.Context;
import android.os.Bundle;

import app.util.MusicUtils;

import app.data.MusicRepository;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.MusicPlayerApplication;
import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.JoinSongWithPlayList;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;

import org.greenrobot.eventbus.ThreadMode;

import app.event.AppEvent;
import app.event.EventType;

import library.LibraryManager;

import app.settings.AppSettings;

import app.prefs.PlayerSettings;

import appcontext.AppContextProvider;

import app.ui.songlist.BasePresenter;

public class PlaylistDialogPresenter extends BasePresenter {
    private MusicRepository database;
    /**
     * Songs waiting to be added; filled by the init methods and read by addPendingSongs. Nothing
     * in this class clears it, so each init call adds to what is already there.
     */
    private List<Song> pendingSongs = new ArrayList<Song>();
    private Context context;

    public PlaylistDialogPresenter(Context context) {
        this.context = context;
        database = LibraryManager.getInstance().getMusicRepository();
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
     * Both a change to the list of playlists and a change to one playlist reload the whole list on
     * the main thread; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED) {
            loadPlaylists();
        } else if (event.getType() == EventType.PLAYLIST_CHANGED) {
            loadPlaylists();
        }
    }

    /**
     * Looks up the target by name and returns silently on null input or an unknown name. A song
     * already in the playlist only shows a toast; otherwise one join row is written with no
     * position set, unlike addPendingSongs, which numbers rows after the current maximum.
     */
    public void addSongToPlaylist(Song song, String playlistName) {
        if (null == song || null == playlistName) {
            return;
        }
        Playlist p = database.findPlaylistByName(playlistName);
        if (null == p) {
            return;
        }
        if (database.isSongInPlaylist(song.getId(), p.getId())) {
            MusicUtils.showToast(context, R.string.msg_song_exist_in_playlist, "ppenter2");
            return;
        } else {
            JoinSongWithPlayList item = new JoinSongWithPlayList();
            item.setSongId(song.getId());
            item.setPlaylistId(p.getId());
            database.addSongToPlaylistEntry(item);
            MusicUtils.showToast(context, R.string.msg_added_song_to_playlist, "ppenter1");
        }
    }
    public void loadPlaylists() {
        if (null == getListener()) {
            return;
        }

        // Sort field and direction come from the user's playlist settings.
        List<Playlist> res = database.getFavoritePlaylists(AppSettings.getPlaylistSort(context), AppSettings.isPlaylistAscending(context), false);

        // Each playlist's song list is reset before display; a null result is still passed on to
        // showPlaylists unchanged.
        if (null != res && !res.isEmpty()) {
            for (Playlist p : res) {
                p.resetSongList();
            }
        }
        ((PlaylistDialogView) getListener()).showPlaylists(res);
    }
    /**
     * Only the first matching key is used, tested in the order SONG_ID, ALBUM_NAME, ARTIST_NAME,
     * PLAYLIST_ID, FOLDER_ID, GENRE_NAME. Playlists load before the bundle is read, so a null
     * bundle still shows them but sets no title. Example: ALBUM_NAME "X" gives the lb_add text,
     * then X in quotes, then the suffix text, trimmed.
     */
    public void initFromBundle(final Bundle bundle) {
        // show playlist
        if (null == getListener()) {
            return;
        }
        loadPlaylists();

        if (null == bundle) {
            return;
        }
        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(context.getString(R.string.lb_add)).append(" \"");
        // Shared by the list branches; a null query result is replaced by an empty list before it
        // is added.
        List<Song> songList = null;
        if (bundle.containsKey("SONG_ID")) {
            Song song = database.getSongById(bundle.getLong("SONG_ID"));
            titleBuilder.append(song.getTitle());
            pendingSongs.add(song);
        } else if (bundle.containsKey("ALBUM_NAME")) {
            String albumName = bundle.getString("ALBUM_NAME");
            titleBuilder.append(albumName);
            songList = database.getAlbumSongs(albumName, SongSort.NAME, true);
            pendingSongs.addAll(null != songList ? songList : new ArrayList<Song>());
        } else if (bundle.containsKey("ARTIST_NAME")) {
            String artistName = bundle.getString("ARTIST_NAME");
            titleBuilder.append(artistName);
            songList = database.getArtistSongs(artistName, SongSort.NAME, true);
            pendingSongs.addAll(null != songList ? songList : new ArrayList<Song>());
        } else if (bundle.containsKey("PLAYLIST_ID")) {
            long playlistId = bundle.getLong("PLAYLIST_ID");
            // The three built-in playlist ids are matched first and read from their own queries;
            // any other id is loaded as a stored playlist.
            if (playlistId == Playlist.ID_RECENT_ADD) {
                // The recently added list is queried with the threshold held in PlayerSettings.
                long sincePref = PlayerSettings.getInstance(context).getLastAddedThreshold();
                songList = database.getNewSongs(sincePref);
                // Built-in playlist names are read through the application's localized context,
                // not through this presenter's context.
                titleBuilder.append(AppContextProvider.getLocalizedContext(MusicPlayerApplication.instance).getString(R.string.lb_playlist_name_recently_added));
            } else if (playlistId == Playlist.ID_MOST_PLAY) {
                songList = database.getMostPlayedSongs();
                titleBuilder.append(AppContextProvider.getLocalizedContext(MusicPlayerApplication.instance).getString(R.string.lb_playlist_name_most_played));
            } else if (playlistId == Playlist.ID_RECENT_PLAY) {
                songList = LibraryManager.getInstance().getMusicRepository().getRecentlyPlayedSongs(AppSettings.getRecentSongSort(context), AppSettings.isRecentSongSortAscending(context));
                titleBuilder.append(AppContextProvider.getLocalizedContext(MusicPlayerApplication.instance).getString(R.string.lb_playlist_name_recently_played));
            } else {
                Playlist p = database.getPlaylistById(playlistId);
                titleBuilder.append(p.getShowedPlaylistName());
                songList = p.getSongList();
            }
            pendingSongs.addAll(null != songList ? songList : new ArrayList<Song>());
        } else if (bundle.containsKey("FOLDER_ID")) {
            long folderId = bundle.getLong("FOLDER_ID");
            Folder folder = database.getFolderById(folderId);
            if (null != folder) {
                titleBuilder.append(folder.getName());
                List<Song> folderSongs = folder.getSongList();
                pendingSongs.addAll(null != folderSongs ? folderSongs : new ArrayList<Song>());
            } else {
                // Adding an empty list changes nothing, so an unknown folder adds no songs and
                // leaves an empty name between the title's quotes.
                pendingSongs.addAll(new ArrayList<Song>());
            }
        } else if (bundle.containsKey("GENRE_NAME")) {
            String genreName = bundle.getString("GENRE_NAME");
            titleBuilder.append(genreName);
            songList = database.getGenreSongs(genreName, SongSort.NAME, true);
            pendingSongs.addAll(null != songList ? songList : new ArrayList<Song>());

        }


        // trim only strips the ends, so the space between the closing quote and the suffix stays.
        titleBuilder.append("\" ").append(context.getString(R.string.lb_subfix_add_to_playlist));
        ((PlaylistDialogView) getListener()).setTitle(titleBuilder.toString().trim());
    }
    /**
     * Picks songs the same way as initFromBundle, but from one key and its string value. Ids are
     * parsed with Long.parseLong, which throws NumberFormatException on a non-numeric value, and a
     * key that matches no branch adds nothing.
     */
    public void initFromKeyValue(final String key, final String value) {
        // show playlist
        if (null == getListener()) {
            return;
        }
        loadPlaylists();

        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(context.getString(R.string.lb_add)).append(" \"");
        List<Song> songList = null;
        if (key.equals("SONG_ID")) {
            Song song = database.getSongById(Long.parseLong(value));
            titleBuilder.append(song.getTitle());
            pendingSongs.add(song);
        } else if (key.equals("ALBUM_NAME")) {
            String albumName = value;
            titleBuilder.append(albumName);
            songList = database.getAlbumSongs(albumName, SongSort.NAME, true);
            pendingSongs.addAll(null != songList ? songList : new ArrayList<Song>());
        } else if (key.equals("ARTIST_NAME")) {
            String artistName = value;
            titleBuilder.append(artistName);
            songList = database.getArtistSongs(artistName, SongSort.NAME, true);
            pendingSongs.addAll(null != songList ? songList : new ArrayList<Song>());
        } else if (key.equals("PLAYLIST_ID")) {
            long playlistId = Long.parseLong(value);
            if (playlistId == Playlist.ID_RECENT_ADD) {
                long sincePref = PlayerSettings.getInstance(context).getLastAddedThreshold();
                songList = database.getNewSongs(sincePref);
                titleBuilder.append(AppContextProvider.getLocalizedContext(MusicPlayerApplication.instance).getString(R.string.lb_playlist_name_recently_added));
            } else if (playlistId == Playlist.ID_MOST_PLAY) {
                songList = database.getMostPlayedSongs();
                titleBuilder.append(AppContextProvider.getLocalizedContext(MusicPlayerApplication.instance).getString(R.string.lb_playlist_name_most_played));
            } else if (playlistId == Playlist.ID_RECENT_PLAY) {
                songList = LibraryManager.getInstance().getMusicRepository().getRecentlyPlayedSongs(AppSettings.getRecentSongSort(context), AppSettings.isRecentSongSortAscending(context));
                titleBuilder.append(AppContextProvider.getLocalizedContext(MusicPlayerApplication.instance).getString(R.string.lb_playlist_name_recently_played));
            } else {
                Playlist p = database.getPlaylistById(playlistId);
                titleBuilder.append(p.getShowedPlaylistName());
                songList = p.getSongList();
            }
            pendingSongs.addAll(null != songList ? songList : new ArrayList<Song>());
        } else if (key.equals("FOLDER_ID")) {
            long folderId = Long.parseLong(value);
            Folder folder = database.getFolderById(folderId);
            if (null != folder) {
                titleBuilder.append(folder.getName());
                List<Song> folderSongs = folder.getSongList();
                pendingSongs.addAll(null != folderSongs ? folderSongs : new ArrayList<Song>());
            } else {
                pendingSongs.addAll(new ArrayList<Song>());
            }
        } else if (key.equals("GENRE_NAME")) {
            String genreName = value;
            titleBuilder.append(genreName);
            songList = database.getGenreSongs(genreName, SongSort.NAME, true);
            pendingSongs.addAll(null != songList ? songList : new ArrayList<Song>());

        }


        titleBuilder.append("\" ").append(context.getString(R.string.lb_subfix_add_to_playlist));
    }
    /**
     * Exact-name lookup through findPlaylistByName; lets the caller check a name before
     * createPlaylist, which does no check of its own.
     */
    public boolean playlistExists(String name) {
        Playlist p = database.findPlaylistByName(name);
        return (p != null);
    }
    /**
     * A new playlist starts in manual song order with the ascending flag set to 1, and its created
     * and modified times are set to now.
     */
    public void createPlaylist(String name) {
        Playlist p = new Playlist();
        p.setPlaylistName(name);
        p.setCreated(System.currentTimeMillis());
        p.setModified(System.currentTimeMillis());
        p.setSortType(SongSort.MANUAL.getType());
        p.setIsSortAsc(1);
        database.savePlaylist(p);
    }

    /**
     * Resolves the name to an id and reuses addPendingSongs; a null or unknown name adds nothing
     * and the view is not notified.
     */
    public void addPendingToPlaylist(String name) {
        if (null == name) {
            return;
        }
        Playlist p = database.findPlaylistByName(name);
        if (null == p) {
            return;
        }
        List<Long> playlistIds = new ArrayList<Long>();
        playlistIds.add(p.getId());
        addPendingSongs(playlistIds);
    }
    /**
     * For each playlist id, numbering continues from that playlist's highest position, and songs
     * already in it are skipped without using up a position. Example: max position 9 and pending
     * A, B and C with B present, so A gets 10 and C gets 11. Rows for all playlists go in one
     * addPlaylistEntries call, and the view is told even when no row was added.
     */
    public void addPendingSongs(List<Long> ids) {
        List<JoinSongWithPlayList> entries = new ArrayList<JoinSongWithPlayList>();
        for (Long id : ids) {
            int startPos = LibraryManager.getInstance().getMusicRepository().getMaxPlaylistPosition(id);
            startPos += 1;
            for (Song song : pendingSongs) {
                if (LibraryManager.getInstance().getMusicRepository().isSongInPlaylist(song.getId(), id)) {
                    continue;
                }
                JoinSongWithPlayList item = new JoinSongWithPlayList();
                item.setPlaylistId(id);
                item.setSongId(song.getId());
                item.setPos(startPos);
                startPos++;
                entries.add(item);
            }
        }
        LibraryManager.getInstance().getMusicRepository().addPlaylistEntries(entries);
        if (null != getListener()) {
            ((PlaylistDialogView) getListener()).onSongsAddedToPlaylist();
        }
    }
}
