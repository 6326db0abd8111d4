/*
 * Turns a menu action on an album, artist, playlist, folder or genre into work on that item's
 * songs: play, play next, queue, shuffle, add to favorites, exclude or share. Delete and rename
 * open dialogs instead. Song loading for albums, artists and genres, the favorites write and the
 * rename work all run on the RxJava io scheduler, and their results are observed on the main
 * thread. Folder and playlist songs load on the caller's thread. Rename shows one shared wait
 * dialog held in progressDialog, which is hidden when a result arrives. When the renamed item has
 * SD-card content, the rename is stored as a PendingAction on the BaseActivity, which later calls
 * rename.
 */
package app.actions;

import android.content.Context;
import android.text.InputType;

import androidx.core.content.ContextCompat;

import library.LibraryManager;

import app.util.MusicUtils;

import app.data.MusicRepository;

import app.media.MediaFileUtils;
import app.media.OperationResult;
import app.media.StorageUtils;

import app.settings.AppSettings;

import app.event.AppEvent;
import app.event.EventType;

import org.greenrobot.eventbus.EventBus;

import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Genre;
import music.mp3.player.musicplayer.models.JoinSongWithPlayList;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.base.BaseActivity;

import app.prefs.PlayerSettings;

import io.reactivex.schedulers.Schedulers;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Dispatches menu actions on albums, artists, playlists, folders and genres.
 */

public class SongActionHandler {

    private final Context context;
    private final RingtoneHelper dataHelper;
    /**
     * At most one wait dialog at a time: showProgress reuses it while it is showing, and
     * hideProgress dismisses it and clears the reference.
     */
    MaterialDialog progressDialog;

    public SongActionHandler(Context context) {
        this.context = context;
        dataHelper = new RingtoneHelper(context);
    }

    /**
     * The null guard matters because performAction calls songs.isEmpty without checking for null.
     */
    private void dispatchSongs(SongMenuAction action, List<Song> songs) {
        if (songs != null) performAction(songs, action, "");
    }

    private static void logError(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    /**
     * Runs on the io thread and sorts by the user's general song-list settings. A null result
     * becomes an empty list, so the subscriber always gets a list, and PLAY then shows the "no
     * song" toast.
     */
    private void loadArtistSongs(Artist artist, ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> songs = LibraryManager.getInstance().getMusicRepository().getArtistSongs(artist.getArtistName(), AppSettings.getSongSort(context), AppSettings.isSongAscending(context));
            if (songs == null)songs = new ArrayList<>();
            emitter.onNext(songs);
        } catch (Exception e) {
            emitter.onError(e);
        }
        // After onError has fired, the RxJava create emitter ignores this onComplete, so reaching
        // it on both paths is harmless.
        emitter.onComplete();
    }

    private void dispatchArtistSongs(SongMenuAction action, List<Song> songs) {
        if (songs != null) performAction(songs, action, "");
    }

