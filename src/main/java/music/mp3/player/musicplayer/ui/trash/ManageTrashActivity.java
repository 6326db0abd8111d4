/*
 * Screen for trashed songs: it lists them with checkboxes, lets the user search and sort them, and
 * restores or permanently deletes the checked ones. onCreate binds the views, colors the
 * fast-scroll bar, creates the sort popup and a SongSearchPresenter that reports back through
 * SongSearchView, then asks the presenter to load songs using the launching intent's extras.
 * Loaded songs pass through showSongs into the songs list that TrashSongAdapter also reads, and
 * the search title shows the count while no query is typed. The adapter holds the selection; the
 * restore and delete buttons act on a copy of it. Bottom ads load only on large screens when
 * AdHelper allows them.
 */
package music.mp3.player.musicplayer.ui.trash;

import search.SongSearchPresenter;
import search.SongSearchView;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import app.util.AdHelper;
import app.util.MusicUtils;

import com.google.android.gms.ads.AdView;
import com.utility.UtilsLib;

import app.actions.TrashSortPopup;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;

import selection.SelectionHelper;
import app.prefs.PlayerSettings;

import theme.ThemeColors;
import theme.ThemeManager;

public class ManageTrashActivity extends BaseActivity implements SongSearchView {

    private Context context;
    private SongSearchPresenter songPresenter;
    private TrashSongAdapter trashAdapter;
    private TrashSortPopup sortHelper;
    /**
     * The same list object is given to TrashSongAdapter, so showSongs refills it in place rather
     * than replacing it, keeping the adapter on current data.
     */
    private List songs = new ArrayList();

    @BindView(R.id.toolbar_second)
    Toolbar toolbarSongToPl;
    @BindView(R.id.mp_rv_song_to_pl_data)
    FastScrollRecyclerView rvSongToPlData;
    @BindView(R.id.tv_list_empty)
    TextView tvSongToPlNoPl;
    @BindView(R.id.iv_list_empty)
    ImageView ivSongToPlNoPl;


