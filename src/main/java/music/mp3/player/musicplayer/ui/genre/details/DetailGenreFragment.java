/*
 * Shows the songs of one genre handed in through the fragment arguments. newInstance stores the
 * genre, onCreate reads it back and builds a GenreSongsPresenter that reports to this fragment,
 * and onViewCreated then wires the adapter, search title and buttons and asks the presenter for
 * the genre's songs. The nested presenter pulls the songs from settings in the genre-details sort
 * order and reloads them when event-bus messages about sorting, genres or songs arrive. The sort
 * button opens a popup keyed to the same "GENRE_DETAILS" list type that the adapter uses.
 */
package music.mp3.player.musicplayer.ui.genre.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.actions.SortMenuPopup;
import app.event.AppEvent;
import app.event.EventType;
import app.settings.AppSettings;

import app.ui.songlist.SongListPresenter;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Genre;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailGenreFragment extends BaseListSongFragment {

    @BindView(R.id.mp_ll_banner_bottom)
    RelativeLayout llBannerBottom;
    @BindView(R.id.mp_root_container)
    View rootContainer;
    /**
     * Read from the arguments in onCreate and never reassigned; setupSongList calls getGenreName
     * on it, so it must be non-null by the time the view is created.
     */
    private Genre genre;
    private SortMenuPopup sortHelper;

    private boolean loaded = false;

    /**
     * Target of the pull-to-refresh listener: it hands the same genre to the presenter again so
     * the song list is rebuilt.
     */
    private void reloadGenre() {
        presenter.onItemChanged(genre);
    }

    /**
     * The genre goes in under "data", the key onCreate reads back; a fragment built any other way
     * has no arguments, and onCreate would fail on them.
     */
    public static DetailGenreFragment newInstance(Genre genre, int mode) {
        Bundle args = new Bundle();
        args.putParcelable("data", genre);
        args.putInt("INTENT_PARAM_MODE", mode);
        DetailGenreFragment fragment = new DetailGenreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter wraps the base class's songs list before the presenter is asked for data, so the
     * loaded songs have a list and adapter to land in.
     */
    public void setupSongList() {
        adapter = new SongAdapter(context, songs, "GENRE_DETAILS", this);
        adapter.setShowAlbumName(false);
        rvListSong.setLayoutManager(new LinearLayoutManager(context));
        rvListSong.setAdapter(adapter);

        presenter.onItemChanged(genre);

        txtSearchTitle.setText(genre.getGenreName());

        // The gesture is off, so the refresh listener only runs if the swipe layout is enabled
        // again.
        swipeRefreshDetail.setEnabled(false);
        swipeRefreshDetail.setOnRefreshListener(this::reloadGenre);
        setupSearchBox();
        setupPlayButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments exist, which newInstance guarantees.
        genre = getArguments().getParcelable("data");
        sortHelper = new SortMenuPopup(context);
        // The presenter is built here, before the view, because setupSongList in onViewCreated
        // already calls onItemChanged on it.
        presenter = new GenreSongsPresenter(context);
        presenter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_details_common, container, false);
        unbinder = ButterKnife.bind(this, view);
        applyTheme();

        setEmptyStateText();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupSongList();
    }

    @OnClick(R.id.mp_btn_sort_list)
    void sortListSong(View view) {
        // Anchors the popup to the tapped button.
        sortHelper.showSortMenu(view, "GENRE_DETAILS");
    }

    /**
     * Songs of one genre in the genre-details sort order. Registers on the event bus when built
     * and unregisters in detach; reloads on the genre-details sort and on song changes.
     */
    public static class GenreSongsPresenter extends SongListPresenter {
        /**
         * Set only in onItemSelected; until then it is null, and loadSongs would fail on it.
         */
        private Genre genre;

        public GenreSongsPresenter(Context context) {
            super(context);
            // Registration in the constructor must be paired with detach, since detach is the only
            // place it is undone.
            EventBus.getDefault().register(this);
        }

        @Override
        public void detach() {
            super.detach();
            EventBus.getDefault().unregister(this);
        }

        @Override
        protected void onItemSelected(Object item) {
            genre = (Genre) item;
        }

        @Override
        protected List<Song> loadSongs() {
            // Sort key and direction are read from the settings on each load, so a changed sort
            // applies to the next reload without rebuilding the presenter.
            List<Song> songs = settings.getGenreSongs(genre.getGenreName(),
                    AppSettings.getSongGenreDetailsSort(context),
                    AppSettings.isSongGenreDetailsAscending(context));
            // A null from settings becomes an empty list, so callers never receive null.
            return songs != null ? songs : new ArrayList<>();
        }

        /**
         * Events before the first load have no genre and are ignored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(AppEvent event) {
            if (genre == null)
                return;
            // Only these four event types trigger a reload; any other AppEvent is ignored.
            if (event.getType() == EventType.GENRE_DETAILS_SORT || event.getType() == EventType.GENRE_CHANGED
                    || event.getType() == EventType.SONG_DELETED || event.getType() == EventType.SONG_LIST_CHANGED) {
                onItemChanged(genre);
            }
        }
    }
}
