/*
 * Holds a song id and a finish time as longs and can be written to and rebuilt from an Android
 * Parcel; PlayedPositionDao stores the same two fields in the database.
 */
package music.mp3.player.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayedPosition implements Parcelable {

    private long songId;
    private long timeFinished;

    public PlayedPosition() {
    }

    public PlayedPosition(long songId, long timeFinished) {
        this.songId = songId;
        this.timeFinished = timeFinished;
    }

    /**
     * Reads in the same order writeToParcel writes, songId first and then timeFinished; changing
     * one order without the other swaps the two values.
     */
    protected PlayedPosition(Parcel in) {
        songId = in.readLong();
        timeFinished = in.readLong();
    }

    /**
     * Android rebuilds the object through this public static field, which must be named exactly
     * CREATOR.
     */
    public static final Creator<PlayedPosition> CREATOR = new Creator<PlayedPosition>() {
        @Override
        public PlayedPosition createFromParcel(Parcel in) {
            return new PlayedPosition(in);
        }

        @Override
        public PlayedPosition[] newArray(int size) {
            return new PlayedPosition[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the written parcel contains no file descriptors.
        return 0;
    }

    public long getSongId() {
        return songId;
    }

    public long getTimeFinished() {
        return timeFinished;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public void setTimeFinished(long timeFinished) {
        this.timeFinished = timeFinished;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(songId);
        dest.writeLong(timeFinished);
    }
}