    private static void logArtistError(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    /**
     * Sorts by the genre-detail settings, not the general song settings used for artists.
     */
    private void loadGenreSongs(Genre genre, ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> songs = LibraryManager.getInstance().getMusicRepository().getGenreSongs(genre.getGenreName(), AppSettings.getSongGenreDetailsSort(context), AppSettings.isSongGenreDetailsAscending(context));
            if (songs == null)songs = new ArrayList<>();
            emitter.onNext(songs);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void dispatchGenreSongs(SongMenuAction action, List<Song> songs) {
        if (songs != null) performAction(songs, action, "");
    }

    private static void logGenreError(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    /**
     * Creates the favorites playlist when it is missing, then reads it back to get its id. Songs
     * already in the playlist are skipped, so repeated adds make no duplicate rows.
     * PLAYLIST_CHANGED is posted only when there were songs. true is emitted even for a null or
     * empty list, so the success toast still shows.
     */
    private static void addSongsToFavorites(List<Song> songs, ObservableEmitter<Boolean> emitter) {
        Playlist playlist;
        try {
            playlist = LibraryManager.getInstance().getMusicRepository().getFavoritePlaylist();
            if (playlist == null) {
                LibraryManager.getInstance().getMusicRepository().createFavoritePlaylist();
                playlist = LibraryManager.getInstance().getMusicRepository().getFavoritePlaylist();
            }

            if (songs != null && !songs.isEmpty()) {
                for (Song song : songs) {
                    if (!LibraryManager.getInstance().getMusicRepository().isSongInPlaylist(song.getId(), playlist.getId())) {
                        JoinSongWithPlayList joinSongWithPlayList = new JoinSongWithPlayList();
                        joinSongWithPlayList.setPlaylistId(playlist.getId());
                        joinSongWithPlayList.setSongId(song.getId());
                        LibraryManager.getInstance().getMusicRepository().addSongToPlaylistEntry(joinSongWithPlayList);
                    }
                }
                AppEvent event = new AppEvent(EventType.PLAYLIST_CHANGED);
                event.setPlaylistId(playlist.getId());
                EventBus.getDefault().post(event);
            }
            emitter.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void showAddToPlaylistSuccess(Boolean message) {
        MusicUtils.showToast(context, R.string.msg_add_song_to_playlist_success, "add_spl_ok");
    }

    private static void logAddToPlaylistError(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    /**
     * Runs only from the confirm dialog's positive button. The custom cover file is deleted only
     * when the repository reports the playlist row removed; for example, playlist id 42 gives the
     * cover key "42".
     */
    private void deletePlaylist(Object item, MaterialDialog dialog, DialogAction which) {
        Playlist playlist = (Playlist) item;
        boolean isDeleted = LibraryManager.getInstance().getMusicRepository().deletePlaylist(playlist);
        if (isDeleted) {
            MusicUtils.deleteFile(MusicUtils.getUserPlaylistCoverPath(playlist.getId() + ""));
            MusicUtils.showToast(context, R.string.msg_delete_playlist_success, "del_plok");
        }else{
            MusicUtils.showToast(context, R.string.msg_delete_playlist_failed, "del_plnot");
        }
    }

    /**
     * Hides the wait dialog first, then picks a toast by item type; an item of any other type gets
     * no toast.
     */
    private void showRenameResult(Object item, Boolean success) {
        hideProgress();
        if (success) {
            if (item instanceof Album) {
                MusicUtils.showToast(context, R.string.msg_rename_album_success, "rename_abok");
            } else if (item instanceof Artist) {
                MusicUtils.showToast(context, R.string.msg_rename_artist_success, "rename_arok");
            } else if (item instanceof Playlist) {
                MusicUtils.showToast(context, R.string.msg_rename_playlist_success, "rename_plok");
            } else if (item instanceof Folder) {
                MusicUtils.showToast(context, R.string.msg_rename_folder_success, "rename_fdok");
            } else if (item instanceof Genre) {
                MusicUtils.showToast(context, R.string.msg_rename_genre_success, "rename_geok");
            }
        } else {
            if (item instanceof Album) {
                MusicUtils.showToast(context, R.string.msg_rename_album_failed, "rename_abnot");
            } else if (item instanceof Artist) {
                MusicUtils.showToast(context, R.string.msg_rename_artist_failed, "rename_arnot");
            } else if (item instanceof Playlist) {
                MusicUtils.showToast(context, R.string.msg_rename_playlist_failed, "rename_plnot");
            } else if (item instanceof Folder) {
                MusicUtils.showToast(context, R.string.msg_rename_folder_failed, "rename foldernot");
            } else if (item instanceof Genre) {
                MusicUtils.showToast(context, R.string.msg_rename_genre_failed, "rename_genot");
            }
        }
    }

    private static void logRenameError(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    /**
     * Called on the io thread by rename. isSuccess starts true, so an item of no listed type
     * reports success without changing anything.
     */
    private void renameItem(Object item, String newName, ObservableEmitter<Boolean> emitter) {
        boolean isSuccess = true;
        if (item instanceof Album) {
            Album album = (Album) item;
            String oldName = album.getAlbumName();
            isSuccess = renameAlbumSongs(album, newName);
            if (isSuccess) {
                // The custom cover path is stored under the old name, so it is moved to the new
                // name to keep the cover attached; oldName is read before the songs change.
                String folderCoverPath = AppSettings.getAlbumCoverPath(context, oldName);
                if (folderCoverPath != null) {
                    AppSettings.removeAlbumCoverPath(context, oldName);
                    AppSettings.setAlbumCoverPath(context, newName, folderCoverPath);
                }
            }
        } else if (item instanceof Artist) {
            Artist artist = (Artist) item;
            String oldName = artist.getArtistName();
            isSuccess = renameArtistSongs(artist, newName);
            if (isSuccess) {
                String folderCoverPath = AppSettings.getArtistCoverPath(context, oldName);
                if (folderCoverPath != null) {
                    AppSettings.removeArtistCoverPath(context, oldName);
                    AppSettings.setArtistCoverPath(context, newName, folderCoverPath);
                }
            }
        } else if (item instanceof Playlist) {
            Playlist playlist = (Playlist) item;
            playlist.setPlaylistName(newName);
            // The name is set on the object before the repository write, so the object holds the
            // new name even if updatePlaylist returns false.
            isSuccess = LibraryManager.getInstance().getMusicRepository().updatePlaylist(playlist);
        } else if (item instanceof Folder) {
            isSuccess = renameFolder((Folder) item, newName);
        } else if (item instanceof Genre) {
            isSuccess = renameGenreSongs((Genre) item, newName);
        }
        emitter.onNext(isSuccess);
        emitter.onComplete();
    }

    /**
     * Songs are found by the album's current name, then each is changed in its media file and all
     * are saved to the repository in one batch. Returns true whether or not any songs were found.
     */
    private boolean renameAlbumSongs(Album album, String albumName) {
        if (album != null) {
            List<Song> songList = LibraryManager.getInstance().getMusicRepository().getAlbumSongs(album.getAlbumName(), SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                List<Song> updatedList = new ArrayList<>();
                for (Song song: songList) {
                    song.setAlbumName(albumName);
                    MediaFileUtils.updateSongAlbum(context, song);
                    updatedList.add(song);
                }
                LibraryManager.getInstance().getMusicRepository().updateSongs(updatedList);
            }
        }
        return true;
    }

    /**
     * Same steps as renameAlbumSongs, but on the artist field; it also returns true in every case.
     */
    private boolean renameArtistSongs(Artist artist, String artistName) {
        if (artist != null) {
            List<Song> songList = LibraryManager.getInstance().getMusicRepository().getArtistSongs(artist.getArtistName(), SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                List<Song> updatedList = new ArrayList<>();
                for (Song song: songList) {
                    song.setArtistName(artistName);
                    MediaFileUtils.updateSongArtist(context, song);
                    updatedList.add(song);
                }
                LibraryManager.getInstance().getMusicRepository().updateSongs(updatedList);
            }
        }
        return true;
    }

    private boolean renameFolder(Folder folder, String name) {
        if (folder != null) {
            // Keeps everything up to and including the last slash and appends the new name. For
            // example, "/storage/Music/Old" with "New" cuts at index 15 and gives
            // "/storage/Music/New"; a path with no slash gives just the name.
            String newPath = folder.getPath().substring(0, folder.getPath().lastIndexOf("/") + 1) + name;
            // newPath is computed before the rename, while folder.getPath still holds the old
            // location.
            OperationResult operationResult = StorageUtils.renameFile(context, name, folder.getPath());
            if (operationResult.isSuccess()) {
                folder.setName(name);
                folder.setPath(newPath);
                List<Song> songList = folder.getSongList();
                if (songList != null && !songList.isEmpty()) {
                    for (Song song : songList) {
                        // Each song path is rebuilt from the new folder path plus its own file
                        // name, so the repository and the queue point at the moved files.
                        song.setData(newPath + File.separator + song.getNameFile());
                        MediaFileUtils.updateSongPath(context, song);
                    }
                    LibraryManager.getInstance().getMusicRepository().updateFolder(folder);
                    LibraryManager.getInstance().getMusicRepository().updateSongs(songList);
                    // Sends the updated songs to the player queue so queued entries pick up the
                    // new paths.
                    MusicPlayerManager.notifyQueueChanged(null, songList);
                }
            }
            // The result reflects only the file rename, even when the folder has no songs to
            // update.
            return operationResult.isSuccess();
        }
        return false;
    }

    /**
     * Unlike album and artist renames, no MediaFileUtils call is made; only the repository rows
     * get the new genre name. It returns true in every case.
     */
    private boolean renameGenreSongs(Genre genre, String genreName) {
        if (genre != null) {
            List<Song> songList = LibraryManager.getInstance().getMusicRepository().getGenreSongs(genre.getGenreName(), SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                for (Song song: songList) {
                    song.setGenreName(genreName);
                }
                LibraryManager.getInstance().getMusicRepository().updateSongs(songList);
            }
        }
        return true;
    }

    /**
     * Repository queries here run on the calling thread. For a collection, the message reads
     * "<name>: <track label> <count>"; for example, album "Blue" with 12 songs gives "Blue:
     * <label> 12". The list goes to MusicUtils.showDeleteConfirm. A playlist gets its own dialog,
     * which removes only the playlist record.
     */
    private void confirmDelete(Object item) {
        if (item == null) return;
        MusicRepository repositoryHelper = LibraryManager.getInstance().getMusicRepository();
        if (item instanceof Album) {
            String title = context.getString(R.string.msg_confirm_del_album);
            Album album = (Album) item;
            String content = album.getAlbumName() + ": ";
            List<Song> songList = repositoryHelper.getAlbumSongs(album.getAlbumName(), SongSort.NAME, true);
            // When the repository returns null, the count is left out and null is passed on as the
            // list.
            if (songList != null) content += context.getString(R.string.lb_action_sort_no_of_tracks) + " " + songList.size() + "\n";
            MusicUtils.showDeleteConfirm(context, songList, title, content, null);
        } else if (item instanceof Artist) {
            String title = context.getString(R.string.msg_confirm_del_artist);
            Artist artist = (Artist) item;
            String content = artist.getArtistName() + ": ";
            List<Song> songList = repositoryHelper.getArtistSongs(artist.getArtistName(), SongSort.NAME, true);
            if (songList != null) content += context.getString(R.string.lb_action_sort_no_of_tracks) + " " + songList.size() + "\n";
            MusicUtils.showDeleteConfirm(context, songList, title, content, null);
        } else if (item instanceof Folder) {
            String title = context.getString(R.string.msg_confirm_del_folder);
            Folder folder = (Folder) item;
            String content = folder.getName() + ": " + folder.getPath() + " ";
            List<Song> songList = repositoryHelper.getSongsByFolder(folder.getId(), SongSort.NAME, true);
            if (songList != null) content += context.getString(R.string.lb_action_sort_no_of_tracks) + " " + songList.size() + "\n";
            MusicUtils.showDeleteConfirm(context, songList, title, content, null);
        } else if (item instanceof Genre) {
            String title = context.getString(R.string.msg_confirm_del_genre);
            Genre genre = (Genre) item;
            String content = genre.getGenreName() + ": ";
            List<Song> songList = repositoryHelper.getGenreSongs(genre.getGenreName(), SongSort.NAME, true);
            if (songList != null) content += context.getString(R.string.lb_action_sort_no_of_tracks) + " " + songList.size() + "\n";
            MusicUtils.showDeleteConfirm(context, songList, title, content, null);
        } else if (item instanceof Playlist) {
            String title = context.getString(R.string.msg_confirm_delete_playlist);
            Playlist playlist = (Playlist) item;
            // Uses the playlist's stored track count instead of querying its songs.
            String message = playlist.getPlaylistName() + "\n" + context.getString(R.string.lb_action_sort_no_of_tracks) + " " + playlist.getNoOfTracks();

            new MaterialDialog.Builder(context)
                    .title(title)
                    .content(message)
                    .negativeText(R.string.lb_cancel)
                    .positiveText(R.string.func_delete)
                    .onPositive((dialog, which) -> deletePlaylist(item, dialog, which))
                    .build()
                    .show();
        }
    }

    /**
     * Prefills the input with the current name. For an item of any other type, the title and the
     * prefill stay empty.
     */
    private void showRenameDialog(Object item) {
        String hintText = "";
        String oldName = "";

        if (item instanceof Album) {
            hintText = context.getString(R.string.lb_action_rename_album);
            oldName = ((Album) item).getAlbumName();
        } else if (item instanceof Artist) {
            hintText = context.getString(R.string.lb_action_rename_artist);
            oldName = ((Artist) item).getArtistName();
        } else if (item instanceof Playlist) {
            hintText = context.getString(R.string.func_rename_playlist);
            oldName = ((Playlist) item).getShowedPlaylistName();
        } else if (item instanceof Folder) {
            hintText = context.getString(R.string.lb_action_rename_folder);
            oldName = ((Folder) item).getName();
        } else if (item instanceof Genre) {
            hintText = context.getString(R.string.lb_action_rename_genre);
            oldName = ((Genre) item).getGenreName();
        }

        // An effectively final copy, so the anonymous positive-button callback can capture it.
        String finalOldName = oldName;
        // autoDismiss(false) keeps the dialog open on empty input so the user can correct it; each
        // button therefore dismisses the dialog itself.
        new MaterialDialog.Builder(context)
                .title(hintText)
                .canceledOnTouchOutside(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lb_name), oldName, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .negativeText(R.string.lb_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .positiveText(R.string.lb_action_change)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The input is trimmed before both checks, so "Rock " counts as unchanged
                        // when the old name is "Rock".
                        String changedName = dialog.getInputEditText().getText().toString().trim();
                        if (changedName.isEmpty()) {
                            // The same playlist-name prompt is shown for every item type.
                            MusicUtils.showToast(context, R.string.msg_require_input_playlist_name, "playlist_name_empty");
                        } else if (changedName.equals(finalOldName)) {
                            dialog.dismiss();
                        } else {
                            // SD-card content is deferred as a two-argument RENAME PendingAction
                            // and shows a loading overlay. If the context is not a BaseActivity,
                            // nothing is renamed. The keyboard is hidden and the dialog closed on
                            // both branches.
                            boolean isSDWRequired = StorageUtils.hasSdCardContent(context, item);
                            if (isSDWRequired) {
                                if (context instanceof BaseActivity) {
                                    ((BaseActivity) context).setPendingOperation(new PendingAction(PendingAction.ActionType.RENAME, item, changedName));
                                    StorageUtils.showLoadingOverlay(context);
                                }
                            } else {
                                rename(item, changedName);
                            }
                            UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                            dialog.dismiss();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * An indeterminate wait dialog; it returns early when one is already showing, so repeated
     * calls do not stack dialogs.
     */
    private void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) return;

        progressDialog = new MaterialDialog.Builder(context)
                .content(R.string.msg_please_wait)
                .widgetColor(ContextCompat.getColor(context, R.color.other_accent_common))
                .progress(true, 100)
                .build();
        progressDialog.show();
    }

    /**
     * songs must not be null. Only PLAY checks for an empty list; the other actions get the empty
     * list as it is, and an action with no branch does nothing.
     */
    private void performAction(List<Song> songs, SongMenuAction action, String name) {
        Song firstSong = null;
        if (!songs.isEmpty()) firstSong = songs.get(0);
        if (action == SongMenuAction.PLAY) {
            if (songs.isEmpty()) {
                MusicUtils.showToast(context, R.string.msg_no_song_to_play, "no_songplay");
            } else {
                // Starts playback at index 0 of the loaded order.
                MusicPlayerManager.playListAt(context, songs, 0, true);
            }
        } else if (action == SongMenuAction.PLAY_NEXT) {
            MusicPlayerManager.addSongsToPlayNext(songs);
        } else if (action == SongMenuAction.ADD_TO_QUEUE) {
            MusicPlayerManager.addSongsToQueue(songs);
        } else if (action == SongMenuAction.SHUFFLE_ALL) {
            MusicPlayerManager.shuffleAndPlay(context, songs, true);
        } else if (action == SongMenuAction.ADD_TO_FAVORITES) {
            addToFavorites(songs);
        } else if (action == SongMenuAction.EXCLUDE) {
            LibraryManager.getInstance().getMusicRepository().excludeSongs(songs, false);
        } else if (action == SongMenuAction.SHARE) {
            MusicUtils.shareSongs(context, songs);
        }
    }

    /**
     * Public so PendingAction can finish a deferred rename. The duplicate-name check covers
     * playlists only, runs on the calling thread, matches changedName exactly, and returns before
     * any wait dialog appears.
     */
    public void rename(Object item, String changedName) {
        if (item instanceof Playlist) {
            Playlist dbPlaylist = LibraryManager.getInstance().getMusicRepository().findPlaylistByName(changedName);
            if (dbPlaylist != null) {
                MusicUtils.showToast(context, R.string.msg_playlist_name_exist, "plname_exist");
                return;
            }
        }

        showProgress();
        Observable.create((ObservableEmitter<Boolean> emitter) ->
                renameItem(item, changedName, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> showRenameResult(item, success), error -> logRenameError(error));
    }

    /**
     * DELETE and RENAME are checked before type, so they apply to any item; other actions go to a
     * handler by type, and an item of any other type is ignored.
     */
    public void handleAction(Object item, SongMenuAction action) {
        if (action == SongMenuAction.DELETE) {
            confirmDelete(item);
        } else if (action == SongMenuAction.RENAME) {
            showRenameDialog(item);
        } else if (item instanceof Album) {
            handleAlbum((Album) item, action);
        } else if (item instanceof Artist) {
            handleArtist((Artist) item, action);
        } else if (item instanceof Playlist) {
            handlePlaylist((Playlist) item, action);
        } else if (item instanceof Folder) {
            handleFolder((Folder) item, action);
        } else if (item instanceof Genre) {
            handleGenre((Genre) item, action);
        }
    }

    /**
     * Loads on the io thread with the album's own sort settings, then performs the action on the
     * main thread.
     */
    private void handleAlbum(Album album, SongMenuAction action) {
        Observable.create((ObservableEmitter<List<Song>> emitter) ->
                loadAlbumSongs(album, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> dispatchSongs(action, songs), error -> logError(error));
    }

    private void handleArtist(Artist artist, SongMenuAction action) {
        Observable.create((ObservableEmitter<List<Song>> emitter) ->
                loadArtistSongs(artist, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> dispatchArtistSongs(action, songs), error -> logArtistError(error));
    }

    /**
     * Runs on the caller's thread. The in-memory song list only decides whether anything happens;
     * the songs used are reloaded from the repository by folder id in the user's sort order.
     */
    private void handleFolder(Folder folder, SongMenuAction action) {
        if (folder.getSongList() != null) {
            List<Song> songList = LibraryManager.getInstance().getMusicRepository().getSongsByFolder(folder.getId(), AppSettings.getSongSort(context), AppSettings.isSongAscending(context));
            performAction(songList, action, "");
        }
    }

    private void handleGenre(Genre genre, SongMenuAction action) {
        Observable.create((ObservableEmitter<List<Song>> emitter) ->
                loadGenreSongs(genre, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> dispatchGenreSongs(action, songs), error -> logGenreError(error));
    }

    /**
     * Ids -1, -2 and -3 do not use stored playlist entries; they load all library songs, songs
     * added within the PlayerSettings last-added threshold, and the most played songs. For a
     * stored playlist, songs load only when getSongList is non-null after resetSongList; otherwise
     * songList stays null.
     */
    private void handlePlaylist(Playlist playlist, SongMenuAction action) {
        playlist.resetSongList();
        List<Song> songList = null;
        if (playlist.getId() == -1L) {
            songList = LibraryManager.getInstance().getMusicRepository().getSongs(AppSettings.getSongSort(context), AppSettings.isSongAscending(context));
        } else if (playlist.getId() == -2L) {
            songList = LibraryManager.getInstance().getMusicRepository().getNewSongs(PlayerSettings.getInstance(context).getLastAddedThreshold());
        } else if (playlist.getId() == -3L) {
            songList = LibraryManager.getInstance().getMusicRepository().getMostPlayedSongs();
        } else {
            if (playlist.getSongList() != null) {
                songList = LibraryManager.getInstance().getMusicRepository().getPlaylistSongs(playlist.getId(), AppSettings.getSongSort(context), AppSettings.isSongAscending(context));
            }
        }
        performAction(songList, action, playlist.getShowedPlaylistName());
    }

    /**
     * Writes on the io thread and shows the success toast on the main thread; an error is only
     * logged.
     */
    private void addToFavorites(List<Song> songs) {
        Observable.create((ObservableEmitter<Boolean> emitter) ->
                addSongsToFavorites(songs, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> showAddToPlaylistSuccess(message), error -> logAddToPlaylistError(error));
    }

    /**
     * Clears the reference so the next showProgress builds a new dialog.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Uses the in-album sort settings, which differ from the artist and genre settings.
     */
    private void loadAlbumSongs(Album album, ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> songs = LibraryManager.getInstance().getMusicRepository().getAlbumSongs(album.getAlbumName(), AppSettings.getSongInAlbumSort(context), AppSettings.isSongInAlbumAscending(context));
            if (songs == null)songs = new ArrayList<>();
            emitter.onNext(songs);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

}
