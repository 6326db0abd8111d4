/*
 * Shows the device's albums in a RecyclerView as a grid or a list, and turns album selection into
 * a flat list of songs held in the inherited items list. An AlbumPresenter created in onCreate
 * loads or searches albums and calls back onAlbumsLoaded, which refills mAlbums in place and
 * updates the search title and empty state. Selecting an album queues it in mSelectedAlbums and
 * asks the presenter for its songs. onAlbumSongsLoaded moves those songs into items only while the
 * album is still queued, and deselecting removes them again by album name. The layout manager is
 * rebuilt when the grid setting or the screen orientation changes.
 */
package music.mp3.player.musicplayer.ui.album.list;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import app.settings.AppSettings;
import app.util.AdHelper;
import app.util.AdHolder;

import app.event.EventType;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.helper.ContextMenuHelper;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.addfromalbum.list.BrowseAlbumListActivity;
import music.mp3.player.musicplayer.ui.base.BaseListObjFragment;
import music.mp3.player.musicplayer.ui.main.CommonListSongActivity;
import music.mp3.player.musicplayer.ui.main.CommonListSongSelectActivity;

import mvp.AlbumPresenter;
import mvp.AlbumView;

public class ListAlbumFragment extends BaseListObjFragment implements AlbumView {
    @BindView(R.id.mp_coordinator_layout_main)
    ViewGroup albumListContainer;

    private AlbumPresenter albumPresenter;
    private AlbumAdapter albumAdapter;

    /**
     * The adapter is built on this exact list in initViews, so it is cleared and refilled rather
     * than replaced; assigning a new list would leave the adapter showing the old one.
     */
    private List<Album> mAlbums = new ArrayList<>();
    /**
     * Albums whose songs were requested but have not arrived yet; an entry leaves when its songs
     * arrive or when the album is deselected.
     */
    private List<Album> mSelectedAlbums = new ArrayList<>();

    /**
     * Read from AppSettings in initViews and then updated only by onGridModeChanged.
     */
    private boolean mIsGridMode = false;

    private void refreshAlbums() {
        albumPresenter.loadAlbums();
    }

