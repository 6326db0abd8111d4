package app.base;

public interface Indexed extends IndexedBase {

    /**
     * Maps a caller-facing position to an underlying index.
     */
    int resolveIndex(int index);
}
