/*
 * Helpers for a music player's file handling: classifying paths by extension, finding the
 * removable SD card, resolving Storage Access Framework tree URIs, renaming and deleting files,
 * and formatting sizes and dates. A path under the detected SD card is changed through
 * DocumentFile, walking down from the tree URI saved under "MP_TREE_URI". Any other path is
 * changed through java.io.File, and the media index is updated after a delete. State is shared
 * through the cached static sdCardPath and two SharedPreference keys. getSdCardPath stores
 * "MP_SDCARD_NAME", and getPathAfterSdCardName reads it, so SD card detection must run before any
 * SD card rename or delete.
 */
package app.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import app.settings.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.FileInfo;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.ui.base.BaseActivity;

import guide.GuideIntroView;

import library.LibraryManager;
import androidx.documentfile.provider.DocumentFile;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;

public class StorageUtils {

    private long startTime = 0;
    private long endTime = 0;
    private long byteCount = 0L;
    private volatile boolean isCancelled = false;
    /**
     * The sentinel means "not looked up yet". isOnSdCard replaces it once with the result of
     * getSdCardPath. A null result stays cached, because the sentinel comparison never matches
     * null, so detection is not retried for the rest of the process.
     */
    public static String sdCardPath = "INIT_VALUE_SDCARD";