    public static ListAlbumFragment newInstance() {
        Bundle args = new Bundle();
        ListAlbumFragment fragment = new ListAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The mode is stored in the arguments under "INTENT_PARAM_MODE"; the no-argument overload
     * stores no mode at all.
     */
    public static ListAlbumFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("INTENT_PARAM_MODE", mode);
        ListAlbumFragment fragment = new ListAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing unless the grid setting is on, since a linear list has no span count to change.
     * Both the adapter and the layout manager are detached before the new GridLayoutManager is
     * attached, so every item is laid out again with the new column count.
     */
    private void updateGridLayout(int orientation) {
        if (rvList == null || albumAdapter == null) return;

        boolean isAlbumGrid = AppSettings.isGridAlbum( context );
        if (!isAlbumGrid) return;

        rvList.setAdapter(null);
        rvList.setLayoutManager(null);
        GridLayoutManager layoutManager = new GridLayoutManager(context, calculateSpanCount(orientation));
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(albumAdapter);
        albumAdapter.notifyDataSetChanged();
    }

    private void applyListMode() {
        // The adapter's selection mode follows the fragment's list mode; other modes leave it unchanged
        switch (mode) {
            case 0:
                albumAdapter.setSelectionMode(0);
                break;
            case 1:
                albumAdapter.setSelectionMode(1);
                break;
            case 2:
                albumAdapter.setSelectionMode(2);
                break;
        }
    }

    /**
     * Columns are the screen width divided by one cell plus padding on both sides, using integer
     * division. For example, 1080 px wide with a 300 px cell and 15 px padding gives 1080 / 330 =
     * 3. If the grid setting is off or any lookup throws, the result is 3.
     */
    private int calculateSpanCount(int orientation) {
        if (AppSettings.isGridAlbum( context )) {
            try {
                Display display = getHostActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                int padding = (int) getResources().getDimension(R.dimen.padding_in_album_grid);
                int cellWidth = (int) getResources().getDimension(R.dimen.album_cover_in_grid_width);
                return outMetrics.widthPixels / (cellWidth + padding * 2);
            } catch (Exception ex) {
                // fall back to the default column count
            }
        }

        return 3;
    }

    @Override
    public String getListType() {
        return "ALBUM";
    }

    @Override
    public void onSelectionReset() {

    }

    @Override
    protected int getSelectedCount() {
        return albumAdapter.getSelectedItems().size();
    }

    /**
     * Clears the adapter's selection together with the collected songs and the pending albums, so
     * no song from the old data stays selected.
     */
    @Override
    public void onDataChanged() {
        albumAdapter.clearSelection();

        items.clear();
        mSelectedAlbums.clear();
        notifySelectMode();
    }

    @Override
    protected void onSearchQueryChanged(String query) {
        albumPresenter.searchAlbums(query);
    }

    @Override
    protected void initViews() {
        super.initViews();

        tvNoData.setText(R.string.msg_no_album);
        ivNoData.setImageResource(R.drawable.ic_cover_album_default);


        // The adapter must exist before applyListMode and setGridMode run, which is why it is
        // built before them.
        mIsGridMode = AppSettings.isGridAlbum( context );
        albumAdapter = new AlbumAdapter(
                context,
                mAlbums,
                this
        );
        applyListMode();
        int orientation = getResources().getConfiguration().orientation;

        if (mIsGridMode) {
            rvList.setLayoutManager(new GridLayoutManager(context, calculateSpanCount(orientation)));
        } else {
            rvList.setLayoutManager(new LinearLayoutManager(context));

        }
        rvList.setAdapter(albumAdapter);
        albumAdapter.setGridMode(mIsGridMode);

        // The listener is set again here because onDestroyView detaches the presenter, while
        // onCreate, which first sets it, runs only once per fragment instance.
        albumPresenter.setListener(this);
        albumPresenter.loadAlbums();

        // Pull-to-refresh is turned off, so the refresh listener only fires if something enables
        // the SwipeRefreshLayout again.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(() -> refreshAlbums());

        //Support for Native Ads
        if (AdHolder.nativeAd != null) {
            showAds();
            // adsShown is set only after showAds has run, so this first call builds the ad view
            // and any later showAds call does nothing.
            adsShown = true;
        }


    }
    private boolean adsShown = false;
    @Override
    public void showAds() {
        // The guard keeps a second native ad view from being added into llBannerBottom.
        if( !adsShown )
            AdHelper.createNativeAdView( getActivity(), AdHolder.nativeAd, R.layout.view_ads_in_song_list, llBannerBottom);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only landscape and portrait rebuild the grid; any other orientation value leaves the
        // layout as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateGridLayout(newConfig.orientation);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateGridLayout(newConfig.orientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is attached here and again in initViews, and detached in onDestroyView.
        albumPresenter = new AlbumPresenter( context );
        albumPresenter.setListener(this);
    }

    @Override
    public void onDestroyView() {
        albumPresenter.detach();

        super.onDestroyView();
    }

    @Override
    public void onAlbumSongsLoaded(List<Song> songs, Album album) {
        // indexOf uses Album.equals. Songs for an album that was deselected before they arrived
        // are dropped here, because the album is no longer queued.
        int pos = mSelectedAlbums.indexOf(album);
        if (pos >= 0) {
            items.addAll(songs);
            mSelectedAlbums.remove(pos);
        }
    }

    @Override
    public void onAlbumSelected(Album album) {
        notifySelectMode();

        // An album that is already pending, or whose songs have already arrived, is not requested
        // a second time.
        if (!mSelectedAlbums.contains(album) && !hasSongsOf(album)) {
            mSelectedAlbums.add(album);
            albumPresenter.selectAlbum(album);
        }
    }

    private boolean hasSongsOf(Album album) {
        // Songs are matched by album name. String.valueOf turns a null albumName into "null"
        // rather than throwing, and every entry in items is cast to Song.
        for (Object item : items) {
            if (String.valueOf(((Song) item).albumName).equals(album.getAlbumName())) return true;
        }
        return false;
    }

    @Override
    public void onAlbumDeselected(Album album) {
        notifySelectMode();

        mSelectedAlbums.remove(album);
        // The loop runs backwards so that removing by index does not skip the element that shifts
        // into the freed slot. Songs from any other album with the same name are removed as well.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (String.valueOf(((Song) items.get(i)).albumName).equals(album.getAlbumName()))
                items.remove(i);
        }
    }

