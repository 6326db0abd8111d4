/*
 * Binds the greenDAO schema together. The static helpers create or drop every table, the
 * constructor registers each DAO so the base class builds its configuration, and newSession passes
 * those configurations to a DaoSession. The DAO list appears in createAllTables, dropAllTables,
 * the constructor and DaoSession, so adding an entity means updating every one of them.
 */
package music.mp3.player.musicplayer.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper, which compares it with the version stored in the database to
     * decide whether to create or upgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each table is created only if it is missing. With false, an
        // existing table makes the statement fail.
        FolderDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        JoinSongWithPlayListDao.createTable(db, ifNotExists);
        PlayedPositionDao.createTable(db, ifNotExists);
        PlaylistDao.createTable(db, ifNotExists);
        ScanDao.createTable(db, ifNotExists);
        SongDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        FolderDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        JoinSongWithPlayListDao.dropTable(db, ifExists);
        PlayedPositionDao.dropTable(db, ifExists);
        PlaylistDao.dropTable(db, ifExists);
        ScanDao.dropTable(db, ifExists);
        SongDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds that DAO's configuration to daoConfigMap. DaoSession's
        // constructor reads the map by class, so a DAO missing here makes that lookup return null.
        registerDaoClass(FolderDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(JoinSongWithPlayListDao.class);
        registerDaoClass(PlayedPositionDao.class);
        registerDaoClass(PlaylistDao.class);
        registerDaoClass(ScanDao.class);
        registerDaoClass(SongDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same row twice returns the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false because onCreate only runs for a new, empty database.
            createAllTables(db, false);
        }
    }
}
