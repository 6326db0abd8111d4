/*
 * Looks up the views of BaseListObjFragment in the source view by id and assigns them to its
 * fields, failing when a required view is missing or has the wrong type. It also attaches click
 * and text listeners that call the fragment's handler methods. Each view that carries a listener
 * is kept, so unbind can detach every listener, null the fragment's fields and then unbind the
 * superclass. The superclass binds first in the constructor and unbinds last in unbind, and a
 * second unbind throws.
 */
package music.mp3.player.musicplayer.ui.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;

public class BaseListObjFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * This stays non-null until unbind; null means the bindings are already cleared.
     */
    private BaseListObjFragment target;

    /**
     * These view references exist only so that unbind can remove the listeners attached here.
     */
    private View searchButtonView;
    private View sortListView;

    private View searchTextView;
    private TextWatcher searchTextWatcher;

    private View searchTitleView;
    private View clearSearchView;

    public BaseListObjFragment_ViewBinding(BaseListObjFragment target, View source) {
        // The superclass binds its own fields before this class binds the list and search views.
        super(target, source);

        this.target = target;

        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.mp_ll_banner_bottom, "field 'llBannerBottom'", ViewGroup.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.mp_swipe_refresh_list, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.rvList = Utils.findRequiredViewAsType(source, R.id.mp_rv_list, "field 'rvList'", FastScrollRecyclerView.class);
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_list_empty, "field 'tvNoData'", TextView.class);
        target.ivNoData = Utils.findRequiredViewAsType(source, R.id.iv_list_empty, "field 'ivNoData'", ImageView.class);
        target.llAdsContainerEmpty = Utils.findRequiredViewAsType(source, R.id.vg_ads_container_empty, "field 'llAdsContainerEmpty'", ViewGroup.class);
        // The description string is used in the failure message if the id is absent, and castView
        // checks that the view is an ImageView.
        View view = Utils.findRequiredView(source, R.id.mp_ib_song_search, "field 'ibSearch' and method 'onListSearch'");
        target.ibSearch = Utils.castView(view, R.id.mp_ib_song_search, "field 'ibSearch'", ImageView.class);
        searchButtonView = view;
        // ButterKnife's debouncing listener suppresses rapid repeat clicks before it calls the
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onListSearch();
            }
        });
        // The title and the search icon both call onListSearch, so tapping either one toggles the
        // search row.
        view = Utils.findRequiredView(source, R.id.mp_txt_search_title, "field 'tvSearchTitle' and method 'onListSearch'");
        target.tvSearchTitle = Utils.castView(view, R.id.mp_txt_search_title, "field 'tvSearchTitle'", TextView.class);
        searchTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onListSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.mp_actv_song_search_track, "field 'actvSearch' and method 'onSearchTextChanged'");
        target.actvSearch = Utils.castView(view, R.id.mp_actv_song_search_track, "field 'actvSearch'", AutoCompleteTextView.class);
        searchTextView = view;
        // Only onTextChanged passes anything on, using the same four arguments as the fragment's
        // onSearchTextChanged.
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onSearchTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        ((TextView) view).addTextChangedListener(searchTextWatcher);
        target.rlSearch = Utils.findRequiredViewAsType(source, R.id.mp_rl_song_search, "field 'rlSearch'", RelativeLayout.class);
        // boxSearch is bound as a plain View, with no listener.
        target.boxSearch = Utils.findRequiredView(source, R.id.mp_box_search, "field 'boxSearch'");
        view = Utils.findRequiredView(source, R.id.mp_btn_sort_list, "field 'btnSortList' and method 'openSortMenu'");
        target.btnSortList = view;
        sortListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openSortMenu();
            }
        });
        // The clear button gets only a click listener and is not stored in any fragment field.
        view = Utils.findRequiredView(source, R.id.mp_btn_clear_search_text, "method 'onClearListSearch'");
        clearSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearListSearch();
            }
        });
    }

    @Override
    public void unbind() {
        BaseListObjFragment target = this.target;
        // Calling unbind a second time throws, because target is nulled right after this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields are nulled so that later code in the fragment cannot reach
        // views from a destroyed layout.
        target.llBannerBottom = null;
        target.swipeRefresh = null;
        target.rvList = null;
        target.tvNoData = null;
        target.ivNoData = null;
        target.llAdsContainerEmpty = null;
        target.ibSearch = null;
        target.tvSearchTitle = null;
        target.actvSearch = null;
        target.rlSearch = null;
        target.boxSearch = null;
        target.btnSortList = null;

        // Listeners are removed from the kept views before those references are dropped.
        searchButtonView.setOnClickListener(null);
        searchButtonView = null;
        searchTitleView.setOnClickListener(null);
        searchTitleView = null;
        ((TextView) searchTextView).removeTextChangedListener(searchTextWatcher);
        searchTextWatcher = null;
        searchTextView = null;
        sortListView.setOnClickListener(null);
        sortListView = null;
        clearSearchView.setOnClickListener(null);
        clearSearchView = null;

        // The superclass is unbound last, after this class has cleared its own bindings.
        super.unbind();
    }
}
