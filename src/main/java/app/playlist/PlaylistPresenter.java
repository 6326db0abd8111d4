package app.playlist;

import android.content.Context;

import app.data.MusicRepository;

import library.LibraryManager;

import com.utility.DebugLog;
import com.utility.UtilsLib;

import config.AppSettings;

import events.AppEvent;
import events.EventType;

import g8.c_2;
import g8.m_2;

import player.PlayerSettings;

import p4.b_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.sorts.SongSort;

import org.greenrobot.eventbus.ThreadMode;

import v3.e_2;

import base.BasePresenter;

/**
 * Loads playlists off the main thread and filters them by a debounced search query.
 */
public class PlaylistPresenter extends BasePresenter {
    private Context context;
    private MusicRepository repository;
    private List playlists;
    private List allPlaylists = new ArrayList();
    private b_2 searchSubject;
    private String query = "";

    public PlaylistPresenter(Context context) {
        this.context = context;
        this.repository = LibraryManager.getInstance().getRepository();
        this.initSearch();
        c_2.c().o(this);
    }

    private void clearSelection() {
        if (this.playlists != null) {
            Iterator iterator = this.playlists.iterator();

            while(iterator.hasNext()) {
                Playlist p = (Playlist)iterator.next();
                p.isCheckBoxSelected = false;
            }

        }
    }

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
        final List current = this.playlists;
        // Filtering runs on a copy so the background pass does not read a list that a reload
        // replaces.
        final List snapshot = current == null ? new ArrayList() : new ArrayList(this.playlists);
        v3.d_2.m((emitter) -> {
            filterPlaylists(snapshot, query, emitter);
        }).E(q4.a_2.b()).z(x3.a_2.a()).B((oo) -> {
            // current is passed on so stale results can be recognised by reference.
            this.onFilterResult(query, current, (List) oo);
        }, (th) -> {
            this.onFilterError(query, current, (Throwable) th);
        });
    }

    private void initSearch() {
        this.searchSubject = b_2.p();
        // 300 ms debounce: typing "rock" quickly yields one search, not four.
        this.searchSubject.e(300L, TimeUnit.MILLISECONDS).m(q4.a_2.b()).g(x3.a_2.a()).i((it) -> {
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

    private static void filterPlaylists(List playlists, String query, e_2 emitter) {
        List result = new ArrayList();
        if (playlists != null && !playlists.isEmpty()) {
            if (query != null && !query.isEmpty()) {
                String lowerQuery = query.toLowerCase();
                Iterator iterator = playlists.iterator();

                while(iterator.hasNext()) {
                    Playlist s = (Playlist)iterator.next();
                    // Matches either the accent-stripped name or the raw name, both lowercased.
                    if (UtilsLib.removeAccents(s.getShowedPlaylistName()).toLowerCase().contains(lowerQuery) || s.getShowedPlaylistName().toLowerCase().contains(lowerQuery)) {
                        result.add(s);
                    }
                }
            } else {
                // An empty query returns the input list itself, not a copy.
                result = playlists;
            }
        }

        // Skips emitting when the subscriber has already gone.
        if (!emitter.b()) {
            emitter.a((List) result);
        }

    }

    private void onFilterResult(String query, List originalPlaylists, List filtered) {
        // Results are shown only if neither the query nor the playlist list changed while
        // filtering ran.
        if (this.getView() != null && query.equals(this.query) && originalPlaylists == this.playlists) {
            ((PlaylistView)this.getView()).showFilteredPlaylists(filtered);
        }

    }

    private void onFilterError(String query, List originalPlaylists, Throwable th) {
        DebugLog.loge(th.getMessage());

        try {
            if (this.getView() != null && query.equals(this.query) && originalPlaylists == this.playlists) {
                ((PlaylistView)this.getView()).showFilteredPlaylists(new ArrayList());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    public void loadMostPlayed() {
        v3.d_2.m((emitter) ->{

            queryMostPlayed(emitter);
        }).E(q4.a_2.b()).z(x3.a_2.a())
                .B((oo) ->{
                    this.showMostPlayed((List) oo);
                }, (th) ->{
                    logMostPlayedError((Throwable) th);
                });
    }

    private void queryMostPlayed(e_2 emitter){
        // Updates counts in place on allPlaylists, which is also read on the main thread.
        for (Playlist playlist : (List<Playlist>) allPlaylists) {
            // Id -2 is the most-played built-in playlist; -3 and -1 are other built-ins handled
            // below.
            if(playlist.getId()==-2){
                playlist.setNoOfTracks(repository.getMostPlayedSongs().size());
                break;
            }
        }

        emitter.a( allPlaylists);
        emitter.onComplete();
    }

    private void showMostPlayed(List allPlaylists) {
        ((PlaylistView) getView()).showPlaylists(allPlaylists);
    }

    private static void logMostPlayedError(Throwable th) {
        DebugLog.loge(th.getMessage());
    }

    public void loadTimeCutoff() {
        v3.d_2.m((emitter) ->{
            queryTimeCutoff(emitter);
        }).E(q4.a_2.b())
                .z(x3.a_2.a())
                .B((oo) -> {
                    this.showTimeCutoff((List) oo);
                }, (th) ->{
                    logTimeCutoffError((Throwable) th);
                });
    }

    private void showTimeCutoff(List allPlaylists) {
        ((PlaylistView) getView()).showPlaylists(allPlaylists);
    }

    private static void logTimeCutoffError(Throwable th) {
        DebugLog.loge(th.getMessage());
    }

    private void queryTimeCutoff(e_2 emitter){
        for (Playlist playlist : (List<Playlist>) allPlaylists) {
            if(playlist.getId()==-3){
                long cutoff =  PlayerSettings.getInstance(context).getCutoffTime();
                playlist.setNoOfTracks(repository.getNewSongs(cutoff).size());
                break;
            }
        }

        emitter.a( allPlaylists);
        emitter.onComplete();
    }

    public void loadRecentPlayed() {
        v3.d_2.m(q -> {
            queryRecentPlayed(q);
        })
                .E(q4.a_2.b())
                .z(x3.a_2.a())
                .B(oo -> {
                    this.showRecentPlayed((List) oo);
                }, th -> {
                   logRecentError((Throwable) th);
                });
    }

    private void queryRecentPlayed(e_2 emitter){
        for (Playlist playlist : (List<Playlist>) allPlaylists) {
            // Recent refresh also recomputes the most-played count; it does not break after the
            // first match.
            if(playlist.getId()==-1){
                playlist.setNoOfTracks((int) LibraryManager.getInstance().getRepository().getSongCount());
            }else if(playlist.getId()==-2){
                playlist.setNoOfTracks(repository.getMostPlayedSongs().size());
            }
        }
        emitter.a(allPlaylists);
        emitter.onComplete();
    }

    private void showRecentPlayed(List allPlaylists) {
        ((PlaylistView) getView()).showPlaylists(allPlaylists);
    }

    private static void logRecentError(Throwable th) {
        DebugLog.loge(th.getMessage());
    }

    public void refreshTimeCutoff() {
        if (this.getView() != null) {
            // Partial refreshes need a loaded list; otherwise a full load is done instead.
            if (this.playlists != null && this.playlists.size() != 0) {
                this.loadTimeCutoff();
            } else {
                this.ensureLoaded();
            }

        }
    }

    public void refreshMostPlayed() {
        if (this.getView() != null) {
            if (this.playlists != null && this.playlists.size() != 0) {
                this.loadMostPlayed();}
            else {
            this.ensureLoaded();
        }
        }
    }

    public void refreshRecentPlayed() {
        if (this.getView() != null) {
            if (this.playlists != null && this.playlists.size() != 0) {
                this.loadRecentPlayed();}
            else {
                this.ensureLoaded();
            }

        }
    }

    public void loadPlaylists() {
        v3.d_2.m((emitter) ->{
            this.queryPlaylists(emitter);
        }).E(q4.a_2.b()).z(x3.a_2.a()).B((oo) ->{
            this.onPlaylistsLoaded((PlaylistLoadResult)oo);
        }, (th) ->{
            logLoadError((Throwable)th);
        });
    }

    private void queryPlaylists(e_2 emitter) {
       List favoritePlaylists =  repository.getFavoritePlaylists(AppSettings.getPlaylistSort(context),AppSettings.getPlaylistSortAsc(context),AppSettings.getPlaylistListOption(context));
       // Replaces allPlaylists from the background thread; the count refreshers iterate the same
       // field.
       allPlaylists = repository.getDefaultPlaylists();

       if(favoritePlaylists!=null && !favoritePlaylists.isEmpty()){
           Iterator iterator = favoritePlaylists.iterator();
           while (iterator.hasNext()) {
               Playlist p = (Playlist) iterator.next();
               // Reset before counting so counts reflect current playlist contents.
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
                if(p.getId()==-3){
                    final PlayerSettings settings = PlayerSettings.getInstance(context);
                    long cutoff = settings.getCutoffTime();
                    p.setNoOfTracks(repository.getNewSongs(cutoff).size());
                }else if(p.getId()==-2){
                    p.setNoOfTracks(repository.getMostPlayedSongs().size());
                }else if(p.getId()==-1){
                    p.setNoOfTracks((int) LibraryManager.getInstance().getRepository().getSongCount());
                }else{
                    p.setNoOfTracks(p.getSongShowInPlaylist().size());
                }


            }
        }

       // Emits even when both lists are empty or null; the result holds whatever the repository
       // returned.
       emitter.a(new PlaylistLoadResult(favoritePlaylists,allPlaylists));
       emitter.onComplete();
    }

    private void onPlaylistsLoaded(PlaylistLoadResult result) {
        // playlists is assigned only here, on the main thread, which keeps the reference check in
        // onFilterResult valid.
        playlists = result.playlists;


        ((PlaylistView) getView()).showPlaylists(result.allPlaylists);
        // A non-empty query is reapplied so a reload keeps the user's filter.
        if (this.query.isEmpty()) {
            ((PlaylistView)this.getView()).showFilteredPlaylists(this.playlists);
        } else {
            this.searchPlaylists(this.query);
        }

    }

    private static void logLoadError(Throwable th) {
        DebugLog.loge(th.getMessage());
    }

    private void querySongs(Playlist playlist, SongSort sort, boolean asc, e_2 emitter) {
        try {
            List songList = repository.getPlaylistSongs( playlist.getId(), sort, asc );
            if (songList == null) {
                songList = new ArrayList();
            }

            emitter.a(songList);
        } catch (Exception th) {
            emitter.onError(th);
        }

        // onComplete follows onError too; the stream is already terminated then, so the call has
        // no effect.
        emitter.onComplete();
    }

    public void loadSongs(Playlist playlist) {
        final SongSort sort = SongSort.getSongSort(playlist.getSortType());
        // The sort flag is stored as an int; 1 means ascending.
        boolean asc = playlist.getIsSortAsc() == 1;
        if (this.getView() != null) {
            v3.d_2.m((emitter) ->{
                querySongs(playlist, sort, asc, emitter);
            }).E(q4.a_2.b()).z(x3.a_2.a()).B((oo) ->{
                onSongsLoaded(playlist,(List)oo);
            }, (th) ->{
                onSongsLoadError(playlist,(Throwable)th);
            });
        }
    }

    private void onSongsLoaded(Playlist playlist,final List songList) {
        if (this.getView() != null) {
            ((PlaylistView)this.getView()).showSongs(songList,playlist);
        }

    }

    private void onSongsLoadError(Playlist playlist, Throwable th) {
        DebugLog.loge(th.getMessage());

        try {
            if (this.getView() != null) {
                ((PlaylistView)this.getView()).showSongs(new ArrayList(),playlist);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    public boolean isPlaylistNameTaken(String name) {
        Playlist playlist = this.repository.findPlaylistByName(name);
        // Favorite playlists do not count as taking a name.
        return playlist != null && !playlist.getFavorite();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Clears checkbox state so a reattached view starts with nothing selected.
        this.clearSelection();
        c_2.c().q(this);
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        // Events are ignored while the view is inactive; a missing view here would throw.
        if (((PlaylistView)this.getView()).isActive()) {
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

    public void submitSearch(String query) {
        // Queries go through the debounced subject rather than searching directly.
        this.searchSubject.a(query);
    }

    public void ensureLoaded() {
        if (this.getView() != null) {
            // Lazily creates the repository if the library was not initialised when the presenter
            // was built.
            if (this.repository == null) {
                LibraryManager libraryManager = LibraryManager.getInstance();
                if (!libraryManager.isInitialized()) {
                    libraryManager.init(this.context);
                }

                this.repository = libraryManager.getRepository();
            }

            this.loadPlaylists();
        }
    }
}
