/*
 * Lists the playlist sort choices by name or date; getValue gives each constant's fixed string.
 */
package music.mp3.player.musicplayer.models.sorts;

public enum PlaylistSort {
    NAME("Name"),
    DATE_ADDED("DateAdded"),
    DATE_MODIFIED("DateModified");

    protected String value;

    PlaylistSort(String val) {
        this.value = val;
    }

    public String getValue() {
        return value;
    }
}
