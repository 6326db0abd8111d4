/*
 * Maps PlayedPosition objects to the PLAYED_POSITION table through greenDAO's AbstractDao without
 * a key type, so rows have only SQLite's hidden rowid and a UNIQUE SONG_ID. createTable and
 * dropTable manage the schema. bindValues writes songId and timeFinished to statement positions 1
 * and 2, and the readEntity methods read them back from the columns at offset and offset + 1.
 * Because SONG_ID is unique, a song can have at most one stored row.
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
 * DAO for table "PLAYED_POSITION".
 */
public class PlayedPositionDao extends AbstractDao<PlayedPosition, Void> {

    public static final String TABLENAME = "PLAYED_POSITION";

    /**
     * Properties of entity PlayedPosition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property SongId =new Property(0, long.class, "songId", false, "SONG_ID");
        public final static Property TimeFinished =new Property(1, long.class, "timeFinished", false, "TIME_FINISHED");
    }


    public PlayedPositionDao(DaoConfig config) {
        super(config);
    }
    
    public PlayedPositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are NOT NULL, matching the primitive long fields, so binding and reading
        // need no NULL checks.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYED_POSITION\" (" + //
                "\"SONG_ID\" INTEGER NOT NULL UNIQUE ," + // 0: songId
                "\"TIME_FINISHED\" INTEGER NOT NULL );"); // 1: timeFinished
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYED_POSITION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayedPosition entity) {
        // Clearing drops values left from the previous bind of this reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimeFinished());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayedPosition entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimeFinished());
    }

    @Override
    public Void getKey(PlayedPosition entity) {
        // With the Void key type no entity has a key; hasKey is always false and
        // updateKeyAfterInsert ignores the new rowid.
        return null;
    }

    @Override
    public boolean hasKey(PlayedPosition entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public PlayedPosition readEntity(Cursor cursor, int offset) {
        // Example: at offset 0 the cursor's first column becomes songId and the second becomes
        // timeFinished.
        PlayedPosition entity = new PlayedPosition( //
            cursor.getLong(offset + 0), // songId
            cursor.getLong(offset + 1) // timeFinished
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PlayedPosition entity, int offset) {
        entity.setSongId(cursor.getLong(offset + 0));
        entity.setTimeFinished(cursor.getLong(offset + 1));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(PlayedPosition entity, long rowId) {
        return null;
    }
    
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }
        
}
