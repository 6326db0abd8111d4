/*
 * Lists the artist sort choices; getValue returns the fixed string each constant was built with.
 */
package music.mp3.player.musicplayer.models.sorts;

public enum ArtistSort {
    NAME("Name"),
    NO_OF_ALBUMS("No_of_albums"),
    NO_OF_TRACKS("No_of_tracks");

    protected String value;

    ArtistSort(String val) {
        this.value = val;
    }

    public String getValue() {
        return value;
    }
}
