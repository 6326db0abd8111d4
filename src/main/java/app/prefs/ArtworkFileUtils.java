/*
 * Manages album art image files in a shared "albumthumbs" folder on external storage and the
 * matching rows of the media store's album art table. createArtworkFile gives the file to write,
 * and insertAlbumArt then points the album's row at its path.
 */
package app.prefs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Album art files written by the tag editor and their registration in the media store's album
 * art table.
 */
public abstract class ArtworkFileUtils {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * A new, not yet existing file for album art in the shared "albumthumbs" folder, which is
     * created (with a .nomedia marker, so the images stay out of galleries) when missing.
     */
    public static File createArtworkFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), "albumthumbs");
        if (!folder.exists()) {
            folder.mkdirs();
            try {
                // The marker is created only together with the folder; a failure to write it is
                // ignored and the folder is still used.
                new File(folder, ".nomedia").createNewFile();
            } catch (IOException ignored) {
            }
        }
        // The name is the current time in milliseconds, so two calls within the same millisecond
        // return the same file.
        return new File(folder, String.valueOf(System.currentTimeMillis()));
    }

    /** Makes the file the album art of the album, replacing an earlier entry. */
    public static void insertAlbumArt(Context context, long albumId, String path) {
        ContentResolver resolver = context.getContentResolver();
        // The old row is deleted first, so the album ends up with one row pointing at the new
        // path.
        resolver.delete(ContentUris.withAppendedId(ALBUM_ART_URI, albumId), null, null);
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put("_data", path);
        resolver.insert(ALBUM_ART_URI, values);
    }

    /** Removes the album art entry of the album. */
    public static void deleteAlbumArt(Context context, long albumId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(ALBUM_ART_URI, albumId), null, null);
    }
}
