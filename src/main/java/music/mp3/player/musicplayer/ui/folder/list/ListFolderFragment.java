/*
 * Shows the device's music folders as a searchable fast-scroll list, with a horizontal strip of
 * recent folders and a switch that swaps the list for a folder-tree child fragment.
 * ListFolderPresenter does the loading and searching and calls back showFolders and
 * showRecentFolders, which copy the results into the lists the two adapters hold and refresh them.
 * In normal mode, view creation goes through the base class's onCreateView and setup runs from
 * onViewInflated. In browse mode (newBrowseInstance), onCreateView inflates at once, onViewCreated
 * does the setup, the tree switch is hidden and rows lose their more button. Text typed in the
 * search box re-runs the search on every change, and whether the tree was showing is kept in saved
 * state.
 */
package music.mp3.player.musicplayer.ui.folder.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;
import butterknife.Unbinder;

import app.util.FragmentTransactions;
import app.util.MusicUtils;

import com.utility.UtilsLib;

import folderlist.ListFolderPresenter;
import folderlist.ListFolderView;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.helper.ContextMenuHelper;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.ui.addfromfolder.list.BrowseFolderListActivity;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.folder.tree.ViewRootFolderFragment;
import music.mp3.player.musicplayer.ui.main.CommonListSongActivity;

import app.ui.songlist.AbstractListFragment;

import theme.ThemeColors;
import theme.ThemeManager;

public class ListFolderFragment extends AbstractListFragment implements ListFolderView {
    private ListFolderPresenter presenter;
    private Context context;
    /**
     * The same instance is handed to folderAdapter, so showFolders changes it in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private List folders = new ArrayList<>();
    /**
     * Shared with recentAdapter in the same way as folders.
     */
    private List recentFolders = new ArrayList<>();

    private FolderAdapter folderAdapter;
    private RecentFolderAdapter recentAdapter;
    @BindView(R.id.mp_fr_tree_folder)
    FrameLayout frTreeFolder;
    @BindView(R.id.mp_rv_folders)
    FastScrollRecyclerView rvFolders;
    @BindView(R.id.mp_rv_recent_folders)
    RecyclerView rvRecentFolders;
    @BindView(R.id.mp_swipe_refresh_folders)
    SwipeRefreshLayout swipeRefreshFolders;
    @BindView(R.id.iv_list_empty)
    ImageView ivNoFolders;
    @BindView(R.id.tv_list_empty)
    TextView tvNoFolders;
    @BindView(R.id.mp_coordinator_layout_main)
    ViewGroup listContainer;
    @BindView(R.id.mp_btn_show_root)
    SwitchCompat swShowRoot;
    @BindView(R.id.mp_rl_switch_tree)
    ViewGroup vgViewRoot;
    @BindView(R.id.mp_actv_song_search_track)
    AutoCompleteTextView actvAlbumSearch;
    @BindView(R.id.mp_txt_search_title)
    TextView tvAlbumSearchTitle;
    @BindView(R.id.mp_rl_song_search)
    RelativeLayout rlAlbumSearch;
    @BindView(R.id.mp_ib_song_search)
    ImageView ibAlbumSearch;
    @BindView(R.id.mp_box_search)
    View rootOnAccess;

    @BindView(R.id.vg_ads_container_empty)
    LinearLayout llAdsContainerEmptyFolder;
    private Unbinder unbinder;

    /**
     * Created on the first touch of the tree switch, or found again among the child fragments
     * after a restore.
     */
    private ViewRootFolderFragment rootFolderFragment;
    /**
     * Last text typed into the search box; while it is non-empty, showFolders leaves the title and
     * hint alone.
     */
    private String searchQuery = "";
    private boolean browseMode = false;
    /**
     * False while the folder tree is shown in place of the list.
     */
    public boolean listVisible = true;

