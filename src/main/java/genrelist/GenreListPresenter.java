/*
 * Keeps the genre list for the genre screen. It loads the list from the library on an IO thread,
 * caches the unfiltered result, and pushes a filtered copy to the attached view whenever the list
 * or the search query changes. The query survives reloads, so an event that triggers loadGenres
 * keeps the current filter. Results and bus events arrive on the main thread. The repository is
 * taken from LibraryManager at construction, so LibraryManager.init has to run before this
 * presenter is built.
 */
package genrelist;

import android.content.Context;

import app.actions.MediaLibraryLoader;
import app.data.MusicRepository;
import app.event.AppEvent;
import app.event.EventType;
import app.settings.AppSettings;
import app.ui.songlist.BasePresenter;

import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import library.LibraryManager;

import music.mp3.player.musicplayer.models.Genre;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the genre list in the background, filters it by the search query and loads the songs of
 * genres picked in the picking mode. Registers on the event bus when built; detach unregisters.
 */
public class GenreListPresenter extends BasePresenter {
    private Context context;
    /**
     * Read once in the constructor and null if LibraryManager.init had not run. selectGenre then
     * throws inside emitGenreSongs, and RxJava routes that throw to logError.
     */
    private MusicRepository repository;
    /**
     * Latest sorted, unfiltered list; searches filter this list.
     */
    private List<Genre> genres = new ArrayList<>();
    /**
     * Empty means no filter.
     */
    private String searchQuery = "";

    /**
     * Registering here means the default EventBus keeps a reference to this presenter until detach
     * unregisters it.
     */
    public GenreListPresenter(Context context) {
        this.context = context;
        this.repository = LibraryManager.getInstance().getMusicRepository();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        // Without the unregister, the bus keeps the presenter alive and keeps delivering events to
        // it after its view is gone.
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Groups the library songs into genres, sorted by the genre sort setting, on the IO scheduler
     * and shows them on the main thread.
     */
    public void loadGenres() {
        // Each call starts a new, independent load. An error is only logged, so the view keeps
        // showing its previous list.
        Observable.<List<Genre>>create(emitter -> emitGenres(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGenresReady, GenreListPresenter::logError);
    }

    private void emitGenres(ObservableEmitter<List<Genre>> emitter) {
        List<Genre> list = MediaLibraryLoader.queryGenres(context);
        // RxJava 2 does not accept null items, so a null result is replaced by an empty list.
        emitter.onNext(list != null ? list : new ArrayList<>());
        emitter.onComplete();
    }

    private void onGenresReady(List<Genre> list) {
        // Replaces the cache as a whole. showGenres then applies the stored query again.
        this.genres = list;
        showGenres();
    }

    /**
     * The query is stored, so a later reload is filtered the same way.
     */
    public void search(String query) {
        // A null query is stored as empty, which filterGenres treats as no filter.
        this.searchQuery = query == null ? "" : query;
        showGenres();
    }

    private void showGenres() {
        // With no view attached the filtered list is dropped. The cache still holds the data for
        // the next search or reload.
        if (getListener() != null) {
            ((GenreListView) getListener()).onItemsLoaded(filterGenres(genres, searchQuery));
        }
    }

    /**
     * Matches the lowercased query against the genre name, both as is and with accents removed.
     */
    private static List<Genre> filterGenres(List<Genre> source, String query) {
        if (query == null || query.isEmpty()) {
            // A copy, so the view can change the list it gets without touching the cache.
            return new ArrayList<>(source);
        }
        // Only the query is lowercased, not stripped of accents. For example, "Rock" becomes
        // "rock" and matches a genre named "Hard Rock" through the plain name check.
        String q = query.toLowerCase();
        List<Genre> filtered = new ArrayList<>();
        for (Genre genre : source) {
            // String.valueOf turns a null genre name into the text "null" instead of throwing.
            String name = String.valueOf(genre.getGenreName());
            // The query is not stripped of accents, so the second, plain check is what lets a
            // query typed with the name's own accents still match.
            if (UtilsLib.removeAccents(name).toLowerCase().contains(q)
                    || name.toLowerCase().contains(q)) {
                filtered.add(genre);
            }
        }
        return filtered;
    }

    /**
     * Loads the songs of a genre picked in the picking mode, in the genre-details sort order.
     */
    public void selectGenre(final Genre genre) {
        // The genre is captured so the loaded songs can be delivered paired with it on the main
        // thread.
        Observable.<List>create(emitter -> emitGenreSongs(genre, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> onGenreSongsReady(genre, songs), GenreListPresenter::logError);
    }

    private void emitGenreSongs(Genre genre, ObservableEmitter<List> emitter) {
        // The sort field and direction are read from settings on every call, so a changed setting
        // applies to the next pick.
        List songs = repository.getGenreSongs(genre.getGenreName(),
                AppSettings.getSongGenreDetailsSort(context),
                AppSettings.isSongGenreDetailsAscending(context));
        // As in emitGenres, a null result becomes an empty list because RxJava 2 rejects null
        // items.
        emitter.onNext(songs != null ? songs : new ArrayList());
        emitter.onComplete();
    }

    private void onGenreSongsReady(Genre genre, List songs) {
        if (getListener() != null) {
            ((GenreListView) getListener()).onGenreSongsLoaded(songs, genre);
        }
    }

    private static void logError(Throwable throwable) {
        // Only the message is logged. The view gets no error callback.
        DebugLog.loge(throwable.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        EventType type = event.getType();
        if (type == EventType.GENRE_LIST_CHANGED || type == EventType.GENRE_CHANGED
                || type == EventType.GENRE_SORT || type == EventType.SONG_LIST_CHANGED
                || type == EventType.SONG_DELETED || type == EventType.HIDE_SHORT_SONG_CHANGED) {
            loadGenres();
        } else if (type == EventType.MAIN_NATIVE_BANNER_ADS_LOADED) {
            if (getListener() != null) {
                ((GenreListView) getListener()).showAds();
            }
        }
    }
}
