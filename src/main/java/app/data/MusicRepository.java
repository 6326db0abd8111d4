/*
 * Reads and writes the music library's songs, folders, playlists, playlist membership, play
 * history, scan time and saved play positions through one greenDAO session. The song-list queries
 * follow a shared pattern: reload the hide-short-songs threshold from AppSettings into the shared
 * durationFilter field, map a SongSort value to a column, keep only visible rows, order them with
 * a numeric-title tiebreak, and for file-name sorts reorder the leading-number run in memory. Most
 * write methods post an AppEvent on the default EventBus so listening screens can reload, though
 * some batch writes post nothing. Play history is linked to songs through the song's CursorId.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.media.MediaFileUtils;
import app.util.MusicUtils;

import com.utility.DebugLog;

import app.settings.AppSettings;

import app.event.AppEvent;
import app.event.EventType;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.DaoSession;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.FolderDao;
import music.mp3.player.musicplayer.models.History;
import music.mp3.player.musicplayer.models.HistoryDao;
import music.mp3.player.musicplayer.models.JoinSongWithPlayList;
import music.mp3.player.musicplayer.models.JoinSongWithPlayListDao;
import music.mp3.player.musicplayer.models.PlayedPosition;
import music.mp3.player.musicplayer.models.PlayedPositionDao;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.PlaylistDao;
import music.mp3.player.musicplayer.models.Scan;
import music.mp3.player.musicplayer.models.ScanDao;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.SongDao;
import music.mp3.player.musicplayer.models.sorts.PlaylistSort;
import music.mp3.player.musicplayer.models.sorts.SongSort;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import appcontext.AppContextProvider;

/**
 * Repository for all music data access.
 */
public class MusicRepository {

    /**
     * Used to read the hide-song settings, to resolve string resources for playlist names, and to
     * delete song files from storage.
     */
    private Context context;
    /**
     * Source of every DAO and of the raw database handle. When it is null, query methods return a
     * fallback (a new empty list, null, 0, Song.EMPTY_SONG, or true from isSongInPlaylist) and
     * write methods do nothing.
     */
    private DaoSession daoSession;

    /**
     * Both references are stored as given; no query runs until a method is called.
     */
    public MusicRepository(Context context, DaoSession daoSession) {
        this.context = context;
        this.daoSession = daoSession;
    }

    /**
     * Shared by every song query that honours the hide setting. Each of those methods overwrites
     * it first: it becomes the configured threshold when hiding is on, and 0 otherwise. A value of
     * 0 selects the query variant with no Duration clause. A non-zero value adds Duration >
     * threshold, so a song whose duration equals the threshold is hidden too. The last value stays
     * in the field after the call returns.
     */
    long durationFilter = 0;
    private boolean cacheValid = false;
    private List cachedSongs = new ArrayList();

    /**
     * Returns the main library list: rows that are not excluded, not trashed and have Status 0,
     * minus short songs when hiding is on, ordered by the requested column. A FILE_NAME sort gets
     * an extra numeric pass through sortByFileNumber.
     */
    public List getSongs(SongSort sort, boolean isAscending) {
        // a valid cache is handed out once, then the next call queries again
        if (cacheValid) {
            cacheValid = false;
            return cachedSongs;
        }
        // The hide setting is read on every call, so a change in settings applies to the next
        // query without recreating the repository.
        if (AppSettings.isHideSong(context))
            durationFilter = AppSettings.getHideSongDuration(context);
        else durationFilter = 0;
        if (daoSession != null) {
            Property orderField = null;
            // A null sort is treated as NAME, which makes Title, with its TitleNum tiebreak, the
            // default ordering.
            if (sort == null) sort = SongSort.NAME;
            if (sort == SongSort.NAME) orderField = SongDao.Properties.Title;
            else if (sort == SongSort.ALBUM) orderField = SongDao.Properties.AlbumName;
            else if (sort == SongSort.ARTIST) orderField = SongDao.Properties.ArtistName;
            else if (sort == SongSort.DURATION) orderField = SongDao.Properties.Duration;
            else if (sort == SongSort.DATE_MODIFIED) orderField = SongDao.Properties.DateAdded;
            else if (sort == SongSort.DATE_MODIFIED_REAL) orderField = SongDao.Properties.DateModified;
            else if (sort == SongSort.FILE_NAME) orderField = SongDao.Properties.NameFile;
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();

            QueryBuilder<Song> queryBuilder = null;
            // The two builders differ only in the Duration clause. preferLocalizedStringOrder
            // makes greenDAO order string columns with localized collation, so titles and names
            // sort by locale rules rather than by raw byte order.
            if (durationFilter == 0) {
                queryBuilder = songDao
                        .queryBuilder()
                        .preferLocalizedStringOrder()

                        .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0))
                ;
            } else
                queryBuilder = songDao
                        .queryBuilder()
                        .preferLocalizedStringOrder()