    private void applyThemeColors() {
        final ThemeColors _theme;
        _theme = ThemeManager.getCurrentTheme(getContext());
        // The fast-scroll popup and thumb use the current theme's accent colour; the switch is
        // tinted with grey and that same accent.
        rvFolders.setPopupBgColor(_theme.getAccentColor());
        rvFolders.setThumbColor(_theme.getAccentColor());
        MusicUtils.tintSwitchColors(swShowRoot, ContextCompat.getColor(context, R.color.grey_b2), ThemeManager.getCurrentTheme(context).getAccentColor());
    }

    private void updateEmptyState() {
        // The empty-state views are shown exactly when the folder list is empty.
        if (folders.isEmpty()) {
            setEmptyViewsVisible(true);
        } else {
            setEmptyViewsVisible(false);
        }
    }

    private void searchFolders(String query) {
        presenter.searchFolders(query);
    }

    /**
     * Sets up the folder list and recent strip, then requests their data.
     */
    private void initAdapters() {
        ivNoFolders.setImageResource(R.drawable.ic_folder_toolbar);
        tvNoFolders.setText(R.string.lb_no_folders);
        if (browseMode) {
            vgViewRoot.setVisibility(View.GONE);
        }

        // The adapter gets this fragment as its listener and is switched to mode 1 in browse mode
        // before it is attached, so even the first rows are bound without a more button.
        folderAdapter = new FolderAdapter(context, folders, this);
        if (browseMode) {
            folderAdapter.setViewMode(1);
        }
        rvFolders.setLayoutManager(new LinearLayoutManager(context));
        rvFolders.setAdapter(folderAdapter);

        swipeRefreshFolders.setEnabled(false);
        swipeRefreshFolders.setOnRefreshListener(this::reloadFolders);
        /* load folders */
        presenter.loadFolders();

        recentAdapter = new RecentFolderAdapter(context, recentFolders, this);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvRecentFolders.setLayoutManager(horizontalLayoutManager);
        rvRecentFolders.setAdapter(recentAdapter);
        // As with loadFolders, recentAdapter has to exist before showRecentFolders can be called
        // back.
        presenter.loadRecentFolders();
        setupSearchBar();
        applyThemeColors();
    }

    private void setupSearchBar() {
        /* search bar */
        MusicUtils.toggleKeyboard(getActivity(), false);
        // The search field's background drawable is tinted white.
        actvAlbumSearch.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
        actvAlbumSearch.setOnEditorActionListener(this::onSearchAction);
    }

    private void reloadFolders() {
        presenter.loadFolders();
    }

    private void requestSearchFocus() {
        // The view is unbound when it was destroyed before the delay ended.
        if (actvAlbumSearch != null) actvAlbumSearch.requestFocus();
    }

