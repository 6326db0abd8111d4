/*
 * Fragment that shows the songs of one album passed in its arguments, with search, play buttons
 * and a sort menu. onCreate reads the album and creates the presenter with this fragment as its
 * listener, onCreateView inflates and binds the shared details layout, and onViewCreated builds
 * the adapter and asks the presenter for the album's songs. songs, adapter, presenter, context and
 * the list views are inherited from the base song-list fragment.
 */
package music.mp3.player.musicplayer.ui.album.details;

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

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;

import app.album.AlbumView;
import app.album.AlbumSongsPresenter;

public class DetailAlbumFragment extends BaseListSongFragment implements AlbumView {

    @BindView(R.id.mp_root_container)
    View rootContainer;

    @BindView(R.id.mp_ll_banner_bottom)
    RelativeLayout llBannerBottom;

    private Album album;
    private SortMenuPopup sortMenu;
    int mode2 = 0;

    private boolean loaded = false;

    /**
     * Asks the presenter to load the same album again; it serves as the swipe-refresh callback.
     */
    private void reloadAlbum() {
        presenter.onItemChanged(album);
    }

    /**
     * Empty handler on the root container; having a click listener makes the container consume
     * taps on the blank background.
     */
    @OnClick(R.id.mp_root_container)
    void fakeClick() {
    }

    /**
     * Stores the album as a parcelable under "data" and the mode under INTENT_PARAM_MODE; onCreate
     * reads only the album back.
     */
    public static DetailAlbumFragment newInstance(Album data, int mode) {

        Bundle args = new Bundle();
        args.putParcelable("data", data);
        args.putInt("INTENT_PARAM_MODE", mode);

        DetailAlbumFragment fragment = new DetailAlbumFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @OnClick(R.id.mp_btn_sort_list)
    void sortListSong(View button) {
        sortMenu.showSortMenu(button, "ALBUM_DETAILS");
    }

    /**
     * Needs the bound views, so it runs from onViewCreated. The adapter wraps the inherited songs
     * list, and the presenter is then asked to refresh it for this album. Swipe refresh is
     * disabled here, so the refresh listener only acts if it is enabled later.
     */
    public void setupSongList() {

        adapter = new SongAdapter(context, songs, "ALBUM_DETAILS", this);

        rvListSong.setLayoutManager(new LinearLayoutManager(context));
        rvListSong.setAdapter(adapter);

        presenter.onItemChanged(album);

        txtSearchTitle.setText(album.getAlbumName());
        swipeRefreshDetail.setEnabled(false);
        swipeRefreshDetail.setOnRefreshListener(() -> reloadAlbum());
        setupSearchBox();
        setupPlayButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The sort menu and the presenter are built before any view exists, so setupSongList can
        // use both in onViewCreated.
        sortMenu = new SortMenuPopup(context);
        album = getArguments().getParcelable("data");

        presenter = new AlbumSongsPresenter(context);
        presenter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_details_common, container, false);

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
}
