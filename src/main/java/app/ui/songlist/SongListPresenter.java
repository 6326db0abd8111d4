package app.ui.songlist;

import android.content.Context;

import app.data.MusicRepository;
import app.threading.MainScheduler;
import app.util.MusicUtils;

import library.LibraryManager;

import com.utility.DebugLog;

import music.mp3.player.musicplayer.models.Song;

import io.reactivex.processors.PublishProcessor;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Base presenter for loading and filtering song lists.
 * Handles reactive song loading, query debouncing, and filtering logic.
 */
public abstract class SongListPresenter extends BasePresenter {
    /**
     * A query is processed only after 300 ms pass without a newer one. For example, typing "a",
     * "ab", "abc" within 300 ms filters once, for "abc".
     */
    private static final int DEBOUNCE_MS = 300;
    protected MusicRepository settings;
    protected PublishProcessor<String> loadSubscription;
    /**
     * An empty query means no filter, so updateSongs shows the full list.
     */
    protected String query = "";
    protected Context context;
    protected List<Song> songs;
    private Disposable loadDisposable;

    /**
     * Creates a presenter with the given context.
     *
     * @param context the application or Activity context for loading
     */
    public SongListPresenter(Context context) {
        this.context = context;
        LibraryManager manager = LibraryManager.getInstance();
        // The shared LibraryManager is initialised only if not yet ready, before its repository is
        // read.
        if (!manager.isInitialized()) {
            manager.init(context);
        }
        this.settings = manager.getMusicRepository();
        // The subject must exist before submitQuery. After detach() it is null, so submitQuery
        // must not be called then.
        setupQueryDebounce();
    }

    /**
     * Submits a search query to be debounced and filtered.
     *
     * @param query the search term
     */
    public void submitQuery(String query) {
        loadSubscription.onNext(query);
    }

    @Override
    public void detach() {
        super.detach();
        // Completing the subject ends the debounce chain. Queries cannot be submitted again after
        // this.
        loadSubscription.onComplete();
        loadSubscription = null;
    }

    /**
     * Hook for subclasses, called with the item before its songs are loaded.
     *
     * @param item the newly selected item
     */
    protected void onItemSelected(Object item) {}

    /**
     * Loads songs for the given item and shows them.
     *
     * @param item the newly selected item
     */
    public void onItemChanged(Object item) {
        // A null item is ignored entirely, and the hook is not called.
        if (item == null) {
            return;
        }
        onItemSelected(item);
        // Without a listener, the hook still runs but no load starts.
        if (getListener() == null) {
            return;
        }
        // Songs load on the IO scheduler and are delivered on the main thread.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        loadDisposable = Observable.create(this::emitSongs)
          .subscribeOn(Schedulers.io())
          .observeOn(MainScheduler.mainThread())
          .subscribe(this::onSongsLoaded, this::onLoadError);
    }

