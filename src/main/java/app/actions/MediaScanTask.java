/*
 * Builds and maintains the song library from two sources: MediaStore audio rows read through the
 * ContentResolver, and a direct walk of the external storage directory and, when one is reported,
 * a card path, which also finds files in hidden or .nomedia folders. startScan queries MediaStore
 * and then reconciles stored songs with the file system. startCleanup deletes stored songs whose
 * files are gone. loadAndScan zips stored songs with the storage walk, saving hidden finds and
 * passing new visible files to the system media scanner. Results come back on the main thread
 * through a notify method that clears the running flag and calls the Callback.
 */
package app.actions;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import library.LibraryManager;

import app.util.MusicUtils;

import app.data.MusicRepository;

import attrs.FeatureFlags;

import com.utility.DebugLog;

import app.settings.AppSettings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.media.MediaFileUtils;
import app.media.StorageUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

public class MediaScanTask {

    private static final String TAG = "LoadMusicTask";

    /**
     * Songs read straight from a file must be strictly longer than this many milliseconds (10 s)
     * to be kept, so a 9,500 ms clip is dropped.
     */
    private static final long MIN_SONG_DURATION_MS = 10_000L;

    // duration stored when the real one is unknown
    private static final long APE_GHOST_THRESHOLD = 9_999_999L;

    /**
     * Size bound in bytes (512,000): a file of unknown duration below this size whose title
     * contains "tone" is dropped.
     */
    private static final long RINGTONE_SIZE_HIGH_QUALITY = 512_000L;

    /**
     * Size floor in bytes (51,200): a file of unknown duration below this size is dropped,
     * whatever its title.
     */
    private static final long RINGTONE_SIZE_LOW_QUALITY = 51_200L;

    /**
     * Thirty days in milliseconds (30 × 24 × 60 × 60 × 1000 = 2,592,000,000). The long literal 30L
     * keeps the product from overflowing int. syncSongs keeps a song flagged as missing for this
     * long before deleting it.
     */
    private static final long STALE_THRESHOLD_MS = 30L * 24 * 60 * 60 * 1000;

    /**
     * Stored as the album or artist name when MediaStore or the tags give null.
     */
    private static final String UNKNOWN_ARTIST = "<unknown>";

    /**
     * scanDirectory reports a folder through onPathScanned only while the depth counter is below
     * this value. With 3, the storage root (depth 1) and its direct children (depth 2) are
     * reported, but nothing deeper.
     */
    private static final int MAX_FOLDER_SCAN_DEPTH = 3;

    /**
     * Receives progress and results: onScanStart when a pipeline begins, and onPathScanned for
     * each reported folder during the walk. onScanDone, onSongsLoaded and onSongsReady end
     * startScan, loadAndScan and startCleanup respectively.
     */
    public interface Callback {
        void onPathScanned(String path);
        void onSongsReady(List<Song> songs);
        void onSongsLoaded(List<Song> songs);
        void onScanStart();
        void onScanDone(boolean hasChanges);
    }

    private final Callback callback;
    /**
     * Set true only by startScan and cleared by every notify method. Volatile so a write on one
     * thread is seen by isRunning on another.
     */
    private volatile boolean scanning = false;
    /**
     * Paths of .ape files the system scanner has indexed, added by ScanCompletedListener.
     * queryAllSongs removes each path that appears as a MediaStore row, loads the remaining ones
     * straight from the file, then clears the set.
     */
    HashSet<String> pendingPaths = new HashSet<>();
    final Context context;

    /**
     * The callback may be null; every place that calls it checks first.
     */
    public MediaScanTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Nesting level of the folder being listed. scanDirectory increments it on entry and
     * acceptFile decrements it after each nested call returns. scanStorage resets it to 0 before
     * each root.
     */
    private int scanDepth = 0;