    /**
     * The path is lowercased and compared with each entry of ExtensionLists.IMAGE_EXTENSIONS as
     * given. The first suffix that matches returns true.
     */
    public static boolean isImageFile(String path) {
        for (int i = 0; i < ExtensionLists.IMAGE_EXTENSIONS.length; i++) {
            if (path.toLowerCase().endsWith(ExtensionLists.IMAGE_EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    // Check this file is audio or Not
    public static boolean isAudioFile(String path) {
        // isAudio is never reassigned, so the final return is false. Only the suffix branches
        // below can return true.
        boolean isAudio = false;
        // The original casing is kept for hasVideoTrack, which opens the real file. On a
        // case-sensitive filesystem the lowercased path may not exist.
        String originalPath = path;
        path = path.toLowerCase();
        // A .3gp container may hold video, so it only counts as audio when MediaPlayer reports no
        // video height. This probes the file and is much slower than the plain suffix checks,
        // which accept ".3gpp" without any probe.
        if (path.endsWith(".3gp") && !hasVideoTrack(originalPath)) {
            return true;
        } else if (path.endsWith(".aa") || path.endsWith(".aax") || path.endsWith(".aiff") ||
                path.endsWith(".ape") || path.endsWith(".ra") || path.endsWith(".rm") ||
                path.endsWith(".tta") || path.endsWith(".vox") || path.endsWith(".wav")) {
            return true;
        } else if ((path.endsWith(".aac") || path.endsWith(".arm") || path.endsWith(".amr"))
                || path.endsWith(".ogg")
                || path.endsWith(".mp3")
                || path.endsWith(".sln") || path.endsWith(".flac") || path.endsWith(".wav")) {
            return true;
        } else if (path.endsWith(".wav")
                || path.endsWith(".m4a")
                || path.endsWith(".3gpp")
                || path.endsWith(".act")
                || path.endsWith(".aiff")) {
            return true;
        }

        return isAudio;
    }

    /**
     * The match is a plain prefix test against the cached SD card root. For example, with
     * sdCardPath "/storage/ABCD-1234", the path "/storage/ABCD-1234/Music/a.mp3" returns true. A
     * null or empty root, or any exception such as a null path, yields false.
     */
    public static boolean isOnSdCard(Context context, String paths) {
        boolean isOnSd = false;
        try {
            if ("INIT_VALUE_SDCARD".equals(sdCardPath)) {
                sdCardPath = StorageUtils.getSdCardPath(context);
            }
            if (sdCardPath != null && !sdCardPath.isEmpty()) {
                if (paths.startsWith(sdCardPath)) {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return isOnSd;
    }

    public static boolean isTreeUriRoot(String str) {
        try {
            // The string is split on the literal text "%3A". "tree/abc%3A" gives one piece
            // (trailing empty pieces are dropped) and counts as a root. "tree/abc%3AMusic" gives
            // two pieces and does not.
            String[] tree = str.split("\\%3A");
            DebugLog.loge("treeUri: " + str);
            DebugLog.loge("tree: " + tree.length);
            if (tree.length == 1) {
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Validate name input
     *
     * @param name - String file name
     * @return true if valid name
     */
    private static boolean isValidFileName(String name) {
        // The loop bound 8 equals the length of this array, so adding a character here also needs
        // the bound changed. An empty name passes, because no character is found.
        final char[] filter = {'\\', ':', '*', '?', '\"', '<', '>', '|'};
        for (int i = 0; i < 8; i++) {
            if (name.contains(String.valueOf(filter[i]))) {
                return false;
            }
        }
        return true;
    }

    // Check this file is playlist or Not
    public static boolean isPlaylistFile(String path) {
        // The path is lowercased, and the first suffix in ExtensionLists.PLAYLIST_EXTENSIONS that
        // ends it returns true.
        for (int i = 0; i < ExtensionLists.PLAYLIST_EXTENSIONS.length; i++) {
            if (path.toLowerCase().endsWith(ExtensionLists.PLAYLIST_EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    // Check this file is video or Not
    public static boolean hasVideoTrack(String path) {
        // Any failure (missing file, unsupported format, prepare error) leaves videoHeight at 0,
        // so the method reports no video instead of throwing. prepare() runs synchronously on the
        // calling thread.
        int videoHeight = 0;
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            final File file = new File(path);
            mp.setDataSource((new FileInputStream(file)).getFD());
            mp.prepare();
            videoHeight = mp.getVideoHeight();
        } catch (Exception ex) {

        } finally {
            if (mp != null) {
                // Releasing in finally frees the native player on both the success path and the
                // failure path.
                mp.release();
            }
        }
        return videoHeight > 0;
    }

    public static boolean isYesterday(long date) {
        // Adding one day (86,400,000 ms, which still fits in an int) moves a timestamp from
        // yesterday into today. For example, yesterday 23:00 plus 24 h is today 23:00, so isToday
        // returns true.
        return DateUtils.isToday(date + 1000 * 60 * 60 * 24);
    }

    /**
     * Checks whether an entry is readable.
     *
     * @param dir  the directory the entry is located in
     * @param name the name for this entry
     * @return <code>true</code> if the is readable, <code>false</code> otherwise
     */
    private static boolean isReadableEntry(File dir, String name) {
        // The entry must exist as a regular file or a directory and also be readable. Broken links
        // and unreadable entries are filtered out of listings.
        File f = new File(dir, name);
        if (f.isFile() || f.isDirectory()) {
            if (f.canRead()) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return OperationResult
     */
    public static OperationResult renameFile(Context context, String newName, String oldPath) {

        // An SD card path cannot be renamed through java.io.File here. It needs a saved tree URI
        // that covers the card, otherwise the caller is told to request access.
        if (isOnSdCard(context, oldPath)) {
            DebugLog.loge("SDCard : " + oldPath);
            if (isSdCardAccessGranted(context)) {
                return renameFileOnSdCard(context, newName, oldPath);
            } else {
                return new OperationResult(false, context.getString(R.string.msg_need_sdcard_access_permission));
            }
        } else {
            File oldFile = new File(oldPath);

            // Check valid name input
            if (!isValidFileName(newName)) {
                DebugLog.loge("File " + oldFile.getAbsolutePath() + " isValidName");
                return new OperationResult(false, context.getString(R.string.msg_rename_file_failed));
            }

            // Check old file exist
            if (!oldFile.exists()) {
                DebugLog.loge("File " + oldFile.getAbsolutePath() + " do not exist");
                return new OperationResult(false, context.getString(R.string.msg_file_not_exist));
            }

            try {
                // The new file is built in the old file's parent, so the rename never moves the
                // file to another directory.
                File newFile = new File(oldFile.getParent(), newName);
                if (newFile.exists()) {
                    DebugLog.loge("File " + newFile.getAbsolutePath() + " Exist");
                    return new OperationResult(false, context.getString(R.string.msg_file_name_exist));
                } else {
                    listFilesRecursive(oldFile.getPath());
                    // File.renameTo reports failure by returning false rather than throwing. The
                    // branches below turn that result into a message.
                    boolean result = oldFile.renameTo(newFile);
                    if (result) {
                        return new OperationResult(true, context.getString(R.string.msg_rename_file_success));
                    } else {
                        File sdFile = new File(oldFile.getPath());
                        // When the source is not writable, the saved tree URI is cleared, so
                        // isSdCardAccessGranted will return false and the user is asked to grant
                        // access again.
                        if (!sdFile.canWrite()) {
                            SharedPreference.setString(context, "MP_TREE_URI", "");
                            return new OperationResult(false, context.getString(R.string.msg_permission_denied));
                        }
                        return new OperationResult(false, context.getString(R.string.msg_rename_file_failed));
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        // This result is reached only when an exception was logged in the try block above.
        return new OperationResult(false, context.getString(R.string.msg_rename_file_failed));
    }

    private static OperationResult renameFileOnSdCard(Context context, String newName, String oldPath) {
        try {
            // Turns the absolute path into a path relative to the card root. For example,
            // "/storage/ABCD-1234/Music/a.mp3" becomes "Music/a.mp3", which is then walked one
            // segment at a time.
            String path = StorageUtils.getPathAfterSdCardName(context, oldPath);
            File oldFile = new File(oldPath);
            String parentPath = oldFile.getParent();
            File newFile = new File(parentPath, newName);
            // The name clash is checked with java.io.File before any DocumentFile work, so an
            // existing target fails early without touching the tree.
            if (newFile.exists()) {
                return new OperationResult(false, context.getString(R.string.msg_file_name_exist));
            }

            String uri = SharedPreference.getString(context, "MP_TREE_URI", "");
            Uri treeUri = Uri.parse(uri);

            DocumentFile treeDocument = DocumentFile.fromTreeUri(context, treeUri);

            if (!path.isEmpty()) {
                String[] parts = path.split("\\/");
                for (String part : parts) {
                    // Each segment is resolved with findFile from the tree root downward. For
                    // "Music/a.mp3", that means findFile("Music") and then findFile("a.mp3").
                    treeDocument = treeDocument.findFile(part);
                    if (treeDocument == null) {
                        // A missing segment is treated as lost access: the saved URI is cleared,
                        // so the next call asks for permission again.
                        SharedPreference.setString(context, "MP_TREE_URI", "");
                        return new OperationResult(false, context.getString(R.string.msg_permission_denied));
                    }
                }
            }
            // With an empty relative path the tree root document itself is renamed. A false result
            // falls through to the generic failure message.
            boolean res = treeDocument.renameTo(newName);
            if (res) {
                return new OperationResult(true, context.getString(R.string.msg_rename_file_success));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return new OperationResult(false, context.getString(R.string.msg_rename_file_failed));
    }

    /**
     * A GuideIntroView is added over the whole content area, but only for a BaseActivity context.
     * Nothing in this class removes it.
     */
    public static void showLoadingOverlay(Context context) {
        if (context instanceof BaseActivity) {
            if (context instanceof BaseActivity) {
                GuideIntroView overlay = new GuideIntroView(context);
                final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ((Activity) context).addContentView(overlay, lp);
            }
        }
    }

    public static void writeTitleTag(Song song) {
        try {
            // The file is read with jaudiotagger, a tag is created when none exists, and only
            // TITLE is set from the Song. commit() writes the change back into the file itself.
            AudioFile fileTags = AudioFileIO.read(new File(song.getData()));
            fileTags.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, song.getTitle());
            // Remember to commit the changes
            fileTags.commit();
        } catch (CannotReadException e) {
            // Every failure is printed and swallowed, so callers cannot tell whether the title was
            // written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        } catch (CannotWriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when SD card access is not granted and the item has content on the card.
     * In effect it tells whether acting on the item would first need permission. Albums and
     * artists are expanded to their songs through the repository, and any other type returns
     * false.
     */
    public static boolean hasSdCardContent(Context context, Object o) {
        if (o instanceof Album) {
            Album album = (Album) o;
            // Songs are looked up by album name, so every album sharing that name contributes
            // songs to the check.
            List<Song> songs = LibraryManager.getInstance().getMusicRepository().getAlbumSongs(album.getAlbumName(), SongSort.NAME, true);
            if (songs != null && !songs.isEmpty()) {
                if (!StorageUtils.isSdCardAccessGranted(context)) {
                    for (Song song : songs) {
                        if (StorageUtils.isOnSdCard(context, song.data)) {
                            return true;
                        }
                    }
                }
            }
        } else if (o instanceof Artist) {
            Artist artist = (Artist) o;
            List<Song> songs = LibraryManager.getInstance().getMusicRepository().getArtistSongs(artist.getArtistName(), SongSort.NAME, true);
            if (songs != null && !songs.isEmpty()) {
                if (!StorageUtils.isSdCardAccessGranted(context)) {
                    for (Song song : songs) {
                        if (StorageUtils.isOnSdCard(context, song.data)) {
                            return true;
                        }
                    }
                }
            }
        } else if (o instanceof Folder) {
            // For a folder only the folder path is tested, not the songs inside it.
            if (!StorageUtils.isSdCardAccessGranted(context)) {
                Folder folder = (Folder) o;
                if (StorageUtils.isOnSdCard(context, folder.getPath())) {
                    return true;
                }
            }
        } else if (o instanceof Song) {
            if (!StorageUtils.isSdCardAccessGranted(context)) {
                Song song = (Song) o;
                if (StorageUtils.isOnSdCard(context, song.data)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Units are powers of 1024. For example, 1536 gives "1.50KB" and 5,242,880 gives "5.00MB".
     * Exactly 1024 is not above 1024, so it shows as "1024B". Zero and negative sizes give "0KB".
     */
    public static String formatFileSize(long size) {
        String strSize;
        DecimalFormat dcf = new DecimalFormat("0.00");
        double fileSize = 0;
        if (size >= 1073741824) {
            fileSize = (double) size / 1024 / 1024 / 1024;
            strSize = dcf.format(fileSize) + "GB";
        } else if (size >= 1048576) {
            fileSize = (double) size / 1024 / 1024;
            strSize = dcf.format(fileSize) + "MB";
        } else if (size > 1024) {
            fileSize = (double) size / 1024;
            strSize = dcf.format(fileSize) + "KB";
        } else if (size > 0) {
            strSize = size + "B";
        } else {
            strSize = "0KB";
        }
        return strSize;
    }

    /**
     * Method to remove file from MediaStore content provider
     *
     * @param resolver a content resolver implementation
     * @param file     file to remove
     */
    private static void removeMediaStoreEntry(final ContentResolver resolver, final File file) {
        // The canonical path is tried first so that symbolic links resolve to the path the index
        // stores. If resolving fails, the absolute path is used instead.
        String canonicalPath;

        try {
            canonicalPath = file.getCanonicalPath();
        } catch (final IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uriFiles = MediaStore.Files.getContentUri("external");
        // Both column constants name the same data column. A second delete is attempted only when
        // the first matched no row and the absolute path differs from the canonical path.
        int n = resolver.delete(uriFiles, MediaStore.Audio.Media.DATA + "=?", new String[]{canonicalPath});
        if (n == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uriFiles, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * The walk from the tree root matches renameFileOnSdCard, but here empty segments are skipped,
     * and a missing segment reports "file not exist" without clearing the saved URI.
     */
    private OperationResult deleteFromSdCard(Context context, File paths) {
        try {
            DebugLog.loge("Path: " + paths.getPath());
            // Find the document of this file from the tree URI
            String uri = SharedPreference.getString(context, "MP_TREE_URI", "");
            Uri treeUri = Uri.parse(uri);
            DocumentFile treeDocument = DocumentFile.fromTreeUri(context, treeUri);

            String path = StorageUtils.getPathAfterSdCardName(context, paths.getPath());
            if (!path.isEmpty()) {
                String[] parts = path.trim().split("\\/");
                for (String part : parts) {
                    if (!part.isEmpty()) {
                        treeDocument = treeDocument.findFile(part);
                        if (treeDocument == null) {
                            return new OperationResult(false, context.getString(R.string.msg_file_not_exist));
                        }
                    }
                }
                DebugLog.loge("Delete: " + parts.length);
            }

            if (treeDocument != null) {
                if (treeDocument.delete()) {
                    DebugLog.loge("need Remove file in SDCard : " + treeDocument.getUri().toString());
                    // Remove data from mediastore
                    removeMediaStoreEntry(context.getContentResolver(), paths);
                    return new OperationResult(true, context.getString(R.string.msg_delete_file_success));
                }
            }
            return new OperationResult(false, context.getString(R.string.msg_delete_file_failed));
        } catch (Exception ex) {
            DebugLog.loge(ex);
            return new OperationResult(false, context.getString(R.string.msg_delete_file_failed));
        }
    }

    /**
     * Deletes the files of a directory and then the directory itself;
     * the Download folder itself is never deleted.
     */
    private OperationResult deleteDirectoryRecursive(Context context, File dir) {
        try {
            if (dir.exists()) {
                // listFiles returns null when the path cannot be listed. The loop then throws, and
                // the catch below turns that into a failure result.
                File[] flist = dir.listFiles();

                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory()) {
                        // The result of deleting a subdirectory is not checked here. The first
                        // regular file that fails to delete stops the whole operation, and files
                        // already removed stay removed.
                        deleteDirectoryRecursive(context, flist[i]);
                    } else {
                        boolean result = flist[i].delete();
                        if (!result) {
                            return new OperationResult(false, context.getString(R.string.msg_delete_file_failed));
                        }

                        // Scan and remove file
                        MediaFileUtils.deleteMediaByPath(context, flist[i].getAbsolutePath());
                    }
                }

                // Check can delete dir
                if (!dir.getPath().equals(Environment.getExternalStorageDirectory() + "/Download")) {
                    boolean status = dir.delete();
                    if (status) {
                        return new OperationResult(true, context.getString(R.string.msg_delete_file_success));
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return new OperationResult(false, context.getString(R.string.msg_delete_file_failed));
    }

    /**
     * @return sorted sub folders followed by the songs of this folder
     */
    public static ArrayList listDirectory(Context context, String dirPath) {
        // Subfolders come from the filesystem, but files come only from the music library's record
        // for this folder. Non-song files are never listed, and a folder unknown to the library
        // shows only its subfolders.
        ArrayList<FileInfo> list = new ArrayList<>();
        ArrayList<FileInfo> arrFolders = new ArrayList<>();
        ArrayList<FileInfo> arrFiles = new ArrayList<>();

        File path = new File(dirPath);
        list.clear();
        if (path.exists()) {

            // Only readable entries
            FilenameFilter filter = (dir, filename) -> StorageUtils.isReadableEntry(dir, filename);

            String[] fileList = null;
            try {
                // Listing errors are printed, and the method goes on with no filesystem entries
                // rather than failing.
                fileList = path.list(filter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fileList != null) {
                for (String file : fileList) {
                    File getFile = new File(dirPath, file);
                    // A FileInfo is built for every readable entry, but only visible directories
                    // are kept. Regular files found on disk are discarded.
                    FileInfo fileInfo = new FileInfo(getFile.getPath(), getFile.getName(), StorageUtils.formatLastModified(getFile.getPath(),
                            StorageUtils.getDateTimePattern(context)));
                    fileInfo.modifyTime = getFile.lastModified();
                    if (!getFile.isHidden() && getFile.isDirectory()) {
                        fileInfo.isDirectory = true;
                        arrFolders.add(fileInfo);
                    }
                }
            }

            // Get songs of this folder from the library
            Folder folder = LibraryManager.getInstance().getMusicRepository().getFolderByPath(dirPath);
            List<Song> songsInFolder = new ArrayList<>();
            if (folder != null) {
                // Song order follows the user's sort field and direction from AppSettings. Only
                // folders are re-sorted below.
                songsInFolder = LibraryManager.getInstance().getMusicRepository().getSongsByFolder(folder.getId(), AppSettings.getSongSort(context), AppSettings.isSongAscending(context));
                for (Song song : songsInFolder) {
                    // The first null song ends the loop, so any songs after it are dropped.
                    if (song == null) {
                        break;
                    }
                    // Each song's date text uses the folder's modification time, not the song
                    // file's own time.
                    FileInfo fileInfo = new FileInfo(dirPath, song.getNameFile(), StorageUtils.formatLastModified(dirPath,
                            StorageUtils.getDateTimePattern(context)));
                    fileInfo.isDirectory = false;
                    // File.length() returns 0 for a song whose file is missing, so the size shows
                    // as 0.
                    fileInfo.sizeFile = new File(song.getData()).length();
                    fileInfo.song = song;
                    arrFiles.add(fileInfo);
                }
            }

            // Folder names are compared with String.compareTo, which is case-sensitive. Uppercase
            // names sort before lowercase ones, for example "Zed" before "abc".
            Collections.sort(arrFolders, new Comparator<FileInfo>() {
                public int compare(FileInfo file1, FileInfo file2) {
                    try {
                        return (file1.getName()).compareTo(file2.getName());
                    } catch (Exception ex) {
                        return 1;
                    }
                }
            });

            list.addAll(arrFolders);
            list.addAll(arrFiles);
        }

        return list;
    }

    /**
     * Recurse to list files in a path.
     */
    private static List listFilesRecursive(String path) {
        // The tree is walked depth-first with an explicit stack instead of recursion, so deep
        // trees cannot overflow the call stack. A regular file path returns a list holding just
        // that path.
        Stack<File> stack = new Stack<>();
        List<String> fileList = new ArrayList<>();
        File file = new File(path);
        // 首先将第一层目录压入堆栈
        if (file.isFile()) {
            fileList.add(path);
        } else {
            stack.push(file);
        }
        // 深度优先 ---> 非递归方式遍历子目录
        while (!stack.isEmpty()) {
            // 获取目录中文件
            File[] files = stack.pop().listFiles();
            for (File value : files) {
                // 若为目录, 则进行压栈操作
                if (value.isDirectory()) {
                    stack.push(value);
                } else if (value.isFile()) {
                    fileList.add(value.getPath());
                }
            }
        }
        return fileList;
    }

    public static String getDateTimePattern(Context context) {
        // Builds one SimpleDateFormat pattern from the user's locale date and time formats. For
        // example, date "d/M/yy" and time "HH:mm" give "d/M/yy, HH:mm". The casts assume both
        // formats are SimpleDateFormat instances.
        final java.text.DateFormat time = android.text.format.DateFormat.getTimeFormat(context);
        String filePattern = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context)).toLocalizedPattern();

        String timePattern = ((SimpleDateFormat) time).toLocalizedPattern();

        return (new StringBuilder(filePattern)).append(", ").append(timePattern).toString();

    }

    private static String getTreeRootPath(Uri treeUri) {

        // Tree document IDs have the form "volume:relative/path". For example, "ABCD-1234:Music"
        // yields "Music", while "ABCD-1234:" splits into one piece and yields the separator,
        // meaning the volume root.
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] parts = documentId.split(":");
        if (parts.length >= 2) {
            String path = parts[1];
            if (path != null) {
                return path;
            }
        }
        return File.separator;
    }

    /**
     * Gets the lower-case extension of a file name, without the dot.
     *
     * @param uri
     * @return Extension without the dot; null if there is no extension.
     */
    public static String getFileExtension(String uri) {
        // dot > 0 excludes names that start with a dot, so ".nomedia" gives null. "song." gives an
        // empty string.
        int dot = uri.lastIndexOf(".");
        return dot > 0 ? uri.substring(dot + 1).toLowerCase() : null;
    }

    /**
     * Joins the mounted volume path with the tree's relative path. For example, volume
     * "/storage/ABCD-1234" and document path "Music" give "/storage/ABCD-1234/Music". An
     * unresolvable volume gives the separator, not null. Only a null URI returns null.
     */
    public static String getTreeUriPath(Uri treeUri, Context context) {
        if (treeUri == null) {
            return null;
        }

        String volumePath = getVolumePathForUuid(getTreeVolumeId(treeUri), context);
        if (volumePath == null) {
            return File.separator;
        }
        // Trailing separators are stripped from both parts so the join never produces a doubled
        // separator.
        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }

        String documentPath = getTreeRootPath(treeUri);
        if (documentPath.endsWith(File.separator)) {
            documentPath = documentPath.substring(0, documentPath.length() - 1);
        }

        if (documentPath.length() > 0) {
            if (documentPath.startsWith(File.separator)) {
                return volumePath + documentPath;
            } else {
                return volumePath + File.separator + documentPath;
            }
        }
        return volumePath;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getMimeType(String path) {
        String extension = getFileExtension(path);
        if (extension != null) {
            // The platform MimeTypeMap is queried by extension. It returns null for an unknown
            // extension, just as the method does when no extension exists.
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * Use root path of sd card
     *
     * @param context are context
     * @return path of sd card
     */
    public static String getSdCardPath(Context context) {
        String sdCard = null;
        try {
            // Index 0 of this array is primary storage, so only the later entries can be removable
            // cards. With fewer than two entries, detection falls back to well-known mount paths.
            File[] paths = ContextCompat.getExternalFilesDirs(context, Environment.MEDIA_MOUNTED);
            if (paths != null && paths.length >= 2) {
                for (int i = 1; i < paths.length; i++) {
                    File pa = paths[i];
                    if (pa != null) {
                        String pathFile = pa.getPath();
                        String patter = "/Android/data/";
                        int index = pathFile.indexOf(patter);
                        // The app-specific directory is cut at "/Android/data/". For example,
                        // "/storage/ABCD-1234/Android/data/…/files" gives "/storage/ABCD-1234". An
                        // entry without that marker makes substring throw, and the outer catch
                        // returns null.
                        String firstSubString = pathFile.substring(0, index);
                        File file = new File(firstSubString);
                        // Candidates whose root reports a length of 0 are skipped, and the loop
                        // moves on to the next volume.
                        if (file.length() == 0) {
                            continue;
                        }

                        try {
                            String[] parts = firstSubString.split("\\/");
                            String sdCardName = parts[parts.length - 1];
                            // The last path segment, such as "ABCD-1234", is stored for
                            // getPathAfterSdCardName. A failure here does not stop the path from
                            // being returned.
                            SharedPreference.setString(context, "MP_SDCARD_NAME", sdCardName);
                        } catch (Exception e) {

                        }
                        return pathFile.substring(0, index);
                    }
                }
            } else {
                String sdCardExtra = findSecondarySdCard(context);
                if (sdCardExtra.isEmpty()) {
                    return null;
                }

                File file = new File(sdCardExtra);
                if (file.length() == 0) {
                    return null;
                }

                try {
                    String[] parts = sdCardExtra.split("\\/");
                    String sdCardName = parts[parts.length - 1];
                    SharedPreference.setString(context, "MP_SDCARD_NAME", sdCardName);
                } catch (Exception e) {

                }
                return sdCardExtra;
            }

        } catch (Exception e) {
            return null;
        }

        // Reached only when every secondary entry was null or skipped, so the result is null.
        return sdCard;
    }

    private static String findSecondarySdCard(Context ctx) {
        try {
            // When the SECONDARY_STORAGE variable is unset, File("") does not exist, and the fixed
            // candidate list is tried instead.
            File aRes = new File(System.getenv("SECONDARY_STORAGE") != null ? System.getenv("SECONDARY_STORAGE") : "");

            if (aRes.exists()) {
                return aRes.getAbsolutePath();
            } else {
                final String[] aCandidates = new String[]{
                        "/storage/sdcard1",
                        "/storage/extsdcard",
                        "/storage/sdcard0/external_sdcard",
                        "/mnt/extsdcard",
                        "/mnt/sdcard/external_sd",
                        "/mnt/external_sd",
                        "/mnt/media_rw/sdcard1",
                        "/removable/microsd",
                        "/mnt/emmc",
                        "/storage/external_SD",
                        "/storage/ext_sd",
                        "/storage/removable/sdcard1",
                        "/data/sdext",
                        "/data/sdext2",
                        "/data/sdext3",
                        "/data/sdext4",
                        "/sdcard1",
                        "/sdcard2",
                        "/storage/microsd",
                };

                // The first candidate that exists is returned. One candidate is skipped on devices
                // whose UtilsLib.getInfoDevices text contains the listed marker. An empty string
                // means nothing was found, and getSdCardPath treats it that way.
                for (String candidate : aCandidates) {
                    try {
                        aRes = new File(candidate);
                        if (aRes.exists()) {
                            if (UtilsLib.getInfoDevices(ctx).contains("P01Y") && aRes.getPath().contains("/storage/sdcard1")) {
                                continue;
                            }
                            return aRes.getAbsolutePath();
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            }

        } catch (Exception e) {

        }

        return "";
    }

    public static String getSdCardName(Context context) {
        // Each call runs full detection again, including file probes and rewriting
        // "MP_SDCARD_NAME".
        String sdcardPath = getSdCardPath(context);
        if (sdcardPath != null) {
            File file = new File(sdcardPath);
            return file.getName();
        }
        return null;
    }

    private static String getPathAfterSdCardName(Context context, String path) {
        try {
            // With no stored name, the fallback "extSdCard" is searched for instead.
            String sdCardName = SharedPreference.getString(context, "MP_SDCARD_NAME", "extSdCard");
            String afterSDCard = "";
            int index = path.indexOf(sdCardName);
            try {
                // The text after the first occurrence of the card name is taken. For
                // "/storage/ABCD-1234/Music/a.mp3" that is "/Music/a.mp3".
                afterSDCard = path.substring(index + (sdCardName).length()).trim();
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
            // Clean string
            String parts = afterSDCard;
            int indexSeparator = parts.length() > 0 ? 1 : 0;
            // The first character, normally the separator, is dropped, so "/Music/a.mp3" becomes
            // "Music/a.mp3". A path that is the card root gives an empty string, which callers
            // treat as the tree root itself.
            afterSDCard = indexSeparator > 0 ? parts.substring(indexSeparator).trim() : parts;
            return afterSDCard;
        } catch (Exception ex) {
            DebugLog.loge(ex);
            return "";
        }
    }

    /**
     * Format date_added (unit is second)
     *
     * @return string has format like (Today, 10:22 AM) or (Feb 10, 2016 22:11)
     */
    public static String formatDateAdded(Context context, Song song, String pattern) {

        // dateAdded is in seconds and is multiplied as a long, so large values do not overflow.
        // Today and yesterday get a label plus the locale's time format, and older dates use the
        // caller's pattern.
        Date date = new Date(song.dateAdded * 1000L);
        if (DateUtils.isToday(song.dateAdded * 1000L)) {
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            return context.getString(R.string.value_threshold_date_added_today) + ", " + timeFormat.format(date);
        } else if (StorageUtils.isYesterday(song.dateAdded * 1000L)) {
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            return context.getString(R.string.value_threshold_date_added_yesterday) + ", " + timeFormat.format(date);
        } else {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.format(date);
        }
    }


    /**
     * Format lastModified of a file
     *
     * @param filePath is path to file
     * @param pattern  is pattern to format time
     * @return date format with pattern
     */
    public static String formatLastModified(String filePath, String pattern) {
        File path = new File(filePath);
        // File.lastModified returns 0 for a missing file, so the start of the epoch is formatted
        // instead of an error being raised.
        long lastModifiedDate = path.lastModified();
        Date date = new Date(lastModifiedDate);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * Format timestamp (unit is second)
     *
     * @return string has format like (Today, 10:22 AM) or (Feb 10, 2016 22:11)
     */
    public static String formatTimestamp(Context context, long timestamp, String pattern) {

        // Converts seconds to milliseconds in place. After this, the today and yesterday checks
        // and the Date all work in milliseconds.
        timestamp *= 1000;
        Date date = new Date(timestamp);
        if (DateUtils.isToday(timestamp)) {
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            return context.getString(R.string.value_threshold_date_added_today) + ", " + timeFormat.format(date);
        } else if (StorageUtils.isYesterday(timestamp)) {
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            return context.getString(R.string.value_threshold_date_added_yesterday) + ", " + timeFormat.format(date);
        } else {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.format(date);
        }
    }

    private static String getTreeVolumeId(Uri treeUri) {

        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        // For a document ID such as "ABCD-1234:Music" the volume part is "ABCD-1234". An ID of
        // only ":" splits into an empty array and returns null.
        String[] parts = documentId.split(":");
        if (parts.length > 0) {
            return parts[0];
        }
        return null;
    }

    private static String getVolumePathForUuid(String uuid, Context context) {
        try {
            // StorageManager.getVolumeList and the StorageVolume getters are reached through
            // reflection. Any reflection or invocation failure returns null, which getTreeUriPath
            // turns into the separator.
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> clsStorageVolume = Class.forName("android.os.storage.StorageVolume");
            Method mthGetVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method mthgetUuid = clsStorageVolume.getMethod("getUuid");
            Method mthGetPath = clsStorageVolume.getMethod("getPath");
            Method mthIsPrimary = clsStorageVolume.getMethod("isPrimary");
            Object result = mthGetVolumeList.invoke(storageManager);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String storageUuid = (String) mthgetUuid.invoke(storageVolumeElement);
                Boolean primary = (Boolean) mthIsPrimary.invoke(storageVolumeElement);

                // primary volume?
                if (primary && "primary".equals(uuid)) {
                    return (String) mthGetPath.invoke(storageVolumeElement);
                }

                // secondary volumes?
                if (storageUuid != null && storageUuid.equals(uuid)) {
                    return (String) mthGetPath.invoke(storageVolumeElement);
                }
            }
        } catch (Exception ex) {

        }

        return null;
    }

    public static boolean isSubtitleFile(String path) {
        // The path is lowercased and compared with each entry of
        // ExtensionLists.SUBTITLE_EXTENSIONS. The first match returns true.
        for (int i = 0; i < ExtensionLists.SUBTITLE_EXTENSIONS.length; i++) {
            if (path.toLowerCase().endsWith(ExtensionLists.SUBTITLE_EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param context
     * @return true if the saved tree URI points into the SD card, otherwise false
     */
    public static boolean isSdCardAccessGranted(Context context) {
        if (context == null) {
            return false;
        }
        // Access counts as granted only when a card is detected, a tree URI is saved, and the
        // resolved tree path contains the card name. For example, a tree at
        // "/storage/ABCD-1234/Music" contains "ABCD-1234" and returns true. A grant limited to a
        // subfolder therefore still counts.
        if (getSdCardName(context) != null) {
            String uriString = SharedPreference.getString(context.getApplicationContext(), "MP_TREE_URI", null);
            if (uriString == null || uriString.isEmpty()) {
                return false;
            } else {
                String path = StorageUtils.getTreeUriPath(Uri.parse(uriString), context);
                if (path.contains(StorageUtils.getSdCardName(context))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delete a file or a directory; a file on the SD card is deleted through the saved tree URI.
     *
     * @param fileOrDirectory the file or directory to delete
     * @return Operation result
     * @throws NullPointerException if fileOrDirectory is null.
     */
    public OperationResult deleteFile(Context context, File fileOrDirectory) {
        if (context == null) {
            return new OperationResult(false, "Context is NULL");
        }

        // SD card paths are deleted through the saved tree URI, whether they are files or
        // directories. Other paths go through java.io.File.
        if (StorageUtils.isOnSdCard(context, fileOrDirectory.getPath())) {
            if (StorageUtils.isSdCardAccessGranted(context)) {
                return deleteFromSdCard(context, fileOrDirectory);
            } else {
                return new OperationResult(false, context.getString(R.string.msg_need_sdcard_access_permission));
            }
        } else {
            try {
                if (fileOrDirectory.isDirectory()) {
                    return deleteDirectoryRecursive(context, fileOrDirectory);
                } else {

                    // A failed delete returns before the media index is touched, so the index is
                    // cleaned only after the file is really gone.
                    boolean result = fileOrDirectory.delete();
                    if (!result) {
                        return new OperationResult(false, context.getString(R.string.msg_delete_file_failed));
                    }

                    // Scan and remove file
                    MediaFileUtils.deleteMediaByPath(context, fileOrDirectory.getAbsolutePath());

                    return new OperationResult(true, context.getString(R.string.msg_delete_file_success));
                }
            } catch (Exception ex) {

            }
        }
        // Reached when an exception was swallowed on the java.io.File path.
        return new OperationResult(false, context.getString(R.string.msg_delete_file_failed));
    }
}
