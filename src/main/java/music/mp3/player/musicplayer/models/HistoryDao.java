/*
 * Maps History objects to the HISTORY table through greenDAO's AbstractDao with a Void key type,
 * so a row has no key column of its own and is told apart only by SQLite's hidden rowid and the
 * UNIQUE song id. The static createTable and dropTable build and remove the schema. bindValues
 * writes an entity's three longs into a prepared statement in column order, and the two readEntity
 * methods read them back from a cursor starting at a given column offset. The property indices,
 * the bind positions and the cursor offsets must keep the same order, or values land in the wrong
 * columns.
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
 * DAO for table "HISTORY".
 */
public class HistoryDao extends AbstractDao<History, Void> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property indices 0 to 2 fix the column order used by binding and reading; the false flag
         * marks that none of these columns is the primary key.
         */
        public final static Property SongId =new Property(0, long.class, "songId", false, "SONG_ID");
        public final static Property TimePlayed =new Property(1, long.class, "timePlayed", false, "TIME_PLAYED");
        public final static Property PlayCount =new Property(2, long.class, "playCount", false, "PLAY_COUNT");
    }


    public HistoryDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "HISTORY", so
        // running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SONG_ID is UNIQUE, so inserting a second row for the same song fails with a constraint
        // error instead of adding a duplicate.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" + //
                "\"SONG_ID\" INTEGER NOT NULL UNIQUE ," + // 0: songId
                "\"TIME_PLAYED\" INTEGER NOT NULL ," + // 1: timePlayed
                "\"PLAY_COUNT\" INTEGER NOT NULL );"); // 2: playCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        // Clearing first drops any values left from the previous entity bound to this reused
        // statement.
        stmt.clearBindings();
        // Bind positions are 1-based, so property index 0 (songId) goes to position 1, timePlayed
        // to 2 and playCount to 3.
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimePlayed());
        stmt.bindLong(3, entity.getPlayCount());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimePlayed());
        stmt.bindLong(3, entity.getPlayCount());
    }

    @Override
    public Void getKey(History entity) {
        // The key type is Void, so every History reports no key here and hasKey below is always
        // false.
        return null;
    }

    @Override
    public boolean hasKey(History entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Offsets are relative: if the HISTORY columns start at cursor column 4, songId is read
        // from 4, timePlayed from 5 and playCount from 6.
        History entity = new History( //
            cursor.getLong(offset + 0), // songId
            cursor.getLong(offset + 1), // timePlayed
            cursor.getLong(offset + 2) // playCount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        entity.setSongId(cursor.getLong(offset + 0));
        entity.setTimePlayed(cursor.getLong(offset + 1));
        entity.setPlayCount(cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(History entity, long rowId) {
        // Nothing is written back after an insert because the entity has no key field to receive
        // the new rowid.
        return null;
    }
    
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }
        
}
