/*
 * Loads the artist list for the artists screen, sorts it by the user's saved order, filters it by
 * a search query and loads one artist's songs, handing results to the attached ArtistsView. Heavy
 * work runs on the RxJava io scheduler and results return on the main thread through
 * MainScheduler. A load runs loadArtists, then MediaLibraryLoader, then sortAndShow, then
 * onArtistsReady, which stores the sorted list in artists. Search reads that stored list, so it
 * shows nothing until a load has finished. EventBus events trigger reloads or re-sorts while the
 * view is attached, and detach unregisters from EventBus.
 */
package app.artists;

import android.content.Context;

import library.LibraryManager;

import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.data.MusicRepository;

import app.actions.MediaLibraryLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.sorts.ArtistSort;

import org.greenrobot.eventbus.ThreadMode;

import app.event.AppEvent;
import app.event.EventType;
import app.settings.AppSettings;

import app.threading.MainScheduler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import app.ui.songlist.BasePresenter;

public class ArtistsPresenter extends BasePresenter {
    private Context context;
    private MusicRepository repository;
    /**
     * Receives raw query strings from onSearchQueryChanged; the debounced chain built in
     * setupSearchDebounce consumes them.
     */
    private PublishProcessor searchSubscription;
    /**
     * Holds the last sorted list set by onArtistsReady and stays null until the first load
     * completes; search callbacks compare their captured list to it by identity to drop stale
     * results.
     */
    private List artists;
    /**
     * Starts empty, so onArtistsReady shows the whole list until a query arrives.
     */
    private String searchQuery = "";
    /**
     * Set while a MediaLibraryLoader load is in flight so loadArtists ignores overlapping calls;
     * both load callbacks clear it on the main thread.
     */
    private volatile boolean loading = false;

    public ArtistsPresenter(Context context) {
        this.context = context;
        this.repository = LibraryManager.getInstance().getMusicRepository();
        setupSearchDebounce();
        // In the shown code this registration is undone only in detach.
        EventBus.getDefault().register(this);
    }

    private void setupSearchDebounce() {
        searchSubscription = PublishProcessor.create();
        // Only the last query typed within a 300 ms quiet period gets through: typing a, ab, abc
        // 100 ms apart yields one search for abc, 300 ms after the last keystroke.
        searchSubscription
                .debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(query -> setSearchQuery((String) query), error -> logError((Throwable) error));
    }

    private void setSearchQuery(String query) {
        // Stored before searching so that onArtistsReady and the staleness check in
        // onSearchResultsReady both see the latest query.
        this.searchQuery = query;
        runSearch(query);
    }

