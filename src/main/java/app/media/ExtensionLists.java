/*
 * Constant arrays of dotted, lower-case endings, so a name must be lower-cased before it is
 * compared, and the dot is part of the match.
 */
package app.media;

/**
 * Lower-case file name endings used to tell file types apart by name.
 */
public class ExtensionLists {

    public static final String[] IMAGE_EXTENSIONS = {
            ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"
    };

    public static final String[] PLAYLIST_EXTENSIONS = {
            ".m3u", ".m3u8", ".pls", ".wpl", ".xspf"
    };

    public static final String[] SUBTITLE_EXTENSIONS = {
            ".lrc", ".srt", ".vtt", ".ass", ".ssa", ".sub"
    };
}
