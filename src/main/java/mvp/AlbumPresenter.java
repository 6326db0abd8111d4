/*
 * Keeps the last loaded album list and a search query, and shows the view that list filtered by
 * the query. loadAlbums and selectAlbum run their queries on the IO scheduler and deliver the
 * results on the main thread; errors are only logged. Library change events cause a full reload,
 * while the grid event only passes on the current grid setting. The view may be gone when a result
 * arrives, so each delivery checks for a listener first.
 */
package mvp;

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

import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Song;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the album list in the background, filters it by the search query and loads the songs of
 * albums picked in the selection mode. Registers on the event bus when built; detach unregisters.
 */
public class AlbumPresenter extends BasePresenter {
    private Context context;
    private MusicRepository repository;
    /**
     * Latest sorted, unfiltered list; searches filter this list.
     */
    private List<Album> albums = new ArrayList<>();
    /**
     * Empty means no filter.
     */
    private String searchQuery = "";

    public AlbumPresenter(Context context) {
        this.context = context;
        this.repository = LibraryManager.getInstance().getMusicRepository();
        // The bus keeps a reference to every registered presenter, so each one must be detached,
        // or it stays reachable together with its context.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    public List<Album> getAlbums() {
        return albums;
    }

    /**
     * Groups the library songs into albums, sorted by the album sort setting, on the IO scheduler
     * and shows them on the main thread.
     */
    public void loadAlbums() {
        Observable.<List<Album>>create(emitter -> emitAlbums(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAlbumsReady, AlbumPresenter::logError);
    }

    private void emitAlbums(ObservableEmitter<List<Album>> emitter) {
        List<Album> list = MediaLibraryLoader.queryAlbums(context);
        // A null query result becomes an empty list, because RxJava refuses a null onNext value.
        emitter.onNext(list != null ? list : new ArrayList<>());
        emitter.onComplete();
    }

    private void onAlbumsReady(List<Album> list) {
        // The full list is replaced first and the stored query is applied afterwards, so a reload
        // during a search stays filtered.
        this.albums = list;
        showAlbums();
    }

    /**
     * The query is stored, so a later reload is filtered the same way.
     */
    public void searchAlbums(String query) {
        // A null query counts as empty and shows every album.
        this.searchQuery = query == null ? "" : query;
        showAlbums();
    }

    private void showAlbums() {
        if (getListener() != null) {
            ((AlbumView) getListener()).onAlbumsLoaded(filterAlbums(albums, searchQuery));
        }
    }

    /**
     * Matches the lowercased query against the album name, both as is and with accents removed.
     */
    private static List<Album> filterAlbums(List<Album> source, String query) {
        if (query == null || query.isEmpty()) {
            // Returns a copy even without a filter, so the view never holds the presenter's own
            // list.
            return new ArrayList<>(source);
        }
        // Only the album name is accent-stripped, not the query. For example, the query "cafe"
        // matches "Café" through the stripped name, but the query "café" does not match an album
        // named "Cafe".
        String q = query.toLowerCase();
        List<Album> filtered = new ArrayList<>();
        for (Album album : source) {
            // String.valueOf turns a null album name into the text null, so the filter never
            // throws on it.
            String name = String.valueOf(album.getAlbumName());
            if (UtilsLib.removeAccents(name).toLowerCase().contains(q)
                    || name.toLowerCase().contains(q)) {
                filtered.add(album);
            }
        }
        return filtered;
    }

    /**
     * Loads the songs of an album picked in the selection mode, in the album-details sort order.
     */
    public void selectAlbum(final Album album) {
        Observable.<List<Song>>create(emitter -> emitAlbumSongs(album, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> onAlbumSongsReady(album, songs), AlbumPresenter::logError);
    }

    private void emitAlbumSongs(Album album, ObservableEmitter<List<Song>> emitter) {
        // Songs are looked up by album name, and the sort field and direction are read fresh on
        // every call.
        List<Song> songs = repository.getAlbumSongs(album.getAlbumName(),
                AppSettings.getSongInAlbumSort(context),
                AppSettings.isSongInAlbumAscending(context));
        emitter.onNext(songs != null ? songs : new ArrayList<>());
        emitter.onComplete();
    }

    private void onAlbumSongsReady(Album album, List<Song> songs) {
        if (getListener() != null) {
            ((AlbumView) getListener()).onAlbumSongsLoaded(songs, album);
        }
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        EventType type = event.getType();
        // Any event that can add, remove, reorder or re-cover albums, or change which songs are
        // listed, reloads the whole list. The stored search query is then applied again.
        if (type == EventType.ALBUM_LIST_CHANGED || type == EventType.ALBUM_CHANGED
                || type == EventType.ALBUM_DELETED || type == EventType.ALBUM_SORT
                || type == EventType.COVER_ALBUM_CHANGED || type == EventType.SONG_LIST_CHANGED
                || type == EventType.SONG_DELETED || type == EventType.HIDE_SHORT_SONG_CHANGED) {
            loadAlbums();
        } else if (type == EventType.GRID_VIEWS) {
            if (getListener() != null) {
                ((AlbumView) getListener()).onGridModeChanged(AppSettings.isGridAlbum(context));
            }
        }
    }
}
