/*
 * Hosts one multi-select list at a time, chosen from a dropdown, under a shared action bar that
 * plays, deletes, adds to a playlist or opens more options for the songs the current fragment
 * reports as selected. The dropdown entries are the titles of the tabs enabled in settings.
 * Picking one sets selectedIndex, and showCurrentFragment maps that title back to a new fragment
 * and swaps it in. Each action reads the selection from currentFragment and clears it afterwards
 * through onDataChanged. A detail-info extra replaces the dropdown with a fixed label.
 */
package music.mp3.player.musicplayer.ui.selector;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.util.AdHelper;
import app.util.FragmentTransactions;
import app.util.MusicUtils;

import library.LibraryManager;

import app.settings.AppSettings;

import app.ui.dialog.PlaylistPickerDialog;

import callback.ListFragmentCallback;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.album.list.ListAlbumFragment;
import music.mp3.player.musicplayer.ui.artist.list.ListArtistFragment;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import music.mp3.player.musicplayer.ui.genre.list.ListGenreFragment;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.songs.SongsFragment;

public class SelectMultipleObjActivity extends BaseActivity implements DropdownAdapter.ItemSelectListener {
    private Unbinder unbinder;

    @BindView(R.id.select_multiple_container)
    ViewGroup mainContainer;

    @BindView(R.id.rl_dropdown_list_type)
    View rlDropdownShowList;

    @BindView(R.id.tv_list_type)
    TextView txtListSelected;

    @BindView(R.id.ll_selected_number)
    View llSelectedNumber;
    @BindView(R.id.tv_num_selected)
    TextView txtSelectedNumber;

    @BindView(R.id.tv_detail_info)
    TextView txtDetailInfo;

    @BindView(R.id.ll_quick_more_option)
    View vMulMoreOption;

    @BindView(R.id.pnl_quick_more_option)
    ViewGroup vgLayoutMulActions;


    private PopupWindow dropdownPopup;
    /**
     * Titles of the enabled tabs in settings order; selectedIndex and the dropdown positions index
     * this list, not titles.
     */
    private List items;
    private String[] titles;
    /**
     * Set as a side effect of getFragmentForPosition; every action reads it, so it stays null if
     * the first title matches no known list.
     */
    private ListFragmentCallback currentFragment;
    int selectedIndex = 0;
    private Context context;
    private String detailInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivityContext();
        setContentView(R.layout.activity_select_multiple_obj);
        unbinder = ButterKnife.bind(this);
        // setupViews must run before the intent is read, because the detail label below indexes
        // items, which setupViews fills.
        setupViews();

