/*
 * Holds one song row and carries it between Android components as a Parcel. The 11-argument
 * constructor builds a song from media fields and derives nameFile from the data path. The
 * 27-argument constructor takes every persisted field in the order the fields are declared.
 * writeToParcel and the Parcel constructor, reached through CREATOR, must handle those fields in
 * one shared order and encoding. equals and hashCode identify a song by id, falling back to the
 * data path only when both songs lack an id.
 */
package music.mp3.player.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "SONG" (see SongDao for the column order). Fields are public because
 * loaders, sorters and adapters read them directly.
 */
public class Song implements Parcelable {

    /**
     * Stand-in returned where no song is found; callers compare against it by reference.
     */
    public static final Song EMPTY_SONG = new Song(-1, "", -1, -1, -1L, "", -1L, -1L, "", -1, "");
    /**
     * Boxed, so a song built by the 11-argument constructor, EMPTY_SONG included, has a null id.
     * equals and hashCode switch to data in that case, and the Parcel form adds a presence byte
     * for it.
     */
    public Long id;
    public int cursorId;
    public String title;
    public String artistName;
    public String albumName;
    public long duration;
    public int trackNumber;
    public int year;
    public long dateModified;
    public long dateAdded;
    public long albumId;
    public int artistId;
    public String genreName;
    public long genreId;
    public boolean isOutStore;
    /**
     * setData does not recompute nameFile; only the 11-argument constructor derives it, so change
     * both together.
     */
    public String data;
    public String nameFile;
    public boolean excludeOnlySongList;
    public boolean exclude;
    public long folderId;
    public boolean cphoto;
    public boolean trash;
    public long timeGoTrash;
    public int status;
    public long lastUdStatus;
    public String photoName;
    public int titleNum;

    // Not persisted: list selection, delete result, number parsed from the file name, playlist order.
    public boolean isCheckBoxSelected = false;
    /**
     * None of these four fields is written to the Parcel, so a song passed in an Intent arrives
     * with all of them false or 0.
     */
    public boolean isDeletedSuccess = false;
    public int numInFileName;
    public int posInPlaylist;

    /**
     * Leaves id and every string null and every number 0 or false.
     */
    public Song() {
    }