    private static void logError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    public void loadArtistSongs(final Artist artist) {
        if (getListener() == null) {
            return;
        }
        // Songs are read on the io thread and delivered on the main thread; an error still ends in
        // showArtistSongs with an empty list, so the view always gets an answer.
        Observable.create((emitter) -> emitSongsOfArtist(artist, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe((result) -> onArtistSongsLoaded(artist, (List)result), (throwable) -> onArtistSongsError(artist, throwable));
    }

    private void emitSongsOfArtist(Artist artist, ObservableEmitter emitter) {
        try {
            List songs = repository.getArtistSongs(artist.getArtistName(),
                    AppSettings.getSongArtistDetailsSort(context),
                    AppSettings.isSongArtistDetailsAscending(context));
            // A null from the repository becomes an empty list so the view never receives null.
            emitter.onNext(songs != null ? songs : new ArrayList());
        } catch (Exception e) {
            emitter.onError(e);
        }

        emitter.onComplete();
    }

    private void onArtistSongsLoaded(Artist artist, List songs) {
        if (getListener() != null) {
            ((ArtistsView) getListener()).showArtistSongs(songs, artist);
        }
    }

    private void onArtistSongsError(Artist artist, Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        try {
            if (getListener() != null) {
                ((ArtistsView) getListener()).showArtistSongs(new ArrayList(), artist);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public List getArtists() {
        return this.artists;
    }

    public Observable sortedArtistsObservable(List data) {
        return Observable.create((emitter) -> emitSortedArtists(data, emitter));
    }

    /**
     * Sorts data in place and emits that same list object, so the caller's list and the emitted
     * result are identical.
     */
    private void emitSortedArtists(List data, ObservableEmitter emitter) {
        sortArtists(data);
        emitter.onNext(data);
        emitter.onComplete();
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    public void sortAndShow(List artists) {
        sortedArtistsObservable(artists).subscribeOn(Schedulers.io()).observeOn(MainScheduler.mainThread()).subscribe((result) -> onArtistsReady(artists, (List)result), (throwable) -> onArtistsError((Throwable)throwable));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        // Events are ignored while the view reports itself detached.
        if (((ArtistsView) getListener()).isAttached()) {
            if (event.getType() == EventType.ARTIST_LIST_CHANGED || event.getType() == EventType.ARTIST_CHANGED ||
                    event.getType() == EventType.ARTIST_SORT || event.getType() == EventType.SONG_LIST_CHANGED ||
                    event.getType() == EventType.COVER_ARTIST_CHANGED || event.getType() == EventType.SONG_DELETED) {
                // A sort change reorders the list already held instead of reloading; each other
                // listed change reloads from the repository.
                if (event.getType() == EventType.ARTIST_SORT) {
                    sortAndShow(this.artists);
                    ((ArtistsView) getListener()).onSortChanged();
                } else {
                    loadArtists();
                }
            } else if (event.getType() == EventType.MAIN_NATIVE_BANNER_ADS_LOADED) {
                ((ArtistsView) getListener()).refreshBannerAd();
            }
        }
    }

    public void onSearchQueryChanged(String query) {
        searchSubscription.onNext(query);
    }

    /**
     * Sorts the given list in place by the saved sort key and direction, synchronized on the
     * presenter so two io-thread sorts do not interleave. A null list is ignored, and a sort key
     * other than the three handled leaves the order unchanged.
     */
    public synchronized void sortArtists(List data) {
        if (data == null) return;

        ArtistSort sort = AppSettings.getArtistSort(context);
        boolean ascending = AppSettings.isArtistAscending(context);

        if (sort == ArtistSort.NAME) {
            if (ascending)
                Collections.sort((List<Artist>) data, (Artist ar1, Artist ar2) -> compareByNameAsc(ar1, ar2));
            else
                Collections.sort((List<Artist>) data, (Artist ar1, Artist ar2) -> compareByNameDesc(ar1, ar2));
        } else if (sort == ArtistSort.NO_OF_TRACKS) {
            if (ascending)
                Collections.sort((List<Artist>) data, (Artist ar1, Artist ar2) -> compareByTracksAsc(ar1, ar2));
            else
                Collections.sort((List<Artist>) data, (Artist ar1, Artist ar2) -> compareByTracksDesc(ar1, ar2));
        } else if (sort == ArtistSort.NO_OF_ALBUMS) {
            if (ascending)
                Collections.sort((List<Artist>) data, (Artist ar1, Artist ar2) -> compareByAlbumsAsc(ar1, ar2));
            else
                Collections.sort((List<Artist>) data, (Artist ar1, Artist ar2) -> compareByAlbumsDesc(ar1, ar2));
        }
    }

    /**
     * Uses the default-locale Collator, so names compare by locale rules rather than raw character
     * codes; the descending variant swaps the arguments.
     */
    private static int compareByNameAsc(Artist ar1, Artist ar2) {
        Collator collator = Collator.getInstance();
        return collator.compare(ar1.getArtistName(), ar2.getArtistName());
    }

    private static int compareByNameDesc(Artist ar1, Artist ar2) {
        Collator collator = Collator.getInstance();
        return collator.compare(ar2.getArtistName(), ar1.getArtistName());
    }

    /**
     * Example: 2 albums against 5 gives -1, so the 2-album artist comes first; the descending
     * variant swaps the operands and puts the 5-album artist first.
     */
    private static int compareByAlbumsAsc(Artist ar1, Artist ar2) {
        return ar1.getNoOfAlbums() < ar2.getNoOfAlbums() ? -1 : (ar1.getNoOfAlbums() ==
                ar2.getNoOfAlbums() ? 0 : 1);
    }

    private static int compareByAlbumsDesc(Artist ar1, Artist ar2) {
        return ar2.getNoOfAlbums() < ar1.getNoOfAlbums() ? -1 : (ar2.getNoOfAlbums() ==
                ar1.getNoOfAlbums() ? 0 : 1);
    }

    private static int compareByTracksAsc(Artist ar1, Artist ar2) {
        return ar1.getNoOfTracks() < ar2.getNoOfTracks() ? -1 : (ar1.getNoOfTracks() ==
                ar2.getNoOfTracks() ? 0 : 1);
    }

    private static int compareByTracksDesc(Artist ar1, Artist ar2) {
        return ar2.getNoOfTracks() < ar1.getNoOfTracks() ? -1 : (ar2.getNoOfTracks() ==
                ar1.getNoOfTracks() ? 0 : 1);
    }

    public void loadArtists() {
        // A call made while a load is running is dropped, so events arriving mid-load do not start
        // a second load.
        if (getListener() == null || loading) return;
        
        // Initialises the library on demand when no repository was available.
        if (repository == null) {
            LibraryManager manager = LibraryManager.getInstance();
            if (!manager.isInitialized()) {
                manager.init(context);
            }
            repository = manager.getMusicRepository();
        }
        
        // Visible songs are read on the calling thread; only the grouping into artists runs on io.
        List songs = repository.getVisibleSongs();
        loading = true;
        MediaLibraryLoader.observeArtists(songs)
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(result -> onArtistsLoaded((List) result), error -> onLoadError((Throwable) error));
    }
    
    private void onArtistsLoaded(List list) {
        loading = false;
        sortAndShow(list);
    }
    
    private void onLoadError(Throwable error) {
        loading = false;
        DebugLog.loge(error.getMessage());
        getListener();
    }

    /**
     * sourceList and sorted are the same object because sorting happens in place; with an active
     * query the stored list is filtered again instead of being shown whole.
     */
    private void onArtistsReady(List sourceList, List sorted) {
        this.artists = sorted;
        if (getListener() != null) {
            if (searchQuery.isEmpty()) {
                ((ArtistsView) getListener()).showArtists(sourceList);
            } else {
                runSearch(searchQuery);
            }
        }
    }

    private void onArtistsError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        getListener();
    }

    /**
     * Filters a copy so that a later in-place sort of the stored list cannot change the list being
     * filtered; currentResults captures the list's identity for the staleness check.
     */
    private void runSearch(String query) {
        List source = this.artists;
        // Nothing is shown before the first load or when there are no artists.
        if (source == null || source.isEmpty()) return;
        
        List listCopy = new ArrayList(source);
        List currentResults = this.artists;
        
        Observable.create(emitter -> filterArtists(listCopy, query, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(
                        filtered -> onSearchResultsReady(query, currentResults, (List) filtered),
                        error -> onSearchError(query, currentResults, error)
                );
    }

    // Results are shown only if the query and the artist list are still the current ones.
    private void onSearchResultsReady(String query, List originalArtists, List filtered) {
        if (getListener() != null && query.equals(this.searchQuery) && originalArtists == this.artists) {
            ((ArtistsView) getListener()).showArtists(filtered);
        }
    }

    /**
     * A failed search shows an empty list, under the same staleness check as a successful one.
     */
    private void onSearchError(String query, List originalArtists, Throwable error) {
        DebugLog.loge(error.getMessage());
        try {
            if (getListener() != null && query.equals(this.searchQuery) && originalArtists == this.artists) {
                ((ArtistsView) getListener()).showArtists(new ArrayList());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Matches when the lowercased query is contained in either the lowercased name or its
     * lowercased UtilsLib.removeAccents form; for example the query ABBA becomes abba and matches
     * an artist named Abba. A null or empty query passes the whole copy through, and an empty copy
     * returns without emitting or completing.
     */
    private static void filterArtists(List listCopy, String query, ObservableEmitter emitter) {
        if (listCopy == null || listCopy.isEmpty()) return;
        
        List filtered = new ArrayList();
        if (query == null || query.isEmpty()) {
            filtered = listCopy;
        } else {
            String q = query.toLowerCase();
            for (Artist item : (List<Artist>) listCopy) {
                if (UtilsLib.removeAccents(item.getArtistName()).toLowerCase().contains(q)
                        || item.getArtistName().toLowerCase().contains(q)) {
                    filtered.add(item);
                }
            }
        }
        
        // Skips delivery when the subscriber has already disposed.
        if (!emitter.isDisposed()) {
            emitter.onNext(filtered);
        }
        emitter.onComplete();
    }

}
