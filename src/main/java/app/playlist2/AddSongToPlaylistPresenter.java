/*
 * Drives a screen for picking songs to append to a playlist or to the play queue. readArguments
 * picks the mode from the bundle and triggers refreshSongs, which builds on the io scheduler the
 * list of all songs minus those already in the target, stores it in allSongs, and shows it or
 * reapplies the current query. Typed queries pass a 300 ms debounce, become currentQuery and are
 * filtered against allSongs; only results for the still-current query reach the view.
 * addSelectedSongs appends to the queue directly or writes numbered playlist entries on the io
 * scheduler, then closes the screen.
 */
package app.playlist2;

import android.content.Context;
import android.os.Bundle;

import library.LibraryManager;

import app.util.MusicUtils;

import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.data.MusicRepository;
import app.event.AppEvent;
import app.event.EventType;
import app.settings.AppSettings;
import app.threading.MainScheduler;
import app.ui.songlist.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.JoinSongWithPlayList;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.processors.PublishProcessor;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class AddSongToPlaylistPresenter extends BasePresenter {
  private MusicRepository songRepository;
  /**
   * Set only when the bundle carries PLAYLIST_ID; otherwise stays 0.
   */
  private long playlistId;
  private boolean isAudiobook = false;
  private boolean isQueueMode = false;
  private PublishProcessor searchSubject;
  private Context context;
  /**
   * Starts empty, so a load before any debounced query shows the full list; deliverSearchResult
   * compares against it to drop stale results.
   */
  private String currentQuery = "";
  /**
   * Raw list of songs not yet in the target, replaced by each load and read by filterSongs on the
   * io scheduler.
   */
  private List allSongs;
  /**
   * Loaded in readArguments; loadAvailableSongs reads it whenever queue mode is off.
   */
  Playlist playlist;

  public AddSongToPlaylistPresenter(Context context) {
    this.context = context;
    // Must run before submitQuery, which pushes into searchSubject.
    setupSearchDebounce();
    songRepository = LibraryManager.getInstance().getMusicRepository();
    // Unregistered in detach. Sort-change events reload the list through refreshSongs.
    EventBus.getDefault().register(this);
  }

  private void addSongsToPlaylist(List<Song> data, ObservableEmitter<Boolean> emitter) {
    List<JoinSongWithPlayList> joinSongWithPlayLists = new ArrayList<>();
    // New entries continue after the playlist's highest position. Example: max position 7 and
    // three songs give positions 8, 9 and 10. Songs already in the playlist are not checked for
    // here.
    int maxPos = LibraryManager.getInstance().getMusicRepository().getMaxPlaylistPosition(playlistId);
    int index = maxPos + 1;
    for (Song song : data) {
      JoinSongWithPlayList joinSongWithPlayList = new JoinSongWithPlayList();
      joinSongWithPlayList.setPlaylistId(playlistId);
      joinSongWithPlayList.setSongId(song.getId());
      joinSongWithPlayList.setPos(index);
      joinSongWithPlayLists.add(joinSongWithPlayList);
      index++;
    }
    LibraryManager.getInstance().getMusicRepository().addPlaylistEntries(joinSongWithPlayLists);
    emitter.onNext(Boolean.TRUE);
    emitter.onComplete();
  }

  private void onSongsAdded(Boolean result) {
    if (getListener() != null) {
      ((PlaylistAddView) getListener()).finishAction();
    }
  }

  private static void logSongError(Throwable throwable) {
    DebugLog.loge(throwable.getMessage());
  }

  /**
   * Emits nothing when allSongs is null or empty, so the view keeps what it shows. A song matches
   * when its title, accent-stripped or as is, contains the lowercased query, or else when its file
   * name without the extension does; an empty query matches every song.
   */
  private void filterSongs(String query, ObservableEmitter<List<Song>> emitter) {
    if (allSongs == null || allSongs.isEmpty()) {
      return;
    }

    List<Song> filteredSongs = new ArrayList<>();
    String lowerCaseQuery = query.toLowerCase();

    for (Song song : (List<Song>) allSongs) {
      boolean matches = false;

      if (!UtilsLib.removeAccents(song.getTitle()).toLowerCase().contains(lowerCaseQuery)
          && !song.getTitle().toLowerCase().contains(lowerCaseQuery)) {
        // Check filename if title doesn't match
        if (song.getData() != null && !song.getData().isEmpty()) {
          File file = new File(song.getData());
          String fileName = file.getName();

          // Remove extension before comparing
          int lastDotIndex = fileName.lastIndexOf(".");
          // Only the text from the last dot on is dropped. Example: Track.01.mp3 gives Track.01,
          // which the query 01 matches.
          if (lastDotIndex >= 0) {
            fileName = fileName.substring(0, lastDotIndex);
          }
          // Compare lowercase filename with lowercase query
          if (fileName.toLowerCase().contains(lowerCaseQuery)) {
            matches = true;
          }
        }
      } else {
        matches = true;
      }

      if (matches) {
        filteredSongs.add(song);
      }
    }

    if (!emitter.isDisposed()) {
      emitter.onNext(filteredSongs);
    }
  }

  /**
   * Drops a result whose query is no longer current. Example: results for ab arriving after
   * currentQuery became abc are ignored.
   */
  private void deliverSearchResult(String query, List<Song> result) {
    if (getListener() == null || !query.equals(currentQuery)) {
      return;
    }
    ((PlaylistAddView) getListener()).showSongs(result);
  }

  /**
   * A failed search shows an empty list only if its query is still current; an exception from the
   * view is logged, not rethrown.
   */
  private void onSearchError(String query, Throwable throwable) {
    DebugLog.loge(throwable.getMessage());
    try {
      if (getListener() == null || !query.equals(currentQuery)) {
        return;
      }
      ((PlaylistAddView) getListener()).showSongs(new ArrayList<>());
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  /**
   * Each call starts an independent subscription that is neither kept nor cancelled, so searches
   * may overlap; deliverSearchResult keeps only the current one.
   */
  private void search(String query) {
    Observable.<List<Song>>create(emitter -> filterSongs(query, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(MainScheduler.mainThread())
        .subscribe(
            result -> deliverSearchResult(query, result),
            throwable -> onSearchError(query, throwable));
  }

  private void showAddToPlaylistTitle(Playlist p) {
    if (p == null) {
      return;
    }
    if (getListener() == null) {
      return;
    }
    String actionTitle = context.getString(R.string.func_add_song_to_playlist);
    String playlistName = p.getShowedPlaylistName();
    ((PlaylistAddView) getListener()).showMessage(actionTitle + " \"" + playlistName + "\"");
  }

  private void showAddToQueueTitle() {
    if (getListener() == null) {
      return;
    }
    String actionTitle = context.getString(R.string.lb_action_add_song_to_queue);
    ((PlaylistAddView) getListener()).showMessage("" + actionTitle);
  }

  private void showAudiobookMode() {}

  private void setupSearchDebounce() {
    searchSubject = PublishProcessor.create();
    // Only a query followed by 300 ms without another passes. Example: typing a, ab, abc within
    // 300 ms searches only abc.
    searchSubject
        .debounce(300L, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(MainScheduler.mainThread())
        .subscribe(
            query -> onQueryChanged((String) query),
            throwable -> logLoadError((Throwable) throwable));
  }

  private void onQueryChanged(String query) {
    // Set before searching so this query's result is accepted.
    currentQuery = query;
    search(query);
  }

  private static void logLoadError(Throwable throwable) {
    DebugLog.loge(throwable.getMessage());
  }

  private static void logFilterError(Throwable throwable) {
    DebugLog.loge(throwable.getMessage());
  }

  private void loadAvailableSongs(ObservableEmitter<List<Song>> emitter) {
    List<Song> availableSongs = new ArrayList<>();
    List<Song> playlistSongs = new ArrayList<>();
    if (isQueueMode) {
      playlistSongs = MusicPlayerManager.getOriginalQueue();
    } else {
      playlist.resetSongList();
      playlistSongs = playlist.getSongList();
    }

    // Local list shadowing the field; the field is set from the emitted result in onSongsLoaded.
    List<Song> allSongs =
        songRepository.getSongs(
            AppSettings.getAddSongPlaylistSort(context),
            AppSettings.isAddSongPlaylistAscending(context));
    if (playlistSongs == null || playlistSongs.isEmpty()) {
      availableSongs.addAll(allSongs);
    } else if (allSongs != null && !allSongs.isEmpty()) {
      for (Song song : allSongs) {
        // Exclusion relies on Song equality through contains, one list scan per song; a null or
        // empty target list keeps every song.
        if (!playlistSongs.contains(song)) {
          availableSongs.add(song);
        }
      }
    }
    emitter.onNext(availableSongs);
    emitter.onComplete();
  }

  private void onSongsLoaded(List<Song> songs) {
    this.allSongs = songs;
    // A non-empty query is reapplied so a reload, such as after a sort change, stays filtered.
    if (currentQuery.isEmpty()) {
      if (getListener() != null) {
        ((PlaylistAddView) getListener()).showSongs(allSongs);
      }
    } else {
      search(currentQuery);
    }
  }

  public void addSelectedSongs(List<Song> selectedSongs) {
    if (selectedSongs.isEmpty()) {
      MusicUtils.showToast(context, R.string.msg_require_select_song, "pasp1");
      return;
    }
    if (isQueueMode) {
      // Queue mode adds on the caller's thread and closes at once; playlist mode writes on the io
      // scheduler and closes in onSongsAdded.
      MusicPlayerManager.addSongsToQueue(selectedSongs);
      ((PlaylistAddView) getListener()).finishAction();
    } else {
      Observable.<Boolean>create(emitter -> addSongsToPlaylist(selectedSongs, emitter))
          .subscribeOn(Schedulers.io())
          .observeOn(MainScheduler.mainThread())
          .subscribe(this::onSongsAdded, AddSongToPlaylistPresenter::logSongError);
    }
  }

  @Override
  public void detach() {
    // Completing and nulling the processor ends the debounce subscription; submitQuery must not be
    // called afterwards.
    super.detach();
    searchSubject.onComplete();
    searchSubject = null;
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(AppEvent message) {
    if (message.getType() == EventType.ADD_SONG_TO_PLAYLIST_SORT) {
      refreshSongs();
    }
  }

  public void submitQuery(String data) {
    searchSubject.onNext(data);
  }

  public void refreshSongs() {
    // No load without a view or in audiobook mode.
    if (getListener() == null || isAudiobook) {
      return;
    }
    Observable.<List<Song>>create(emitter -> loadAvailableSongs(emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(MainScheduler.mainThread())
        .subscribe(this::onSongsLoaded, AddSongToPlaylistPresenter::logFilterError);
  }

  public void readArguments(Bundle bundle) {
    // Each key is checked on its own, so several can apply; isQueueMode is never reset, and
    // AUDIOBOOKS_ID leaves audiobook mode on, which makes refreshSongs return early.
    if (bundle != null && bundle.containsKey("PLAYLIST_ID")) {
      isAudiobook = false;
      playlistId = bundle.getLong("PLAYLIST_ID");
      playlist = songRepository.getPlaylistById(playlistId);
      showAddToPlaylistTitle(playlist);
    }
    if (bundle != null && bundle.containsKey("AUDIOBOOKS_ID")) {
      isAudiobook = true;
      showAudiobookMode();
    }
    if (bundle != null && bundle.containsKey("PLAYING_QUEUE")) {
      isQueueMode = true;
      showAddToQueueTitle();
    }
    refreshSongs();
  }
}
