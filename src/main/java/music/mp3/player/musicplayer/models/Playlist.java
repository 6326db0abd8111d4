/*
 * Represents a playlist entity for greenDAO, together with display data kept only in memory. The
 * full constructor takes the stored-looking fields, while songAvatar, listSongIds, noOfTracks,
 * totalTime and isCheckBoxSelected are set separately by callers. After __setDaoSession attaches
 * the entity, getSongList loads its songs through SongDao and caches them until resetSongList, and
 * delete, refresh and update forward to PlaylistDao; on a detached entity each of these throws
 * DaoException. getSongShowInPlaylist filters the cached songs and, as a side effect, recomputes
 * totalTime.
 */
package music.mp3.player.musicplayer.models;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.MusicPlayerApplication;
import music.mp3.player.musicplayer.R;
import appcontext.AppContextProvider;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class Playlist {

    /**
     * Negative ids mark built-in playlists; isSystemPlaylist and getShowedPlaylistName test for
     * these three values.
     */
    public static final long ID_RECENT_PLAY = -1L;
    public static final long ID_MOST_PLAY = -2L;
    public static final long ID_RECENT_ADD = -3L;

    private Long id;

    private String playlistName;
    private boolean favorite = false;

    private long created;
    private long modified;
    private int sortType;//code sort
    private int isSortAsc;
    private boolean cphoto;

    private Song songAvatar;
    private ArrayList<JoinSongWithPlayList> listSongIds;
    private int noOfTracks;
    /**
     * Set by getSongShowInPlaylist to the summed duration of the visible songs; it keeps its last
     * value until that method runs again.
     */
    public long totalTime;

    private List<Song> songList;
    public boolean isCheckBoxSelected = false;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient PlaylistDao myDao;

    /**
     * Returns true only for the three negative ids above; any other id, including every positive
     * database id, gives false.
     */
    public static boolean isSystemPlaylist(long playlistId) {
        if (playlistId == ID_RECENT_ADD
                || playlistId == ID_RECENT_PLAY
                || playlistId == ID_MOST_PLAY)
            return true;
        return false;
    }

    public Playlist(Long id, String playlistName, boolean favorite, long created, long modified, int sortType, int isSortAsc, boolean cphoto) {
        this.id = id;
        this.playlistName = playlistName;
        this.favorite = favorite;
        this.created = created;
        this.modified = modified;
        this.sortType = sortType;
        this.isSortAsc = isSortAsc;
        this.cphoto = cphoto;
    }

    public Playlist() {
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Song> getSongList() {
        // Double-checked caching: the query runs outside the lock and the result is stored only if
        // no other thread stored one first, so concurrent first calls may query twice but the
        // first stored list is kept.
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            // Without an attached session the songs cannot be loaded, so a detached entity with no
            // cached list fails here.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SongDao targetDao = daoSession.getSongDao();
            List<Song> songListNew = targetDao._queryPlaylist_SongList(id);
            synchronized (this) {
                if (songList == null) {
                    songList = songListNew;
                }
            }
        }
        return songList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetSongList() {
        // Only clears the cache; the next getSongList call queries the database again.
        songList = null;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, refresh and update throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getPlaylistDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public String getShowedPlaylistName() {
        // favorite is checked first, so a favorite playlist always shows the localized favorite
        // label; otherwise id is unboxed for the comparisons, so it must be non-null at this
        // point.
        if (favorite) {
            return AppContextProvider.getLocalizedContext(MusicPlayerApplication.instance).getString(R.string.lb_favorite);
        } else if (id == ID_RECENT_PLAY) {
            return AppContextProvider.getLocalizedContext(MusicPlayerApplication.instance).getString(R.string.lb_playlist_name_recently_played);
        } else if (id == ID_MOST_PLAY) {
            return AppContextProvider.getLocalizedContext(MusicPlayerApplication.instance).getString(R.string.lb_playlist_name_most_played);
        } else if (id == ID_RECENT_ADD) {
            return AppContextProvider.getLocalizedContext(MusicPlayerApplication.instance).getString(R.string.lb_playlist_name_recently_added);
        } else {
            return playlistName;
        }
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return this.modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public int getSortType() {
        return this.sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getIsSortAsc() {
        return isSortAsc;
    }

    public void setIsSortAsc(int isSortAsc) {
        this.isSortAsc = isSortAsc;
    }

    public boolean getCphoto() {
        return cphoto;
    }

    public void setCphoto(boolean cphoto) {
        this.cphoto = cphoto;
    }

    public Song getSongAvatar() {
        return songAvatar;
    }

    public void setSongAvatar(Song songAvatar) {
        this.songAvatar = songAvatar;
    }

    public ArrayList<JoinSongWithPlayList> getListSongIds() {
        return listSongIds;
    }

    public void setListSongIds(ArrayList<JoinSongWithPlayList> listSongIds) {
        this.listSongIds = listSongIds;
    }

    public boolean isCphoto() {
        return cphoto;
    }

    /**
     * Builds a new list, so changing the returned list does not alter the cached songList.
     */
    public List<Song> getSongShowInPlaylist() {
        List<Song> listSong = new ArrayList<>();
        int count = 0;
        long sum = 0;
        List<Song> listSong1 = getSongList();
        if (listSong1 != null) {
            for (Song song : listSong1) {
                // A song is kept only if it is not excluded, not in the trash and its status is
                // not 1; every kept song is returned, whatever its position.
                if (!song.getExclude() && !song.isTrash() && song.getStatus() != 1) {
                    count++;
                    listSong.add(song);
                    // count is raised before this test, so only the first 499 kept songs add to
                    // the total, and a duration of exactly 9999999 is never added. Example: kept
                    // songs lasting 1000 and 2000 give totalTime 3000.
                    if (count < 500 && song.duration != 9999999L) {
                        sum += song.duration;
                    }
                }
            }
        }
        totalTime = sum;
        return listSong;
    }

    @Override
    public boolean equals(Object obj) {
        // Two playlists are equal only when both share the same non-null id; a playlist with a
        // null id equals only itself.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Playlist)) {
            return false;
        }
        Long id2 = ((Playlist) obj).id;
        return id2 != null && id2.equals(this.id);
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Each of these active-entity calls needs the PlaylistDao that __setDaoSession sets.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
