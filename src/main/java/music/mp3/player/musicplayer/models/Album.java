/*
 * Value object for one album, carried between screens by Parcel. writeToParcel and the Parcel
 * constructor must stay in step field by field, or values land in the wrong fields.
 */
package music.mp3.player.musicplayer.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album grouped from the song table by album name; passed to detail screens as a Parcelable.
 */
public class Album implements Parcelable {

    private long albumId;
    private String albumName;
    private String artistName;
    private int noOfTracks;
    /**
     * May be null. writeParcelable and readParcelable carry a null across.
     */
    private Uri albumArt;

    public Album(long albumId, String albumName, String artistName, int noOfTracks, Uri albumArt) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.albumArt = albumArt;
    }

    protected Album(Parcel in) {
        albumId = in.readLong();
        albumName = in.readString();
        artistName = in.readString();
        noOfTracks = in.readInt();
        // Uri's class loader is passed so the Uri can be rebuilt on the reading side.
        albumArt = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Required by Parcelable. Android uses it to rebuild an Album from a Parcel or to create typed
     * arrays.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the parcelled fields holds a file descriptor, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeLong(albumId);
        dest.writeString(albumName);
        dest.writeString(artistName);
        dest.writeInt(noOfTracks);
        dest.writeParcelable(albumArt, flags);
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    /**
     * The track count can change after construction, and the next writeToParcel sends the new
     * value.
     */
    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public Uri getAlbumArtUri() {
        return albumArt;
    }

    /**
     * Subtitle shown under the album name: the artist of the album's first song.
     */
    public String getArtistName() {
        return artistName;
    }
}