    /**
     * Emits the loaded songs to the subscriber.
     *
     * @param emitter the observable emitter
     */
    private void emitSongs(ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> songs = loadSongs();
            emitter.onNext(songs);
        } catch (Exception e) {
            emitter.tryOnError(e);
        }
        emitter.onComplete();
    }

    /**
     * Loads songs for the current item selection.
     *
     * @return list of songs for the current selection
     */
    protected abstract List<Song> loadSongs();

    /**
     * Intersects the current song list with another list.
     *
     * @param items songs to intersect with
     * @return songs in both the current list and the provided items
     */
    public List<Song> intersectWith(List<?> items) {
        ArrayList<Song> result = new ArrayList<>();
        // A null current list gives an empty result. Matching uses items.contains, so items must
        // be non-null.
        if (this.songs != null) {
            for (Song song : this.songs) {
                if (song != null && items.contains(song)) {
                    result.add(song);
                }
            }
        }
        return result;
    }

    /**
     * Updates the song list and applies the current query filter.
     *
     * @param songs the new song list
     */
    protected void updateSongs(List<Song> songs) {
        this.songs = songs;
        
        // Apply filter if a query is active, otherwise show full list
        if (query.isEmpty()) {
            if (getListener() != null) {
                ((SongSelectionListener) getListener()).onSongsLoaded(songs);
            }
        } else {
            // The listener is updated later, from the filter's result.
            filterSongs(query);
        }
    }

    /**
     * Clears the current song list.
     */
    protected void clearSongs() {
        try {
            // Exceptions from the listener are logged here, not thrown.
            this.songs = new ArrayList<>();
            if (getListener() != null) {
                ((SongSelectionListener) getListener()).onSongsLoaded(new ArrayList<>());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Handles successful loading of songs.
     *
     * @param songs the loaded songs
     */
    private void onSongsLoaded(List<Song> songs) {
        updateSongs(songs);
    }

    /**
     * Handles errors during song loading.
     *
     * @param e the exception that occurred
     */
    private void onLoadError(Throwable e) {
        // A failed load clears the list rather than keeping the previous songs.
        DebugLog.loge(e.getMessage());
        clearSongs();
    }

    /**
     * Sets up debounced filtering of songs as the user types.
     */
    private void setupQueryDebounce() {
        loadSubscription = PublishProcessor.create();
        loadSubscription
          .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
          .subscribeOn(Schedulers.io())
          .observeOn(MainScheduler.mainThread())
          .subscribe(this::onQueryChanged, SongListPresenter::logError);
    }

    /**
     * Filters the current songs based on the search query.
     *
     * @param query the search term
     */
    private void onQueryChanged(String query) {
        // Stored before filtering, so deliverResult compares results against the newest query.
        this.query = query;
        filterSongs(query);
    }

    /**
     * Filters songs in the background using RxJava.
     *
     * @param query the search term
     */
    private void filterSongs(String query) {
        // A null or empty list has nothing to filter, so the listener gets an empty list.
        if (songs == null || songs.isEmpty()) {
            if (getListener() != null) {
                ((SongSelectionListener) getListener()).onSongsLoaded(new ArrayList<>());
            }
            return;
        }
        // The background filter works on a copy, so later changes to songs don't affect it.
        // songRef keeps the original identity for the staleness check.
        List<Song> songsCopy = new ArrayList<>(songs);
        List<Song> songRef = songs;
        Observable.<List<Song>>create(emitter -> filterAndEmit(songsCopy, query, emitter))
          .subscribeOn(Schedulers.io())
          .observeOn(MainScheduler.mainThread())
          .subscribe(
              songList -> deliverResult(query, songRef, songList),
              error -> deliverError(query, songRef, error));
    }

    /**
     * Filters songs based on the query and emits the result.
     * Skips the emission when the emitter is already disposed.
     */
    private static void filterAndEmit(List<Song> sourceSongs, String query,
      ObservableEmitter<List<Song>> emitter) {
        if (sourceSongs == null || sourceSongs.isEmpty()) {
            return;
        }
        List<Song> filteredSongs = MusicUtils.filterSongs(sourceSongs, query);
        // The result is dropped if the subscriber is already gone.
        if (!emitter.isDisposed()) {
            emitter.onNext(filteredSongs);
        }
    }

    private static void logError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    /**
     * Delivers filtered results.
     * Verifies that the query and song list still match before delivering.
     */
    private void deliverResult(String query, List<Song> sourceSongs, List<Song> result) {
        // Drops results whose query has changed, or whose song list has been replaced, since
        // filtering began. The list is compared by identity, so a new list with equal content
        // still discards the result.
        if (getListener() != null && query.equals(this.query) && sourceSongs == this.songs) {
            ((SongSelectionListener) getListener()).onSongsLoaded(result);
        }
    }

    /**
     * Handles filtering errors.
     */
    private void deliverError(String query, List<Song> sourceSongs, Throwable e) {
        DebugLog.loge(e.getMessage());
        try {
            // Uses the same staleness check. An empty list is shown only for the still-current
            // query and list.
            if (getListener() != null && query.equals(this.query) && sourceSongs == this.songs) {
                ((SongSelectionListener) getListener()).onSongsLoaded(new ArrayList<>());
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }
}