    @BindView(R.id.mp_box_search)
    View boxSearch;
    @BindView(R.id.mp_actv_song_search_track)
    AutoCompleteTextView actvSongSearchTrack;
    @BindView(R.id.mp_btn_sort_list)
    View btnSortList;
    @BindView(R.id.mp_cb_check_all)
    CheckBox cb_check_all;
    @BindView(R.id.mp_ib_song_search)
    ImageView ibSongSearch;
    @BindView(R.id.mp_rl_song_search)
    RelativeLayout rlSongSearch;
    @BindView(R.id.mp_txt_search_title)
    TextView txtSearchTitle;
    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.mp_tv_number_checked)
    TextView tvCheckedNumber;

    @BindView(R.id.mp_ll_ads_root)
    ViewGroup layoutEmpty;
    @BindView(R.id.vg_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.vg_banner_bottom_container)
    LinearLayout llBannerBottom;

    @BindView(R.id.root_root_container)
    View container;
    /**
     * Destroyed in onDestroy when not null.
     */
    AdView adView;
    int checkedCount = 0;
    /**
     * Last text typed in the search field; while it is empty, showSongs writes the song count into
     * the title and hint.
     */
    private String searchQuery = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_trash);
        // Binding must come before applyColorTheme and setupViews, which both use bound views.
        ButterKnife.bind(this);
        context = this;

        applyColorTheme();

        sortHelper = new TrashSortPopup(context);
        songPresenter = new SongSearchPresenter(context);
        // Registered before reloadSongs so the loaded songs come back through onSongsLoaded.
        songPresenter.setListener(this);

        PlayerSettings pSettings = PlayerSettings.getInstance(context);
        // Stores 9999 as the last-deleted interval each time this screen is created.
        pSettings.setLastDeletedInterval(9999);

        setupViews();

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries none, and that value is passed to the
        // presenter unchanged.
        songPresenter.reloadSongs(extras);

        loadAdsIfNeeded();
    }

    private void applyColorTheme() {
        ThemeColors colors = ThemeManager.getCurrentTheme(getActivityContext());
        rvSongToPlData.setPopupBgColor(colors.getAccentColor());
        rvSongToPlData.setThumbColor(colors.getAccentColor());
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter that onCreate registered this activity with.
        songPresenter.detach();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Returns a new list holding the adapter's current selection, so the restore and delete calls
     * do not get the adapter's own list.
     */
    private List getCheckedSongs() {
        ArrayList checkedList = new ArrayList<>();
        List selectedSongs = trashAdapter.getSelectedSongs();
        checkedList.addAll(selectedSongs);
        return checkedList;
    }

    private void setupViews() {
        setSupportActionBar(toolbarSongToPl);
        // getSupportActionBar is non-null here because the toolbar was set as the action bar on
        // the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyBackground(container);

        ivSongToPlNoPl.setImageResource(R.drawable.ic_song_cover_default);
        tvSongToPlNoPl.setText(getString(R.string.lb_no_songs));
        // init recycleview
        cb_check_all.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckAllChanged(buttonView, isChecked));


        trashAdapter = new TrashSongAdapter(context, songs, this);
        rvSongToPlData.setLayoutManager(new LinearLayoutManager(context));
        rvSongToPlData.setAdapter(trashAdapter);

        setupSearchBar();
    }

    private void setupSearchBar() {
        MusicUtils.toggleKeyboard(this, false);
        // SRC_IN turns the field's background drawable white while keeping its shape.
        actvSongSearchTrack.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        actvSongSearchTrack.setOnEditorActionListener((v, i, k) -> onEditorAction(v, i, k));
    }

    private void loadBottomAds() {
        // Passes two ad-unit string resources and the bottom ad layout to loadNativeAdDefault,
        // targeting the bottom banner container.
        loadNativeAdDefault(new int[]{
                R.string.mp_native_ads_bottom_other_0, R.string.mp_native_ads_bottom_other_1
        }, R.layout.view_ads_common_bottom, findViewById(R.id.vg_banner_bottom_container));
    }

    private void onCheckAllChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            trashAdapter.selectAll();
        } else {
            trashAdapter.resetSelection();
        }
    }

    private void focusSearchField() {
        actvSongSearchTrack.requestFocus();
    }

    private boolean onEditorAction(TextView v, int i, KeyEvent k) {
        // Any of these five IME actions runs the search with the current text, hides the keyboard
        // and, 200 ms later, moves focus back to the search field.
        if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_DONE
                || i == EditorInfo.IME_ACTION_GO || i == EditorInfo.IME_ACTION_NEXT
                || i == EditorInfo.IME_ACTION_SEND) {
            // fetch search data
            searchSongs(actvSongSearchTrack.getText().toString());
            // hide keyboard
            UtilsLib.showOrHideKeyboard(ManageTrashActivity.this, false);
            new android.os.Handler()
                    .postDelayed(() -> focusSearchField(), 200);
        }
        // Returning false leaves the action unconsumed, so the default IME handling still runs.
        return false;
    }

    @Override
    public void onTrackSelected(int count) {
        // Shows the checked count reported through SongSearchView.
        tvCheckedNumber.setText(count+"");
    }

    public void onSelectionChanged(int selectedCount, int totalCount) {
        // Hands both counts to SelectionHelper with this activity.
        SelectionHelper.update(this, selectedCount, totalCount);
    }

    @Override
    public void showSongPopupMenu(View v, Song s, int pos) {

    }

    @Override
    public void onSongClicked(Song s, int pos) {

    }

    /**
     * Trashed songs are not reordered.
     */
    @Override
    public void onItemMoved(int fromPos, int toPos) {
    }

    @Override
    public void onSongsLoaded(List<Song> songs) {
        showSongs(songs);
    }

    @Override
    public void showSongs(List songs) {
        // A null result is treated as an empty list.
        if (songs == null) {
            songs = new ArrayList();
        }
        this.songs.clear();
        this.songs.addAll(songs);
        // The whole contents were replaced, so every row is refreshed.
        trashAdapter.notifyDataSetChanged();
        if (this.songs.isEmpty()) {
            showEmptyView(true);
            // The title and hint change only when no query is typed: an empty list shows the plain
            // hint, and 12 songs show getSearchHint() followed by " (12)".
            if (TextUtils.isEmpty(searchQuery)) {
                txtSearchTitle.setText(getSearchHintRes());
                actvSongSearchTrack.setHint(getSearchHintRes());
            }
        } else {
            showEmptyView(false);
            if (TextUtils.isEmpty(searchQuery)) {
                String mTitle = getSearchHint() + " (" + this.songs.size() + ")";
                txtSearchTitle.setText(mTitle);
                actvSongSearchTrack.setHint(mTitle);
            }
        }
    }

    public void searchSongs(String query) {
        // Every search goes through the presenter rather than filtering the list here.
        songPresenter.submitQuery(query);
    }

    @OnClick(R.id.mp_box_search)
    void onClearBoxSearch() {
        // A tap with text in the field clears it, which fires onTextChanged and reruns the search
        // with an empty query; a tap on an empty field closes the search row, hides the keyboard
        // and shows the title again.
        if (actvSongSearchTrack.getText() != null
                && !actvSongSearchTrack.getText().toString().isEmpty()) {
            actvSongSearchTrack.setText(null);
        } else {
            txtSearchTitle.setVisibility(View.VISIBLE);
            rlSongSearch.setVisibility(View.GONE);
            ibSongSearch.setClickable(true);
            MusicUtils.toggleKeyboard(this, false);
        }
    }

    @OnClick({R.id.mp_ib_song_search, R.id.tv_toolbar_search})
    void onSearch() {
        // Opening the search row focuses the field, shows the keyboard and makes the search icon
        // unclickable; onClearBoxSearch makes it clickable again when it closes the row.
        if (rlSongSearch.getVisibility() == View.GONE) {
            rlSongSearch.setVisibility(View.VISIBLE);
            actvSongSearchTrack.requestFocus();
            MusicUtils.toggleKeyboard(this, true);
            txtSearchTitle.setVisibility(View.GONE);
            ibSongSearch.setClickable(false);
        } else {
            rlSongSearch.setVisibility(View.GONE);
            txtSearchTitle.setVisibility(View.VISIBLE);
            MusicUtils.toggleKeyboard(this, false);
        }
    }

    @OnTextChanged(R.id.mp_actv_song_search_track)
    void onTextChanged(CharSequence text, int start, int count, int after) {
        // Each text change stores the query and searches right away, with no delay.
        searchQuery = text.toString();
        searchSongs(searchQuery);
    }

    @OnClick(R.id.mp_btn_sort_list)
    void sortListSong() {
        // The sort menu is anchored to the sort button.
        sortHelper.showSortMenu(btnSortList);
    }

    protected void loadAdsIfNeeded() {
        // Posting to a handler created on the main thread runs the ad load after onCreate returns.
        if(MainHomeActivity.isLargeScreen && AdHelper.canShowAds(this)) {
            final ManageTrashActivity activity = this;
            new android.os.Handler()
                    .post(() -> {
                        activity.loadBottomAds();
                    });
        }
    }

    protected void showEmptyView(boolean show) {
        if (show) {
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.mp_btn_restore)
    void restoreSelectedSongs() {
        // Does nothing when no song is checked; otherwise the copied list goes to the restore
        // confirmation.
        List checkedList = getCheckedSongs();
        if(checkedList.size() > 0) {
            MusicUtils.showTrashRestoreConfirm(context, checkedList);
        }
    }

    @OnClick(R.id.mp_btn_del_per)
    void DelPerSelectedSongs() {
        // Same empty-check as restore, then the copied list goes to deleteSongsApi30 for permanent
        // deletion.
        List checkedList = getCheckedSongs();
        if(checkedList.size() > 0) {
            MusicUtils.deleteSongsApi30(context, checkedList);
        }
    }

    @Override
    public void onSongListChanged() {
        // Clears the adapter's selection whenever the song list is reported as changed.
        trashAdapter.clearSelection();
    }
}
