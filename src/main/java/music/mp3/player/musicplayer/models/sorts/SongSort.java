/*
 * Lists the song sort choices, each with a string value and an int type, and maps either one back
 * to a constant. toString and getValue both return the string, so the string form and the int from
 * getType are the two keys that getSongSort and getSongSortFromValue accept.
 */
package music.mp3.player.musicplayer.models.sorts;

public enum SongSort {
    NAME("Name", 1),
    ALBUM("Album", 2),
    ARTIST("Artist", 3),
    DURATION("Duration", 4),
    DATE_MODIFIED("DateModified", 5),
    HIDE_DURATION("HideByDuration", 6),
    ORDER_IN_ALBUM("TrackNumberInAlbum", 7),
    TIME_GO_TRASH("TimeGoTrash", 8),
    MANUAL("Manual", 0),
    DATE_MODIFIED_REAL("DateModifiedReal", 9),
    FILE_NAME("NameFile", 10),
    RELEASE_YEAR("ReleaseYear", 11);

    protected String value;
    protected int type;

    SongSort(String val, int type1) {
        this.value = val;
        this.type = type1;
    }

    /**
     * Returns the stored string, so printing or concatenating a constant gives "NameFile" for
     * FILE_NAME rather than the constant's name.
     */
    @Override
    public String toString() {
        return value;
    }

    /**
     * Maps an int type to its constant; 0 and any number without a case, such as -1 or 12, give
     * MANUAL.
     */
    public static SongSort getSongSort(int type2) {
        switch (type2) {
            case 1:
                return NAME;
            case 2:
                return ALBUM;
            case 3:
                return ARTIST;
            case 4:
                return DURATION;
            case 5:
                return DATE_MODIFIED;
            case 6:
                return HIDE_DURATION;
            case 7:
                return ORDER_IN_ALBUM;
            case 8:
                return TIME_GO_TRASH;
            case 9:
                return DATE_MODIFIED_REAL;
            case 10:
                return FILE_NAME;
            case 11:
                return RELEASE_YEAR;
            case 0  :
            default:
                return MANUAL;
        }
    }

    /**
     * Matches the string against each constant's value with case-sensitive equals; null or an
     * unmatched string such as "name" gives NAME, not MANUAL as getSongSort does.
     */
    public static SongSort getSongSortFromValue(String value) {
        if (value != null) {
            if (value.equals(NAME.value)) return NAME;
            if (value.equals(ALBUM.value)) return ALBUM;
            if (value.equals(ARTIST.value)) return ARTIST;
            if (value.equals(DURATION.value)) return DURATION;
            if (value.equals(DATE_MODIFIED.value)) return DATE_MODIFIED;
            if (value.equals(HIDE_DURATION.value)) return HIDE_DURATION;
            if (value.equals(MANUAL.value)) return MANUAL;
            if (value.equals(ORDER_IN_ALBUM.value)) return ORDER_IN_ALBUM;
            if (value.equals(TIME_GO_TRASH.value)) return TIME_GO_TRASH;
            if (value.equals(DATE_MODIFIED_REAL.value)) return DATE_MODIFIED_REAL;
            if (value.equals(RELEASE_YEAR.value)) return RELEASE_YEAR;
            if (value.equals(FILE_NAME.value)) return FILE_NAME;
        }
        return NAME;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