        Intent intent = getIntent();
        // Index into items; a value at or beyond the number of enabled tabs throws
        // IndexOutOfBoundsException when items is read.
        selectedIndex = intent.getIntExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DROPDOWN_ITEM_POS", 0);
        detailInfo = intent.getStringExtra("DETAIL_INFO_INSTEAD_OF_DROPDOWN_MENU"); // Nếu truyền cái này vào thì tắt selected tab đi
        // The label is built from the list title and the extra, e.g. " - " + title + ": " +
        // detailInfo.
        if (detailInfo != null){
            rlDropdownShowList.setVisibility(View.GONE);
            txtDetailInfo.setVisibility(View.VISIBLE);
            txtDetailInfo.setText( " - " + items.get(selectedIndex) + ": " + detailInfo);
        } else {
            rlDropdownShowList.setVisibility(View.VISIBLE);
            txtDetailInfo.setVisibility(View.GONE);

        }
        showCurrentFragment();
        if (MainHomeActivity.isLargeScreen && AdHelper.canShowAds(this)){
            // Posting to a Handler defers the ad load to a later main-thread message, after
            // onCreate returns.
            new Handler().post(() -> showNativeAd());
        }
    }

    private void setupViews() {
        applyBackground(mainContainer);
        vgLayoutMulActions.setVisibility(View.VISIBLE);
        titles = context.getResources().getStringArray(R.array.titles);

        rlDropdownShowList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDropdown(view);
            }
        });
        items = new ArrayList<>();
        // Each stored entry is a decimal index into titles, e.g. "3" adds titles[3]. A non-numeric
        // entry throws NumberFormatException, and an out-of-range one throws
        // ArrayIndexOutOfBoundsException.
        List<String> selectedTitles = AppSettings.getMusicTabsShowed(context);
        for (String pos : selectedTitles) {
            items.add(titles[Integer.parseInt(pos)]);
        }

    }

    @OnClick(R.id.iv_list_back)
    void onClickBtnBack() {
        MusicUtils.toggleKeyboard(this, false);
        onBackPressed();
    }

    private void showDropdown(View view) {
        View menuView = LayoutInflater.from(this)
                .inflate(R.layout.popup_drop_down_list_common, null, false);

        // The popup is focusable, and with the background drawable set below, a touch outside can
        // dismiss it.
        dropdownPopup = new PopupWindow(
                menuView,
                getResources().getDimensionPixelSize(R.dimen.dropdown_menu_selector_width),
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        dropdownPopup.setBackgroundDrawable(new ColorDrawable(0x00000000)); // transparent
        dropdownPopup.setAnimationStyle(R.style.dialog_animation_fade);

        // A fresh adapter over the current items is built each time the popup opens; this activity
        // receives the choice through onItemSelected.
        DropdownAdapter adapter = new DropdownAdapter(this, items, this);
        adapter.setSelectedPosition(selectedIndex);

        RecyclerView recyclerView = menuView.findViewById(R.id.rv_menu_items);
        recyclerView.setAdapter(adapter);

        dropdownPopup.showAsDropDown(view);
    }

    @Override
    public void onItemSelected(String item, int position) {
        // The popup is null only if a selection arrives before any popup was shown.
        if (dropdownPopup != null) {
            dropdownPopup.dismiss();
        }
        // The fragment is rebuilt even when the same entry is picked again, which discards that
        // list's current selection.
        selectedIndex = position;
        showCurrentFragment();
    }

    @OnClick(R.id.ll_quick_more_addplaylist)
    void addSelectedAlbumsToPlaylist() {
        List<Song> selectedSongs = getSelectedItems();

        // An empty selection shows the no-selection dialog instead of the picker.
        if (selectedSongs.size() > 0) {

            PlaylistPickerDialog playlistDialog = PlaylistPickerDialog.newInstance(LibraryManager.getInstance().getMusicRepository().getFavoritePlaylists(AppSettings.getPlaylistSort(context), AppSettings.isPlaylistAscending(context), false));
            playlistDialog.setListener(new PlaylistPickerDialog.PlaylistPickerListener() {
                @Override
                public void onPlaylistSelected(Playlist playlist) {
                    String playlistName = playlist.getPlaylistName();
                    // The selection is read again at pick time and copied into a new list, so
                    // clearing it afterwards does not empty the list handed to MusicUtils.
                    MusicUtils.addSongsToPlaylist(context, new ArrayList<>(getSelectedItems()), playlistName);
                    clearSelectedItems();
                }

                @Override
                public void onAddNewPlaylist() {
                    MusicUtils.showAddToPlaylistDialog(context, new ArrayList<>(getSelectedItems()),
                            () -> {
                                // For a new playlist, the selection is cleared from the dialog's
                                // callback rather than right away.
                                finishSelection();
                            });
                }

                private void finishSelection() {
                    clearSelectedItems();
                }
            });
            playlistDialog.show(getSupportFragmentManager(), "pick_playlist");
        } else {
            MusicUtils.showNoSelectionDialog(context);
        }
    }

    @OnClick(R.id.ll_quick_more_delete)
    void deleteSelectedAlbums() {
        List<Song> selectedSongs = getSelectedItems();

        if (selectedSongs.size() > 0) {
            // The selection is cleared from the delete callback rather than right away.
            MusicUtils.deleteSongsWithCallback(context, new ArrayList<>(getSelectedItems()), this::clearSelectionAfterDelete);
        } else {
            MusicUtils.showNoSelectionDialog(context);
        }
    }

    private void clearSelectedItems() {
        // onDataChanged is the fragment's reset hook; in the folder list it clears checks,
        // collected songs and pending loads.
        currentFragment.onDataChanged();
    }

    private List getSelectedItems() {
        // Requires currentFragment to be set; every caller treats the raw list as songs.
        return currentFragment.getSelectedItems();
    }

    private void clearSelectionAfterDelete() {
        clearSelectedItems();
    }

    private void clearSelectionAfterMore() {
        clearSelectedItems();
    }

    @OnClick(R.id.ll_quick_more_play)
    void playSelectedAlbums() {
        List<Song> selectedSongs = getSelectedItems();

        if (selectedSongs.size() > 0) {
            // Playback starts at the first selected song from its own copy of the list, so the
            // selection can be cleared at once.
            MusicPlayerManager.playListAt(context,new ArrayList<>(selectedSongs), 0, true);
            clearSelectedItems();
        } else {
            MusicUtils.showNoSelectionDialog(context);
        }
    }

    @OnClick(R.id.ll_quick_more_option)
    void openMoreActionMul() {
        List<Song> selectedSongs = getSelectedItems();

        if (selectedSongs.size() > 0) {
            // vMulMoreOption anchors the popup menu, and clearSelectionAfterMore is passed as its
            // callback.
            MusicUtils.showSongsPopupMenu(context, this::clearSelectionAfterMore, new ArrayList<>(getSelectedItems()), vMulMoreOption);
        } else {
            MusicUtils.showNoSelectionDialog(context);
        }
    }

    private void showCurrentFragment() {
        // Only a known title yields a fragment; otherwise the header and the shown list stay as
        // they were.
        ListFragmentCallback fragment = getFragmentForPosition(selectedIndex);
        if (fragment != null) {
            txtListSelected.setText((CharSequence) items.get(selectedIndex));
            String tag = fragment.getListType();
            // The fragment's list type serves as its transaction tag, and the fragment goes into
            // ll_root_container_wrapper.
            FragmentTransactions.replaceFragment((Fragment) fragment, false, tag, getSupportFragmentManager(), R.id.ll_root_container_wrapper);
        }
    }

    public ListFragmentCallback getFragmentForPosition(int position) {

        // Matches by title text rather than position, because items holds only the enabled tabs in
        // settings order; e.g. if settings store "3" then "0", position 0 is titles[3] and opens
        // the album list. Each branch creates a new fragment and stores it in currentFragment.
        if (((String)this.items.get(position)).equals(titles[0])) {
            currentFragment = SongsFragment.newInstance(1);
            return currentFragment;
        }
        else if (((String)this.items.get(position)).equals(titles[3])){
            currentFragment = ListAlbumFragment.newInstance(2);
            return currentFragment;
        }
        else if (((String)this.items.get(position)).equals(titles[4])){
            currentFragment = ListArtistFragment.newInstanceWithMode(2);
            return currentFragment;
        }
        else if (((String)this.items.get(position)).equals(titles[1])){
            currentFragment = SelectPlaylistListFragment.newInstance();
            return currentFragment;
        }
        else if (((String)this.items.get(position)).equals(titles[2])){
            currentFragment = SelectFolderListFragment.newInstance();
            return currentFragment;
        }
        else if (((String)this.items.get(position)).equals(titles[5])){
            currentFragment = ListGenreFragment.newInstanceWithMode(2);
            return currentFragment;
        }
        else
            return null;
    }

    public void updateSelectedCount(int count) {
        // The count badge shows only when at least one item is selected; e.g. 0 hides it and 4
        // shows "4".
        txtSelectedNumber.setText(count +"");
        llSelectedNumber.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void showNativeAd() {
        int[] nativeRes = new int[]{R.string.native_detail_0, R.string.native_detail_1};
        ViewGroup containerBannerDetail = findViewById(R.id.mp_ll_banner_detail_select);
        // Both string resources go to the base class's loader together with the row layout and the
        // banner container.
        loadNativeAdDefault(nativeRes, R.layout.view_ads_in_song_list, containerBannerDetail);
    }
}
