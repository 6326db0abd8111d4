/*
 * Value object for one artist with track and album counts, passed between screens by Parcel. The
 * album-name set used for counting is left out of the parcel.
 */
package music.mp3.player.musicplayer.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

/**
 * An artist grouped from the song table by artist name; passed to detail screens as a Parcelable.
 */
public class Artist implements Parcelable {

    private String artistName;
    private int noOfTracks;
    private int noOfAlbums;
    private Uri albumArt;

    /**
     * Album names collected while grouping songs; only used to count albums, not parcelled.
     */
    public Set<String> albumSet;

    /**
     * Neither constructor sets albumSet, so it stays null until some code assigns it. An artist
     * rebuilt from a Parcel always has it null.
     */
    public Artist(String artistName, int noOfTracks, int noOfAlbums, Uri albumArt) {
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.noOfAlbums = noOfAlbums;
        this.albumArt = albumArt;
    }

    protected Artist(Parcel in) {
        artistName = in.readString();
        noOfTracks = in.readInt();
        noOfAlbums = in.readInt();
        // Uri's class loader lets readParcelable rebuild the Uri. A null art value comes back as
        // null.
        albumArt = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Required by Parcelable. Android uses it to rebuild an Artist from a Parcel.
     */
    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(artistName);
        // Both counts are ints written back to back. Swapping these two writes, or the matching
        // reads, would silently swap tracks and albums rather than fail.
        dest.writeInt(noOfTracks);
        dest.writeInt(noOfAlbums);
        dest.writeParcelable(albumArt, flags);
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public void setNoOfAlbums(int noOfAlbums) {
        this.noOfAlbums = noOfAlbums;
    }

    public Uri getAlbumArtUri() {
        return albumArt;
    }
}
