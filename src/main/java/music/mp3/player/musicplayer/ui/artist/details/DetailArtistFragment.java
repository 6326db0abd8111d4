/*
 * Shows the songs of one artist. onCreate reads the artist from the arguments and builds an
 * ArtistSongsPresenter. onCreateView inflates and binds the shared details layout, and
 * onViewCreated then calls setupSongList, which attaches the adapter and hands the artist to the
 * presenter. While it stays registered, the presenter reloads the list on sort, artist and song
 * events from the event bus. The sort button opens a popup under the "ARTIST_DETAILS" tag, which
 * is also the tag the adapter is created with.
 */
package music.mp3.player.musicplayer.ui.artist.details;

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

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.songlist.SongListPresenter;

/**
 * Song list for one artist, reached through newInstance (or the same arguments) so that the
 * artist is present in the arguments under "data".
 */
public class DetailArtistFragment extends BaseListSongFragment {

    /**
     * Filled by DetailArtistFragment_ViewBinding, which also routes this view's clicks to
     * fakeClick.
     */
    @BindView(R.id.mp_root_container)
    View rootContainer;

    @BindView(R.id.mp_ll_banner_bottom)
    RelativeLayout llBannerBottom;

    private Artist artist;
    private SortMenuPopup sortMenu;

    private void reloadArtist() {
        // Re-submits the same artist so the presenter loads its songs again; it serves as the
        // pull-to-refresh callback.
        presenter.onItemChanged(artist);
    }

    /**
     * Empty handler so taps on the root container are consumed here rather than passed to views
     * underneath.
     */
    @OnClick(R.id.mp_root_container)
    void fakeClick() {
    }

    /**
     * The artist is passed as a Parcelable under "data", and onCreate reads it back from there.
     */
    public static DetailArtistFragment newInstance(Artist data, int mode) {

        Bundle args = new Bundle();
        args.putParcelable("data", data);
        args.putInt("INTENT_PARAM_MODE", mode);

        DetailArtistFragment fragment = new DetailArtistFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @OnClick(R.id.mp_btn_sort_list)
    void sortListSong(View button) {
        sortMenu.showSortMenu(button, "ARTIST_DETAILS");
    }

    public void setupSongList() {

        // The "ARTIST_DETAILS" tag must match the one passed to the sort menu so both refer to the
        // same list context.
        adapter = new SongAdapter(context, songs, "ARTIST_DETAILS", this);

        rvListSong.setLayoutManager(new LinearLayoutManager(context));
        rvListSong.setAdapter(adapter);

        // This is the same call the presenter makes to reload on events, made here once with the
        // artist read in onCreate.
        presenter.onItemChanged(artist);

        txtSearchTitle.setText(artist.getArtistName());
        // Pull-to-refresh is disabled, as on the other detail lists.
        swipeRefreshDetail.setEnabled(false);
        // The listener stays attached although swiping is disabled, so enabling the swipe would
        // reload through reloadArtist.
        swipeRefreshDetail.setOnRefreshListener(() -> reloadArtist());
        setupSearchBox();
        setupPlayButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        sortMenu = new SortMenuPopup(context);
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance or with an equivalent Bundle. "data" must hold an Artist, because
        // setupSongList reads its name.
        artist = getArguments().getParcelable("data");

        // Created here, so it exists before setupSongList loads the songs from onViewCreated.
        presenter = new ArtistSongsPresenter(context);
        // Sets the fragment as the presenter's listener before any load can start in
        // onViewCreated.
        presenter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_details_common, container, false);

        // The returned unbinder is kept in the field so the bindings, click listeners included,
        // can be released later.
        unbinder = ButterKnife.bind(this, rootView);
        applyTheme();
        setEmptyStateText();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setupSongList();
    }

    /**
     * Songs of one artist in the artist-details sort order. Registers on the event bus when built
     * and unregisters in detach; reloads on the artist-details sort and on song changes.
     */
    public static class ArtistSongsPresenter extends SongListPresenter {
        /**
         * Stays null until onItemSelected stores the first item; the event handler checks it
         * before reloading.
         */
        private Artist artist;

        public ArtistSongsPresenter(Context context) {
            super(context);
            // Registration happens as soon as the presenter exists, so events can arrive before
            // any artist is set. detach is the only place that unregisters it.
            EventBus.getDefault().register(this);
        }

        @Override
        public void detach() {
            super.detach();
            EventBus.getDefault().unregister(this);
        }

        @Override
        protected void onItemSelected(Object item) {
            artist = (Artist) item;
        }

        @Override
        protected List<Song> loadSongs() {
            // The sort key and direction are read from AppSettings on every load, so a changed
            // setting takes effect on the next reload. A null result becomes an empty list.
            List<Song> songs = settings.getArtistSongs(artist.getArtistName(),
                    AppSettings.getSongArtistDetailsSort(context),
                    AppSettings.isSongArtistDetailsAscending(context));
            return songs != null ? songs : new ArrayList<>();
        }

        /**
         * Events before the first load have no artist and are ignored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(AppEvent event) {
            if (artist == null)
                return;
            // Only these four event types reload. An ARTIST_DETAILS_SORT event, for example,
            // re-runs loadSongs with whatever sort AppSettings now holds.
            if (event.getType() == EventType.ARTIST_DETAILS_SORT || event.getType() == EventType.ARTIST_CHANGED
                    || event.getType() == EventType.SONG_DELETED || event.getType() == EventType.SONG_LIST_CHANGED) {
                onItemChanged(artist);
            }
        }
    }
}
