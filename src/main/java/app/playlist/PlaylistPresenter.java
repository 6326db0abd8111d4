/*
 * Loads two playlist lists on an io thread and hands them to a PlaylistView on the main thread.
 * The first comes from getFavoritePlaylists and the second from getDefaultPlaylists. A debounced
 * search filters the first list. The second list's built-in entries have their track counts
 * refreshed in place by the loadMostPlayed, loadTimeCutoff and loadRecentPlayed paths. A search
 * result is shown only if the query and the list are still current when filtering ends. The
 * presenter registers on EventBus when built and unregisters in detach; events that arrive while
 * the view is active start a full reload or a single count refresh.
 */
package app.playlist;

import android.content.Context;

import app.data.MusicRepository;

import library.LibraryManager;

import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.settings.AppSettings;

import app.event.AppEvent;
import app.event.EventType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.prefs.PlayerSettings;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.sorts.SongSort;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.ui.songlist.BasePresenter;

public class PlaylistPresenter extends BasePresenter {
    private Context context;
    private MusicRepository repository;
    /**
     * The favorite list from the last load, null before the first one; search filters a copy of
     * it, and results are matched to it by identity.
     */
    private List playlists;
    /**
     * Replaced by each queryPlaylists on an io thread; the refresh paths change its entries'
     * counts and emit the same list object again.
     */
    private List allPlaylists = new ArrayList();
    /**
     * Raw query strings go in here; with the 300 ms debounce, typing "r", "ro", "roc" with short
     * gaps applies only "roc", 300 ms after the last key.
     */
    private PublishProcessor searchSubject;
    /**
     * The last applied query; when it is empty, onPlaylistsLoaded shows the whole list with no
     * filter.
     */
    private String query = "";

    public PlaylistPresenter(Context context) {
        this.context = context;
        this.repository = LibraryManager.getInstance().getMusicRepository();
        this.initSearch();
        EventBus.getDefault().register(this);
    }

    /**
     * Called from detach so that checkbox flags on these playlist objects do not carry over to the
     * next time the list is shown.
     */
    private void clearSelection() {
        if (this.playlists != null) {
            Iterator iterator = this.playlists.iterator();

            while(iterator.hasNext()) {
                Playlist p = (Playlist)iterator.next();
                p.isCheckBoxSelected = false;
            }

        }
    }

