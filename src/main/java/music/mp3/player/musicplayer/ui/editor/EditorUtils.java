/*
 * Decides whether the trimmer can take a file. The path's lower-case extension must be one of
 * TRIM_EXTENSIONS, and the path must name an existing regular file.
 */
package music.mp3.player.musicplayer.ui.editor;

import java.io.File;
import java.util.Locale;

/**
 * Helpers for the song trimmer (TrimSongActivity).
 */
public final class EditorUtils {

    /**
     * File types the trimmer can cut: mp3 and wav are cut on the raw stream, the MPEG-4 family
     * (m4a, aac, 3gp) is re-muxed.
     */
    static final String[] TRIM_EXTENSIONS = new String[]{"mp3", "wav", "m4a", "aac", "3gp"};

    private EditorUtils() {
    }

    /**
     * True when the path names an existing file whose extension the trimmer handles. A null or
     * empty path, or a missing file, is not supported.
     */
    public static boolean isTrimSupported(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        String ext = getExtension(path);
        boolean known = false;
        // Matches against the lower-cased extension, so "SONG.MP3" is accepted.
        for (String e : TRIM_EXTENSIONS) {
            if (e.equals(ext)) {
                known = true;
                break;
            }
        }
        // The extension check comes first, so the file system is touched only for known types.
        return known && new File(path).isFile();
    }

    /**
     * Lower-case extension without the dot, or "" when the name has none.
     */
    static String getExtension(String path) {
        // Only the last path segment is examined: "music.v2/track" gives "", and so does "notes.".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
