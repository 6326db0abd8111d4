/*
 * Static file-name helpers over java.io.File; getFileName returns only the last path segment,
 * without the directory.
 */
package app.storage;

import java.io.File;

/**
 * Base of the file-name helpers: plain static functions over java.io.File.
 */
public abstract class FileBase {

    /**
     * The last path segment of the file, e.g. "song.mp3" for "/sdcard/Music/song.mp3".
     */
    public static String getFileName(File file) {
        return file.getName();
    }
}