    /**
     * A new playlist starts with manual sort, ascending (stored as 1), and both timestamps set to
     * now; this method saves on the caller's thread and does not check the name.
     */
    public void createPlaylist(String name) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(name);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        playlist.setSortType(SongSort.MANUAL.getType());
        playlist.setIsSortAsc(1);
        this.repository.savePlaylist(playlist);
    }

    private void searchPlaylists(final String query) {
        // The original reference is kept so onFilterResult can tell whether a reload replaced the
        // list; filtering works on a copy taken here.
        final List current = this.playlists;
        final List snapshot = current == null ? new ArrayList() : new ArrayList(this.playlists);
        Observable.create((emitter) -> {
            filterPlaylists(snapshot, query, emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((oo) -> {
            this.onFilterResult(query, current, (List) oo);
        }, (th) -> {
            this.onFilterError(query, current, th);
        });
    }

    private void initSearch() {
        this.searchSubject = PublishProcessor.create();
        // observeOn(main) makes applyQuery, and so the write to query, happen on the main thread.
        this.searchSubject.debounce(300L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((it) -> {
            this.applyQuery((String)it);
        }, (th) -> {
            logSearchError((Throwable) th);
        });
    }

    private void applyQuery(String query) {
        this.query = query;
        this.searchPlaylists(query);
    }

    private static void logSearchError(Throwable th) {
        DebugLog.loge(th.getMessage());
    }

    /**
     * A playlist matches when the lowercased query is inside its lowercased display name, either
     * as is or after UtilsLib.removeAccents; "Rock" becomes "rock" and matches "Classic Rock". A
     * null or empty query returns the input list itself, and a null or empty input gives an empty
     * list. This emits once and never completes.
     */
    private static void filterPlaylists(List playlists, String query, ObservableEmitter emitter) {
        List result = new ArrayList();
        if (playlists != null && !playlists.isEmpty()) {
            if (query != null && !query.isEmpty()) {
                String lowerQuery = query.toLowerCase();
                Iterator iterator = playlists.iterator();

                while(iterator.hasNext()) {
                    Playlist s = (Playlist)iterator.next();
                    if (UtilsLib.removeAccents(s.getShowedPlaylistName()).toLowerCase().contains(lowerQuery) || s.getShowedPlaylistName().toLowerCase().contains(lowerQuery)) {
                        result.add(s);
                    }
                }
            } else {
                result = playlists;
            }
        }

        // After disposal nothing is emitted.
        if (!emitter.isDisposed()) {
            emitter.onNext(result);
        }

    }

    private void onFilterResult(String query, List originalPlaylists, List filtered) {
        // Three checks must pass: a listener exists, the query has not changed since, and
        // playlists is still the same object. A reload during filtering replaces playlists, so its
        // stale result is dropped, and onPlaylistsLoaded runs the search again.
        if (this.getListener() != null && query.equals(this.query) && originalPlaylists == this.playlists) {
            ((PlaylistView)this.getListener()).showFilteredPlaylists(filtered);
        }

    }

    private void onFilterError(String query, List originalPlaylists, Throwable th) {
        DebugLog.loge(th.getMessage());

        try {
            // On failure, an empty filtered list is shown under the same three checks.
            if (this.getListener() != null && query.equals(this.query) && originalPlaylists == this.playlists) {
                ((PlaylistView)this.getListener()).showFilteredPlaylists(new ArrayList());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Recounts only the most-played entry of allPlaylists, then shows the whole list again.
     */
    public void loadMostPlayed() {
        Observable.create((emitter) ->{

            queryMostPlayed(emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((oo) ->{
                    this.showMostPlayed((List) oo);
                }, (th) ->{
                    logMostPlayedError(th);
                });
    }

    private void queryMostPlayed(ObservableEmitter emitter){
        // Stops at the first entry with the most-played id; every other entry keeps its count.
        for (Playlist playlist : (List<Playlist>) allPlaylists) {
            if(playlist.getId() == Playlist.ID_MOST_PLAY){
                playlist.setNoOfTracks(repository.getMostPlayedSongs().size());
                break;
            }
        }

        emitter.onNext( allPlaylists);
        emitter.onComplete();
    }

    private void showMostPlayed(List allPlaylists) {
        ((PlaylistView) getListener()).showPlaylists(allPlaylists);
    }

    private static void logMostPlayedError(Throwable th) {
        DebugLog.loge(th.getMessage());
    }

    public void loadTimeCutoff() {
        Observable.create((emitter) ->{
            queryTimeCutoff(emitter);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((oo) -> {
                    this.showTimeCutoff((List) oo);
                }, (th) ->{
                    logTimeCutoffError(th);
                });
    }

    private void showTimeCutoff(List allPlaylists) {
        ((PlaylistView) getListener()).showPlaylists(allPlaylists);
    }

    private static void logTimeCutoffError(Throwable th) {
        DebugLog.loge(th.getMessage());
    }

    /**
     * Counts the songs returned by getNewSongs for the threshold from PlayerSettings, and sets
     * that count only on the recently added entry.
     */
    private void queryTimeCutoff(ObservableEmitter emitter){
        for (Playlist playlist : (List<Playlist>) allPlaylists) {
            if(playlist.getId() == Playlist.ID_RECENT_ADD){
                long cutoff =  PlayerSettings.getInstance(context).getLastAddedThreshold();
                playlist.setNoOfTracks(repository.getNewSongs(cutoff).size());
                break;
            }
        }

        emitter.onNext( allPlaylists);
        emitter.onComplete();
    }

    public void loadRecentPlayed() {
        Observable.create(q -> {
            queryRecentPlayed(q);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(oo -> {
                    this.showRecentPlayed((List) oo);
                }, th -> {
                   logRecentError(th);
                });
    }

    private void queryRecentPlayed(ObservableEmitter emitter){
        // There is no break, so one pass sets both the recently played count (from getSongCount,
        // cast to int) and the most-played count.
        for (Playlist playlist : (List<Playlist>) allPlaylists) {
            if(playlist.getId() == Playlist.ID_RECENT_PLAY){
                playlist.setNoOfTracks((int) LibraryManager.getInstance().getMusicRepository().getSongCount());
            }else if(playlist.getId() == Playlist.ID_MOST_PLAY){
                playlist.setNoOfTracks(repository.getMostPlayedSongs().size());
            }
        }
        emitter.onNext(allPlaylists);
        emitter.onComplete();
    }

    private void showRecentPlayed(List allPlaylists) {
        ((PlaylistView) getListener()).showPlaylists(allPlaylists);
    }

    private static void logRecentError(Throwable th) {
        DebugLog.loge(th.getMessage());
    }

    /**
     * Nothing happens without a listener. When playlists is null or empty, a full ensureLoaded
     * runs, which fills both lists, instead of a single recount.
     */
    public void refreshTimeCutoff() {
        if (this.getListener() != null) {
            if (this.playlists != null && this.playlists.size() != 0) {
                this.loadTimeCutoff();
            } else {
                this.ensureLoaded();
            }

        }
    }

    public void refreshMostPlayed() {
        if (this.getListener() != null) {
            if (this.playlists != null && this.playlists.size() != 0) {
                this.loadMostPlayed();}
            else {
            this.ensureLoaded();
        }
        }
    }

    public void refreshRecentPlayed() {
        if (this.getListener() != null) {
            if (this.playlists != null && this.playlists.size() != 0) {
                this.loadRecentPlayed();}
            else {
                this.ensureLoaded();
            }

        }
    }

    public void loadPlaylists() {
        Observable.create((emitter) ->{
            this.queryPlaylists(emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((oo) ->{
            this.onPlaylistsLoaded((PlaylistLoadResult)oo);
        }, (th) ->{
            logLoadError(th);
        });
    }

    private void queryPlaylists(ObservableEmitter emitter) {
       // Runs on an io thread. The sort field, direction and smart-playlist flag come from
       // AppSettings, and allPlaylists is assigned here, off the main thread.
       List favoritePlaylists =  repository.getFavoritePlaylists(AppSettings.getPlaylistSort(context),AppSettings.isPlaylistAscending(context),AppSettings.isSmartPlaylistShown(context));
       allPlaylists = repository.getDefaultPlaylists();

       if(favoritePlaylists!=null && !favoritePlaylists.isEmpty()){
           Iterator iterator = favoritePlaylists.iterator();
           while (iterator.hasNext()) {
               Playlist p = (Playlist) iterator.next();
               // The song list is reset before the first song and the shown song count are read
               // from it.
               p.resetSongList();
               p.setSongAvatar(repository.getFirstSongInPlaylist(p.getId()));
               p.setNoOfTracks(p.getSongShowInPlaylist().size());
           }
       }

        if(allPlaylists!=null && !allPlaylists.isEmpty()){
            Iterator iterator = allPlaylists.iterator();
            while (iterator.hasNext()) {
                Playlist p = (Playlist) iterator.next();
                p.resetSongList();
                p.setSongAvatar(repository.getFirstSongInPlaylist(p.getId()));
                // Built-in playlists have negative ids and count their tracks separately
                if(p.getId() == Playlist.ID_RECENT_ADD){
                    final PlayerSettings settings = PlayerSettings.getInstance(context);
                    long cutoff = settings.getLastAddedThreshold();
                    p.setNoOfTracks(repository.getNewSongs(cutoff).size());
                }else if(p.getId() == Playlist.ID_MOST_PLAY){
                    p.setNoOfTracks(repository.getMostPlayedSongs().size());
                }else if(p.getId() == Playlist.ID_RECENT_PLAY){
                    p.setNoOfTracks((int) LibraryManager.getInstance().getMusicRepository().getSongCount());
                }else{
                    p.setNoOfTracks(p.getSongShowInPlaylist().size());
                }


            }
        }

       emitter.onNext(new PlaylistLoadResult(favoritePlaylists,allPlaylists));
       emitter.onComplete();
    }

    private void onPlaylistsLoaded(PlaylistLoadResult result) {
        // This is set before the search runs, so the identity check in onFilterResult matches the
        // new list; with an active query, the filter runs again instead of the raw list being
        // shown.
        playlists = result.playlists;


        ((PlaylistView) getListener()).showPlaylists(result.allPlaylists);
        if (this.query.isEmpty()) {
            ((PlaylistView)this.getListener()).showFilteredPlaylists(this.playlists);
        } else {
            this.searchPlaylists(this.query);
        }

    }

    private static void logLoadError(Throwable th) {
        DebugLog.loge(th.getMessage());
    }

    /**
     * A null song list becomes an empty list, and any exception is passed to onError.
     */
    private void querySongs(Playlist playlist, SongSort sort, boolean asc, ObservableEmitter emitter) {
        try {
            List songList = repository.getPlaylistSongs( playlist.getId(), sort, asc );
            if (songList == null) {
                songList = new ArrayList();
            }

            emitter.onNext(songList);
        } catch (Exception th) {
            emitter.onError(th);
        }

        emitter.onComplete();
    }

    public void loadSongs(Playlist playlist) {
        // The sort comes from the playlist's stored type; the order is ascending only when the
        // stored flag equals 1.
        final SongSort sort = SongSort.getSongSort(playlist.getSortType());
        boolean asc = playlist.getIsSortAsc() == 1;
        if (this.getListener() != null) {
            Observable.create((emitter) ->{
                querySongs(playlist, sort, asc, emitter);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((oo) ->{
                onSongsLoaded(playlist,(List)oo);
            }, (th) ->{
                onSongsLoadError(playlist,th);
            });
        }
    }

    private void onSongsLoaded(Playlist playlist,final List songList) {
        if (this.getListener() != null) {
            ((PlaylistView)this.getListener()).showSongs(songList,playlist);
        }

    }

    /**
     * On failure, an empty song list is shown for the same playlist.
     */
    private void onSongsLoadError(Playlist playlist, Throwable th) {
        DebugLog.loge(th.getMessage());

        try {
            if (this.getListener() != null) {
                ((PlaylistView)this.getListener()).showSongs(new ArrayList(),playlist);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * A name counts as taken only when a playlist with it exists and its getFavorite is false; if
     * the match has getFavorite true, this returns false.
     */
    public boolean isPlaylistNameTaken(String name) {
        Playlist playlist = this.repository.findPlaylistByName(name);
        return playlist != null && !playlist.getFavorite();
    }

    @Override
    public void detach() {
        super.detach();
        this.clearSelection();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread and acts only while the view reports isActive. List, sort and song
     * events reload everything; the three playlist-specific events refresh a single count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        if (((PlaylistView)this.getListener()).isActive()) {
            event.getType();
            if (event.getType() == EventType.PLAYLIST_CHANGED || event.getType() == EventType.SONG_DELETED || event.getType() == EventType.PLAYLIST_LIST_CHANGED || event.getType() == EventType.PLAYLIST_SORT || event.getType() == EventType.SONG_LIST_CHANGED) {
                this.ensureLoaded();
            }else if(event.getType() == EventType.MOSTPLAYED_LIST_UPDATED){
                refreshMostPlayed();
            }else if(event.getType() == EventType.RECENT_PLAYED_LIST_CHANGED){
                refreshRecentPlayed();
            }else if(event.getType() == EventType.OPTION_TIME_CUTOFF_UPDATED){
                refreshTimeCutoff();
            }
        }

    }

    /**
     * Only feeds the debounce; the filter runs about 300 ms after the last call.
     */
    public void submitSearch(String query) {
        this.searchSubject.onNext(query);
    }

    /**
     * Needs an attached listener. If repository is null, LibraryManager is initialized when not
     * yet ready, and only then is the repository taken from it.
     */
    public void ensureLoaded() {
        if (this.getListener() != null) {
            if (this.repository == null) {
                LibraryManager libraryManager = LibraryManager.getInstance();
                if (!libraryManager.isInitialized()) {
                    libraryManager.init(this.context);
                }

                this.repository = libraryManager.getMusicRepository();
            }

            this.loadPlaylists();
        }
    }
}