                        .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0), SongDao.Properties.Duration.gt(durationFilter))
                ;
            // A Title sort orders by TitleNum first and by Title second. Suppose titles "10 Foo"
            // and "2 Bar" have TitleNum 10 and 2: ascending gives "2 Bar" then "10 Foo", whereas a
            // plain string sort would put "10 Foo" first. Descending reverses both keys.
            if (isAscending && orderField == SongDao.Properties.Title) {
                queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(orderField);
            } else if ( !isAscending &&orderField == SongDao.Properties.Title) {
                queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(orderField);
            } else {
                if (isAscending) queryBuilder.orderAsc(orderField);
                else queryBuilder.orderDesc(orderField);
            }
            // Builds and runs the query in one step; the list reflects the database at this
            // moment.
            List result = queryBuilder.build().list();
            if (cachedSongs != null && cachedSongs.size() > 0) cachedSongs.clear();
            // With FILE_NAME the database has already ordered rows by NameFile as text.
            // sortByFileNumber then reorders the leading-digit run by its parsed number, so
            // "9.mp3" comes before "10.mp3" instead of after it.
            if (sort == SongSort.FILE_NAME) {


                return sortByFileNumber(result, isAscending);
            }


            return result;
        }
        // Returns a new mutable list rather than a shared empty constant, so callers may add to
        // it.
        return new ArrayList();
    }

    /**
     * Returns at most limit songs with no ORDER BY clause, so which rows come back is left to the
     * database. Only the duration threshold filters them: excluded, trashed and non-zero-Status
     * songs are not removed here, unlike getVisibleSongs.
     */
    public List getSongsWithLimit(int limit) {
        if (AppSettings.isHideSong(context))
            durationFilter = AppSettings.getHideSongDuration(context);
        else durationFilter = 0;
        if (daoSession != null) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            if (durationFilter == 0) {
                return songDao
                        .queryBuilder()
                        .preferLocalizedStringOrder().limit(limit)

                        .build().list();
            } else
                return songDao
                        .queryBuilder()
                        .preferLocalizedStringOrder()
                        .where(SongDao.Properties.Duration.gt(durationFilter))
                        .limit(limit)

                        .build().list();
        }
        return new ArrayList();
    }

    /**
     * Same visibility filters as getSongs (not excluded, not trashed, Status 0, optional duration
     * threshold), but unordered and without the file-number pass.
     */
    public List getVisibleSongs() {
        if (AppSettings.isHideSong(context))
            durationFilter = AppSettings.getHideSongDuration(context);
        else durationFilter = 0;
        if (daoSession != null) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            if (durationFilter == 0)
                return songDao
                        .queryBuilder()
                        .preferLocalizedStringOrder()
                        .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0))

                        .build().list();
            else
                return songDao
                        .queryBuilder()
                        .preferLocalizedStringOrder()
                        .where(SongDao.Properties.Duration.gt(durationFilter), SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0))

                        .build().list();
        }
        return new ArrayList();
    }

    /**
     * Lists one album's visible songs. An exact, case-sensitive match on AlbumName selects the
     * album.
     */
    public List getAlbumSongs(String albumName, SongSort sort, boolean isAscending) {
        if (AppSettings.isHideSong(context))
            durationFilter = AppSettings.getHideSongDuration(context);
        else durationFilter = 0;
        if (daoSession != null) {
            Property orderField = null;
            // Sorting an album's songs by ALBUM would compare equal values, so that case and null
            // both fall back to NAME. ORDER_IN_ALBUM, which getSongs does not map, orders by
            // TrackNumber here.
            if (sort == null || sort == SongSort.ALBUM) sort = SongSort.NAME;
            if (sort == SongSort.NAME) orderField = SongDao.Properties.Title;
            else if (sort == SongSort.ALBUM) orderField = SongDao.Properties.AlbumName;
            else if (sort == SongSort.ARTIST) orderField = SongDao.Properties.ArtistName;
            else if (sort == SongSort.DURATION) orderField = SongDao.Properties.Duration;
            else if (sort == SongSort.DATE_MODIFIED) orderField = SongDao.Properties.DateAdded;
            else if (sort == SongSort.ORDER_IN_ALBUM) orderField = SongDao.Properties.TrackNumber;
            else if (sort == SongSort.DATE_MODIFIED_REAL) orderField = SongDao.Properties.DateModified;
            else if (sort == SongSort.FILE_NAME) orderField = SongDao.Properties.NameFile;
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            // The album filter is added on top of the usual visibility filters; the duration
            // clause is appended only when a threshold is active.
            if (durationFilter == 0)
                queryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0), SongDao.Properties.AlbumName.eq(albumName));
            else
                queryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0), SongDao.Properties.AlbumName.eq(albumName), SongDao.Properties.Duration.gt(durationFilter));

            if (isAscending && orderField == SongDao.Properties.Title) {
                queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(orderField);
            } else if ( !isAscending && orderField == SongDao.Properties.Title) {
                queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(orderField);
            } else {
                if (isAscending) queryBuilder.orderAsc(orderField);
                else queryBuilder.orderDesc(orderField);
            }
            // FILE_NAME results get the same numeric reorder used by getSongs.
            List<Song> result = queryBuilder.build().list();
            if (sort == SongSort.FILE_NAME) {
                return sortByFileNumber(result, isAscending);
            }
            return result;
        }
        return new ArrayList();
    }

    /**
     * Matches on album name alone. Excluded, trashed and hidden-short songs are all included, and
     * no ordering is applied.
     */
    public List getSongsByAlbumName(String albumName) {
        if (daoSession != null) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.AlbumName.eq(albumName));
            return queryBuilder.build().list();
        }
        return new ArrayList();
    }

    /**
     * Matches on artist name alone, with no visibility filters and no ordering, mirroring
     * getSongsByAlbumName.
     */
    public List getSongsByArtistName(String artistName) {
        if (daoSession != null) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.ArtistName.eq(artistName));
            return queryBuilder.build().list();
        }
        return new ArrayList();
    }

    /**
     * Lists the songs whose FolderId equals folderId, dropping excluded and trashed ones and short
     * ones when hiding is on. Unlike the library queries, there is no Status clause here. Ordering
     * and the FILE_NAME pass work as in getSongs.
     */
    public List getSongsByFolder(Long folderId, SongSort sort, boolean isAscending) {
        if (AppSettings.isHideSong(context))
            durationFilter = AppSettings.getHideSongDuration(context);
        else durationFilter = 0;
        if (daoSession != null) {
            Property orderField = null;
            if (sort == null) sort = SongSort.NAME;
            if (sort == SongSort.NAME) orderField = SongDao.Properties.Title;
            else if (sort == SongSort.ALBUM) orderField = SongDao.Properties.AlbumName;
            else if (sort == SongSort.ARTIST) orderField = SongDao.Properties.ArtistName;
            else if (sort == SongSort.DURATION) orderField = SongDao.Properties.Duration;
            else if (sort == SongSort.DATE_MODIFIED) orderField = SongDao.Properties.DateAdded;
            else if (sort == SongSort.ORDER_IN_ALBUM) orderField = SongDao.Properties.TrackNumber;
            else if (sort == SongSort.DATE_MODIFIED_REAL) orderField = SongDao.Properties.DateModified;
            else if (sort == SongSort.FILE_NAME) orderField = SongDao.Properties.NameFile;
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            // When folderId is null, greenDAO's eq binds a null parameter, and SQL's "= NULL"
            // matches no rows.
            if (durationFilter == 0)
            queryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false),SongDao.Properties.FolderId.eq(folderId));
            else
                queryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false),SongDao.Properties.FolderId.eq(folderId),SongDao.Properties.Duration.gt(durationFilter));


            if (isAscending && orderField == SongDao.Properties.Title) {
                queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(orderField);
            } else if ( !isAscending &&orderField == SongDao.Properties.Title) {
                queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(orderField);
            } else {
                if (isAscending) queryBuilder.orderAsc(orderField);
                else queryBuilder.orderDesc(orderField);
            }
            List<Song> result = queryBuilder.build().list();
            if (sort == SongSort.FILE_NAME) {
                return sortByFileNumber(result, isAscending);
            }
            return result;
        }

        return new ArrayList();
    }

    /**
     * A lighter folder listing: it filters only on Trash, folder and optional duration. Excluded
     * songs and any Status are therefore kept. It sorts by a single column, with no TitleNum
     * tiebreak and no file-number pass.
     */
    public List getSongsByFolderId(Long folderId, SongSort sort, boolean isAscending) {
        if (AppSettings.isHideSong(context))
            durationFilter = AppSettings.getHideSongDuration(context);
        else durationFilter = 0;
        if (daoSession != null) {
            Property orderField = null;
            if (sort == null) sort = SongSort.NAME;
            if (sort == SongSort.NAME) orderField = SongDao.Properties.Title;
            else if (sort == SongSort.ALBUM) orderField = SongDao.Properties.AlbumName;
            else if (sort == SongSort.ARTIST) orderField = SongDao.Properties.ArtistName;
            else if (sort == SongSort.DURATION) orderField = SongDao.Properties.Duration;
            else if (sort == SongSort.DATE_MODIFIED) orderField = SongDao.Properties.DateAdded;
            else if (sort == SongSort.ORDER_IN_ALBUM) orderField = SongDao.Properties.TrackNumber;
            else if (sort == SongSort.DATE_MODIFIED_REAL) orderField = SongDao.Properties.DateModified;
            else if (sort == SongSort.FILE_NAME) orderField = SongDao.Properties.NameFile;
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();



            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            if (durationFilter == 0)
                queryBuilder.where(SongDao.Properties.Trash.eq(false),  SongDao.Properties.FolderId.eq(folderId));
            else
            queryBuilder.where(SongDao.Properties.Trash.eq(false), SongDao.Properties.FolderId.eq(folderId), SongDao.Properties.Duration.gt(durationFilter));

            // For NAME this is a plain Title order, so "10 Foo" sorts before "2 Bar" here, unlike
            // getSongsByFolder.
            if (isAscending) queryBuilder.orderAsc(orderField);
            else queryBuilder.orderDesc(orderField);

            return queryBuilder.build().list();
        }
        return new ArrayList();
    }

    /**
     * Returns up to 200 visible songs that have a History row, newest play first. Songs are linked
     * to History by matching the song's CursorId to History.SongId, and the inner join drops songs
     * that were never played.
     */
    public List getRecentlyPlayedSongs(SongSort sort, boolean isAscending) {
        if (daoSession != null) {

            // Any exception while building or running the joined query is swallowed, and the
            // method falls through to the empty-list return.
            try {
                QueryBuilder<Song> queryBuilder = daoSession
                        .getSongDao()
                        .queryBuilder()
                        .preferLocalizedStringOrder()
                        .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0));
                // join returns the Join object for History; its table prefix is the alias greenDAO
                // gives the joined History table in the generated SQL. That alias is needed to
                // refer to History columns in a raw ORDER BY.
                String songTableName = queryBuilder.join(SongDao.Properties.CursorId, History.class, HistoryDao.Properties.SongId).getTablePrefix();
                // Builds a quoted column reference of the form prefix."column" with a trailing
                // space, so that "DESC" can be appended to form a valid ORDER BY term.
                String orderField = songTableName + "." + "\"" + HistoryDao.Properties.TimePlayed.columnName + "\"" + " ";
                queryBuilder.orderRaw(orderField + "DESC");
                // The cap of 200 keeps the list bounded. getSongCount relies on it, so its result
                // never exceeds 200.
                queryBuilder.limit(200);

                return queryBuilder.build().list();
            } catch (Exception e) {
            }

        }
        return new ArrayList();
    }

    /**
     * Same join and visibility filters as getRecentlyPlayedSongs, but ordered by History's
     * PlayCount, highest first. At most 200 songs come back, and errors yield an empty list.
     */
    public List getMostPlayedSongs() {
        if (daoSession != null) {
            try {
                QueryBuilder<Song> queryBuilder = daoSession
                        .getSongDao()
                        .queryBuilder()
                        .preferLocalizedStringOrder()
                        .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0));
                String songTableName = queryBuilder.join(SongDao.Properties.CursorId, History.class, HistoryDao.Properties.SongId).getTablePrefix();
                String orderField = songTableName + "." + "\"" + HistoryDao.Properties.PlayCount.columnName + "\"" + " ";
                queryBuilder.orderRaw(orderField + "DESC");
                queryBuilder.limit(200);

                return queryBuilder.build().list();
            } catch (Exception e) {
            }

        }
        return new ArrayList();
    }

    /**
     * Returns up to 20 folders that hold at least one played, visible song, ordered by the most
     * recent play time among each folder's songs.
     */
    public List getRecentlyPlayedFolders() {
        if (daoSession != null) {
            List folders = new ArrayList();
            Property idProperty = FolderDao.Properties.Id;
            Property nameProperty = FolderDao.Properties.Name;
            Property pathProperty = FolderDao.Properties.Path;
            Property createdProperty = FolderDao.Properties.Created;
            // The raw SQL inner-joins FOLDER to SONG on the folder id and SONG to HISTORY on the
            // cursor id. It keeps only songs with Status 0 that are neither trashed nor excluded
            // (booleans are compared as 0). It groups by all four selected folder columns so that
            // each folder appears once, and ORDER BY MAX(time played) ranks a folder by its
            // latest-played song.
            String sql = "select FOLDER." + idProperty.columnName + ", FOLDER." + nameProperty.columnName + ", FOLDER." + pathProperty.columnName + ", FOLDER." + createdProperty.columnName
                    + " from(( FOLDER INNER JOIN SONG on FOLDER." + idProperty.columnName + " = SONG."
                    + SongDao.Properties.FolderId.columnName + " ) INNER JOIN HISTORY on SONG."
                    + SongDao.Properties.CursorId.columnName + " = HISTORY." + HistoryDao.Properties.SongId.columnName
                    + " )  where SONG." + SongDao.Properties.Status.columnName + "=0 and SONG." + SongDao.Properties.Trash.columnName
                    + "=0 and SONG." + SongDao.Properties.Exclude.columnName + "=0 GROUP BY FOLDER." + idProperty.columnName + ", FOLDER."
                    + nameProperty.columnName + ", FOLDER." + pathProperty.columnName + ", FOLDER." + createdProperty.columnName + " ORDER BY MAX(HISTORY."
                    + HistoryDao.Properties.TimePlayed.columnName + ") DESC";
            Cursor cursor = null;
            try {
                // No selection arguments are passed; every value in the SQL is a column name taken
                // from the generated DAO properties.
                cursor = daoSession.getDatabase().rawQuery(sql, null);
                int count = 0;
                // at most 20 folders are read
                while (count < 20 && cursor.moveToNext()) {
                    // Column indices 0 to 3 follow the SELECT order: id, name, path, created.
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    String path = cursor.getString(2);
                    long created = cursor.getLong(3);
                    folders.add(new Folder(Long.valueOf(id), name, path, created, false));
                    count++;
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed whether or not reading failed. If an error occurs midway,
                // the folders read before it are still returned.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
            return folders;
        }
        return new ArrayList();
    }

    /**
     * Lists one artist's visible songs. It matches artist name exactly and adds the optional
     * duration clause.
     */
    public List getArtistSongs(String artistName, SongSort sort, boolean isAscending) {

        if (AppSettings.isHideSong(context))
            durationFilter = AppSettings.getHideSongDuration(context);
        else durationFilter = 0;
        if (daoSession != null) {
            Property orderField = SongDao.Properties.Title;
            // Sorting by ARTIST within one artist gives no order, so that case and null fall back
            // to NAME. RELEASE_YEAR, mapped only here, orders by Year.
            if (sort == null || sort == SongSort.ARTIST) sort = SongSort.NAME;
            if (sort == SongSort.NAME) orderField = SongDao.Properties.Title;
            else if (sort == SongSort.ALBUM) orderField = SongDao.Properties.AlbumName;
            else if (sort == SongSort.ARTIST) orderField = SongDao.Properties.ArtistName;
            else if (sort == SongSort.DURATION) orderField = SongDao.Properties.Duration;
            else if (sort == SongSort.DATE_MODIFIED) orderField = SongDao.Properties.DateAdded;
            else if (sort == SongSort.ORDER_IN_ALBUM) orderField = SongDao.Properties.TrackNumber;
            else if (sort == SongSort.DATE_MODIFIED_REAL) orderField = SongDao.Properties.DateModified;
            else if (sort == SongSort.RELEASE_YEAR) orderField = SongDao.Properties.Year;
            else if (sort == SongSort.FILE_NAME) orderField = SongDao.Properties.NameFile;
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            if (durationFilter == 0)
                queryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0), SongDao.Properties.ArtistName.eq(artistName));
            else
                queryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0), SongDao.Properties.ArtistName.eq(artistName), SongDao.Properties.Duration.gt(durationFilter));
            if (isAscending && orderField == SongDao.Properties.Title) {
                queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(orderField);
            } else if ( !isAscending &&orderField == SongDao.Properties.Title) {
                queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(orderField);
            } else {
                if (isAscending) queryBuilder.orderAsc(orderField);
                else queryBuilder.orderDesc(orderField);
            }

            // For an ALBUM sort, TrackNumber ascending is appended as a second key. Songs then
            // group by album and keep track order inside each album, whatever direction the album
            // order takes.
            if (sort == SongSort.ALBUM) {
                queryBuilder.orderAsc(SongDao.Properties.TrackNumber);
            }
            List<Song> result = queryBuilder.build().list();
            if (sort == SongSort.FILE_NAME) {
                return sortByFileNumber(result, isAscending);
            }
            return result;
        }
        return new ArrayList();
    }

    /**
     * Lists one genre's visible songs, matched exactly on GenreName. It sorts like getArtistSongs,
     * including the TrackNumber tiebreak for ALBUM, but has no RELEASE_YEAR case.
     */
    public List getGenreSongs(String genreName, SongSort sort, boolean isAscending) {


        if (AppSettings.isHideSong(context)) durationFilter = AppSettings.getHideSongDuration(context);
        else durationFilter = 0;
        if (daoSession != null) {

            Property orderField = null;
            if (sort == null) sort = SongSort.NAME;
            if (sort == SongSort.NAME) orderField = SongDao.Properties.Title;
            else if (sort == SongSort.ALBUM) orderField = SongDao.Properties.AlbumName;
            else if (sort == SongSort.ARTIST) orderField = SongDao.Properties.ArtistName;
            else if (sort == SongSort.DURATION) orderField = SongDao.Properties.Duration;
            else if (sort == SongSort.DATE_MODIFIED) orderField = SongDao.Properties.DateAdded;
            else if (sort == SongSort.ORDER_IN_ALBUM) orderField = SongDao.Properties.TrackNumber;
            else if (sort == SongSort.DATE_MODIFIED_REAL) orderField = SongDao.Properties.DateModified;
            else if (sort == SongSort.FILE_NAME) orderField = SongDao.Properties.NameFile;

            AbstractDao<Song, Long> songDao = daoSession.getSongDao();

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

            if (durationFilter == 0)
                queryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0), SongDao.Properties.GenreName.eq(genreName));
            else
                queryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0), SongDao.Properties.GenreName.eq(genreName), SongDao.Properties.Duration.gt(durationFilter));

            if (isAscending && orderField == SongDao.Properties.Title) {
                queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(orderField);
            } else if ( !isAscending &&orderField == SongDao.Properties.Title) {
                queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(orderField);
            } else {

                if (isAscending) queryBuilder.orderAsc(orderField);
                else queryBuilder.orderDesc(orderField);
            }

            // The tiebreak is added after the primary key. Example: two albums, "A" and "B", with
            // tracks 2 and 1 each; ascending gives A/1, A/2, B/1, B/2.
            if (sort == SongSort.ALBUM) {
                queryBuilder.orderAsc(SongDao.Properties.TrackNumber);
            }

            List<Song> result = queryBuilder.build().list();

            if (sort == SongSort.FILE_NAME) {
                return sortByFileNumber(result, isAscending);
            }
            return result;
        }
        return new ArrayList();
    }

    /**
     * Lists a playlist's visible songs by joining the membership table on the song's primary key.
     * The hide-short-songs setting is not consulted here. For a MANUAL sort it also copies each
     * entry's stored position onto the returned songs.
     */
    public List getPlaylistSongs(Long playlistId, SongSort sort, boolean isAscending) {

        if (daoSession != null) {
            Property orderField = null;
            if (sort == null) sort = SongSort.NAME;
            if (sort == SongSort.NAME) orderField = SongDao.Properties.Title;
            else if (sort == SongSort.ALBUM) orderField = SongDao.Properties.AlbumName;
            else if (sort == SongSort.ARTIST) orderField = SongDao.Properties.ArtistName;
            else if (sort == SongSort.DURATION) orderField = SongDao.Properties.Duration;
            else if (sort == SongSort.DATE_MODIFIED) orderField = SongDao.Properties.DateAdded;
            else if (sort == SongSort.DATE_MODIFIED_REAL) orderField = SongDao.Properties.DateModified;
            else if (sort == SongSort.FILE_NAME) orderField = SongDao.Properties.NameFile;
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(
                    SongDao.Properties.Exclude.eq(false),
                    SongDao.Properties.Trash.eq(false),
                    SongDao.Properties.Status.eq(0)
            );
            // The join pairs Song.Id with JoinSongWithPlayList.SongId. The where clause on the
            // join restricts it to this playlist's entries, so songs in other playlists are
            // dropped.
            Join<Song, JoinSongWithPlayList> joinSongWithPlayListBuilder = queryBuilder.join(
                    JoinSongWithPlayList.class,
                    JoinSongWithPlayListDao.Properties.SongId
            )

                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
            // A MANUAL sort orders by the membership row's Pos column through the join alias; this
            // is the order the user arranged.
            if (sort == SongSort.MANUAL) {
                String songTableNamePlaylist = joinSongWithPlayListBuilder.getTablePrefix();
                String orderField2 = songTableNamePlaylist + "." + "\"" + JoinSongWithPlayListDao.Properties.Pos.columnName + "\"" + " ";
                if (isAscending) orderField2 = orderField2 + "ASC";
                else orderField2 = orderField2 + "DESC";

                queryBuilder.orderRaw(orderField2);
            } else {
                // orderField stays null for MANUAL and for any sort not mapped above. The null
                // check keeps such cases from adding an ORDER BY term.
                if (orderField != null) {
                    if (isAscending) {
                        if (orderField == SongDao.Properties.Title) {
                            queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(orderField);
                        } else {

                            queryBuilder.orderAsc(orderField);
                        }
                    } else {
                        if (orderField == SongDao.Properties.Title) {
                            queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(orderField);
                        } else {

                            queryBuilder.orderDesc(orderField);
                        }
                    }

                }
            }
            List<Song> result = queryBuilder.build().list();


            if (sort == SongSort.MANUAL) {
                // The membership rows are fetched again so that each song can carry its position.
                // The map is keyed by song id; if the same song appears twice in the playlist, the
                // later row overwrites the earlier one, and that Pos is used.
                List<JoinSongWithPlayList> joins = daoSession.getJoinSongWithPlayListDao().queryBuilder().where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId)).list();

                Map<Long, JoinSongWithPlayList> joinMap = new HashMap<>();
                for (JoinSongWithPlayList join : joins) {
                    joinMap.put(join.getSongId(), join);
                }

                for (Song song : result) {
                    JoinSongWithPlayList join = joinMap.get(song.getId());
                    if (join != null) {
                        song.setPosInPlaylist(join.getPos());
                    } else {
                        // A song with no matching entry gets position 0.
                        song.setPosInPlaylist(0);
                    }
                }
                return result;
            }

            // FILE_NAME results get the numeric leading-number pass; MANUAL results have already
            // returned above without it.
            if (sort == SongSort.FILE_NAME) return sortByFileNumber(result, isAscending);
            return result;
        }
        return new ArrayList();
    }

    /**
     * Lists trashed songs that are not excluded and have Status 0. The optional duration threshold
     * applies, and ordering uses one column with no TitleNum tiebreak.
     */
    public List getTrashedSongs(SongSort sort, boolean isAscending, long timeFilter) {
        if (AppSettings.isHideSong(context))
            durationFilter = AppSettings.getHideSongDuration(context);
        else durationFilter = 0;
        if (daoSession != null) {
            Property orderField = null;
            if (sort == null) sort = SongSort.NAME;
            if (sort == SongSort.NAME) orderField = SongDao.Properties.Title;
            else if (sort == SongSort.ALBUM) orderField = SongDao.Properties.AlbumName;
            else if (sort == SongSort.ARTIST) orderField = SongDao.Properties.ArtistName;
            else if (sort == SongSort.DURATION) orderField = SongDao.Properties.Duration;
            else if (sort == SongSort.DATE_MODIFIED) orderField = SongDao.Properties.DateAdded;
            else if (sort == SongSort.TIME_GO_TRASH) orderField = SongDao.Properties.TimeGoTrash;
            else if (sort == SongSort.DATE_MODIFIED_REAL) orderField = SongDao.Properties.DateModified;
            else if (sort == SongSort.FILE_NAME) orderField = SongDao.Properties.NameFile;
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();

            QueryBuilder<Song> queryBuilder = null;
            if (durationFilter == 0) {
                // A timeFilter of 0 means no time limit. Otherwise only songs with TimeGoTrash >
                // timeFilter are kept. moveSongsToTrash stores that value in seconds, so
                // timeFilter must be in seconds too: for example, now/1000 − 86400 keeps songs
                // trashed within the last day.
                if (timeFilter == 0)
                    queryBuilder = songDao
                            .queryBuilder()
                            .preferLocalizedStringOrder()
                            .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(true), SongDao.Properties.Status.eq(0))
                    ;
                else
                    queryBuilder = songDao
                            .queryBuilder()
                            .preferLocalizedStringOrder()
                            .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(true), SongDao.Properties.TimeGoTrash.gt(timeFilter), SongDao.Properties.Status.eq(0))
                    ;

            } else {

                if (timeFilter == 0)
                    queryBuilder = songDao
                            .queryBuilder()
                            .preferLocalizedStringOrder()
                            .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(true), SongDao.Properties.Duration.gt(durationFilter), SongDao.Properties.Status.eq(0))
                    ;
                else
                    queryBuilder = songDao
                            .queryBuilder()
                            .preferLocalizedStringOrder()
                            .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(true), SongDao.Properties.TimeGoTrash.gt(timeFilter), SongDao.Properties.Duration.gt(durationFilter), SongDao.Properties.Status.eq(0))
                    ;
            }

            // TIME_GO_TRASH is available only in this method, so the trash view can list the most
            // recently trashed songs first.
            if (isAscending) queryBuilder.orderAsc(orderField);
            else queryBuilder.orderDesc(orderField);

            return queryBuilder.build().list();
        }
        return new ArrayList();
    }

    /**
     * The argument is a timestamp threshold, not a duration: songs with DateAdded > secondsAgo are
     * kept. The query filters out trashed songs and requires Status 0, but does not check Exclude.
     * Results come newest first, and the optional duration clause applies.
     */
    public List getNewSongs(long secondsAgo) {
        if (AppSettings.isHideSong(context))
            durationFilter = AppSettings.getHideSongDuration(context);
        else durationFilter = 0;
        if (daoSession != null) {

            AbstractDao<Song, Long> songDao = daoSession.getSongDao();

            QueryBuilder<Song> queryBuilder = null;
            if (durationFilter == 0)
                queryBuilder = songDao
                        .queryBuilder()
                        .preferLocalizedStringOrder()
                        .where(SongDao.Properties.DateAdded.gt(secondsAgo), SongDao.Properties.Trash.eq(false))
                        .where(SongDao.Properties.Status.eq(0))
                        .orderDesc(SongDao.Properties.DateAdded);
            else queryBuilder = songDao
                    .queryBuilder()
                    .preferLocalizedStringOrder()
                    .where(SongDao.Properties.Duration.gt(durationFilter), SongDao.Properties.DateAdded.gt(secondsAgo), SongDao.Properties.Trash.eq(false))
                    .where(SongDao.Properties.Status.eq(0))
                    .orderDesc(SongDao.Properties.DateAdded);
            return queryBuilder.build().list();
        }
        return new ArrayList();
    }

    /**
     * greenDAO's load returns null when no row has this key.
     */
    public Playlist getPlaylistById(long id) {
        if (daoSession != null)
            return daoSession.getPlaylistDao().load(id);
        return null;
    }

    /**
     * Looks up a playlist by exact name. If none is found or the query throws, it returns the
     * favorite playlist when the name equals the localized favorite label. The fallback exists
     * because createFavoritePlaylist stores the label with a timestamp appended, so the stored
     * name never equals the plain label.
     */
    public Playlist findPlaylistByName(String name) {
        if (daoSession != null) {
            AbstractDao<Playlist, Long> playlistDao = daoSession.getPlaylistDao();
            try {
                // limit(1) keeps unique() from throwing when several playlists share a name;
                // unique() returns null when none match.
                Playlist list = playlistDao.queryBuilder().limit(1).where(PlaylistDao.Properties.PlaylistName.eq(name)).build().unique();
                if (list != null) return list;
            } catch (Exception e) {
            }
            String s = AppContextProvider.getLocalizedContext(context).getString(R.string.lb_favorite);
            if (s.equals(name))
                return getFavoritePlaylist();
        }

        return null;
    }

    /**
     * Returns the size of the recently-played list, so the result counts played, visible songs and
     * is capped at 200 by that query's limit. It returns 0 when that list is empty.
     */
    public long getSongCount() {
        List list = getRecentlyPlayedSongs(SongSort.NAME, false);
        if (list == null) return 0;
        else return list.size();
    }

    /**
     * Returns every non-favorite playlist ordered by name, creation time or modification time,
     * with the favorite playlist, if one exists, inserted at index 0, so it always stays first
     * whatever the sort.
     */
    public List getPlaylistsWithFavorite(PlaylistSort sort, boolean isAscending) {

        if (daoSession != null) {
            Property orderField = null;
            if (sort == null) sort = PlaylistSort.NAME;
            if (sort == PlaylistSort.NAME) orderField = PlaylistDao.Properties.PlaylistName;
            else if (sort == PlaylistSort.DATE_ADDED) orderField = PlaylistDao.Properties.Created;
            else if (sort == PlaylistSort.DATE_MODIFIED)
                orderField = PlaylistDao.Properties.Modified;
            AbstractDao<Playlist, Long> playlistDao = daoSession.getPlaylistDao();
            QueryBuilder<Playlist> queryBuilder = playlistDao.queryBuilder().preferLocalizedStringOrder();
            // notEq(true) keeps rows whose Favorite flag is not true, which keeps the favorite
            // from being listed twice once it is prepended.
            queryBuilder.where(PlaylistDao.Properties.Favorite.notEq(true));
            if (isAscending) queryBuilder.orderAsc(orderField);
            else queryBuilder.orderDesc(orderField);

            List<Playlist> result = queryBuilder.build().list();
            if (result == null) result = new ArrayList<>();
            Playlist favoritePlaylist = getFavoritePlaylist();
            if (favoritePlaylist != null)
                result.add(0, favoritePlaylist);

            return result;
        }

        return new ArrayList();
    }

    /**
     * Builds the fixed list shown above user playlists, creating the favorite playlist first if it
     * does not exist. Each add(0, …) pushes earlier items down, so the final order is: favorite
     * (when present), recently added, most played, recently played.
     */
    public List getDefaultPlaylists() {
        List lstTemp = new ArrayList();
        Playlist firstPlaylist = getFavoritePlaylist();
        if (firstPlaylist == null) {
            createFavoritePlaylist();
        }
        firstPlaylist = getFavoritePlaylist();
        // These three entries are built in memory with reserved ids from Playlist and are never
        // saved; only the favorite comes from the database.
        lstTemp.add(0, new Playlist(Playlist.ID_RECENT_PLAY, context.getString(R.string.lb_playlist_name_recently_played), false, 0L, 0L, 0, 1, false));
        lstTemp.add(0, new Playlist(Playlist.ID_MOST_PLAY, context.getString(R.string.lb_playlist_name_most_played), false, 0L, 0L, 0, 1, false));
        lstTemp.add(0, new Playlist(Playlist.ID_RECENT_ADD, context.getString(R.string.lb_playlist_name_recently_added), false, 0L, 0L, 0, 1, false));
        if (firstPlaylist != null) lstTemp.add(0, firstPlaylist);

        return lstTemp;
    }

    /**
     * Runs the same query as getPlaylistsWithFavorite (non-favorite playlists, sorted) but does
     * not prepend the favorite.
     */
    public List getFavoritePlaylists(PlaylistSort sort, boolean isAscending, boolean isIncludeManual) {
        if (daoSession != null) {
            Property orderField = null;
            if (sort == null) sort = PlaylistSort.NAME;
            if (sort == PlaylistSort.NAME) orderField = PlaylistDao.Properties.PlaylistName;
            else if (sort == PlaylistSort.DATE_ADDED) orderField = PlaylistDao.Properties.Created;
            else if (sort == PlaylistSort.DATE_MODIFIED)
                orderField = PlaylistDao.Properties.Modified;
            AbstractDao<Playlist, Long> playlistDao = daoSession.getPlaylistDao();
            QueryBuilder<Playlist> queryBuilder = playlistDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(PlaylistDao.Properties.Favorite.notEq(true));
            if (isAscending) queryBuilder.orderAsc(orderField);
            else queryBuilder.orderDesc(orderField);
            List result = queryBuilder.build().list();
            if (result == null) result = new ArrayList();

            return result;
        }

        return new ArrayList();
    }

    /**
     * greenDAO's save inserts when the entity's key is null and updates otherwise.
     * PLAYLIST_LIST_CHANGED tells listeners that the set of playlists changed.
     */
    public void savePlaylist(Playlist playlist) {
        if (daoSession != null && playlist != null) {
            AbstractDao<Playlist, Long> playlistDao = daoSession.getPlaylistDao();

            playlistDao.save(playlist);
            EventBus.getDefault().post(new AppEvent(EventType.PLAYLIST_LIST_CHANGED));
        }
    }

    /**
     * Writes a changed playlist (name, sort, direction) to its row; the screens showing it reload.
     */
    public boolean updatePlaylist(Playlist playlist) {
        if (daoSession != null && playlist != null) {
            daoSession.getPlaylistDao().update(playlist);
            // Unlike savePlaylist, this posts PLAYLIST_CHANGED tagged with the playlist id, not
            // the list-level event.
            AppEvent appEvent = new AppEvent(EventType.PLAYLIST_CHANGED);
            appEvent.setPlaylistId(playlist.getId());
            EventBus.getDefault().post(appEvent);
            return true;
        }
        return false;
    }

    /**
     * Returns the single playlist flagged Favorite, or null when there is none, when the session
     * is null, or when the query throws. limit(1) keeps unique() from throwing if more than one
     * row carries the flag.
     */
    public Playlist getFavoritePlaylist() {
        Playlist favorite = null;
        if (daoSession != null) {
            AbstractDao<Playlist, Long> playlistDao = daoSession.getPlaylistDao();
            try {
                QueryBuilder<Playlist> queryBuilder = playlistDao.queryBuilder().limit(1).where(PlaylistDao.Properties.Favorite.eq(true));
                favorite = queryBuilder.build().unique();
            } catch (Exception e) {
                favorite = null;
            }
        }
        return favorite;
    }

    /**
     * Does not check whether a favorite already exists. Callers such as getDefaultPlaylists and
     * addSongToFavorites call getFavoritePlaylist first and create one only when it returns null.
     */
    public void createFavoritePlaylist() {
        if (daoSession != null) {
            AbstractDao<Playlist, Long> playlistDao = daoSession.getPlaylistDao();
            Playlist favorite = new Playlist();
            favorite.setFavorite(true);
            // Appending the current time in milliseconds gives each created favorite a distinct
            // stored name; findPlaylistByName maps the plain label back to this row.
            favorite.setPlaylistName(context.getString(R.string.lb_favorite) + System.currentTimeMillis());
            // The favorite starts in manual order, ascending, so songs keep the positions they
            // were given.
            favorite.setSortType(SongSort.MANUAL.getType());
            favorite.setIsSortAsc(1);
            playlistDao.save(favorite);
            EventBus.getDefault().post(new AppEvent(EventType.PLAYLIST_LIST_CHANGED));
        }
    }

    /**
     * Saves all entries in one transaction and posts PLAYLIST_CHANGED without a playlist id. A
     * null or empty list does nothing and posts no event.
     */
    public void saveJoinEntries(List joinEntries) {
        if (daoSession != null && joinEntries != null && !joinEntries.isEmpty()) {
            AbstractDao<JoinSongWithPlayList, Long> joinSongWithPlayListDao = daoSession.getJoinSongWithPlayListDao();
            joinSongWithPlayListDao.saveInTx(joinEntries);
            AppEvent appEvent = new AppEvent(EventType.PLAYLIST_CHANGED);
            EventBus.getDefault().post(appEvent);
        }
    }

    /**
     * Returns the highest primary key in the song table, or 0 when the table is empty or there is
     * no session.
     */
    public long getLatestSongId() {
        long latestSongId = 0;
        if (daoSession != null) {
            QueryBuilder<Song> songQueryBuilder = daoSession
                    .getSongDao()
                    .queryBuilder()
                    .orderDesc(SongDao.Properties.Id)
                    .limit(1);
            List list = songQueryBuilder.build().list();
            if (list == null || list.size() < 1)
                return latestSongId;
            latestSongId = ((Song) list.get(0)).getId();
        }
        return latestSongId;
    }

    /**
     * Returns true when the folder has at least one excluded, non-trashed song. Folder rows are
     * joined to songs through Song.FolderId, and the folder's own id is matched through the song
     * side.
     */
    public boolean hasExcludedSongsInFolder(long folderId) {
        boolean hasExcludeItem = false;
        if (daoSession != null) {
            QueryBuilder folderQueryBuilder = daoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
            folderQueryBuilder.join(Song.class, SongDao.Properties.FolderId)
                    .where(
                            SongDao.Properties.Exclude.eq(true),
                            SongDao.Properties.Trash.eq(false),
                            SongDao.Properties.FolderId.eq(folderId)
                    );
            // distinct collapses the duplicate folder rows the join yields for a folder with
            // several matching songs; only emptiness matters here.
            QueryBuilder query = folderQueryBuilder.distinct();
            if (query.list()
                    .size() > 0) {
                hasExcludeItem = true;
            }
        }
        return hasExcludeItem;
    }

    /**
     * Returns the folders that contain at least one excluded, non-trashed song with Status 0,
     * ordered by name. One excluded song is enough, so a folder can appear both here and in
     * getVisibleFolders.
     */
    public List getExcludedFolders() {
        List<Folder> excludedFolder = new ArrayList();
        if (daoSession != null) {
            QueryBuilder folderQueryBuilder = daoSession.getFolderDao().queryBuilder().orderAsc(FolderDao.Properties.Name);
            folderQueryBuilder.join(Song.class, SongDao.Properties.FolderId)
                    .where(
                            SongDao.Properties.Exclude.eq(true),
                            SongDao.Properties.Trash.eq(false),
                            SongDao.Properties.Status.eq(0)
                    );
            QueryBuilder query = folderQueryBuilder.distinct();
            excludedFolder = query.list();
        }
        return excludedFolder;
    }

    /**
     * Reorders only the first contiguous run of songs whose file name starts with a digit, sorting
     * that run by the number parsed from the name. Songs before and after the run stay where they
     * were. Example, ascending: names a, 10x, 2y, b, 3z. The run is at indices 1 to 2, and if the
     * parsed numbers are 10 and 2 the result is a, 2y, 10x, b, 3z; 3z is not moved because it lies
     * outside the first run. Lists with fewer than two songs come back unchanged.
     */
    public List sortByFileNumber(List songs, boolean isAscending) {
        if (songs == null || songs.size() < 2) return songs;
        List numberList = new ArrayList();
        int firstNumberSongIndex = -1;
        int lastNumberSongIndex = -1;
        boolean isFoundFirstNumberSong = false;
        for (int songIndex = 0; songIndex < songs.size(); songIndex++) {
            Song song = (Song) songs.get(songIndex);
            // A null file name counts as non-numeric, so it either ends the run or is skipped
            // before the run starts.
            if (song.getNameFile() != null && Character.isDigit(song.getNameFile().charAt(0))) {
                if (!isFoundFirstNumberSong) {
                    firstNumberSongIndex = songIndex;
                    isFoundFirstNumberSong = true;

                }
                // The parsed number is cached on the song's numInFileName field, which both
                // comparators read. Every song in the run is stamped, even when the run is too
                // short to be sorted.
                song.numInFileName = MusicUtils.parseLeadingNumber(song.getNameFile());
                numberList.add(song);
            } else {
                // The first non-numeric name after the run records where the run ended and stops
                // the scan, so later numeric names are never looked at.
                if (isFoundFirstNumberSong) {
                    lastNumberSongIndex = songIndex - 1;
                    break;
                }
            }
        }

        // If the run reaches the end of the list, no terminating song set lastNumberSongIndex, so
        // it is set to the last index.
        if (firstNumberSongIndex != -1 && lastNumberSongIndex == -1) {
            lastNumberSongIndex = songs.size() - 1;
        }

        // A run of one song is already in order, and the input list is returned as it is. With two
        // or more, a new list is built and the input is left untouched.
        if (numberList.size() > 1) {
            // Sắp xếp danh sách con một cách tùy chỉnh
            if (isAscending) {
                Collections.sort(numberList, (song1, song2) -> compareNumAscending((Song) song1, (Song) song2));
            } else {
                Collections.sort(numberList, (song1, song2) -> compareNumDescending((Song) song1, (Song) song2));
            }

            // Xây dựng lại danh sách chính: [Phần đầu] + [Phần đã sắp xếp] + [Phần cuối]
            List finalList = new ArrayList();

            // Thêm phần tử không phải số ở đầu
            for (int i = 0; i < firstNumberSongIndex; i++) {
                finalList.add((Song) songs.get(i));
            }
            // Thêm danh sách số đã được sắp xếp
            finalList.addAll(numberList);
            // Thêm phần tử không phải số ở cuối
            for (int i = lastNumberSongIndex + 1; i < songs.size(); i++) {
                finalList.add((Song) songs.get(i));
            }

            return finalList;

        }
        return songs;
    }

    private static int compareNumAscending(Song s1, Song s2) {
        // So sánh cả hai, số nào lớn hơn thì đứng sau (trả về số dương)
        return s1.numInFileName - s2.numInFileName;
    }

    private static int compareNumDescending(Song s1, Song s2) {
        // So sánh ngược lại, số nào lớn hơn thì đứng trước
        return s2.numInFileName - s1.numInFileName;
    }

    /**
     * Saves one membership row and posts PLAYLIST_CHANGED tagged with that entry's playlist id. It
     * does not check for duplicates; addSongToFavorites calls isSongInPlaylist first.
     */
    public void addSongToPlaylistEntry(JoinSongWithPlayList entry) {
        if (daoSession != null && entry != null) {
            daoSession.getJoinSongWithPlayListDao().save(entry);
            AppEvent appEvent = new AppEvent(EventType.PLAYLIST_CHANGED);
            appEvent.setPlaylistId(entry.getPlaylistId());
            EventBus.getDefault().post(appEvent);
        }
    }

    /**
     * Saves the entries in one transaction and posts PLAYLIST_CHANGED tagged with the constant id
     * 101, not an id taken from the entries.
     */
    public void addPlaylistEntries(List entries) {
        if (daoSession != null && entries != null && !entries.isEmpty()) {
            daoSession.getJoinSongWithPlayListDao().saveInTx(entries);
            AppEvent appEvent = new AppEvent(EventType.PLAYLIST_CHANGED);
            appEvent.setPlaylistId(101L);
            EventBus.getDefault().post(appEvent);
        }
    }

    /**
     * Deletes every membership row that links this song to this playlist, including duplicates,
     * one delete per row. The event is posted only when at least one row was removed.
     */
    public void removeSongFromPlaylist(long songId, long playlistId) {
        if (daoSession != null) {
            AbstractDao<JoinSongWithPlayList, Long>
                    joinEntryDao = daoSession.getJoinSongWithPlayListDao();
            List joinEntries = joinEntryDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId.eq(songId), JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId)
            )
                    .build().list();
            if (joinEntries != null && joinEntries.size() > 0) {
                for (Object joinSongWithPlayList : joinEntries) {
                    JoinSongWithPlayList e = (JoinSongWithPlayList) joinSongWithPlayList;
                    joinEntryDao.delete(e);
                }
                AppEvent appEvent = new AppEvent(EventType.PLAYLIST_CHANGED);
                appEvent.setPlaylistId(playlistId);
                EventBus.getDefault().post(appEvent);
            }
        }
    }

    /**
     * True when at least one membership row links the song to the playlist. With no session it
     * returns true, so a caller that adds only when this is false will add nothing.
     */
    public boolean isSongInPlaylist(long songId, long playlistId) {
        if (daoSession != null) {
            List joinEntries = daoSession.getJoinSongWithPlayListDao().queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                    .build().list();
            return joinEntries != null && joinEntries.size() > 0;
        }
        return true;
    }

    /**
     * Returns false when there is no favorite playlist; it does not create one, unlike
     * addSongToFavorites.
     */
    public boolean isSongInFavorites(long songId) {
        if (daoSession != null) {
            Playlist favoritePlaylist = getFavoritePlaylist();
            if (favoritePlaylist == null) return false;
            List joinEntries = daoSession.getJoinSongWithPlayListDao().queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(favoritePlaylist.getId()))
                    .build().list();
            if (joinEntries != null && joinEntries.size() > 0) return true;
        }
        return false;
    }

    /**
     * Returns the largest Pos stored for the playlist, to be used as the base for appending. The
     * aggregate query always yields exactly one row, so moveToNext succeeds even for an empty
     * playlist. The playlist id is concatenated into the SQL as a number.
     */
    public int getMaxPlaylistPosition(long playlistId) {
        int maxPos = 0;
        if (daoSession != null) {
            Cursor cursor = daoSession.getDatabase()
                    .rawQuery("select max(" + JoinSongWithPlayListDao.Properties.Pos.columnName
                            + ") from JOIN_SONG_WITH_PLAY_LIST where " + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + "="
                            + playlistId, null);
            if (cursor.moveToNext()) {
                maxPos = cursor.getInt(0);
            }
            cursor.close();
        }
        return maxPos;
    }

    /**
     * Updates the given songs in one transaction and posts no event; callers that need screens
     * refreshed must post one themselves.
     */
    public void updateSongsBatch(List songs) {
        if (daoSession != null && songs != null && !songs.isEmpty()) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            songDao.updateInTx(songs);
        }
    }

    /**
     * Returns one visible song that belongs to the playlist, or null. There is no ORDER BY clause,
     * so which member comes back is up to the database, not the playlist's manual order.
     */
    public Song getFirstSongInPlaylist(Long playlistId) {
        Song song = null;
        if (daoSession != null) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder().limit(1)
                    .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0));
            Join<Song, JoinSongWithPlayList> joinSongWithPlayList = queryBuilder.join(
                    JoinSongWithPlayList.class,
                    JoinSongWithPlayListDao.Properties.SongId
            )

                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
            song = queryBuilder.build().unique();
        }
        return song;
    }

    /**
     * Removes the song from the favorite playlist, if one exists, and posts PLAYLIST_CHANGED
     * tagged with the favorite's id only when a row was actually deleted.
     */
    public void removeSongFromFavorites(long songId) {

        if (daoSession != null) {
            Playlist favoritePlaylist = getFavoritePlaylist();
            if (favoritePlaylist == null) return;
            AbstractDao<JoinSongWithPlayList, Long>
                    joinEntryDao = daoSession.getJoinSongWithPlayListDao();
            List joinEntries = joinEntryDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId.eq(songId), JoinSongWithPlayListDao.Properties.PlaylistId.eq(favoritePlaylist.getId())
            )
                    .build().list();
            if (joinEntries != null && joinEntries.size() > 0) {
                for (Object joinSongWithPlayList : joinEntries) {
                    JoinSongWithPlayList e = (JoinSongWithPlayList) joinSongWithPlayList;
                    joinEntryDao.delete(e);
                }
                AppEvent appEvent = new AppEvent(EventType.PLAYLIST_CHANGED);
                appEvent.setPlaylistId(favoritePlaylist.getId());
                EventBus.getDefault().post(appEvent);
            }
        }
    }

    /**
     * Adds the song to favorites, creating the favorite playlist on first use. The second
     * getFavoritePlaylist call reads back the row that was just saved, so its id is available.
     * Duplicates are skipped through isSongInPlaylist.
     */
    public void addSongToFavorites(Song song) {
        if (song == null) return;
        Playlist favoritePlaylist = getFavoritePlaylist();
        if (favoritePlaylist == null) {
            createFavoritePlaylist();
            favoritePlaylist = getFavoritePlaylist();
        }
        long songId = song.getId();
        boolean isSongExists = isSongInPlaylist(songId, favoritePlaylist.getId());
        if (!isSongExists) {
            JoinSongWithPlayList joinSongWithPlayList = new JoinSongWithPlayList();
            joinSongWithPlayList.setPlaylistId(favoritePlaylist.getId());
            // The new entry is given no Pos here, so it keeps whatever default the entity defines.
            joinSongWithPlayList.setSongId(songId);
            addSongToPlaylistEntry(joinSongWithPlayList);
        }
    }


    //save last time scan media files
    public void saveScanTime(long time) {
        if (daoSession != null) {
            AbstractDao scanDao = daoSession.getScanDao();
            // The scan time is kept in a single row with id 1. The existence check decides between
            // update and insert, because an insert with an existing key would conflict and an
            // update of a missing row would fail.
            Scan scan = new Scan(1L, time);
            List list = scanDao.queryBuilder().where(ScanDao.Properties.Id.eq(1L)).list();
            Scan last = null;
            if (list != null && list.size() >= 1) last = (Scan) list.get(0);

            if (last != null) scanDao.update(scan);
            else scanDao.insert(scan);
        }
    }

    /**
     * Reads the first Scan row, which saveScanTime keeps at id 1. Returns 0 when nothing has been
     * saved yet or there is no session.
     */
    public long getLastScanTime() {
        if (daoSession != null) {
            AbstractDao scanDao = daoSession.getScanDao();
            List list = scanDao.queryBuilder().list();
            if (list == null || list.size() < 1) return 0;
            Scan scan = (Scan) list.get(0);
            return scan.getTime();
        }
        return 0;
    }

    /**
     * Inserts or updates the songs in one transaction depending on whether each has an id, and
     * posts no event.
     */
    public void saveSongs(List songs) {
        if (daoSession != null && songs != null && !songs.isEmpty()) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            songDao.saveInTx(songs);
        }
    }

    /**
     * Returns every song row with no filters, including excluded, trashed and any-Status songs.
     */
    public List getAllSongs() {
        if (daoSession != null) {
            return daoSession.getSongDao().queryBuilder().build().list();
        }
        return new ArrayList();
    }

    /**
     * Also reports empty when there is no session, so callers treat a missing database like an
     * empty library.
     */
    public boolean isSongDatabaseEmpty() {
        return daoSession == null || daoSession.getSongDao().count() <= 0;
    }

    /**
     * All folders, ordered by name with localized collation, whether or not they hold any visible
     * songs.
     */
    public List getFolders() {
        if (daoSession != null) {
            AbstractDao<Folder, Long> folderDao = daoSession.getFolderDao();
            QueryBuilder<Folder> queryBuilder = folderDao
                    .queryBuilder()
                    .preferLocalizedStringOrder()
                    .orderAsc(FolderDao.Properties.Name);
            return queryBuilder.build().list();
        }
        return new ArrayList();
    }


    /**
     * Returns the folders, ordered by name, that contain at least one song that is not excluded,
     * not trashed and has Status 0. distinct removes the repeats the join produces.
     */
    public List getVisibleFolders() {
        List<Folder> excludedFolder = new ArrayList();
        if (daoSession != null) {
            QueryBuilder folderQueryBuilder = daoSession.getFolderDao().queryBuilder().orderAsc(FolderDao.Properties.Name);
            folderQueryBuilder.join(Song.class, SongDao.Properties.FolderId)
                    .where(
                            SongDao.Properties.Exclude.eq(false),
                            SongDao.Properties.Trash.eq(false),
                            SongDao.Properties.Status.eq(0)
                    );
            QueryBuilder query = folderQueryBuilder.distinct();
            excludedFolder = query.list();
        }
        return excludedFolder;
    }

    public Folder getFolderById(long id) {
        if (daoSession == null) return null;
        return daoSession.getFolderDao().load(id);
    }

    /**
     * Exact path match. A null or empty path, or a query error, yields null. limit(1) keeps
     * unique() from throwing on duplicate paths.
     */
    public Folder getFolderByPath(String folderPath) {
        if (daoSession != null && folderPath != null && !folderPath.isEmpty()) {
            AbstractDao folderDao = daoSession.getFolderDao();
            try {
                QueryBuilder songQueryBuilder = folderDao.queryBuilder().limit(1).where(FolderDao.Properties.Path.eq(folderPath));
                return (Folder) songQueryBuilder.build().unique();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Finds the song's folder from the parent directory of its file path. It returns null when
     * that directory no longer exists on disk, even if a folder row with that path is still
     * stored.
     */
    public Folder getFolderOfSong(Song song) {
        if (daoSession != null && song != null) {
            File parentFile = new File(song.data).getParentFile();
            if (parentFile != null && parentFile.exists()) {
                return getFolderByPath(parentFile.getPath());
            }
        }
        return null;
    }

    /**
     * Sets the exclude flag on every song in the folder (trashed and any-Status songs included),
     * writes them in one transaction, and posts SONG_LIST_CHANGED even when the folder has no
     * songs.
     */
    public void setFolderExcluded(Folder folder, boolean exclude) {
        if (daoSession != null) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder()
                    .preferLocalizedStringOrder()
                    .where(SongDao.Properties.FolderId.eq(folder.getId()));
            List<Song> lstSongs = queryBuilder.build().list();
            for (Song song : lstSongs) {
                song.setExclude(exclude);
            }
            songDao.updateInTx(lstSongs);
            EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Gathers the songs of all given folders, sets their exclude flag, and writes them in one
     * transaction. showAll picks which event is posted: SONG_LIST_CHANGED when true,
     * HIDDEN_FOLDER_LIST_CHANGED otherwise. When no songs are found, nothing is written and no
     * event is posted.
     */
    public void setFoldersExcluded(List folders, boolean exclude, boolean showAll) {
        if (daoSession != null) {


            AbstractDao songDao = daoSession.getSongDao();
            List lstSongExcluded = new ArrayList();
            for (Object obj : folders) {
                Folder folder = (Folder) obj;
                QueryBuilder queryBuilder = songDao
                        .queryBuilder()
                        .preferLocalizedStringOrder()
                        .where(SongDao.Properties.FolderId.eq(folder.getId()));
                List lstSongs = queryBuilder.build().list();
                if (lstSongs != null && lstSongs.size() > 0) {
                    lstSongExcluded.addAll(lstSongs);
                }
            }
            if (lstSongExcluded.size() > 0) {
                for (Object obj : lstSongExcluded) {
                    Song song = (Song) obj;
                    song.setExclude(exclude);
                }
                songDao.updateInTx(lstSongExcluded);
                if (showAll)
                    EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
                else EventBus.getDefault().post(new AppEvent(EventType.HIDDEN_FOLDER_LIST_CHANGED));
            }
        }
    }

    /**
     * Stores a folder while keeping at most one row per path. If a row with the same path exists,
     * its id is copied onto the given folder so that save updates that row instead of inserting a
     * second one. Errors are printed and otherwise ignored.
     */
    public void saveFolder(Folder folder) {
        if (daoSession != null && folder != null) {

            AbstractDao folderDao = daoSession.getFolderDao();
            try {

                QueryBuilder songQueryBuilder = folderDao.queryBuilder().where(FolderDao.Properties.Path.eq(folder.getPath()));
                Folder existFolder = null;
                List list = songQueryBuilder.list();
                if (list != null && list.size() >= 1) existFolder = (Folder) list.get(0);
                // After this, the passed-in folder carries the existing row's id, so callers
                // holding it see the stored key.
                if (existFolder != null) folder.setId(existFolder.getId());
                folderDao.save(folder);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Plain update by primary key followed by FOLDER_CHANGED. The folder must already have an id
     * from an earlier save.
     */
    public void updateFolder(Folder folder) {
        if (daoSession != null && folder != null) {
            AbstractDao folderDao = daoSession.getFolderDao();
            folderDao.update(folder);
            EventBus.getDefault().post(new AppEvent(EventType.FOLDER_CHANGED));
        }
    }

    /**
     * Saves freshly scanned songs while keeping user-set data from matching stored rows. Each
     * scanned song is matched by file path against non-trashed rows. When a match is found, the
     * stored id, exclude flags, album, artist, title and TitleNum, year, track number, photo
     * fields, trash state and, when present, genre are copied onto it. Everything is then saved in
     * one transaction.
     */
    public void refreshSongMetadata(List songs) {
        if (daoSession != null && songs != null && !songs.isEmpty()) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            boolean newSongDB = false;
            // On an empty song table there is nothing to match, so the per-song path lookups are
            // skipped and all songs are inserted as new.
            if (songDao.count() == 0) newSongDB = true;
            Song song;
            Map songIdReplaceMap = new HashMap();

            if (!newSongDB) {
                for (Object obj : songs) {
                    song = (Song) obj;
                    if (song != null) {
                        try {
                            // A lookup failure for one song is logged, and that song is saved as
                            // scanned without the merged data.
                            Song song2 = getSongByPath(song.getData());
                            if (song2 != null) {

                                song.setExcludeOnlySongList(song2.getExcludeOnlySongList());
                                song.setExclude(song2.getExclude());
                                song.setAlbumName(song2.getAlbumName());
                                song.setArtistName(song2.getArtistName());

                                // Copying the stored id makes saveInTx update the existing row
                                // rather than insert a duplicate for the same file.
                                song.setId(song2.getId());
                                song.setCphoto(song2.getCphoto());
                                song.setPhotoName(song2.getPhotoName());
                                song.setTitle(song2.getTitle());
                                song.setTitleNum(song2.getTitleNum());
                                song.setYear(song2.getYear());
                                song.setTrackNumber(song2.getTrackNumber());
                                // An empty or missing stored genre leaves the scanned genre in
                                // place; otherwise the stored genre wins.
                                if (song2.getGenreName() == null || song2.getGenreName().isEmpty() == true) {
                                } else
                                    song.setGenreName(song2.getGenreName());
                                song.setTrash(song2.isTrash());
                                song.setTimeGoTrash(song2.getTimeGoTrash());

                                if (song.getCursorId() != song2.getCursorId()) {
                                    songIdReplaceMap.put(song2.getCursorId(), song.getCursorId());

                                }


                            }
                        } catch (Exception e) {
                            DebugLog.loge(e);
                        }
                    }
                }

            }
            // Songs without a match keep a null id and are inserted.
            songDao.saveInTx(songs);

        }
    }

    /**
     * Marks every given song as excluded and records whether the exclusion applies only to the
     * song list. It saves them in one transaction and posts SONG_LIST_CHANGED.
     */
    public void excludeSongs(List exSongs, boolean excludeOnlySongList) {
        if (daoSession != null && exSongs != null && !exSongs.isEmpty()) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();

            for (Song song : (List<Song>) exSongs) {
                song.setExclude(true);
                song.setExcludeOnlySongList(excludeOnlySongList);
            }
            songDao.saveInTx(exSongs);
            EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Deletes one song row and posts SONG_DELETED carrying its path, album and artist. It then
     * removes the song from every playlist, which posts PLAYLIST_CHANGED if any membership rows
     * existed.
     */
    public void deleteSong(Song song) {
        if (daoSession != null && song != null) {
            // Holds the song's id and is captured before deletion for the playlist cleanup below.
            long relatedPlaylistId = song.getId();
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            songDao.deleteByKey(song.getId());
            AppEvent appEvent = new AppEvent(EventType.SONG_DELETED);
            appEvent.setPath(song.getData());
            appEvent.setAlbumName(song.getAlbumName());
            appEvent.setArtistName(song.getArtistName());
            EventBus.getDefault().post(appEvent);
            removeSongFromAllPlaylists(relatedPlaylistId);
        }
    }

    /**
     * For each song, queries its membership rows, deletes all of them in one transaction, and then
     * deletes the songs in another. Membership rows are removed first so no entry is left pointing
     * at a missing song. No events are posted.
     */
    public void deleteSongs(List songs) {
        if (daoSession != null && songs != null && !songs.isEmpty()) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            AbstractDao<JoinSongWithPlayList, Long> joinDao = daoSession.getJoinSongWithPlayListDao();
            List joinEntries = new ArrayList();
            for (Song song : (List<Song>) songs) {
                List tempEntries = joinDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId.eq(song.getId())).build().list();
                if (tempEntries != null && tempEntries.size() > 0) {
                    joinEntries.addAll(tempEntries);
                }
            }
            if (!joinEntries.isEmpty()) {
                joinDao.deleteInTx(joinEntries);
            }
            songDao.deleteInTx(songs);
        }

    }

    /**
     * Rewrites each membership row's Pos to the index of its song in playlistSongs. Example: given
     * [s7, s3], s7 gets 0 and s3 gets 1. Rows whose song is not in the list keep their old Pos. If
     * a song appears twice in the list, its later index wins. No event is posted.
     */
    public void updatePlaylistSongOrder(List playlistSongs, long playlistId) {
        if (daoSession != null) {
            AbstractDao<JoinSongWithPlayList, Long> joinSongWithPlayListDao = daoSession.getJoinSongWithPlayListDao();
            List joins = joinSongWithPlayListDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId)).list();
            if (joins != null && !joins.isEmpty()) {
                Map posMap = new HashMap();
                for (int i = 0; i < playlistSongs.size(); i++) {
                    posMap.put(((Song) playlistSongs.get(i)).getId(), Integer.valueOf(i));
                }
                for (Object obj : joins) {
                    JoinSongWithPlayList join = (JoinSongWithPlayList) obj;
                    Integer pos = (Integer) posMap.get(join.getSongId());
                    if (pos != null) {
                        join.setPos(pos.intValue());
                    }
                }
                joinSongWithPlayListDao.updateInTx(joins);
            }
        }
    }

    /**
     * Deletes every membership row for the song across all playlists, one delete per row. It posts
     * PLAYLIST_CHANGED tagged with the constant id 101 only when something was removed.
     */
    public void removeSongFromAllPlaylists(long songId) {
        if (daoSession != null) {
            AbstractDao<JoinSongWithPlayList, Long> joinEntryDao = daoSession.getJoinSongWithPlayListDao();
            List joins = joinEntryDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId.eq(songId)).build().list();
            if (joins != null && !joins.isEmpty()) {
                for (Object obj : joins) {
                    joinEntryDao.delete((JoinSongWithPlayList) obj);
                }
                AppEvent event = new AppEvent(EventType.PLAYLIST_CHANGED);
                event.setPlaylistId(101L);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Returns true in every case, including when nothing was deleted because the session or
     * playlist was null.
     */
    public boolean deletePlaylist(Playlist playlist) {
        if (daoSession != null && playlist != null) {
            deletePlaylistById(playlist.getId());
        }
        return true;
    }

    /**
     * Removes all membership rows of one playlist, one delete per row, and posts PLAYLIST_CHANGED
     * for that id only when rows existed.
     */
    public void removeAllSongsFromPlaylist(long playlistId) {
        if (daoSession != null) {
            AbstractDao<JoinSongWithPlayList, Long> joinSongWithPlayListDao = daoSession.getJoinSongWithPlayListDao();
            List joins = joinSongWithPlayListDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId)).build().list();
            if (joins != null && !joins.isEmpty()) {
                for (Object obj : joins) {
                    joinSongWithPlayListDao.delete((JoinSongWithPlayList) obj);
                }
                AppEvent appEvent = new AppEvent(EventType.PLAYLIST_CHANGED);
                appEvent.setPlaylistId(playlistId);
                EventBus.getDefault().post(appEvent);
            }
        }
    }

    /**
     * Deletes the playlist row, posts PLAYLIST_LIST_CHANGED, and then removes its membership rows.
     * Those two steps run separately, not in one transaction.
     */
    public void deletePlaylistById(long playlistId) {
        if (daoSession != null) {
            AbstractDao<Playlist, Long> playlistDao = daoSession.getPlaylistDao();
            playlistDao.deleteByKey(playlistId);
            EventBus.getDefault().post(new AppEvent(EventType.PLAYLIST_LIST_CHANGED));
            removeAllSongsFromPlaylist(playlistId);
        }
    }

    /**
     * Keeps one History row per song id. An existing row gets its play time set to now; otherwise
     * a new row is inserted. RECENT_PLAYED_LIST_CHANGED is posted in both cases.
     */
    public void recordRecentPlayed(long songId) {
        if (daoSession != null) {

            AbstractDao<History, Void> recentPlayedDao = daoSession.getHistoryDao();
            QueryBuilder existHistoryBuilder = recentPlayedDao.queryBuilder().limit(1).where(HistoryDao.Properties.SongId.eq(songId));
            List existHistories = existHistoryBuilder.build().list();
            History existHistory = null;
            if (existHistories != null && existHistories.size() > 0)
                existHistory = (History) existHistories.get(0);
            if (existHistory != null) {
                // The History DAO has a Void key type, so there is no entity key to update by. The
                // row is changed with a raw UPDATE matched on the song id, with values bound as
                // parameters.
                String sql = "update HISTORY set " + HistoryDao.Properties.TimePlayed.columnName + "=? " + "where " + HistoryDao.Properties.SongId.columnName + "=?";
                daoSession.getDatabase().execSQL(sql, new Object[]{
                        System.currentTimeMillis(), songId
                });
            } else {
                recentPlayedDao.insert(new History(songId, System.currentTimeMillis(), 0L));
            }
            EventBus.getDefault().post(new AppEvent(EventType.RECENT_PLAYED_LIST_CHANGED));
        }
    }

    /**
     * Adds one to the stored play count. It does nothing when the song has no History row, so
     * recordRecentPlayed must have run for the song first, or the play is not counted.
     * MOSTPLAYED_LIST_UPDATED is posted only after an update.
     */
    public void incrementPlayCount(long songId) {
        if (daoSession != null) {

            AbstractDao<History, Void> recentPlayedDao = daoSession.getHistoryDao();
            QueryBuilder existHistoryBuilder = recentPlayedDao.queryBuilder().limit(1).where(HistoryDao.Properties.SongId.eq(songId));
            List existHistories = existHistoryBuilder.build().list();
            History existHistory = null;
            if (existHistories != null && existHistories.size() > 0)
                existHistory = (History) existHistories.get(0);
            if (existHistory != null) {
                // Read-then-write: the new count is computed from the value just loaded, so two
                // calls racing on the same song could both write the same result.
                long plays = existHistory.getPlayCount();
                plays = plays + 1;
                String sql = "update HISTORY set " + HistoryDao.Properties.PlayCount.columnName + "=? " + "where " + HistoryDao.Properties.SongId.columnName + "=?";
                daoSession.getDatabase().execSQL(sql, new Object[]{
                        plays, songId
                });
                EventBus.getDefault().post(new AppEvent(EventType.MOSTPLAYED_LIST_UPDATED));
            }
        }
    }

    /**
     * Returns Song.EMPTY_SONG without a session, but null when the session exists and no row has
     * this id, so callers see two different "not found" values.
     */
    public Song getSongById(long id) {
        if (daoSession == null) return Song.EMPTY_SONG;
        return daoSession.getSongDao().load(id);
    }

    /**
     * Looks up by media cursor id. It returns Song.EMPTY_SONG when there is no session or the
     * query throws, and null when no row matches, since unique() returns null then.
     */
    public Song getSongByCursorId(int mediaID) {
        Song song = Song.EMPTY_SONG;

        if (daoSession != null) {
            AbstractDao songDao = daoSession.getSongDao();
            try {
                QueryBuilder songQueryBuilder = songDao.queryBuilder().limit(1).where(SongDao.Properties.CursorId.eq(mediaID));
                song = (Song) songQueryBuilder.build().unique();
            } catch (Exception e) {
            }
        }
        return song;
    }

    /**
     * Matches only non-trashed songs with this exact path. No match gives null from unique(). A
     * null or empty path, no session, or a query error gives Song.EMPTY_SONG.
     */
    public Song getSongByPath(String path) {
        if (daoSession != null && path != null && !path.isEmpty()) {
            AbstractDao songDao = daoSession.getSongDao();
            try {
                QueryBuilder songQueryBuilder = songDao.queryBuilder().limit(1).where(SongDao.Properties.Data.eq(path), SongDao.Properties.Trash.eq(false));
                return (Song) songQueryBuilder.build().unique();
            } catch (Exception e) {
            }
        }
        return Song.EMPTY_SONG;
    }

    /**
     * Flags each song as trashed and stamps TimeGoTrash in seconds, the unit getTrashedSongs
     * compares against. It writes them in one transaction and posts no event.
     */
    public void moveSongsToTrash(List songs) {
        if (daoSession != null) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            for (Song song : (List<Song>) songs) {
                song.setTrash(true);
                song.setTimeGoTrash(System.currentTimeMillis() / 1000);
            }
            songDao.updateInTx(songs);
        }
    }

    /**
     * Updates each song with its own statement, outside a single transaction, and then posts one
     * SONG_LIST_CHANGED. An empty or null list does nothing.
     */
    public void updateSongs(List moveToTrashList) {
        if (daoSession != null && moveToTrashList != null && !moveToTrashList.isEmpty()) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            for (Song song : (List<Song>) moveToTrashList) {

                songDao.update(song);
            }
            EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Clears the trash flag and resets TimeGoTrash to 0, writes the songs in one transaction, and
     * posts SONG_LIST_CHANGED.
     */
    public void restoreSongsFromTrash(List restoredList) {
        if (daoSession != null) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            for (Song song : (List<Song>) restoredList) {
                song.setTrash(false);
                song.setTimeGoTrash(0L);
            }
            songDao.updateInTx(restoredList);
            EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Updates the photo fields only when the stored song's cursor id equals cPhotoID. A result
     * produced for a different media entry is ignored and posts no event.
     */
    public void updateSongPhoto(long songId, int cPhotoID, boolean hasPhoto, String photoName) {
        if (daoSession != null) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();

            Song song = getSongById(songId);
            if (song != null && song.getCursorId() == cPhotoID) {
                song.setCphoto(hasPhoto);
                song.setPhotoName(photoName);
                songDao.update(song);
                EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
            }
        }
    }

    /**
     * Returns the saved finish time for the song, or 0 when nothing is stored, there is no
     * session, or the query fails.
     */
    public long getPlayedPositionTime(long songId) {


        if (daoSession != null) {
            AbstractDao<PlayedPosition, Void> playedPositionDao = daoSession.getPlayedPositionDao();
            try {
                QueryBuilder<PlayedPosition> queryBuilder = playedPositionDao.queryBuilder().limit(1).where(PlayedPositionDao.Properties.SongId.eq(songId));
                PlayedPosition playedPosition = queryBuilder.unique();
                if (playedPosition != null)
                    return playedPosition.getTimeFinished();
            } catch (Exception e) {
            }

        }
        return 0;
    }

    /**
     * Tries to delete each song's file from storage and records the outcome on the song's
     * isDeletedSuccess flag, so callers can see which deletions failed. Only successful songs are
     * removed from the database and from playlists through deleteSongs. The return value is the
     * number of files deleted.
     */
    public int deleteSongFiles(List deletedList) {

        int deleteCount = 0;
        if (daoSession != null && deletedList != null && !deletedList.isEmpty()) {
            List cphonotToRemove = new ArrayList();
            List photoNameToRemove = new ArrayList();

            List songToRemoveFromDb = new ArrayList();
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            for (Object obj : deletedList) {
                Song song = (Song) obj;
                boolean isDeleted = MediaFileUtils.deleteFileQuietly(context, song.getData());
                if (isDeleted) {
                    deleteCount++;
                    song.isDeletedSuccess = true;
                    songToRemoveFromDb.add(song);

                } else song.isDeletedSuccess = false;
            }
            deleteSongs(songToRemoveFromDb);
        }
        return deleteCount;
    }

    /**
     * Recomputes TitleNum from the current title, which changes where the song falls under Title
     * sorts because TitleNum is their first key. It then saves the song and posts
     * SONG_LIST_CHANGED.
     */
    public void updateSongTitleNum(Song song) {
        if (daoSession != null && song != null) {
            AbstractDao<Song, Long> songDao = daoSession.getSongDao();
            song.setTitleNum(MusicUtils.parseLeadingNumber(song.title));
            songDao.update(song);
            EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
        }
    }
}