    /**
     * Builds a song from media fields only. id stays null, and dateAdded, genre, folder and all
     * flags keep their defaults.
     */
    public Song(int cursorId, String title, int trackNumber, int year, long duration, String data, long dateModified,
                long albumId, String albumName, int artistId, String artistName) {
        this.cursorId = cursorId;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.data = data;
        // Keeps the text after the last slash: for "/sdcard/Music/a.mp3", lastIndexOf gives 13 and
        // nameFile becomes "a.mp3". A path with no slash gives -1 and is kept whole.
        this.nameFile = data == null ? null : data.substring(data.lastIndexOf('/') + 1);
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    /**
     * Arguments follow the field declaration order, which the Parcel code also uses; nothing is
     * derived or checked, so nameFile is taken as passed.
     */
    public Song(Long id, int cursorId, String title, String artistName, String albumName, long duration, int trackNumber, int year, long dateModified, long dateAdded, long albumId, int artistId, String genreName, long genreId, boolean isOutStore, String data, String nameFile, boolean excludeOnlySongList, boolean exclude, long folderId, boolean cphoto, boolean trash, long timeGoTrash, int status, long lastUdStatus, String photoName, int titleNum) {
        this.id = id;
        this.cursorId = cursorId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.year = year;
        this.dateModified = dateModified;
        this.dateAdded = dateAdded;
        this.albumId = albumId;
        this.artistId = artistId;
        this.genreName = genreName;
        this.genreId = genreId;
        this.isOutStore = isOutStore;
        this.data = data;
        this.nameFile = nameFile;
        this.excludeOnlySongList = excludeOnlySongList;
        this.exclude = exclude;
        this.folderId = folderId;
        this.cphoto = cphoto;
        this.trash = trash;
        this.timeGoTrash = timeGoTrash;
        this.status = status;
        this.lastUdStatus = lastUdStatus;
        this.photoName = photoName;
        this.titleNum = titleNum;
    }

    protected Song(Parcel in) {
        // Reads the presence byte first: 0 means no id, and anything else means a long follows.
        id = in.readByte() == 0 ? null : in.readLong();
        cursorId = in.readInt();
        title = in.readString();
        artistName = in.readString();
        albumName = in.readString();
        duration = in.readLong();
        trackNumber = in.readInt();
        year = in.readInt();
        dateModified = in.readLong();
        dateAdded = in.readLong();
        albumId = in.readLong();
        artistId = in.readInt();
        genreName = in.readString();
        genreId = in.readLong();
        // Booleans travel as one byte each; any nonzero byte reads as true.
        isOutStore = in.readByte() != 0;
        data = in.readString();
        nameFile = in.readString();
        excludeOnlySongList = in.readByte() != 0;
        exclude = in.readByte() != 0;
        folderId = in.readLong();
        cphoto = in.readByte() != 0;
        trash = in.readByte() != 0;
        timeGoTrash = in.readLong();
        status = in.readInt();
        lastUdStatus = in.readLong();
        photoName = in.readString();
        titleNum = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild Song objects from a Parcel; newArray only
     * allocates.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a persisted field means writing it here and reading it at the same position in the
     * Parcel constructor. One mismatch shifts every later read and corrupts the rest of the song.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        if (id == null) {
            // A null id is written as a lone byte 0, while id 42 is written as byte 1 followed by
            // the long 42.
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(cursorId);
        dest.writeString(title);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeLong(duration);
        dest.writeInt(trackNumber);
        dest.writeInt(year);
        dest.writeLong(dateModified);
        dest.writeLong(dateAdded);
        dest.writeLong(albumId);
        dest.writeInt(artistId);
        dest.writeString(genreName);
        dest.writeLong(genreId);
        dest.writeByte((byte) (isOutStore ? 1 : 0));
        dest.writeString(data);
        dest.writeString(nameFile);
        dest.writeByte((byte) (excludeOnlySongList ? 1 : 0));
        dest.writeByte((byte) (exclude ? 1 : 0));
        dest.writeLong(folderId);
        dest.writeByte((byte) (cphoto ? 1 : 0));
        dest.writeByte((byte) (trash ? 1 : 0));
        dest.writeLong(timeGoTrash);
        dest.writeInt(status);
        dest.writeLong(lastUdStatus);
        dest.writeString(photoName);
        dest.writeInt(titleNum);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCursorId() {
        return this.cursorId;
    }

    public void setCursorId(int cursorId) {
        this.cursorId = cursorId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtistName() {
        return this.artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getTrackNumber() {
        return this.trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public int getYear() {
        return this.year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getDateModified() {
        return this.dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDateAdded() {
        return this.dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getAlbumId() {
        return this.albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getArtistId() {
        return this.artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getGenreName() {
        return this.genreName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public long getGenreId() {
        return this.genreId;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    public boolean getIsOutStore() {
        return this.isOutStore;
    }

    public void setIsOutStore(boolean isOutStore) {
        this.isOutStore = isOutStore;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getNameFile() {
        return this.nameFile;
    }

    public void setNameFile(String nameFile) {
        this.nameFile = nameFile;
    }

    public boolean getExcludeOnlySongList() {
        return this.excludeOnlySongList;
    }

    public void setExcludeOnlySongList(boolean excludeOnlySongList) {
        this.excludeOnlySongList = excludeOnlySongList;
    }

    public boolean getExclude() {
        return this.exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public long getFolderId() {
        return this.folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public boolean getCphoto() {
        return this.cphoto;
    }

    public void setCphoto(boolean cphoto) {
        this.cphoto = cphoto;
    }

    public boolean getTrash() {
        return this.trash;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public long getTimeGoTrash() {
        return this.timeGoTrash;
    }

    public void setTimeGoTrash(long timeGoTrash) {
        this.timeGoTrash = timeGoTrash;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLastUdStatus() {
        return this.lastUdStatus;
    }

    public void setLastUdStatus(long lastUdStatus) {
        this.lastUdStatus = lastUdStatus;
    }

    public String getPhotoName() {
        return this.photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public int getTitleNum() {
        return this.titleNum;
    }

    public void setTitleNum(int titleNum) {
        this.titleNum = titleNum;
    }

    /**
     * isTrash duplicates getTrash, and below, isOutStore and setOutStore duplicate getIsOutStore
     * and setIsOutStore; each pair touches one field.
     */
    public boolean isTrash() {
        return this.trash;
    }

    public boolean isOutStore() {
        return this.isOutStore;
    }

    public void setOutStore(boolean outStore) {
        this.isOutStore = outStore;
    }

    /**
     * Only setter for posInPlaylist; the field is public, so it can also be read and written
     * directly.
     */
    public void setPosInPlaylist(int posInPlaylist) {
        this.posInPlaylist = posInPlaylist;
    }

    /**
     * Two songs are equal when they have the same row id; songs not stored yet compare by path.
     */
    @Override
    public boolean equals(Object obj) {
        // The same-reference check also lets a song with a null id and null data equal itself.
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null.
        if (!(obj instanceof Song)) {
            return false;
        }
        Song other = (Song) obj;
        // When both ids are set, only they count, so two rows with id 5 are equal even if their
        // paths differ.
        if (id != null && other.id != null) {
            return id.equals(other.id);
        }
        // Reached when at least one id is null. A stored song never equals an unsaved one, and two
        // unsaved songs are equal only when data is non-null and matches.
        return id == null && other.id == null && data != null && data.equals(other.data);
    }

    /**
     * Follows equals: equal stored songs share an id hash, and equal unsaved songs share a data
     * hash. Because id and data are public and mutable, changing either while the song is in a
     * HashSet or used as a HashMap key leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        if (id != null) {
            return id.hashCode();
        }
        return data != null ? data.hashCode() : 0;
    }
}
