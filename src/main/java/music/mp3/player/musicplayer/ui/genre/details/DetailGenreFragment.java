package music.mp3.player.musicplayer.ui.genre.details;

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

import songlist.SongListPresenter;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Genre;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;

/**
 * Shows the songs of one genre, which is passed in the arguments under "data" and loaded through
 * the song list presenter.
 */
public class DetailGenreFragment extends BaseListSongFragment {

    @BindView(R.id.mp_ll_banner_bottom)
    RelativeLayout llBannerBottom;
    @BindView(R.id.mp_root_container)
    View rootContainer;
    private Genre genre;
    private SortMenuPopup sortHelper;

    private boolean loaded = false;

    private void reloadGenre() {
        presenter.loadSongs(genre);
    }

    /**
     * Builds the fragment with the genre under "data" and the mode under "INTENT_PARAM_MODE";
     * onCreate reads the genre back from "data".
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
     * Needs genre, presenter and the bound views, so it runs from onViewCreated, after onCreate
     * and onCreateView.
     */
    public void setupSongList() {
        adapter = new SongAdapter(context, songs, "GENRE_DETAILS", this);
        adapter.setShowAlbumName(false);
        rvListSong.setLayoutManager(new LinearLayoutManager(context));
        rvListSong.setAdapter(adapter);

        presenter.loadSongs(genre);

        txtSearchTitle.setText(genre.getGenreName());

        // Pull to refresh is off, so the reload listener below only runs if something enables it
        // again.
        swipeRefreshDetail.setEnabled(false);
        swipeRefreshDetail.setOnRefreshListener(this::reloadGenre);
        setupSearchBox();
        setupPlayButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was built without arguments; newInstance always sets them.
        genre = getArguments().getParcelable("data");
        sortHelper = new SortMenuPopup(context);
        presenter = new SongListPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_details_common, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Theme and empty text are applied here, right after binding, because the views are null
        // until ButterKnife.bind returns.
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
        sortHelper.showSortPopup(view, "GENRE_DETAILS");
    }
}
