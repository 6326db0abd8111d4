/*
 * greenDAO entity for a song folder that also travels between screens as a Parcelable. Its lazy
 * song list is resolved through the DaoSession the DAO attaches. A Folder built by a constructor
 * or from a Parcel has no session until __setDaoSession is called. Parcelling carries the column
 * fields only, in a fixed order shared by writeToParcel and the Parcel constructor.
 */
package music.mp3.player.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "FOLDER": a directory that holds scanned songs (Song.folderId points here).
 */
public class Folder implements Parcelable {

    /**
     * Null until the row is inserted. The parcel marks a null id with a flag byte.
     */
    private Long id;
    private String name;
    private String path;
    private long created;
    private boolean outStore;

    /**
     * Cached result of getSongList. Null means not loaded yet, or reset.
     */
    private List<Song> songList;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    public Folder() {
    }

    public Folder(String name, String path, long created) {
        this.name = name;
        this.path = path;
        this.created = created;
    }

    public Folder(Long id, String name, String path, long created, boolean outStore) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.created = created;
        this.outStore = outStore;
    }

    protected Folder(Parcel in) {
        // The first byte says whether an id follows: 0 means null, and any other value means a
        // long comes next.
        id = in.readByte() == 0 ? null : in.readLong();
        name = in.readString();
        path = in.readString();
        created = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false.
        outStore = in.readByte() != 0;
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; the song list is not parcelled.
        if (id == null) {
            // For example, id 7 writes byte 1 and then the long 7, while a null id writes only
            // byte 0. The reader has to check the flag before reading a long.
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(created);
        dest.writeByte((byte) (outStore ? 1 : 0));
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean getOutStore() {
        return this.outStore;
    }

    public void setOutStore(boolean outStore) {
        this.outStore = outStore;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Song> getSongList() {
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            // Thrown for any Folder that was not loaded by a DAO and not reattached, including one
            // rebuilt from a Parcel.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SongDao targetDao = daoSession.getSongDao();
            // The query runs outside the lock, so two threads may both query. The first to store
            // its list wins, and the other result is dropped.
            List<Song> songListNew = targetDao._queryFolder_SongList(id);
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
        // Only clears the cache. The next getSongList queries again, which needs an attached
        // session.
        songList = null;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Without a session, getSongList throws on its first call.
        this.daoSession = daoSession;
    }
}
