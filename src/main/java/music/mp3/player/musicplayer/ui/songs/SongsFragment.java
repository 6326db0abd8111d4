/*
 * Screen that lists all songs under the list type "SONG", with a sort button, an empty-state hint
 * and ad slots. onCreate creates the sort popup and a SongListPresenter with this fragment as its
 * listener. onCreateView binds the views and sets the empty text. onViewCreated builds a
 * SongAdapter over the inherited songs list and then asks the presenter to load. Loads go through
 * presenter.onItemChanged(0), and data changes come back through onDataChanged to refreshAdapter.
 */
package music.mp3.player.musicplayer.ui.songs;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import callback.ListFragmentCallback;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment;
import music.mp3.player.musicplayer.ui.custom.WrapContentLinearLayoutManager;
import music.mp3.player.musicplayer.ui.selector.SelectMultipleObjActivity;

import mvp.SongListPresenter;
import app.ui.songlist.SongSelectionListener;

import app.actions.SortMenuPopup;

import app.settings.AppSettings;

import app.util.AdHelper;
import app.util.AdHolder;

public class SongsFragment extends BaseListSongFragment implements SongSelectionListener, ListFragmentCallback {

    @BindView(R.id.tv_no_song_hint)
    TextView tvNoSongHint;

    @BindView(R.id.vg_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;

    @BindView(R.id.mp_ll_banner_bottom)
    RelativeLayout llBannerBottom;
    private SortMenuPopup sortMenu;
    private boolean isFirstLoad;
    private PopupWindow popupWindow;
    private List cachedSongs = new ArrayList();
    int selectedIndex = 0;
    private int sortMode;
    @BindView(R.id.mp_btn_sort_list)
    View btnSortList;

    private void setupList() {
        // Passing this fragment as the listener sends the adapter's selection counts to
        // onTrackSelected.
        adapter = new SongAdapter(context, songs, "SONG", this);
        sortMode = AppSettings.getSongListViewType(context);
        // onCreate sets isFirstLoad to false, so the adapter's drag flag is false here.
        adapter.setDragEnabled(isFirstLoad);
        rvListSong.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        rvListSong.setAdapter(adapter);
        // Pull-to-refresh is turned off, but refreshSongs still shows its spinner from code.
        swipeRefreshDetail.setEnabled(false);
        swipeRefreshDetail.setOnRefreshListener(() -> reload());
        setupSearchBox();
        setupPlayButtons();
    }

    private void reload() {
        presenter.onItemChanged(0);
    }

    public static SongsFragment newInstance() {
        Bundle args = new Bundle();
        SongsFragment fragment = new SongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SongsFragment newInstance(int mode) {
        Bundle args = new Bundle();
        // The mode is stored under "INTENT_PARAM_MODE" in the arguments; the factory without a
        // mode leaves that key out.
        args.putInt("INTENT_PARAM_MODE", mode);
        SongsFragment fragment = new SongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onOrientationChange(int orientation) {

    }

    @Override
    public void onTrackSelected(int count) {
        // Only a multi-select host is told the count; in any other host the count goes nowhere.
        if (getActivity() instanceof SelectMultipleObjActivity) {
            ((SelectMultipleObjActivity) getActivity()).updateSelectedCount(count);
        }
    }

    @Override
    public List getSelectedItems() {
        return getSongs();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void showAds() {
        AdHelper.createNativeAdViewStyled(getActivity(), AdHolder.nativeAd, R.layout.view_ads_in_song_list, llBannerBottom, false);
    }

    @Override
    protected void setEmptyStateText() {
        super.setEmptyStateText();
        tvNoSongHint.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEmptyLayout(boolean show) {
        super.showEmptyLayout(show);
        // An empty list shows the empty-state ad container and hides the bottom banner; a filled
        // list does the reverse.
        if (show) {
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            if(llBannerBottom != null) llBannerBottom.setVisibility(View.GONE);
        } else {
            llAdsContainerEmptySong.setVisibility(View.GONE);
            if(llBannerBottom != null) llBannerBottom.setVisibility(View.VISIBLE);
        }
    }

    public void refreshSongs() {
        // Shows the spinner before asking the presenter for data; stopRefresh is what hides it
        // again.
        swipeRefreshDetail.setRefreshing(true);
        presenter.onItemChanged(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 goes to the popup menu helper to apply a ringtone and is not passed on
        // to super; every other code goes to the base class.
        if (requestCode == 10) {
            if (popupMenuHelper != null) popupMenuHelper.applyRingtone();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // An open popup is dismissed on any configuration change, rotation included.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        int orientation = newConfig.orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onOrientationChange(orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            onOrientationChange(orientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLoad = false;
        sortMenu = new SortMenuPopup(context);
        sortMenu.setFragment(this);
        presenter = new SongListPresenter(context);
        presenter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_obj_common, container, false);
        // Views are bound first because setEmptyStateText then touches tvNoSongHint.
        unbinder = ButterKnife.bind(this, view);
        applyTheme();

        setEmptyStateText();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupList runs first, so the adapter and refresh listener exist before the first load
        // starts.
        setupList();
        refreshSongs();
    }

    public void stopRefresh() {
        if (swipeRefreshDetail.isRefreshing()) {
            swipeRefreshDetail.setRefreshing(false);
        }
    }


    @OnClick(R.id.mp_btn_sort_list)
    void sortListSong() {
        sortMenu.showSortMenu(btnSortList, "SONG");
    }

    @Override
    public String getListType() {
        return "SONG";
    }

    @Override
    public void onDataChanged() {
        refreshAdapter();
    }
}
