/*
 * Keeps audio files on disk and their Android MediaStore rows in step, and also offers read-only
 * genre and stream-start lookups. File changes go through StorageUtils, and its OperationResult
 * decides whether the matching MediaStore row is touched afterwards, so the store changes only
 * after the file operation succeeds. Rows are matched either by DATA equal to a file path or by
 * _ID equal to song.cursorId, which callers must have filled in. Apart from deleteMediaByPath and
 * the lookups, methods that take a Context return early when it is null, and most update methods
 * report success from the resolver's affected-row count.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import app.util.MusicUtils;

import com.utility.DebugLog;

import java.io.File;
import java.util.HashMap;

import music.mp3.player.musicplayer.models.Song;

public abstract class MediaFileUtils {

    /**
     * Returns true only when StorageUtils reports the file deleted and the resolver delete of rows
     * whose DATA equals path does not throw. The number of rows removed is not checked, so a file
     * with no store row still yields true.
     */
    public static boolean deleteFile(Context context, String path) {

        if (context == null) {
            return false;
        }

        StorageUtils service = new StorageUtils();

        OperationResult re = service.deleteFile(context, new File(path));

        // The store row is removed only once the file is gone, so a failed file deletion leaves
        // the entry in place.
        if (re.isSuccess()) {
            try {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                context.getContentResolver()
                        .delete(uri,

                                MediaStore.Audio.AudioColumns.DATA + "=?",
                                new String[]{path}

                        );

                return true;

            } catch (Exception e) {
                // The file is already deleted at this point, but the method still ends with false.
                DebugLog.loge(e);
            }
        }

        return false;

    }

    /**
     * Follows the same flow as deleteFile, except that an exception thrown by
     * StorageUtils.deleteFile is swallowed and counted as failure instead of propagating.
     */
    public static boolean deleteFileQuietly(Context context, String path) {

        if (context == null) {
            return false;
        }

        File file = new File(path);

        boolean success = false;

        try {
            success = new StorageUtils().deleteFile(context, file).isSuccess();
        } catch (Exception e) {}

        if (success) {
            try {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                context.getContentResolver()
                        .delete(uri,

                                MediaStore.Audio.AudioColumns.DATA + "=?",
                                new String[]{path}

                        );

                return true;

            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }

        return false;

    }

    /**
     * Renames the physical file of a song and updates its DATA in the MediaStore.
     *
     * @param song current song to rename
     * @param newFilename new file name for song
     * @param newTitle not used
     *
     * @return 0: no context or physical file rename failed
     *      1: MediaStore update failed
     *      2: OK
     */
    public static int renameSong(Context context, Song song, String newFilename, String newTitle) {
        if (context == null) {
            return 0;
        }

        OperationResult re = null;

        // renameFile receives the bare new name and the song's current full path; nothing in the
        // song changes until it succeeds.
        re = StorageUtils.renameFile(
                context,
                newFilename,
                song.getData());

        if (!re.isSuccess()) {

            MusicUtils.showThrottledToast(context, re.getMessage(), "RENAME_FAILED");

            // physical file failed to rename
            return 0;

        } else {
            // only the file name and DATA change
            String bulkDataNew = song.getData().substring(0,
                    song.getData().lastIndexOf("/")) + File.separator + newFilename;

            // Example: data "/sdcard/Music/a.mp3" with newFilename "b.mp3" becomes
            // "/sdcard/Music/b.mp3". The data must contain a '/', because lastIndexOf returning -1
            // makes substring throw. The song object is updated before the store, so it carries
            // the new path even if the update below fails.
            song.setNameFile(newFilename);
            song.setData(bulkDataNew);
        }

        // update DATA only

        if (!updateSongPath(context, song)) {
            // The file is already renamed on disk, but its MediaStore row still holds the old
            // DATA.
            return 1;
        }

        return 2;
    }

    /**
     * Returns baseUri with the matching row's _ID appended; for example, id 42 gives baseUri plus
     * "/42". Returns null when the query gives no cursor or no row. Only the first matching row is
     * used, and query exceptions propagate after the cursor is closed.
     */
    public static Uri findAudioUri(Context context, Uri baseUri, String audioData) {
        Cursor cursor = null;

        try {
            // Look up the row id of the given file path.
            String[] projection = {MediaStore.Audio.Media._ID};
            String selection = MediaStore.Audio.Media.DATA + "=?";

            cursor = context.getContentResolver().query(baseUri, projection, selection, new String[]{audioData}, null);
            if (cursor != null && cursor.moveToNext()) {
                return Uri.withAppendedPath(baseUri, "" + cursor.getInt(0));
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return null;
    }

    /**
     * Chooses the collection by file-type checks in this order, with the first match winning, and
     * returns the resolver's deleted-row count. There is no null check on context.
     */
    public static int deleteMediaByPath(Context context, String data) {

        ContentResolver cr = context.getContentResolver();

        if (StorageUtils.isImageFile(data)) {

            return cr.delete(

                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.ImageColumns.DATA + "=?",

                    new String[]{ data });

        } else if (StorageUtils.isAudioFile(data)) {

            return cr.delete(

                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.AudioColumns.DATA + "=?",

                    new String[]{ data });

        } else if (StorageUtils.isPlaylistFile(data)) {

            return cr.delete(

                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.VideoColumns.DATA + "=?",

                    new String[]{ data });

        } else if (StorageUtils.isSubtitleFile(data)) {
            return cr.delete(
                    MediaStore.Files.getContentUri("external"),
                    MediaStore.Files.FileColumns.DATA + "=?",
                    new String[]{data}
            );
        }

        // -1 lets callers tell a path of no recognised type apart from a match that deleted 0
        // rows.
        return -1;

    }

    /**
     * Read all genres and return a HashMap with original id as key
     *
     * @return a HashMap with original id as key
     */
    static public HashMap getGenres(Context context) {
        Cursor cursor = null;
        HashMap res = new HashMap();

        // Column 0 is the genre id and column 1 is its name, and the loop reads them by position.
        String[] proj = {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};

        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    proj, null, null, null);

            // A null cursor throws here and is caught below, so the caller simply gets an empty
            // map.
            while (cursor.moveToNext()) {
                String genre = cursor.getString(1);
                // Null or blank names are skipped and the rest are stored trimmed, e.g. " Rock "
                // becomes "Rock". Keys are boxed Longs, so lookups must use Long, not Integer.
                if (genre!= null && !genre.trim().isEmpty()) {
                    res.put(cursor.getLong(0), genre.trim());
                }
            }
        } catch (Exception e) {
            Log.d("Load genre", "load genre table get error: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return res;
    }

    /**
     * Maps each member's audio id, boxed as an Integer from getInt, to the given genreId, so every
     * value is the same. An error or a null cursor leaves the map empty or only partly filled.
     */
    static public HashMap getGenreSongIds(Context context, long genreId) {
        Cursor cursor = null;
        String[] proj = {MediaStore.Audio.Genres.Members.AUDIO_ID};

        HashMap songIds = new HashMap();

        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    proj,
                    null,
                    null,
                    null
            );

            while (cursor.moveToNext()) {
                songIds.put(cursor.getInt(0), genreId);
            }
        } catch (Exception e) {
            Log.d("Load genre", "load song of a genre get error: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return songIds;

    }


    /**
     * Overwrites the core columns of the row whose _ID is song.cursorId and returns true when at
     * least one row changed. Resolver exceptions are not caught, so they propagate and the tag
     * write below is skipped.
     */
    public static boolean updateSongMetadata(Context context, Song song) {
        if (context == null) {
            return false;
        }

        boolean success = false;

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, song.getData());
        values.put(MediaStore.Audio.Media.TITLE, song.getTitle());
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, song.getArtistName());
        values.put(MediaStore.Audio.Media.ALBUM, song.getAlbumName());
        values.put(MediaStore.Audio.Media.ALBUM_ID, song.getAlbumId());
        values.put(MediaStore.Audio.Media.DURATION, song.getDuration());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        int rows = context.getContentResolver()
                .update(uri,
                        values,
                        MediaStore.Audio.AudioColumns._ID + "=?",
                        new String[]{String.valueOf(song.cursorId)});

        if (rows > 0) {
            success = true;
        }

        // write the title tag to the file
        StorageUtils.writeTitleTag(song);
        // The tag write above runs even when no row matched, and its outcome never changes this
        // result.
        return success;
    }

    /**
     * Works like updateSongMetadata but also writes GENRE and leaves the MIME type and flags
     * alone. Update errors are swallowed and rows are not counted, so every call that gets past
     * the context check and builds its values returns true.
     */
    public static boolean updateSongTags(Context context, Song song) {
        if (context == null) {
            return false;
        }

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, song.getData());
        values.put(MediaStore.Audio.Media.TITLE, song.getTitle());
        values.put(MediaStore.Audio.Media.ARTIST, song.getArtistName());
        values.put(MediaStore.Audio.Media.ALBUM, song.getAlbumName());
        values.put(MediaStore.Audio.Media.ALBUM_ID, song.getAlbumId());
        values.put(MediaStore.Audio.Media.DURATION, song.getDuration());
        values.put(MediaStore.Audio.Media.GENRE, song.getGenreName());


        try {
            context.getContentResolver()
                    .update(uri,
                            values,
                            MediaStore.Audio.AudioColumns._ID + "=?",
                            new String[]{String.valueOf(song.cursorId)});
        } catch (Exception e) {
            // do nothing
        }

        return true;
    }

    // Only update data
    public static boolean updateSongPath(Context context, Song song) {

        if (context == null) {
            return false;
        }

        boolean success = false;

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentValues values = new ContentValues();
        // Only DATA is written, which renameSong relies on after moving the file; all other
        // columns keep their values.
        values.put(MediaStore.Audio.Media.DATA, song.getData());

        int rows = 0;
        try {
            rows = context.getContentResolver()
                    .update(uri,
                            values,
                            MediaStore.Audio.AudioColumns._ID + "=?",
                            new String[]{String.valueOf(song.cursorId)});
        } catch (Exception e) {}


        // An exception leaves rows at 0, so a failed update and an unmatched cursorId both give
        // false.
        if (rows > 0) {
            success = true;
        }

        return success;


    }

    /**
     * Writes only ALBUM and leaves ALBUM_ID as it is; returns true when a row matched, and false
     * on no match or an exception.
     */
    public static boolean updateSongAlbum(Context context, Song song) {
        if (context == null) {
            return false;
        }

        boolean success = false;

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ALBUM, song.getAlbumName());

        try {
            int rows = context.getContentResolver()
                    .update(uri,
                            values,
                            MediaStore.Audio.AudioColumns._ID + "=?",
                            new String[]{String.valueOf(song.cursorId)});

            if (rows > 0) {
                success = true;
            }
        } catch (Exception e){
            // do nothing
        }
        return success;
    }

    /**
     * Writes only ARTIST for the row whose _ID is song.cursorId; returns true when a row matched,
     * and false on no match or an exception.
     */
    public static boolean updateSongArtist(Context context, Song song) {
        if (context == null) {
            return false;
        }

        boolean success = false;

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ARTIST, song.getArtistName());

        try {
            int rows = context.getContentResolver()
                    .update(uri,
                            values,
                            MediaStore.Audio.AudioColumns._ID + "=?",
                            new String[]{String.valueOf(song.cursorId)});

            if (rows > 0) {
                success = true;
            }
        } catch (Exception e) {
            // do nothing
        }
        return success;
    }

    /**
     * Presentation time in microseconds of the first audio sample; 0 when the stream starts at
     * zero or the file cannot be read.
     */
    public static long getStreamStartTime(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            // Only the first track whose MIME starts with "audio/" is used; a file without such a
            // track falls through to 0.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    long time = extractor.getSampleTime();
                    // getSampleTime gives -1 when no sample is available, so negative values are
                    // clamped to 0.
                    return time > 0 ? time : 0;
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            // Release runs on every path, including the early return above.
            extractor.release();
        }
        return 0;
    }

}