    @Override
    public void onAlbumClicked(Album album) {
        // Mode 1 opens the album inside a host BrowseAlbumListActivity, mode 2 opens the song
        // selection screen, and any other mode opens the song list for a result with request code
        // 14. That last case starts nothing when the context is not an Activity.
        if (mode == 1) {
            if (getActivity() instanceof BrowseAlbumListActivity) {
                BrowseAlbumListActivity act = (BrowseAlbumListActivity) getActivity();
                act.openAlbumDetail(album);
            }
        } else {
            Intent intent = null;
            if (mode == 2) {
                intent = new Intent(context, CommonListSongSelectActivity.class);
                intent.putExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DETAILS", album);
                startActivity(intent);
            } else {
                intent = new Intent(context, CommonListSongActivity.class);
                intent.putExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DETAILS", album);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 14);
                }
            }
        }
    }

    @Override
    public void onAlbumMoreClicked(View view, Album album, int pos) {
        ContextMenuHelper contextMenuHelper = ContextMenuHelper.newInstanceWithParcelable(album);
        contextMenuHelper.show(getChildFragmentManager(), contextMenuHelper.getTag());
    }

    @Override
    public void onAlbumsLoaded(List<Album> albums) {
        active = true;

        // Stops the refresh spinner if a pull-to-refresh triggered this load.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        mAlbums.clear();
        if (albums != null) {
            mAlbums.addAll(albums);
        }

        onListUpdated();

        albumAdapter.notifyDataSetChanged();

        if (mAlbums.isEmpty()) {
            // The title and hint change only while no search text is entered. For example, 12
            // albums give the search hint followed by " (12)".
            if (TextUtils.isEmpty(searchText)) {
                tvSearchTitle.setText(getSearchHintRes());
                actvSearch.setHint(getSearchHintRes());
            }

            showEmptyState(true);
        } else {
             if (TextUtils.isEmpty(searchText)) {
                String title = getSearchHint() + " (" + mAlbums.size() + ")";
                tvSearchTitle.setText(title);
                actvSearch.setHint(title);
            }

            showEmptyState(false);
        }

        // The flag is consumed here, so ALBUM_LIST_READY is posted once for the first load after
        // userVisible was set.
        if (userVisible) {
            userVisible = false;
            EventBus.getDefault().post(EventType.ALBUM_LIST_READY);
        }
    }

    @Override
    public void onListUpdated() {

    }

    @Override
    public void onGridModeChanged(boolean isGridMode) {
        mIsGridMode = isGridMode;

        int orientation = getResources().getConfiguration().orientation;

        if (mIsGridMode) {
            rvList.setLayoutManager(new GridLayoutManager(getContext(), calculateSpanCount(orientation)));
        } else {
            rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        // The adapter is attached again after the new layout manager so that the items are laid
        // out in the new mode.
        rvList.setItemAnimator(new DefaultItemAnimator());
        rvList.setAdapter(albumAdapter);

        albumAdapter.setGridMode(mIsGridMode);

        onListUpdated();
    }

    /**
     * Performs a linear search over the presenter's albums and returns the first one whose name
     * equals the song's album name. It returns null when there is no presenter or no album
     * matches.
     */
    public Album findAlbumForSong(Song song) {
        if (albumPresenter == null) {
            return null;
        }
        List<Album> albums = albumPresenter.getAlbums();
        Album album = null;
        String albumName = song.getAlbumName();
        for (Album temp : albums) {
            if (temp.getAlbumName().equals(albumName)) {
                album = temp;
                break;
            }
        }
        return album;
    }
}
