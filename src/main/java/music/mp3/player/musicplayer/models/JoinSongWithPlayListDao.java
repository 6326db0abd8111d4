/*
 * Maps JoinSongWithPlayList objects to the JOIN_SONG_WITH_PLAY_LIST table through greenDAO's
 * AbstractDao, keyed by the nullable Long "_id" column that SQLite fills by AUTOINCREMENT.
 * bindValues writes the four fields into a prepared statement, leaving null ids unbound so they
 * are stored as NULL. After an insert, updateKeyAfterInsert copies the generated row id back into
 * the entity, so that later key-based calls can find the row. readEntity and readKey read columns
 * back from a cursor at a caller-supplied offset, turning SQL NULL into a null Long.
 */
package music.mp3.player.musicplayer.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "JOIN_SONG_WITH_PLAY_LIST".
 */
public class JoinSongWithPlayListDao extends AbstractDao<JoinSongWithPlayList, Long> {

    public static final String TABLENAME = "JOIN_SONG_WITH_PLAY_LIST";

    /**
     * Properties of entity JoinSongWithPlayList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key and maps to the "_id" column; indices 0
         * to 3 fix the order used by binding and reading.
         */
        public final static Property Id =new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId =new Property(1, Long.class, "songId", false, "SONG_ID");
        public final static Property PlaylistId =new Property(2, Long.class, "playlistId", false, "PLAYLIST_ID");
        public final static Property Pos =new Property(3, int.class, "pos", false, "POS");
    }


    public JoinSongWithPlayListDao(DaoConfig config) {
        super(config);
    }

    public JoinSongWithPlayListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db,
                                   boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SONG_ID and PLAYLIST_ID have no NOT NULL, so a link row may hold null references; only
        // POS is required.
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_SONG_WITH_PLAY_LIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SONG_ID\" INTEGER," + // 1: songId
                "\"PLAYLIST_ID\" INTEGER," + // 2: playlistId
                "\"POS\" INTEGER NOT NULL );"); // 3: pos
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db,
                                 boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_SONG_WITH_PLAY_LIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinSongWithPlayList entity) {
        // Clearing is needed because null fields are skipped below; without it a skipped position
        // would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves position 1 as NULL, so on insert SQLite assigns the next AUTOINCREMENT
        // value.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId);
        }

        Long playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindLong(3, playlistId);
        }
        // pos is a primitive int and its column is NOT NULL, so it is bound every time.
        stmt.bindLong(4, entity.getPos());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinSongWithPlayList entity) {
        // Same binding as the SQLiteStatement overload, for greenDAO's own statement wrapper.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId);
        }

        Long playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindLong(3, playlistId);
        }
        stmt.bindLong(4, entity.getPos());
    }

    @Override
    public Long getKey(JoinSongWithPlayList entity) {
        // A null entity yields a null key here instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(JoinSongWithPlayList entity) {
        // True only once an id has been set, as updateKeyAfterInsert does; a new, unsaved link has
        // a null id and reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public JoinSongWithPlayList readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getLong on a NULL column does
        // not give null; POS is read directly since it is NOT NULL.
        JoinSongWithPlayList entity = new JoinSongWithPlayList( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // songId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // playlistId
                cursor.getInt(offset + 3) // pos
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, JoinSongWithPlayList entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPlaylistId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPos(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(JoinSongWithPlayList entity, long rowId) {
        // Example: inserting a link with a null id that SQLite stores as row 42 sets the entity's
        // id to 42 and returns 42 as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, with the same NULL handling as readEntity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

}
