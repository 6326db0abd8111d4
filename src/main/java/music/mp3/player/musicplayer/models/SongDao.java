/*
 * Maps Song objects to rows of the SONG SQLite table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, the two bindValues overloads write an entity's 27 fields into
 * statement parameters 1 to 27, and the readEntity methods read them back from a cursor by column
 * offset. Four things must stay aligned: the column order in createTable, the Property ordinals,
 * the bind indexes (each ordinal plus one) and the cursor offsets. Changing one without the others
 * shifts every later field. Two queries, built on first use and then cached, load the songs of a
 * folder or of a playlist.
 */
package music.mp3.player.musicplayer.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * Entities are keyed by the nullable Long id stored in _id; a null id marks a Song that has not
 * been inserted yet, which hasKey and the insert bindings rely on.
 */
public class SongDao extends AbstractDao<Song, Long> {

    public static final String TABLENAME = "SONG";

    // Properties of entity Song.<br/>
    // Can be used for QueryBuilder and for referencing column names.
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set to true makes this the key column, and its
         * database name is _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CursorId = new Property(1, int.class, "cursorId", false, "CURSOR_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property ArtistName = new Property(3, String.class, "artistName", false, "ARTIST_NAME");
        public final static Property AlbumName = new Property(4, String.class, "albumName", false, "ALBUM_NAME");
        public final static Property Duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property TrackNumber = new Property(6, int.class, "trackNumber", false, "TRACK_NUMBER");
        public final static Property Year = new Property(7, int.class, "year", false, "YEAR");
        public final static Property DateModified = new Property(8, long.class, "dateModified", false, "DATE_MODIFIED");
        public final static Property DateAdded = new Property(9, long.class, "dateAdded", false, "DATE_ADDED");
        public final static Property AlbumId = new Property(10, long.class, "albumId", false, "ALBUM_ID");
        public final static Property ArtistId = new Property(11, int.class, "artistId", false, "ARTIST_ID");
        public final static Property GenreName = new Property(12, String.class, "genreName", false, "GENRE_NAME");
        public final static Property GenreId = new Property(13, long.class, "genreId", false, "GENRE_ID");
        /**
         * Boolean properties such as this are stored as INTEGER 0 or 1: bindValues writes 1L for
         * true, and readEntity treats any nonzero value as true.
         */
        public final static Property IsOutStore = new Property(14, boolean.class, "isOutStore", false, "IS_OUT_STORE");
        /**
         * DATA is the only text column declared NOT NULL UNIQUE, so inserting a second song with
         * the same data value violates the constraint; bindValues binds it without a null check.
         */
        public final static Property Data = new Property(15, String.class, "data", false, "DATA");
        public final static Property NameFile = new Property(16, String.class, "nameFile", false, "NAME_FILE");
        public final static Property ExcludeOnlySongList = new Property(17, boolean.class, "excludeOnlySongList", false, "EXCLUDE_ONLY_SONG_LIST");
        public final static Property Exclude = new Property(18, boolean.class, "exclude", false, "EXCLUDE");
        public final static Property FolderId = new Property(19, long.class, "folderId", false, "FOLDER_ID");
        public final static Property Cphoto = new Property(20, boolean.class, "cphoto", false, "CPHOTO");
        public final static Property Trash = new Property(21, boolean.class, "trash", false, "TRASH");
        public final static Property TimeGoTrash = new Property(22, long.class, "timeGoTrash", false, "TIME_GO_TRASH");
        public final static Property Status = new Property(23, int.class, "status", false, "STATUS");
        public final static Property LastUdStatus = new Property(24, long.class, "lastUdStatus", false, "LAST_UD_STATUS");
        public final static Property PhotoName = new Property(25, String.class, "photoName", false, "PHOTO_NAME");
        public final static Property TitleNum = new Property(26, int.class, "titleNum", false, "TITLE_NUM");
    }

    /**
     * Compiled queries are cached here after being built on first use under the DAO's monitor,
     * then reused with a fresh parameter on each call; both stay null until first use.
     */
    private Query<Song> folder_SongListQuery;
    private Query<Song> playlist_SongListQuery;

