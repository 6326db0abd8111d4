/*
 * Provides the shared base for list screens of objects: it binds the common list layout, runs the
 * search row, passes query text to subclasses through onSearchQueryChanged, switches the empty
 * state and opens the sort menu. onCreate reads the mode from the arguments and captures the
 * context. In modes 1 and 2, onCreateView inflates and binds the layout itself and onViewCreated
 * finishes setup; in other modes, onViewInflated binds and finishes setup. Both paths end in
 * onViewReady, which clears isLoaded and calls initViews. searchText, items and mode are shared
 * with subclasses, and the view fields are valid only between binding and onDestroyView.
 */
package music.mp3.player.musicplayer.ui.base;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import app.util.MusicUtils;

import com.utility.UtilsLib;

import app.actions.SortMenuPopup;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.selector.SelectMultipleObjActivity;

import callback.ListFragmentCallback;

import app.ui.songlist.AbstractListFragment;

import theme.ThemeColors;
import theme.ThemeManager;

public abstract class BaseListObjFragment extends AbstractListFragment implements ListFragmentCallback {


    @BindView(R.id.mp_swipe_refresh_list)
    protected SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.mp_rv_list)
    protected FastScrollRecyclerView rvList;
    @BindView(R.id.tv_list_empty)
    protected TextView tvNoData;
    @BindView(R.id.iv_list_empty)
    protected ImageView ivNoData;
    @BindView(R.id.vg_ads_container_empty)
    protected ViewGroup llAdsContainerEmpty;
    @BindView(R.id.mp_ib_song_search)
    ImageView ibSearch;
    @BindView(R.id.mp_txt_search_title)
    protected TextView tvSearchTitle;
    @BindView(R.id.mp_actv_song_search_track)
    protected AutoCompleteTextView actvSearch;
    @BindView(R.id.mp_rl_song_search)
    RelativeLayout rlSearch;

    @BindView(R.id.mp_box_search)
    View boxSearch;
    @BindView(R.id.mp_btn_sort_list)
    protected View btnSortList;
    @BindView(R.id.mp_ll_banner_bottom)
    protected ViewGroup llBannerBottom;

    /**
     * Holds the last text passed on by onSearchTextChanged. It starts empty, so an empty change
     * before any query has been typed is not passed on.
     */
    protected String searchText = "";
    protected Context context;
    /**
     * Read from the "INTENT_PARAM_MODE" argument and 0 when it is absent. The values 1 and 2
     * select the path where this class inflates and binds the layout itself.
     */
    protected int mode = 0;

    /**
     * Returned as is by getSelectedItems, so callers get this same list instance and not a
     * filtered or copied one.
     */
    protected List items = new ArrayList<>();
    /**
     * Cleared whenever a new view is set up, so a subclass loads its data again for that view.
     */
    protected boolean isLoaded = false;
    /**
     * Set by whichever inflation path binds the views, and released in onDestroyView.
     */
    private Unbinder unbinder;
    private SortMenuPopup sortMenuHelper;
    /**
     * Bound to the main looper so the delayed refocus runs on the UI thread. onDestroyView clears
     * its pending callbacks before unbinding, so no refocus reaches a nulled actvSearch.
     */
    private final Handler focusHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_list_obj_common;
    }


    @Override
    public List getSelectedItems() {
        return items;
    }


    /**
     * This is the count that notifySelectMode reports to a SelectMultipleObjActivity host.
     */
    protected abstract int getSelectedCount();

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * No ad slot by default; lists with a banner override this.
     */
    @Override
    public void showAds() {
    }

    /**
     * Receives the full field text, both from onSearchTextChanged after its filter and from an IME
     * submit action.
     */
    protected abstract void onSearchQueryChanged(String query);

    /**
     * Needs bound views and the context captured in onCreate, because setupSearchBox resolves a
     * color through that context.
     */
    protected void initViews() {
        tvSearchTitle.setText(getSearchHintRes());
        actvSearch.setHint(getSearchHintRes());
        setupSearchBox();
        applyThemeColors();
    }

    private void applyThemeColors() {
        // The theme accent color tints both the fast-scroll popup background and the scroll thumb.
        ThemeColors themeColors = ThemeManager.getCurrentTheme(getContext());
        rvList.setPopupBgColor(themeColors.getAccentColor());
        rvList.setThumbColor(themeColors.getAccentColor());
    }

    /**
     * When true, the empty text, image and ad container are shown and the bottom banner is hidden;
     * when false, the reverse happens. Only llBannerBottom is checked for null before use.
     */
    protected void showEmptyState(boolean empty) {
        if (empty) {
            tvNoData.setVisibility(View.VISIBLE);
            ivNoData.setVisibility(View.VISIBLE);
            llAdsContainerEmpty.setVisibility(View.VISIBLE);
            if (llBannerBottom != null) {
                llBannerBottom.setVisibility(View.GONE);
            }
        } else {
            tvNoData.setVisibility(View.GONE);
            ivNoData.setVisibility(View.GONE);
            llAdsContainerEmpty.setVisibility(View.GONE);
            if (llBannerBottom != null) {
                llBannerBottom.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void notifySelectMode() {
        // Only a SelectMultipleObjActivity host gets the count; any other host gets no update.
        if (getActivity() instanceof SelectMultipleObjActivity) {
            ((SelectMultipleObjActivity) getActivity()).updateSelectedCount(getSelectedCount());
        }
    }

    @OnClick(R.id.mp_btn_clear_search_text)
    void onClearListSearch() {
        // Clearing takes two steps. A tap while there is text empties the field, which fires
        // onSearchTextChanged with "" and passes the cleared query on. A tap on an empty field
        // closes the search row, shows the title again, makes the icon clickable and hides the
        // keyboard.
        if (actvSearch.getText() != null && !actvSearch.getText().toString().isEmpty()) {
            actvSearch.setText(null);
        } else {
            tvSearchTitle.setVisibility(View.VISIBLE);
            rlSearch.setVisibility(View.GONE);
            ibSearch.setClickable(true);
            MusicUtils.toggleKeyboard(getActivity(), false);
        }
    }

    private void setupSearchBox() {
        MusicUtils.toggleKeyboard(getActivity(), false);
        actvSearch.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
        // The lambda routes every editor action to onSearchEditorAction, which filters by action
        // id.
        actvSearch.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only these five IME actions submit the query. The method always returns false, so the
        // editor's default handling of the action still runs.
        if (actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_NEXT) {
            onSearchQueryChanged(actvSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(getHostActivity(), false);
            // After the keyboard is hidden, the field is refocused 200 ms later through
            // focusHandler, so onDestroyView can cancel it.
            focusHandler.postDelayed(this::focusSearchBox, 200);
        }
        return false;
    }

    private void focusSearchBox() {
        actvSearch.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is captured once here; the sort popup and setupSearchBox both use it.
        context = getContext();
        sortMenuHelper = new SortMenuPopup(context);
        // With no arguments, mode stays 0 and the base class inflation path is used.
        if (getArguments() != null) {
            mode = getArguments().getInt("INTENT_PARAM_MODE", 0);
        }
    }

    /**
     * Each newly bound view reaches this once, so isLoaded is cleared for every new view and the
     * subclass knows to load again.
     */
    public void onViewReady(View rootView, Bundle savedInstanceState) {
        isLoaded = false;
        initViews();
    }

    @Override
    public void onViewInflated(View rootView, Bundle savedInstanceState) {
        // Used outside modes 1 and 2: it binds the views to the given root and then finishes
        // setup.
        unbinder = ButterKnife.bind(this, rootView);
        onViewReady(rootView, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In modes 1 and 2 the layout is inflated and bound here instead of by the base class
        if (mode == 2 || mode == 1) {
            View rootView = inflater.inflate(getLayoutResId(), container, false);
            unbinder = ButterKnife.bind(this, rootView);
            // Sets the inflated flag that onViewStateRestored and onSaveInstanceState read.
            inflated = true;
            return rootView;
        } else {
            // Other modes leave inflation to the base class, and onViewCreated then skips
            // onViewReady.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On restore only, if the restored field still has text, the search row is reopened in the
        // same state onListSearch sets when it opens it.
        if (savedInstanceState != null) {
            if (inflated && actvSearch.getText() != null && !actvSearch.getText().toString().isEmpty()) {
                rlSearch.setVisibility(View.VISIBLE);
                tvSearchTitle.setVisibility(View.GONE);
                ibSearch.setClickable(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Matches onCreateView: in modes 1 and 2 the views were bound there, so setup is finished
        // here.
        if (mode == 2 || mode == 1) {
            onViewReady(view, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        // Pending refocus callbacks are dropped before unbinding nulls the view fields.
        focusHandler.removeCallbacksAndMessages(null);
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The inflated flag is written only while the search field holds text.
        if (actvSearch != null && actvSearch.getText() != null && !actvSearch.getText().toString().isEmpty()) {
            outState.putBoolean("SAVED_PARAM_HAS_INFLATED", inflated);
        }
    }


    @OnClick({R.id.mp_ib_song_search, R.id.mp_txt_search_title})
    void onListSearch() {
        // A search row that is gone opens with focus and keyboard, and the icon is made
        // unclickable. Otherwise the row closes, but the icon's clickability is left unchanged.
        if (rlSearch.getVisibility() == View.GONE) {
            rlSearch.setVisibility(View.VISIBLE);
            actvSearch.requestFocus();
            MusicUtils.toggleKeyboard(getActivity(), true);
            tvSearchTitle.setVisibility(View.GONE);
            ibSearch.setClickable(false);
        } else {
            rlSearch.setVisibility(View.GONE);
            tvSearchTitle.setVisibility(View.VISIBLE);
            MusicUtils.toggleKeyboard(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.mp_actv_song_search_track)
    void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        // Text is passed on when the previous or the new text is non-empty. For example, typing
        // "a" passes "a" on, deleting it passes "" on and resets searchText, and a further empty
        // change is skipped.
        if ((searchText != null && !searchText.isEmpty()) || (s != null && s.length() != 0)) {
            searchText = s.toString();
            onSearchQueryChanged(s.toString());
        }
    }

    @OnClick(R.id.mp_btn_sort_list)
    void openSortMenu() {
        // The popup is anchored to the sort button and built for the list type that getListType
        // reports.
        sortMenuHelper.showSortMenu(btnSortList, getListType());
    }
}