    /**
     * A folder counts as hidden when its name starts with a dot or it contains a .nomedia file.
     * Any file-system exception yields false.
     */
    public boolean isHiddenDir(File dir) {
        try {
            if (dir.getName().startsWith(".")) {
                return true;
            }
            File nomedia = new File(dir, ".nomedia");
            return nomedia.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reconciles stored songs with the file system and emits whether anything changed. A missing
     * file under the path from StorageUtils.getExternalStoragePath is deleted at once. A missing
     * file elsewhere is first flagged with status 1 and a timestamp, and deleted only after
     * staying missing longer than 30 days. A flagged song whose file reappears is reset to status
     * 0. Example: a song flagged 31 days ago and still missing gives now - last > 2,592,000,000,
     * so it is deleted.
     */
    private void syncSongs(ObservableEmitter<Boolean> emitter) {
        try {

            MusicRepository repo = LibraryManager.getInstance().getMusicRepository();
            List<Song> allSongs = repo.getAllSongs();
            List<Song> toDelete = new ArrayList<>();
            String sdCardRoot = StorageUtils.getExternalStoragePath();
            List<Song> toUpdate = new ArrayList<>();
            long now = System.currentTimeMillis();

            for (Song song : allSongs) {
                File f = new File(song.getData());
                if (!f.exists()) {
                    if (song.getData().startsWith(sdCardRoot)) {

                        toDelete.add(song);
                    } else {
                        if (song.getStatus() == 0) {
                            song.setStatus(1);
                            song.setLastUdStatus(now);
                            toUpdate.add(song);
                        } else if (now - song.getLastUdStatus() > STALE_THRESHOLD_MS) {
                            toDelete.add(song);
                        }
                    }
                } else if (song.getStatus() == 1) {
                    song.setStatus(0);
                    song.setLastUdStatus(now);
                    toUpdate.add(song);
                }
            }

            boolean hasChanges = false;
            if (toDelete.size() > 0) {
                repo.deleteSongs(toDelete);
                hasChanges = true;

                // With this flag on, the MediaStore ids of the deleted songs are queried again, so
                // any row that still has an existing file is rebuilt and refreshed in the
                // repository.
                if (FeatureFlags.flagSecond) {
                    ArrayList<Integer> cursorIdList = new ArrayList<>();
                    for (Song song : toDelete) {
                        cursorIdList.add(song.cursorId);
                    }
                    querySongsByIds(cursorIdList);
                }
            }

            if (toUpdate.size() > 0) {
                repo.updateSongsBatch(toUpdate);
                hasChanges = true;
            }

            emitter.onNext(hasChanges);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /**
     * notifyResult passes its songsFound value in as hasChanges. The scan is reported as changed
     * if the sync altered rows or the query returned any song. Example: sync false with 3 songs
     * found gives true.
     */
    private void finishAfterSync(boolean hasChanges, Boolean syncResult) {
        boolean songsChanged = syncResult || hasChanges;
        notifyFinished(songsChanged);
    }

    /**
     * A failed sync still ends the scan, reporting only whether the query found songs.
     */
    private void onSyncError(boolean hasChanges, Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        notifyFinished(hasChanges);
    }

    private void notifyFolderScanned(File dir) {
        if (callback != null) {
            callback.onPathScanned(dir.getAbsolutePath());
        }
    }

    /**
     * Serves as scanDirectory's FilenameFilter, so it runs once per directory entry and performs
     * the walk itself: it recurses into subfolders and appends audio files to songs. The returned
     * boolean only shapes the array listFiles builds, which scanDirectory does not read.
     */
    private boolean acceptFile(boolean parentHidden, List<SongCandidate> songs, File dir, String name) {
        String fullPath = dir.getAbsolutePath() + "/" + name;
        String lowerPath = fullPath.toLowerCase();

        // skip unreadable folders, hidden and Android system paths, ringtones and recordings
        if (!dir.canRead() || fullPath.contains("/.") || fullPath.contains("/Android/") || fullPath.endsWith("/Android")
                || lowerPath.contains("ringtone") || lowerPath.contains("recording") || lowerPath.contains("callrecord")) {
            return false;
        }

        // Hidden status is inherited. If Music/Live holds .nomedia, both Music/Live/a.mp3 and
        // Music/Live/Disc1/b.mp3 become hidden candidates, because the nested call receives
        // isHidden as parentHidden.
        boolean isHidden = parentHidden || dir.isHidden() || isHiddenDir(dir);
        File file = new File(dir, name);

        if (file.isDirectory()) {
            scanDirectory(file, songs, isHidden);
            // Undoes the increment scanDirectory made for the nested folder, so the counter again
            // matches this folder's level.
            this.scanDepth--;
        } else {
            String ext = name.toLowerCase();
            if (StorageUtils.isAudioFile(ext)) {
                songs.add(new SongCandidate(isHidden, file.getPath()));
            }
        }
        return true;
    }

    /**
     * Emits the stored songs as they are; this is the first source of the zip in loadAndScan.
     */
    private static void loadSongsFromDb(ObservableEmitter<List<Song>> emitter) {
        MusicRepository repo = LibraryManager.getInstance().getMusicRepository();
        List<Song> songs = repo.getAllSongs();
        if (!emitter.isDisposed()) {
            emitter.onNext(songs);
            emitter.onComplete();
        }
    }

    /**
     * Walks the external storage directory, then the card path if one is reported, collecting
     * candidates into one list. An exception stops the walk, but the list gathered so far is still
     * emitted.
     */
    private void scanStorage(ObservableEmitter<List<SongCandidate>> emitter) {
        ArrayList<SongCandidate> songs = new ArrayList<>();
        try {
            File rootDir = Environment.getExternalStorageDirectory();
            String sdCardPath = StorageUtils.getSdCardPath(context);
            this.scanDepth = 0;

            scanDirectory(rootDir, songs, false);

            if (sdCardPath != null && !sdCardPath.isEmpty()) {
                this.scanDepth = 0;
                scanDirectory(new File(sdCardPath), songs, false);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        if (!emitter.isDisposed()) {
            emitter.onNext(songs);
            emitter.onComplete();
        }
    }

    /**
     * Runs the MediaStore query for startScan. A thrown error reaches onLoadError through onError.
     */
    private void loadAllSongs(ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> songs = queryAllSongs(false);
            emitter.onNext(songs);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /**
     * A non-empty list counts as songs found. When the database was empty at start, this value
     * goes straight to onScanDone.
     */
    private void finishWithResult(boolean hasChanges, List<Song> songs) {
        boolean songsFound = songs != null && songs.size() > 0;
        notifyResult(hasChanges, songsFound);
    }

    /**
     * A failed query is reported as no songs found. The sync still runs when the database was not
     * empty.
     */
    private void onLoadError(boolean hasChanges, Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        notifyResult(hasChanges, false);
    }

    /**
     * Backs startCleanup. It runs a full MediaStore query (isRefresh true, so never the
     * incremental one), then deletes every stored song whose file no longer exists, wherever it
     * lives, without the 30-day grace used by syncSongs. The emitted list is the query result, not
     * the stored songs.
     */
    private void removeMissingSongs(ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> currentList = queryAllSongs(true);
            MusicRepository repo = LibraryManager.getInstance().getMusicRepository();
            List<Song> dbSongs = repo.getAllSongs();
            List<Song> toDelete = new ArrayList<>();
            for (Song song : dbSongs) {
                File f = new File(song.getData());
                if (!f.exists()) {

                    toDelete.add(song);
                }
            }
            if (toDelete.size() > 0) {
                repo.deleteSongs(toDelete);
            }
            emitter.onNext(currentList);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onMissingRemoved(List<Song> songs) {
        notifySongs(songs);
    }

    /**
     * On failure the callback still gets onSongsReady, with an empty list.
     */
    private void onRemoveError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        notifySongs(new ArrayList<Song>());
    }

    /**
     * Combines the two zip results. Hidden candidates not yet stored are read straight from the
     * file, filtered by length and size, given a folder and a negative cursor id, and saved.
     * Visible candidates not yet stored go to the system media scanner, whose completion of the
     * last path starts a new startScan. Only the hidden songs are returned.
     */
    private List<Song> collectNewSongs(List<Song> dbSongs, List<SongCandidate> scannedSongs) {

        List<Song> newSongs = new ArrayList<>();
        List<String> hiddenPaths = new ArrayList<String>();
        List<String> systemPaths = new ArrayList<String>();
        for (SongCandidate sca : scannedSongs) {
            if (sca.hidden) {
                hiddenPaths.add(sca.path);
            } else {
                systemPaths.add(sca.path);
            }
        }

        boolean checkHiddenFile = false;
        if (dbSongs != null && dbSongs.size() > 0) {
            checkHiddenFile = true;
        }

        List<String> dbPaths = new ArrayList<>();
        if (checkHiddenFile) {
            for (int i = 0; i < dbSongs.size(); i++) {
                dbPaths.add(dbSongs.get(i).getData());
            }
        }
        ArrayList<String> permittedHiddenNoMediaPaths = new ArrayList<String>();
        // With an empty database there are no stored paths to compare against, so every hidden
        // candidate is read.
        if (!checkHiddenFile || hiddenPaths.size() == 0) {
            permittedHiddenNoMediaPaths.addAll(hiddenPaths);
        } else {
            for (int i = 0; i < hiddenPaths.size(); i++) {
                if (!dbPaths.contains(hiddenPaths.get(i))) {
                    permittedHiddenNoMediaPaths.add(hiddenPaths.get(i));
                }
            }
        }

        List<Folder> folders = new ArrayList<Folder>();
        for (String item : permittedHiddenNoMediaPaths) {
            // The platform retriever is tried first, and the tag library only when it fails. Both
            // fall back to the file name for a missing title and to the unknown-duration marker.
            Song song = readSongFromMetadata(item);
            if (song == null) {
                song = readSongFromTags(item);
            }
            // Only songs longer than 10,000 ms pass. The unknown-duration marker also passes, so
            // those songs get the size checks below.
            if (song != null && song != Song.EMPTY_SONG && song.getDuration() > MIN_SONG_DURATION_MS) {
                if (song.getDuration() == APE_GHOST_THRESHOLD) {
                    File aPeng = new File(item);
                    // && binds tighter than ||, so this reads (size < 512,000 and title contains
                    // "tone") or size < 51,200. Example: a 300,000-byte "Alarm Tone" is skipped, a
                    // 300,000-byte "Intro" is kept, and any 40,000-byte file is skipped.
                    if (aPeng.length() < RINGTONE_SIZE_HIGH_QUALITY && song.getTitle() != null && song.getTitle().toLowerCase().contains("tone") || aPeng.length() < RINGTONE_SIZE_LOW_QUALITY) {

                        continue;
                    }
                }
                song.setOutStore(true);
                newSongs.add(song);
                File parentDir = new File(item).getParentFile();
                if (parentDir.exists()) {
                    // The folder is looked up first among folders already collected in this pass,
                    // then in the repository by path. Only when both miss is a new folder saved,
                    // marked as out-of-store.
                    if (!MusicUtils.setFolderIdByPath(parentDir.getPath(), folders, song)) {
                        Folder folder = new Folder(parentDir.getName(), parentDir.getPath(), parentDir.lastModified());
                        folder.setOutStore(true);

                        Folder dbFolder = LibraryManager.getInstance().getMusicRepository().getFolderByPath(folder.getPath());
                        if (dbFolder != null) {
                            song.setFolderId(dbFolder.getId());
                            folders.add(dbFolder);
                        } else {
                            LibraryManager.getInstance().getMusicRepository().saveFolder(folder);
                            song.setFolderId(folder.getId());
                            folders.add(folder);
                        }
                    }
                }
            }
        }

        // Cursor ids count down from the negative of the latest stored id plus one. With a latest
        // id of 120, the songs get -121, -122, -123 in list order. The cast applies to the id
        // before the addition.
        int currentHiddenSongsCursorId = -((int) LibraryManager.getInstance().getMusicRepository().getLatestSongId() + 1);
        for (Song s2 : newSongs) {
            s2.setCursorId(currentHiddenSongsCursorId);
            currentHiddenSongsCursorId--;
        }

        LibraryManager.getInstance().getMusicRepository().saveSongs(newSongs);

        // Visible candidates already stored are skipped; with an empty database every one is sent
        // to the scanner.
        ArrayList<String> updatePath = new ArrayList<String>();
        for (int i = 0; i < systemPaths.size(); i++) {
            if (!dbPaths.contains(systemPaths.get(i))) {
                updatePath.add(systemPaths.get(i));
            }
        }
        if (updatePath.size() > 0) {
            String[] list = new String[updatePath.size()];
            Object[] objects = updatePath.toArray();
            String[] mimetype = new String[updatePath.size()];
            int j = 0;
            int size = objects.length;
            for (int i = 0; i < size; i++) {
                list[j] = (String) objects[i];
                mimetype[j] = "audio/*";
                j++;
            }
            // ScanCompletedListener restarts the MediaStore scan when it sees this path complete.
            String lastPathScanned = list[list.length - 1];
            MediaScannerConnection.scanFile(context, list, mimetype, new ScanCompletedListener(this, lastPathScanned));
        }

        return newSongs;
    }

    /**
     * Delivers the hidden songs saved by collectNewSongs to onSongsLoaded.
     */
    private void onScanFinished(List<Song> results) {
        DebugLog.logd("End Scan - shouldRescanMusic: ");
        this.notifyLoaded(results);
    }

    /**
     * A failure in either zip source or in collectNewSongs ends with an empty list to
     * onSongsLoaded.
     */
    private void onCleanupError(Throwable throwable) {
        try {
            this.notifyLoaded(new ArrayList<Song>());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Rebuilds songs for the given MediaStore ids with the same title, duration and size filter as
     * queryAllSongs, with three differences: rows whose file is missing are skipped outright,
     * folders are matched against the repository's folder list, and genres and title numbers are
     * not applied. Returns null without a context. Kept songs are refreshed in the repository.
     */
    private List<Song> querySongsByIds(ArrayList<Integer> cursorIdList) {
        if (context == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        List<Song> list = new ArrayList<Song>();
        Cursor cursor = null;
        List<Folder> musicFolders = LibraryManager.getInstance().getMusicRepository().getFolders();
        try {
            Uri u = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {"_id", "title", "track", "year", "duration", "_data", "date_modified", "album_id", "album", "artist_id", "artist", "date_added"};
            StringBuilder sb = new StringBuilder("");

            // Builds a selection such as "_id in (12,57,903) ". The list must be non-empty;
            // syncSongs calls this only after deleting at least one song.
            sb.append("_id in (");
            for (int i = 0; i < cursorIdList.size(); i++) {
                sb.append(cursorIdList.get(i));
                if (i == cursorIdList.size() - 1) {
                    sb.append(") ");
                } else {
                    sb.append(",");
                }
            }

            cursor = contentResolver.query(u, projection, sb.toString(), null, null);

            if (cursor != null) {

                List<String> excludedFolders = ExcludedFolderStore.getExcludedFolders(context);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {

                        int id = cursor.getInt(0);
                        String title = cursor.getString(1);
                        int trackNumber = cursor.getInt(2);
                        int year = cursor.getInt(3);
                        long duration = cursor.getLong(4);
                        String filePath = cursor.getString(5);
                        long dateModified = cursor.getLong(6);
                        long albumId = cursor.getLong(7);
                        String albumName = cursor.getString(8);
                        int artistId = cursor.getInt(9);
                        String artistName = cursor.getString(10);
                        long dateAdded = cursor.getLong(11);

                        File tempFile = new File(filePath);

                        if (!tempFile.exists()) {
                            DebugLog.loge("Path not exist: " + filePath);
                            cursor.moveToNext();
                            continue;
                        }
                        try {

                            if ((title == null || title.isEmpty()) && tempFile.exists()) {

                                title = tempFile.getName();
                            }
                            if (duration <= 0) {

                                // The unknown-duration check below catches it.
                                duration = APE_GHOST_THRESHOLD;
                            }
                        } catch (Exception e3) {

                            if (duration <= 0) {

                                duration = APE_GHOST_THRESHOLD;
                            }
                        }

                        Song song = new Song(id,
                                title,
                                trackNumber,
                                year,
                                duration,
                                filePath,
                                dateModified,
                                albumId,
                                (albumName == null ? UNKNOWN_ARTIST : albumName),
                                artistId,
                                (artistName == null ? UNKNOWN_ARTIST : artistName));
                        song.setDateAdded(dateAdded);

                        // Rows with unknown duration or no title are kept only if the file exists
                        // and is at least 51,200 bytes, and not if it is under 512,000 bytes with
                        // "tone" in the title. Example: a 600,000-byte "Ringtone" is kept, while a
                        // 200,000-byte one is dropped.
                        if (duration == APE_GHOST_THRESHOLD || title == null || title.isEmpty()) {
                            boolean toCheck = true;

                            if (tempFile.exists() && tempFile.length() >= RINGTONE_SIZE_LOW_QUALITY) {
                                toCheck = false;
                            }

                            if (!toCheck && tempFile.length() < RINGTONE_SIZE_HIGH_QUALITY && song.getTitle() != null && song.getTitle().toLowerCase().contains("tone")) {
                                toCheck = true;
                            }

                            if (toCheck == true) {

                                cursor.moveToNext();
                                continue;
                            }
                        }
                        try {
                            File parentDir = new File(filePath).getParentFile();
                            // Excluded folders are matched by exact parent path, so a song in a
                            // subfolder of an excluded folder is not marked.
                            if (excludedFolders.size() != 0) {
                                if (excludedFolders.contains(parentDir.getPath())) {
                                    song.setExclude(true);
                                }
                            }
                            // The list starts from the repository's folders, so a stored parent is
                            // matched before any new folder is saved.
                            if (!MusicUtils.setFolderIdByPath(parentDir.getPath(), musicFolders, song)) {
                                final Folder folder = new Folder(parentDir.getName(), parentDir.getPath(), parentDir.lastModified());
                                LibraryManager.getInstance().getMusicRepository().saveFolder(folder);
                                song.setFolderId(folder.getId());
                                musicFolders.add(folder);
                            }
                        } catch (Exception ignored) {
                        }

                        if (song.duration >= 0) {
                            list.add(song);
                        } else {
                            DebugLog.loge("duration <0 : " + song.duration + " " + filePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }

            if (list.size() >= 1) {
                LibraryManager.getInstance().getMusicRepository().refreshSongMetadata(list);
            }

        } catch (Exception e2) {
            DebugLog.loge(e2);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return list;
    }

    /**
     * Fetches genre id to name, then each genre's map of song id to genre id, merged into one map.
     * Each song is then tagged by its cursor id. An id listed under several genres takes the genre
     * merged last, in HashMap key order. An empty genre list returns early and leaves songs
     * untouched.
     */
    private void applyGenres(List<Song> songs) {
        HashMap<Long, String> genreList = MediaFileUtils.getGenres(context);
        if (genreList.isEmpty()) return;

        HashMap<Integer, Long> genreSongIds = new HashMap<>();
        for (Long genreId : genreList.keySet()) {
            genreSongIds.putAll(MediaFileUtils.getGenreSongIds(context, genreId));
        }

        for (Song song : songs) {
            Long genreId = genreSongIds.get(song.getCursorId());
            if (genreId != null) {
                song.setGenreId(genreId);
                song.setGenreName(genreList.get(genreId));
            }
        }
    }

    /**
     * Builds and saves a song for one pending path that MediaStore did not return, trying the
     * retriever, then the tags, then a bare song named after the file with unknown duration. It
     * returns null for a missing file, for a length of 10,000 ms or less, and for an
     * unknown-duration file under 51,200 bytes. A name without a dot makes substring throw, which
     * queryAllSongs catches for that path.
     */
    private Song loadSongFromPath(String absolutePath) {
        File songFile = new File(absolutePath);
        if (songFile.exists()) {

            Song resultSong = readSongFromMetadata(absolutePath);
            if (resultSong == null) {

                resultSong = readSongFromTags(absolutePath);

                if (resultSong == null) {
                    String title = songFile.getName().substring(0, songFile.getName().lastIndexOf("."));
                    resultSong = new Song(-1, title, 0, 0, APE_GHOST_THRESHOLD, absolutePath, songFile.lastModified(), -1, UNKNOWN_ARTIST, -1, UNKNOWN_ARTIST);
                    resultSong.setDateAdded(System.currentTimeMillis() / 1000);
                }
            }
            if (resultSong.getDuration() > MIN_SONG_DURATION_MS) {
                if (resultSong.getDuration() == APE_GHOST_THRESHOLD) {

                    if (songFile.length() < RINGTONE_SIZE_LOW_QUALITY) {
                        return null;
                    }
                }
                resultSong.setOutStore(true);
                File parentDir = new File(absolutePath).getParentFile();

                Folder dbFolder = LibraryManager.getInstance().getMusicRepository().getFolderByPath(parentDir.getPath());
                if (dbFolder != null) {

                    resultSong.setFolderId(dbFolder.getId());
                } else {

                    Folder folder = new Folder(parentDir.getName(), parentDir.getPath(), parentDir.lastModified());
                    folder.setOutStore(true);
                    LibraryManager.getInstance().getMusicRepository().saveFolder(folder);
                    resultSong.setFolderId(folder.getId());
                }
                // As in collectNewSongs, the song gets -(latest id + 1); a latest id of 57 gives
                // -58.
                int currentHiddenSongsCursorId = -((int) LibraryManager.getInstance().getMusicRepository().getLatestSongId() + 1);
                resultSong.setCursorId(currentHiddenSongsCursorId);
                List<Song> currentAddedSongs = new ArrayList<Song>();
                currentAddedSongs.add(resultSong);

                LibraryManager.getInstance().getMusicRepository().saveSongs(currentAddedSongs);
                return resultSong;
            }
            return null;
        }
        return null;
    }

    /**
     * If the database was empty when startScan began, the query result is final. Otherwise
     * syncSongs runs on the io scheduler, and finishAfterSync combines its result with songsFound.
     */
    private void notifyResult(boolean hasChanges, boolean songsFound) {
        if (hasChanges) {
            notifyFinished(songsFound);
        } else {
            Observable.<Boolean>create(emitter -> MediaScanTask.this.syncSongs(emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(syncResult -> MediaScanTask.this.finishAfterSync(songsFound, syncResult),
                            throwable -> MediaScanTask.this.onSyncError(songsFound, throwable));
        }
    }

    /**
     * Reads MediaStore audio rows into songs, filters them and assigns folders, applies genres and
     * title numbers, and refreshes the repository. It then loads pending .ape paths that the query
     * did not return. With FeatureFlags.flagSecond on and isRefresh false, only rows added or
     * modified after the stored scan time are read; otherwise every row is read. Returns null
     * without a context.
     */
    private List<Song> queryAllSongs(boolean isRefresh) {
        boolean verifyFile = !FeatureFlags.flagSecond;
        Cursor cursor;
        if (this.context == null) {
            return null;
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        List<Song> songs = new ArrayList<>();
        List<Folder> folders = new ArrayList<>();
        cursor = null;
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = null;
            String[] selectionArgs = null;
            String[] projection = {"_id", "title", "track", "year", "duration", "_data", "date_modified", "album_id", "album", "artist_id", "artist", "date_added"};

            // With a stored time T in seconds, only rows whose date_added or date_modified exceeds
            // T are returned. A T of 0 means no time was saved, so every row is read.
            if (!verifyFile && !isRefresh) {
                long lastScan = LibraryManager.getInstance().getMusicRepository().getLastScanTime();
                if (lastScan > 0) {
                    selection = "date_added > ? OR date_modified > ?";
                    selectionArgs = new String[] { String.valueOf(lastScan), String.valueOf(lastScan) };
                }
            }

            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            // Kept in seconds to match the MediaStore date columns, and saved below as the next
            // incremental cutoff.
            long now = System.currentTimeMillis() / 1000L;

            if (cursor != null) {
                List<String> excludedFolders = ExcludedFolderStore.getExcludedFolders(this.context);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        int id = cursor.getInt(0);
                        String title = cursor.getString(1);
                        int trackNumber = cursor.getInt(2);
                        int year = cursor.getInt(3);
                        long duration = cursor.getLong(4);
                        String filePath = cursor.getString(5);
                        long dateModified = cursor.getLong(6);
                        long albumId = cursor.getLong(7);
                        String albumName = cursor.getString(8);
                        int artistId = cursor.getInt(9);
                        String artistName = cursor.getString(10);
                        long dateAdded = cursor.getLong(11);

                        // A pending path that MediaStore now returns needs no direct load later.
                        if (this.pendingPaths.size() > 0) {
                            this.pendingPaths.remove(filePath);
                        }
                        File tempFile = new File(filePath);
                        try {
                            // The file name replaces a missing title only when the file exists. A
                            // non-positive duration becomes the unknown marker, so the filter
                            // below examines it.
                            if ((title == null || title.isEmpty()) && tempFile.exists()) {
                                title = tempFile.getName();
                            }
                            if (duration <= 0) {
                                duration = APE_GHOST_THRESHOLD;
                            }
                        } catch (Exception e) {
                            if (duration <= 0) {
                                duration = APE_GHOST_THRESHOLD;
                            }
                        }

                        Song song = new Song(id,
                                title,
                                trackNumber,
                                year,
                                duration,
                                filePath,
                                dateModified,
                                albumId,
                                (albumName == null ? UNKNOWN_ARTIST : albumName),
                                artistId,
                                (artistName == null ? UNKNOWN_ARTIST : artistName));
                        song.setDateAdded(dateAdded);

                        // Same filter as querySongsByIds: a missing file or one under 51,200 bytes
                        // is skipped, as is one under 512,000 bytes whose title contains "tone".
                        if (duration == APE_GHOST_THRESHOLD || title == null || title.isEmpty()) {
                            boolean toCheck = true;
                            if (tempFile.exists() && tempFile.length() >= RINGTONE_SIZE_LOW_QUALITY) {
                                toCheck = false;
                            }
                            if (!toCheck && tempFile.length() < RINGTONE_SIZE_HIGH_QUALITY && song.getTitle() != null && song.getTitle().toLowerCase().contains("tone")) {
                                toCheck = true;
                            }
                            if (toCheck) {
                                cursor.moveToNext();
                                continue;
                            }
                        }

                        try {
                            File parentDir = new File(filePath).getParentFile();
                            if (excludedFolders.size() != 0) {
                                if (excludedFolders.contains(parentDir.getPath())) {
                                    song.setExclude(true);
                                }
                            }
                            // The folder list starts empty on each call. When the helper finds no
                            // match in it, a new Folder is saved and added, so later songs in the
                            // same parent can match it.
                            if (!MusicUtils.setFolderIdByPath(parentDir.getPath(), folders, song)) {
                                final Folder folder = new Folder(parentDir.getName(), parentDir.getPath(), parentDir.lastModified());
                                LibraryManager.getInstance().getMusicRepository().saveFolder(folder);
                                song.setFolderId((folder.getId()));
                                folders.add(folder);
                            }
                        } catch (Exception e) {}

                        if (song.duration >= 0) {
                            songs.add(song);
                        } else {
                            DebugLog.loge("duration <0 : " + song.duration + " " + filePath);
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                    cursor.moveToNext();
                }
            }

            // The scan time is saved only in incremental mode and only when at least one song was
            // read, so an empty pass keeps the previous cutoff.
            if (songs.size() >= 1) {
                applyGenres(songs);
                MusicUtils.updateTitleNumbers(songs);
                LibraryManager.getInstance().getMusicRepository().refreshSongMetadata(songs);
                if (!verifyFile) {
                    LibraryManager.getInstance().getMusicRepository().saveScanTime(now);
                }
            }

            // Paths still pending were not returned by MediaStore, so they are read directly. A
            // failure skips only that path, and the set is cleared afterwards.
            if (pendingPaths.size() > 0) {
                for (String path : pendingPaths) {
                    try {
                        Song song = loadSongFromPath(path);
                        if (song != null) {
                            songs.add(song);
                        }
                    } catch (Exception e) {
                    }
                }
                pendingPaths.clear();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        // A settings flag requests a one-off renumbering of titles across every stored song, not
        // only those read now. The flag is cleared afterwards.
        if (AppSettings.isNeedUpdateTitleNum(context)) {
            MusicRepository repo = LibraryManager.getInstance().getMusicRepository();
            List<Song> allSongs = repo.getAllSongs();
            MusicUtils.updateTitleNumbers(allSongs);
            repo.updateSongs(allSongs);
            AppSettings.setNeedUpdateTitleNum(context, false);
        }
        return songs;
    }

    private Observable<List<Song>> createLoadObservable() {
        return Observable.create(emitter -> MediaScanTask.loadSongsFromDb(emitter));
    }

    private Observable<List<SongCandidate>> createScanObservable() {
        return Observable.create(emitter -> MediaScanTask.this.scanStorage(emitter));
    }

    /**
     * Reads tags with jaudiotagger. Track length is in seconds, so 215 becomes 215,000 ms. Missing
     * tags fall back to the file name and the unknown-duration marker, and any read error returns
     * null.
     */
    private Song readSongFromTags(String filePath) {
        if (filePath == null) {
            return null;
        }
        File songFile = new File(filePath);
        try {
            AudioFile audioFile = AudioFileIO.read(songFile);
            String album = audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.ALBUM);
            String artist = audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.ARTIST);
            String title = audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.TITLE);

            if (title == null || title.isEmpty()) {
                title = songFile.getName().substring(0, songFile.getName().lastIndexOf("."));
            }

            long now = System.currentTimeMillis() / 1000L;
            long lastModified = songFile.lastModified();
            long duration = APE_GHOST_THRESHOLD;
            try {
                duration = audioFile.getAudioHeader().getTrackLength() * 1000;
            } catch (Exception e) {}
            try {
                Integer.parseInt(audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.TRACK));
            } catch (Exception e) {}
            try {
                Integer.parseInt(audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.YEAR));
            } catch (Exception e) {}
            Song result = new Song(-1, title, 0, 0, duration, filePath, lastModified, -1,
                    (album == null ? UNKNOWN_ARTIST : album), -1,
                    (artist == null ? UNKNOWN_ARTIST : artist));
            result.setDateAdded(now);
            return result;
        } catch (Exception e) {
            Log.d(TAG, "getOutStoreSongFromPath error", e);
            return null;
        }
    }

    /**
     * Reads the same fields with the platform MediaMetadataRetriever, whose duration is a string
     * of milliseconds. An absent or unparsable duration leaves the unknown-duration marker. Any
     * exception returns null so callers can try the tag reader, and the retriever is released in
     * the finally block.
     */
    private Song readSongFromMetadata(String filePath) {
        if (filePath == null) {
            return null;
        }
        File songFile = new File(filePath);

        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(filePath);

            String album = mediaMetadataRetriever.extractMetadata(1);
            String artist = mediaMetadataRetriever.extractMetadata(2);

            String title = mediaMetadataRetriever.extractMetadata(7);
            if (title == null || title.isEmpty()) {
                title = songFile.getName().substring(0, songFile.getName().lastIndexOf("."));
            }

            long now = System.currentTimeMillis() / 1000L;

            long lastModified = songFile.lastModified();
            long duration = APE_GHOST_THRESHOLD;
            try {
                duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(9));
            } catch (Exception e) {
            }

            try {
                Integer.parseInt(mediaMetadataRetriever.extractMetadata(0));
            } catch (Exception e2) {
            }

            try {
                Integer.parseInt(mediaMetadataRetriever.extractMetadata(8));
            } catch (Exception e3) {
            }

            Song song = Song.EMPTY_SONG;
            Song result = new Song(-1, title, 0, 0, duration, filePath, lastModified, -1,
                    (album == null ? UNKNOWN_ARTIST : album), -1,
                    (artist == null ? UNKNOWN_ARTIST : artist));
            result.setDateAdded(now);
            return result;
        } catch (Exception e) {
            Log.d(TAG, "getOutStoreSongFromPath error", e);
            return null;
        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Reports the flag that startScan sets and that each notify method clears.
     */
    public boolean isRunning() {
        return scanning;
    }

    /**
     * Whether the database is empty is read before the query starts; if it is, syncSongs is
     * skipped and the query result alone decides the outcome. ScanCompletedListener passes false
     * so no second onScanStart is sent.
     */
    public void startScan(boolean shouldNotifyStart) {
        scanning = true;
        if (callback != null && shouldNotifyStart) {
            callback.onScanStart();
        }
        boolean hasChanges = LibraryManager.getInstance().getMusicRepository().isSongDatabaseEmpty();

        Observable.<List<Song>>create(emitter -> MediaScanTask.this.loadAllSongs(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> MediaScanTask.this.finishWithResult(hasChanges, songs),
                        throwable -> MediaScanTask.this.onLoadError(hasChanges, throwable));
    }

    /**
     * Clears the running flag before calling back. If onScanDone throws, it is called once more
     * with false, and a second failure is ignored.
     */
    protected void notifyFinished(boolean hasChanges) {
        DebugLog.logd("End");
        scanning = false;
        try {
            if (callback != null) {
                callback.onScanDone(hasChanges);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            try {
                if (callback != null) {
                    callback.onScanDone(false);
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * On an exception, onSongsLoaded is called again with an empty list. An exception from that
     * second call propagates to the caller.
     */
    protected void notifyLoaded(List<Song> result) {
        DebugLog.logd("End");
        scanning = false;
        try {
            if (callback != null) {
                callback.onSongsLoaded(result);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            if (callback != null) {
                callback.onSongsLoaded(new ArrayList<>());
            }
        }
    }

    /**
     * Same pattern as notifyLoaded, for onSongsReady.
     */
    protected void notifySongs(List<Song> result) {
        DebugLog.logd("End");
        this.scanning = false;
        try {
            if (callback != null) {
                callback.onSongsReady(result);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            if (callback != null) {
                callback.onSongsReady(new ArrayList<>());
            }
        }
    }

    /**
     * Does not set the running flag, though notifySongs clears it at the end.
     */
    public void startCleanup() {
        if (callback != null) {
            callback.onScanStart();
        }
        Observable.<List<Song>>create(emitter -> MediaScanTask.this.removeMissingSongs(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> MediaScanTask.this.onMissingRemoved(songs),
                        MediaScanTask.this::onRemoveError);
    }

    /**
     * zip pairs the single emission of each source. Both sources are synchronous and subscribed on
     * one io thread, so the database load finishes before the storage walk starts.
     */
    public void loadAndScan() {
        if (callback != null) {
            callback.onScanStart();
        }
        Observable.zip(createLoadObservable(), createScanObservable(),
                (dbSongs, scannedSongs) -> MediaScanTask.this.collectNewSongs(dbSongs, scannedSongs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> MediaScanTask.this.onScanFinished(songs),
                        MediaScanTask.this::onCleanupError);
    }

    /**
     * Starts the recursive walk: listFiles invokes acceptFile for each entry, and acceptFile
     * recurses into subfolders. Folder progress is posted to the UI thread only when the context
     * is an Activity. Any Throwable is logged and ends this folder's listing.
     */
    public void scanDirectory(File dir, List<SongCandidate> songs, boolean isHidden) {
        this.scanDepth++;
        if (this.scanDepth < MAX_FOLDER_SCAN_DEPTH && this.context instanceof Activity) {
            ((Activity) this.context).runOnUiThread(() -> MediaScanTask.this.notifyFolderScanned(dir));
        }
        FilenameFilter filter = (d, name) -> {
            return acceptFile(isHidden, songs, d, name);
        };
        try {
            dir.listFiles(filter);
        } catch (Throwable throwable) {
            DebugLog.loge(throwable);
        }
    }
}