    public SongDao(DaoConfig config) {
        super(config);
    }
    
    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "SONG" (...), so
        // running it against an existing schema does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive entity fields map to NOT NULL columns, while String fields other than DATA are
        // nullable TEXT; AUTOINCREMENT on _id keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"SONG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CURSOR_ID\" INTEGER NOT NULL ," + // 1: cursorId
                "\"TITLE\" TEXT," + // 2: title
                "\"ARTIST_NAME\" TEXT," + // 3: artistName
                "\"ALBUM_NAME\" TEXT," + // 4: albumName
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"TRACK_NUMBER\" INTEGER NOT NULL ," + // 6: trackNumber
                "\"YEAR\" INTEGER NOT NULL ," + // 7: year
                "\"DATE_MODIFIED\" INTEGER NOT NULL ," + // 8: dateModified
                "\"DATE_ADDED\" INTEGER NOT NULL ," + // 9: dateAdded
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 10: albumId
                "\"ARTIST_ID\" INTEGER NOT NULL ," + // 11: artistId
                "\"GENRE_NAME\" TEXT," + // 12: genreName
                "\"GENRE_ID\" INTEGER NOT NULL ," + // 13: genreId
                "\"IS_OUT_STORE\" INTEGER NOT NULL ," + // 14: isOutStore
                "\"DATA\" TEXT NOT NULL UNIQUE ," + // 15: data
                "\"NAME_FILE\" TEXT," + // 16: nameFile
                "\"EXCLUDE_ONLY_SONG_LIST\" INTEGER NOT NULL ," + // 17: excludeOnlySongList
                "\"EXCLUDE\" INTEGER NOT NULL ," + // 18: exclude
                "\"FOLDER_ID\" INTEGER NOT NULL ," + // 19: folderId
                "\"CPHOTO\" INTEGER NOT NULL ," + // 20: cphoto
                "\"TRASH\" INTEGER NOT NULL ," + // 21: trash
                "\"TIME_GO_TRASH\" INTEGER NOT NULL ," + // 22: timeGoTrash
                "\"STATUS\" INTEGER NOT NULL ," + // 23: status
                "\"LAST_UD_STATUS\" INTEGER NOT NULL ," + // 24: lastUdStatus
                "\"PHOTO_NAME\" TEXT," + // 25: photoName
                "\"TITLE_NUM\" INTEGER NOT NULL );"); // 26: titleNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this yields DROP TABLE "SONG", which fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SONG\"";
        db.execSQL(sql);
    }

    /**
     * Parameter index is the column ordinal plus one because SQL parameters are 1-based; for
     * example titleNum, ordinal 26, is bound at index 27.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Song entity) {
        // Clearing first matters because the statement is reused: null fields are skipped rather
        // than bound, so without this they would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound so it inserts as NULL, SQLite assigns a new rowid, and
        // updateKeyAfterInsert copies that rowid back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCursorId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(4, artistName);
        }
 
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(5, albumName);
        }
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getTrackNumber());
        stmt.bindLong(8, entity.getYear());
        stmt.bindLong(9, entity.getDateModified());
        stmt.bindLong(10, entity.getDateAdded());
        stmt.bindLong(11, entity.getAlbumId());
        stmt.bindLong(12, entity.getArtistId());
 
        String genreName = entity.getGenreName();
        if (genreName != null) {
            stmt.bindString(13, genreName);
        }
        stmt.bindLong(14, entity.getGenreId());
        // Booleans are written as 1 or 0 to fit the INTEGER column.
        stmt.bindLong(15, entity.getIsOutStore() ? 1L: 0L);
        // There is no null check here, matching the NOT NULL column; a Song needs non-null data
        // before it is written.
        stmt.bindString(16, entity.getData());
 
        String nameFile = entity.getNameFile();
        if (nameFile != null) {
            stmt.bindString(17, nameFile);
        }
        stmt.bindLong(18, entity.getExcludeOnlySongList() ? 1L: 0L);
        stmt.bindLong(19, entity.getExclude() ? 1L: 0L);
        stmt.bindLong(20, entity.getFolderId());
        stmt.bindLong(21, entity.getCphoto() ? 1L: 0L);
        stmt.bindLong(22, entity.getTrash() ? 1L: 0L);
        stmt.bindLong(23, entity.getTimeGoTrash());
        stmt.bindLong(24, entity.getStatus());
        stmt.bindLong(25, entity.getLastUdStatus());
 
        String photoName = entity.getPhotoName();
        if (photoName != null) {
            stmt.bindString(26, photoName);
        }
        stmt.bindLong(27, entity.getTitleNum());
    }

    /**
     * This overload binds exactly as the DatabaseStatement one does, but for the platform
     * SQLiteStatement; when a column changes, both must be edited identically.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Song entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCursorId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(4, artistName);
        }
 
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(5, albumName);
        }
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getTrackNumber());
        stmt.bindLong(8, entity.getYear());
        stmt.bindLong(9, entity.getDateModified());
        stmt.bindLong(10, entity.getDateAdded());
        stmt.bindLong(11, entity.getAlbumId());
        stmt.bindLong(12, entity.getArtistId());
 
        String genreName = entity.getGenreName();
        if (genreName != null) {
            stmt.bindString(13, genreName);
        }
        stmt.bindLong(14, entity.getGenreId());
        stmt.bindLong(15, entity.getIsOutStore() ? 1L: 0L);
        stmt.bindString(16, entity.getData());
 
        String nameFile = entity.getNameFile();
        if (nameFile != null) {
            stmt.bindString(17, nameFile);
        }
        stmt.bindLong(18, entity.getExcludeOnlySongList() ? 1L: 0L);
        stmt.bindLong(19, entity.getExclude() ? 1L: 0L);
        stmt.bindLong(20, entity.getFolderId());
        stmt.bindLong(21, entity.getCphoto() ? 1L: 0L);
        stmt.bindLong(22, entity.getTrash() ? 1L: 0L);
        stmt.bindLong(23, entity.getTimeGoTrash());
        stmt.bindLong(24, entity.getStatus());
        stmt.bindLong(25, entity.getLastUdStatus());
 
        String photoName = entity.getPhotoName();
        if (photoName != null) {
            stmt.bindString(26, photoName);
        }
        stmt.bindLong(27, entity.getTitleNum());
    }

    /**
     * The offset lets the key be read from a cursor whose Song columns begin after other columns,
     * as in a joined query; position 0 of that block is _id.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Song readEntity(Cursor cursor, int offset) {
        // Nullable TEXT columns are checked with isNull so that NULL becomes null, while NOT NULL
        // numeric columns are read directly. Stored 0/1 booleans are compared with 0, so a trash
        // value of 1 yields true.
        Song entity = new Song(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // cursorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // artistName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // albumName
            cursor.getLong(offset + 5), // duration
            cursor.getInt(offset + 6), // trackNumber
            cursor.getInt(offset + 7), // year
            cursor.getLong(offset + 8), // dateModified
            cursor.getLong(offset + 9), // dateAdded
            cursor.getLong(offset + 10), // albumId
            cursor.getInt(offset + 11), // artistId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // genreName
            cursor.getLong(offset + 13), // genreId
            cursor.getShort(offset + 14) != 0, // isOutStore
            cursor.getString(offset + 15), // data
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // nameFile
            cursor.getShort(offset + 17) != 0, // excludeOnlySongList
            cursor.getShort(offset + 18) != 0, // exclude
            cursor.getLong(offset + 19), // folderId
            cursor.getShort(offset + 20) != 0, // cphoto
            cursor.getShort(offset + 21) != 0, // trash
            cursor.getLong(offset + 22), // timeGoTrash
            cursor.getInt(offset + 23), // status
            cursor.getLong(offset + 24), // lastUdStatus
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // photoName
            cursor.getInt(offset + 26) // titleNum
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        // Refreshes an existing instance in place instead of constructing a new one, using the
        // same offsets as the constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCursorId(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtistName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAlbumName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDuration(cursor.getLong(offset + 5));
        entity.setTrackNumber(cursor.getInt(offset + 6));
        entity.setYear(cursor.getInt(offset + 7));
        entity.setDateModified(cursor.getLong(offset + 8));
        entity.setDateAdded(cursor.getLong(offset + 9));
        entity.setAlbumId(cursor.getLong(offset + 10));
        entity.setArtistId(cursor.getInt(offset + 11));
        entity.setGenreName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGenreId(cursor.getLong(offset + 13));
        entity.setIsOutStore(cursor.getShort(offset + 14) != 0);
        entity.setData(cursor.getString(offset + 15));
        entity.setNameFile(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExcludeOnlySongList(cursor.getShort(offset + 17) != 0);
        entity.setExclude(cursor.getShort(offset + 18) != 0);
        entity.setFolderId(cursor.getLong(offset + 19));
        entity.setCphoto(cursor.getShort(offset + 20) != 0);
        entity.setTrash(cursor.getShort(offset + 21) != 0);
        entity.setTimeGoTrash(cursor.getLong(offset + 22));
        entity.setStatus(cursor.getInt(offset + 23));
        entity.setLastUdStatus(cursor.getLong(offset + 24));
        entity.setPhotoName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setTitleNum(cursor.getInt(offset + 26));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Song entity, long rowId) {
        // After an insert, the SQLite rowid becomes the entity's id so that later updates and
        // deletes can find the row; a song inserted as rowid 42 then returns 42 from getId().
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Song entity) {
        // A null entity yields null here, whereas hasKey dereferences its argument directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Song entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "songList" to-many relationship of Folder. */
    public List<Song> _queryFolder_SongList(long folderId) {
        // The lock ensures that only one thread builds and assigns the cached query when several
        // callers arrive on first use at the same time.
        synchronized (this) {
            if (folder_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // eq(null) only creates parameter slot 0 when the query is built; the real folder
                // id is set on each call below.
                queryBuilder.where(Properties.FolderId.eq(null));
                folder_SongListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting parameter 0
        // here does not change the values another thread is using.
        Query<Song> query = folder_SongListQuery.forCurrentThread();
        query.setParameter(0, folderId);
        // For folderId 7 this returns every song whose FOLDER_ID is 7, or an empty list if there
        // are none.
        return query.list();
    }

    /** Internal query to resolve the "songList" to-many relationship of PlayList. */
    public List<Song> _queryPlaylist_SongList(Long playlistId) {
        synchronized (this) {
            if (playlist_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // Joins SONG to the join table by matching SongId to the song's primary key, then
                // filters on PlaylistId, so a song appears once for each join row linking it to
                // that playlist.
                queryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
                playlist_SongListQuery = queryBuilder.build();
            }
        }
        // The playlistId from the first call is only the initial value of parameter 0; every call
        // overwrites it below on its own thread-local query copy.
        Query<Song> query = playlist_SongListQuery.forCurrentThread();
        query.setParameter(0, playlistId);
        return query.list();
    }

}
