/*
 * Carries a genre's id, name, track count and artwork Uri between screens as a Parcel.
 * writeToParcel writes the four fields, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order. Only the track count can change after construction.
 */
package music.mp3.player.musicplayer.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A genre grouped from the song table; passed to detail screens as a Parcelable.
 */
public class Genre implements Parcelable {

    private long genreId;
    private String genreName;
    private int noOfTracks;
    private Uri albumArt;

    public Genre(long genreId, String genreName, int noOfTracks, Uri albumArt) {
        this.genreId = genreId;
        this.genreName = genreName;
        this.noOfTracks = noOfTracks;
        this.albumArt = albumArt;
    }

    protected Genre(Parcel in) {
        genreId = in.readLong();
        genreName = in.readString();
        noOfTracks = in.readInt();
        // Uri's class loader lets readParcelable rebuild the Uri subclass that was written; a null
        // albumArt round-trips as null.
        albumArt = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Android reads this static field by name to rebuild Genre objects; newArray only allocates.
     */
    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeLong(genreId);
        dest.writeString(genreName);
        dest.writeInt(noOfTracks);
        dest.writeParcelable(albumArt, flags);
    }

    public String getGenreName() {
        return genreName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }
}
