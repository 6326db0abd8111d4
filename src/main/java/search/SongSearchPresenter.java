/*
 * Searches trashed songs by title. Queries enter through submitQuery and are debounced before
 * updateQuery stores and runs them. loadAllSongs fetches the list on an io thread and caches it in
 * songs, then either shows it all or reapplies the current query. Each search filters the cached
 * list off the main thread and delivers results only if its query is still current. The EventBus
 * registration made in the constructor lasts until detach, which also completes and clears the
 * query stream, so submitQuery must not be called after detach.
 */
package search;

import android.content.Context;
import android.os.Bundle;

import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.data.MusicRepository;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event.AppEvent;
import app.event.EventType;

import library.LibraryManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.ui.songlist.BasePresenter;

import app.prefs.PlayerSettings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.schedulers.Schedulers;

import app.settings.AppSettings;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.mp3.player.musicplayer.models.Song;

import org.greenrobot.eventbus.ThreadMode;

public class SongSearchPresenter extends BasePresenter {
	private MusicRepository repository;
	private Context context;
	/**
	 * Null after detach; submitQuery would then throw NullPointerException.
	 */
	private PublishProcessor<String> queryStream;
	private List<Song> songs;
	/**
	 * Starts empty so that onSongsLoaded shows the full list until a query arrives.
	 */
	private String query = "";

	public SongSearchPresenter(Context context) {
		this.context = context;
		subscribeQueries();
		this.repository = LibraryManager.getInstance().getMusicRepository();

		EventBus.getDefault().register(this);
	}

	private void subscribeQueries() {
		queryStream = PublishProcessor.create();
		// Debounce passes a query only after 300 ms with no newer one; typing "a", "ab", "abc"
		// quickly delivers just "abc".
		queryStream
				.debounce(300, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(SongSearchPresenter.this::updateQuery
						, SongSearchPresenter::logQueryError);
	}

	private void updateQuery(String q) {
		query = q;
		search(query);
	}

	private static void logQueryError(Throwable throwable) {
		DebugLog.loge(throwable.getMessage());
	}

	@Override
	public void detach() {
		super.detach();
		queryStream.onComplete();
		queryStream = null;
		EventBus.getDefault().unregister(this);
	}

	public void submitQuery(String q) {
		queryStream.onNext(q);
	}

	public void loadAllSongs() {
		// Without a listener nothing loads and the cached songs keep their previous value.
		if(getListener() == null)
			return;
		Observable
				.create(this::loadSongs)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(SongSearchPresenter.this::onSongsLoaded
						, SongSearchPresenter::logSongsError);
	}

	private void loadSongs(ObservableEmitter<List<Song>> subscriber) {
		PlayerSettings settings = PlayerSettings.getInstance(context);
		// The stored threshold is passed, together with the trash sort field and direction, to the
		// repository lookup.
		long trashPlaylistId = settings.getLastDeletedThreshold();
		List<Song> playables = repository.getTrashedSongs(AppSettings.getTrashSongSort(context), AppSettings.isTrashSongAscending(context)
				, trashPlaylistId);

		subscriber.onNext(playables);
		subscriber.onComplete();
	}

	private void onSongsLoaded(List<Song> songList) {
		songs = songList;
		// With a query active, the newly loaded list is re-filtered instead of being shown whole.
		if(query.isEmpty()) {
			if (getListener() != null)
				((SongSearchView) getListener()).showSongs(songs);
		}
		else
			search(query);
	}

	private static void logSongsError(Throwable throwable) {
		DebugLog.loge(throwable.getMessage());
	}

	private void filterSongs(String q, ObservableEmitter<List<Song>> subscriber) {
		// An empty or unloaded list has nothing to filter, so the view gets an empty list.
		if (songs == null || songs.isEmpty()) {
			subscriber.onNext(new ArrayList<Song>());
			return;
		}
		final List<Song> result = new ArrayList<>();
		// Every song, matching or not, has its checkbox selection cleared. A song matches if
		// either its accent-stripped title or its raw title contains the query, ignoring case; an
		// empty query matches all.
		for (Song song : songs) {
			// Reset selected state.
			song.isCheckBoxSelected = false;
			if (UtilsLib.removeAccents(song.getTitle()).toLowerCase().contains(q.toLowerCase()) ||
					song.getTitle().toLowerCase().contains(q.toLowerCase())) {
				result.add(song);
			}
		}
		// Skips delivery when the subscriber has already been disposed.
		if (!subscriber.isDisposed()) {
			subscriber.onNext(result);
		}
	}

	private void deliverResults(String q, List<Song> songs) {
		// Only show the result if the query hasn't changed in the meantime.
		if (getListener() != null && q.equals(query)) {
			((SongSearchView) getListener()).showSongs(songs);
		}
	}

	/**
	 * Logs the error; if the query is still current it shows an empty list, with any exception
	 * from the view caught and logged.
	 */
	private void deliverError(String q, Throwable throwable) {
		DebugLog.loge(throwable.getMessage());
		try {
			if (getListener() != null && q.equals(query)) {
				((SongSearchView) getListener()).showSongs(new ArrayList<Song>());
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Captures q per search, so results for an older query are dropped in deliverResults once
	 * query has moved on.
	 */
	private void search(String q) {
		Observable
				.<List<Song>>create(emitter -> filterSongs(q, emitter))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(songs -> deliverResults(q, songs), throwable -> deliverError(q, throwable));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(AppEvent event) {
		// All three event types reload the list, but only the two list-change types notify the
		// view first; a sort change just reloads.
		if (event.getType() == EventType.TRASH_LIST_CHANGED || event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.TRASH_SONG_SORT) {
			if (getListener() != null && (event.getType() == EventType.TRASH_LIST_CHANGED || event.getType() == EventType.SONG_LIST_CHANGED)) {
				((SongSearchView) getListener()).onSongListChanged();
			}
			loadAllSongs();
		}
	}

	/**
	 * The bundle is ignored; this is the same as loadAllSongs.
	 */
	public void reloadSongs(Bundle bundle) {
		loadAllSongs();
	}
}