    /**
     * Five IME actions count as submitting a search; the method returns false even then, so the
     * editor still carries out its default handling of the action.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_NEXT) {

            // Searches with the full current text, which onAlbumTextChanged has usually searched
            // for already.
            searchFolders(actvAlbumSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(getHostActivity(), false);
            /* refocus the search box after the keyboard is hidden */
            new Handler().postDelayed(this::requestSearchFocus, 200);
        }
        return false;
    }

    public static ListFolderFragment newInstance() {
        // No browse flag is set, so onCreate leaves browseMode false.
        Bundle args = new Bundle();
        ListFolderFragment fragment = new ListFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ListFolderFragment newBrowseInstance() {
        Bundle args = new Bundle();
        args.putBoolean("INTENT_PARAM_BROWSE", true);
        ListFolderFragment fragment = new ListFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setEmptyViewsVisible(boolean visible) {
        if (visible) {
            tvNoFolders.setVisibility(View.VISIBLE);
            ivNoFolders.setVisibility(View.VISIBLE);
            llAdsContainerEmptyFolder.setVisibility(View.VISIBLE);
        } else {
            tvNoFolders.setVisibility(View.GONE);
            ivNoFolders.setVisibility(View.GONE);
            llAdsContainerEmptyFolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFolders(List folders) {
        // A finished load also stops any running pull-to-refresh spinner.
        if (swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(false);
        }
        this.folders.clear();
        // A null result empties the list instead of failing.
        if (folders != null) {
            this.folders.addAll(folders);
        }
        if (this.folders.isEmpty()) {
            if (TextUtils.isEmpty(searchQuery)) {
                tvAlbumSearchTitle.setText(getSearchHintRes());
                actvAlbumSearch.setHint(getSearchHintRes());
            }
        } else {
            if (TextUtils.isEmpty(searchQuery)) {
                // With 12 folders and a hint text H, the title and hint read "H (12)"; during a
                // search they keep whatever the last unfiltered load set.
                String titleText = getSearchHint() + " (" + this.folders.size() + ")";
                tvAlbumSearchTitle.setText(titleText);
                actvAlbumSearch.setHint(titleText);
            }
        }

        // The hook runs after the list has been replaced but before the adapter and empty state
        // are refreshed.
        onFoldersUpdated();
        folderAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void showRecentFolders(List folders) {
        recentFolders.clear();
        if (folders != null) {
            recentFolders.addAll(folders);
        }
        recentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFolderClicked(Folder folder) {
        // A null folder is ignored.
        if (folder == null) {
            return;
        }
        if (browseMode) {
            // In browse mode the tap does something only when the host is a
            // BrowseFolderListActivity, which opens the folder itself.
            if (getActivity() instanceof BrowseFolderListActivity) {
                ((BrowseFolderListActivity)getActivity()).openFolderDetail(folder);
            }
        } else {
            // Otherwise the folder path goes to CommonListSongActivity under "FOLDER_DETAILS" with
            // request code 14, and only when the context is an Activity; with any other context
            // the tap does nothing.
            Intent intent = new Intent(context, CommonListSongActivity.class);
            intent.putExtra("FOLDER_DETAILS", folder.getPath());
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 14);
            }
        }
    }

    @Override
    public void onFolderChecked(Folder folder) {

    }

    @Override
    public void onFolderUnchecked(Folder folder) {

    }

    @Override
    public void onFolderMoreClicked(View view, Folder folder, int position) {
        // Opens the folder's context menu as a child dialog, passing the folder as a parcelable;
        // the view and position are not used.
        ContextMenuHelper helper = ContextMenuHelper.newInstanceWithParcelable(folder);
        helper.show(getChildFragmentManager(), helper.getTag());
    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_list_folder;
    }

    /**
     * Reports the inherited inflated flag, which onCreateView also sets in browse mode.
     */
    @Override
    public boolean isInflated() {
        return inflated;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        // Bindings must exist before onViewReady, because initAdapters uses the bound views.
        unbinder = ButterKnife.bind(this, view);
        onViewReady(view, savedInstanceState);
    }

    public void onViewReady(View view, Bundle savedInstanceState) {
        initAdapters();
    }

    public void onFoldersUpdated() {

    }

    @Override
    public void onFolderListChanged(List folders, Folder changedFolder) {

    }

    /**
     * The bound view becomes clickable and takes the taps on it, so they do not reach views
     * underneath.
     */
    @OnClick(2131362344)
    public void fakeClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context and presenter are set up once per fragment instance, before any view exists,
        // so the presenter outlives view recreation.
        this.context = getContext();
        presenter = new ListFolderPresenter(this.context);
        presenter.setListener(this);
        if (getArguments() != null) {
            // Arguments can be null here, and the flag then stays false.
            browseMode = getArguments().getBoolean("INTENT_PARAM_BROWSE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Browse mode binds its views right away and marks itself inflated, without using the base
        // class's view creation.
        if (browseMode) {
            view = inflater.inflate(getLayoutResId(), container, false);
            unbinder = ButterKnife.bind(this, view);
            inflated = true;
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check covers a view that was destroyed before it was ever bound.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // The presenter is detached after the views are released, on every view destruction.
        presenter.detach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tree-visible flag is stored only when the tree frame is showing, so a missing key
        // reads as false when the state is restored.
        if (rootFolderFragment != null && frTreeFolder.getVisibility() == View.VISIBLE) {
            outState.putBoolean("ROOT_FOLDER_VISIBLE", true);
        }
        if (rootFolderFragment != null) {
            outState.putBoolean("SAVED_PARAM_HAS_INFLATED", inflated);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
       // Only browse mode sets up here; in normal mode onViewInflated does it, and running it in
       // both would build the adapters twice.
       if (browseMode) {
           onViewReady(view, savedInstanceState);
       }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores only a view that is already inflated, reattaching to the tree fragment the
            // child manager recreated; if several match, the last one wins.
            if (inflated) {
                List<Fragment> childs = getChildFragmentManager().getFragments();
                for (Fragment frag : childs) {
                    if (frag instanceof ViewRootFolderFragment) {
                        rootFolderFragment = (ViewRootFolderFragment) frag;
                    }
                }
                // If the tree was showing when the state was saved, it is shown again and the list
                // hidden.
                if (rootFolderFragment != null && savedInstanceState.getBoolean("ROOT_FOLDER_VISIBLE")) {
                    frTreeFolder.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);
                    listVisible = false;
                }
            }
        }
    }

    /**
     * Reverses the tree switch. The empty state is worked out again because switching to the tree
     * hid those views.
     */
    public void showFolderList() {
        frTreeFolder.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        if (folders != null) {
            updateEmptyState();
        }
        listVisible = true;
    }

    @OnTouch({R.id.mp_btn_show_root})
    public boolean switchStatus(SwitchCompat sw, MotionEvent event) {
        // Acts only when the finger lifts; returning true for every event consumes the touch, and
        // the switch is forced unchecked, so it behaves like a button.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            try {
                MusicUtils.toggleKeyboard(getActivity(), false);
            } catch (Exception e) {
            }
            listVisible = false;
            swShowRoot.setChecked(false);
            frTreeFolder.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            tvNoFolders.setVisibility(View.GONE);
            ivNoFolders.setVisibility(View.GONE);
            llAdsContainerEmptyFolder.setVisibility(View.GONE);
            // The tree fragment is added on the first switch; later switches reuse it and call its
            // onLeave instead.
            if (rootFolderFragment == null) {
                rootFolderFragment = ViewRootFolderFragment.newInstance();
                FragmentTransactions.replaceFragment(rootFolderFragment, false,
                        "FOLDER_TREES", getChildFragmentManager(), R.id.mp_fr_tree_folder);
            } else {
                rootFolderFragment.onLeave();
            }
        }
        return true;
    }

    @OnClick({2131362425, 2131362713})
    void onAlbumSearch() {
        // Toggles the search box. Opening it focuses the field, shows the keyboard, hides the
        // title and makes the search icon unclickable; closing it does not make the icon clickable
        // again, only onClearAlbumSearch does that.
        if (rlAlbumSearch.getVisibility() == View.GONE) {
            rlAlbumSearch.setVisibility(View.VISIBLE);
            actvAlbumSearch.requestFocus();
            MusicUtils.toggleKeyboard(getActivity(), true);
            tvAlbumSearchTitle.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(false);
        } else {
            rlAlbumSearch.setVisibility(View.GONE);
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);
            MusicUtils.toggleKeyboard(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.mp_actv_song_search_track)
    void onAlbumTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change is stored and searched, including the empty text left after a clear.
        searchQuery = s.toString();
        searchFolders(s.toString());
    }

    @OnClick(2131362347)
    void onClearAlbumSearch() {
        // A two-step clear: when the field has text, this tap clears it, which fires
        // onAlbumTextChanged with an empty query; the next tap on the empty field closes the box
        // and restores the title.
        if (actvAlbumSearch.getText() == null || actvAlbumSearch.getText().toString().isEmpty()) {
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);
            rlAlbumSearch.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(true);
            MusicUtils.toggleKeyboard(getActivity(), false);
        } else {
            actvAlbumSearch.setText(null);
        }
    }
}
