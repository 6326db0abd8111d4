/*
 * Connects ListPlaylistFragment's annotated fields to views found by id and routes clicks and text
 * changes to its handler methods; unbind undoes all of it. Each required lookup fails at bind time
 * if the id is missing or the view has the wrong type. Clicks go through
 * DebouncingOnClickListener, which suppresses rapid repeated clicks.
 */
package music.mp3.player.musicplayer.ui.playlist.list;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.base.BaseFragment_ViewBinding;

public class ListPlaylistFragment_ViewBinding extends BaseFragment_ViewBinding
{
	/**
	 * Holds the bound fragment until unbind; null means the bindings are already cleared.
	 */
	private ListPlaylistFragment target28;

	/**
	 * These views are kept only so unbind can remove the listeners attached to them.
	 */
	private View searchButtonView;
	private View titleView;
	private View searchEditView;
	private TextWatcher searchTextWatcher;
	private View sortButtonView;
	private View clearSearchView;

	public ListPlaylistFragment_ViewBinding(final ListPlaylistFragment target, View source) {
		super(target, source);

		this.target28 = target;

		View view;
		target.rvPlaylist = Utils.findRequiredViewAsType(source, R.id.mp_rv_playlist, "field 'rvPlaylist'", FastScrollRecyclerView.class); // list playlist
		target.swipeRefreshPlaylist = Utils.findRequiredViewAsType(source, R.id.mp_swipe_refresh_playlist, "field 'swipeRefreshPlaylist'", SwipeRefreshLayout.class);
		target.tvPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.tv_list_empty, "field 'tvPlaylistNoPlaylist'", TextView.class);
		target.llAdsContainerEmptyPlaylist = Utils.findRequiredViewAsType(source, R.id.vg_ads_container_empty, "field 'llAdsContainerEmptyPlaylist'", LinearLayout.class);
		// The search icon is both a field and a click source; the description text appears in the
		// error raised if the lookup fails.
		view = Utils.findRequiredView(source, R.id.mp_ib_song_search, "field 'ibPlayListSearch' and method 'onPlayListSearch'");
		target.ibPlayListSearch = Utils.castView(view, R.id.mp_ib_song_search, "field 'ibPlayListSearch'", ImageView.class);
		this.searchButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView) {
				target.onPlayListSearch();
			}
		});
		// The title text opens the search row too, through the same onPlayListSearch handler.
		view = Utils.findRequiredView(source, R.id.mp_txt_search_title, "field 'tvPlayListSearchTitle' and method 'onPlayListSearch'");
		target.tvPlayListSearchTitle = Utils.castView(view, R.id.mp_txt_search_title, "field 'tvPlayListSearchTitle'", TextView.class);
		this.titleView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView) {
				target.onPlayListSearch();
			}
		});
		view = Utils.findRequiredView(source, R.id.mp_actv_song_search_track, "field 'actvPlayListSearch' and method 'onPlayListTextChanged'");
		target.actvPlayListSearch = Utils.castView(view, R.id.mp_actv_song_search_track, "field 'actvPlayListSearch'", AutoCompleteTextView.class);
		this.searchEditView = view;
		// Only onTextChanged forwards, passing text, start, before and count in the order
		// onPlayListTextChanged expects.
		this.searchTextWatcher = new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable editable) {
			}


			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}


			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				target.onPlayListTextChanged(text, start, before, count);
			}
		};
		((TextView)view).addTextChangedListener(this.searchTextWatcher);
		target.rlPlayListSearch = Utils.findRequiredViewAsType(source, R.id.mp_rl_song_search, "field 'rlPlayListSearch'", RelativeLayout.class);
		target.boxPlayListSearch = Utils.findRequiredView(source, R.id.mp_box_search, "field 'boxPlayListSearch'");
		// The sort button is stored as a plain View, because only its click is used.
		view = Utils.findRequiredView(source, R.id.mp_btn_sort_list, "field 'btnSortList' and method 'sortListPlayList'");
		target.btnSortList = view;
		this.sortButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView) {
				target.sortListPlayList();
			}
		});
		target.listContainer = Utils.findRequiredViewAsType(source, R.id.mp_coordinator_layout_main, "field 'listContainer'", ViewGroup.class);
		target.ll_ads_root = Utils.findRequiredViewAsType(source, R.id.mp_ll_ads_root, "field 'll_ads_root'", ViewGroup.class);
		target.rv_system_playlist = Utils.findRequiredViewAsType(source, R.id.mp_rv_system_playlist, "field 'rv_system_playlist'", RecyclerView.class);
		target.btnAddNewPL2 = Utils.findRequiredView(source, R.id.vg_add_new_playlist, "field 'btnAddNewPL2'");

		// The clear button has no field on the fragment; it is looked up only to attach its click
		// handler.
		view = Utils.findRequiredView(source, R.id.mp_btn_clear_search_text, "method 'onCleaPlayListSearch'");
		this.clearSearchView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView) {
				target.onCleaPlayListSearch();
			}
		});
	}


	@Override
	public void unbind() {
		ListPlaylistFragment target = this.target28;
		// A second unbind throws instead of silently doing nothing.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target28 = null;

		// Nulling these fields is why the fragment checks actvPlayListSearch for null in its
		// delayed focus and state-saving code.
		target.rvPlaylist = null;
		target.swipeRefreshPlaylist = null;
		target.tvPlaylistNoPlaylist = null;
		target.llAdsContainerEmptyPlaylist = null;
		target.ibPlayListSearch = null;
		target.tvPlayListSearchTitle = null;
		target.actvPlayListSearch = null;
		target.rlPlayListSearch = null;
		target.boxPlayListSearch = null;
		target.btnSortList = null;
		target.listContainer = null;
		target.ll_ads_root = null;
		target.rv_system_playlist = null;
		target.btnAddNewPL2 = null;

		this.searchButtonView.setOnClickListener(null);
		this.searchButtonView = null;
		this.titleView.setOnClickListener(null);
		this.titleView = null;
		((TextView)this.searchEditView).removeTextChangedListener(this.searchTextWatcher);
		this.searchTextWatcher = null;
		this.searchEditView = null;
		this.sortButtonView.setOnClickListener(null);
		this.sortButtonView = null;
		this.clearSearchView.setOnClickListener(null);
		this.clearSearchView = null;

		// The base binding is released last, after this class's own fields and listeners are
		// cleared.
		super.unbind();
	}
}
