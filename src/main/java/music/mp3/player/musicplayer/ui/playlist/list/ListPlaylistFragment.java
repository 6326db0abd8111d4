/*
 * Shows the user's playlists in a vertical fast-scroll list and system playlists in a horizontal
 * strip, with a collapsible search row, a sort menu and an add-playlist dialog. The
 * PlaylistPresenter is created in onCreate and outlives the views. onViewInflated binds the views,
 * then setupViews wires both adapters and asks the presenter to load. The presenter answers
 * through showPlaylists (system strip) and showFilteredPlaylists (main list, title count, empty
 * view), and typed or submitted search text goes back through presenter.submitSearch.
 * onDestroyView unbinds, after which every bound field is null.
 */
package music.mp3.player.musicplayer.ui.playlist.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import music.mp3.player.musicplayer.helper.ContextMenuHelper;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.main.CommonListSongActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import app.playlist.PlaylistPresenter;
import app.playlist.PlaylistView;

import app.ui.songlist.AbstractListFragment;

import theme.ThemeColors;
import theme.ThemeManager;

import app.settings.AppSettings;

public class ListPlaylistFragment extends AbstractListFragment implements PlaylistView
{
	@BindView(R.id.mp_coordinator_layout_main)
	ViewGroup listContainer;
	@BindView(R.id.mp_ll_ads_root)
	ViewGroup ll_ads_root;
	@BindView(R.id.mp_rv_playlist)
	FastScrollRecyclerView rvPlaylist;
	@BindView(R.id.mp_rv_system_playlist)
	RecyclerView rv_system_playlist;
	@BindView(R.id.mp_swipe_refresh_playlist)
	SwipeRefreshLayout swipeRefreshPlaylist;
	@BindView(R.id.tv_list_empty)
	TextView tvPlaylistNoPlaylist;
	@BindView(R.id.vg_ads_container_empty)
	LinearLayout llAdsContainerEmptyPlaylist;

	@BindView(R.id.vg_add_new_playlist)
	View btnAddNewPL2;

	@BindView(R.id.mp_ib_song_search)
	ImageView ibPlayListSearch;

	@BindView(R.id.mp_txt_search_title)
	TextView tvPlayListSearchTitle;

	@BindView(R.id.mp_actv_song_search_track)
	AutoCompleteTextView actvPlayListSearch;

	@BindView(R.id.mp_rl_song_search)
	RelativeLayout rlPlayListSearch;

	@BindView(R.id.mp_box_search)
	View boxPlayListSearch;

	@BindView(R.id.mp_btn_sort_list)
	View btnSortList;

	private Unbinder unbinder;

	private Context context;

	private PlaylistPresenter presenter;
	private PlaylistAdapter playlistAdapter;

	private MaterialDialog dialog;

	private SortMenuPopup sortHelper;

	private SystemPlaylistAdapter systemPlaylistAdapter;

	/**
	 * Filtered user playlists for rvPlaylist; this same list object is given to PlaylistAdapter,
	 * so results are cleared and refilled in place, then notifyDataSetChanged is called.
	 */
	private List playlists = new ArrayList();
	/**
	 * Last text typed into the search field; while it is empty the title shows the playlist count.
	 */
	private String searchQuery = "";

	/**
	 * Backing list for the horizontal system strip, handed to SystemPlaylistAdapter and refilled
	 * in place by showPlaylists.
	 */
	private List systemPlaylists = new ArrayList();

	/**
	 * Both the fast-scroll popup and the thumb use the accent colour of the current theme.
	 */
	private void applyFastScrollColor() {
		ThemeColors colors = ThemeManager.getCurrentTheme(getContext());
		rvPlaylist.setPopupBgColor(colors.getAccentColor());
		rvPlaylist.setThumbColor(colors.getAccentColor());
	}

	/**
	 * Falls back to getContext when onCreate has not stored one; the dimension in pixels is
	 * truncated to an int.
	 */
	private int getSystemPlaylistItemWidth() {
		if (context == null) {
			context = getContext();
		}
		return (int) context.getResources().getDimension(R.dimen.system_playlist_item_width);
	}

	@Override
	public boolean isActive() {
		return super.inflated;
	}

	private void searchPlaylists(String query) {
		presenter.submitSearch(query);
	}

	private void setupViews() {
		tvPlayListSearchTitle.setText(getSearchHint());
		actvPlayListSearch.setHint(getSearchHint());
		// The fragment is passed as the adapter's listener, so row clicks arrive at
		// onPlaylistClicked and onMoreClicked.
		playlistAdapter = new PlaylistAdapter(context, playlists, this);
		// recycler view playlists
		RecyclerView.LayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		rvPlaylist.setLayoutManager(lm);
		rvPlaylist.setAdapter(playlistAdapter);
		// Swipe-to-refresh is turned off, although showPlaylists and showFilteredPlaylists still
		// stop a running refresh indicator.
		swipeRefreshPlaylist.setEnabled(false);
		// Set again on every view setup because onDestroyView calls presenter.detach while the
		// presenter itself is kept from onCreate.
		presenter.setListener(this);
		// Loading is requested only once AppSettings reports it is initialized; otherwise this
		// setup asks for nothing.
		if (AppSettings.isInitialized(context)) {
			presenter.ensureLoaded();
		}
		//search
		setupSearchBox();
		// system playlist
		int width = getSystemPlaylistItemWidth();
		systemPlaylistAdapter = new SystemPlaylistAdapter(context, systemPlaylists, width, this);
		LinearLayoutManager lm1 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		rv_system_playlist.setLayoutManager(lm1);
		rv_system_playlist.setAdapter(systemPlaylistAdapter);
		applyFastScrollColor();
	}

	// search

	private void setupSearchBox() {
		MusicUtils.toggleKeyboard(getActivity(), false);
		// Tints the search field's background white with SRC_IN, which keeps the drawable's shape
		// and replaces its colour.
		actvPlayListSearch.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
		actvPlayListSearch.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));
	}

	private void focusSearchField() {
		// The view is unbound when it was destroyed before the delay ended.
		if (actvPlayListSearch != null) actvPlayListSearch.requestFocus();
	}

	/**
	 * Any of the five listed IME actions submits the current text. Both paths return false, so the
	 * event is not consumed and the editor's default handling still runs.
	 */
	private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE ||
				actionId == EditorInfo.IME_ACTION_SEARCH ||
				actionId == EditorInfo.IME_ACTION_NEXT ||
				actionId == EditorInfo.IME_ACTION_SEND ||
				actionId == EditorInfo.IME_ACTION_GO) {
			searchPlaylists(actvPlayListSearch.getText().toString());
			// hide keyboard for editor text
			UtilsLib.showOrHideKeyboard(getHostActivity(), false);
			// a short delay to focus search field again.
			new Handler().postDelayed(() -> focusSearchField(), 200);
			return false;
		}
		return false;
	}

	// add playlist

	private static void onNameInputShown(MaterialDialog dialog, CharSequence input) {}

	/**
	 * The dialog is built with autoDismiss off, so cancel has to hide the keyboard and dismiss it
	 * itself.
	 */
	private void onAddPlaylistCancel(MaterialDialog dialog, DialogAction which) {
		UtilsLib.hideKeyboard(context, dialog.getInputEditText());
		dialog.dismiss();
	}

	/**
	 * The name is trimmed, so input of only spaces counts as empty. Empty or already-taken names
	 * show a toast and leave the dialog open so the user can edit the name.
	 */
	private void onAddPlaylistConfirm(MaterialDialog dialog, DialogAction which) {
		String playlistName = dialog.getInputEditText().getText().toString().trim();
		if (playlistName.isEmpty()) {
			MusicUtils.showToast(context, R.string.msg_require_input_playlist_name, "plf1");
			return;
		}
		if (presenter.isPlaylistNameTaken(playlistName)) {
			MusicUtils.showToast(context, R.string.msg_playlist_name_exist, "plf2");
			return;
		}
		presenter.createPlaylist(playlistName);
		dialog.dismiss();
	}

	private void onAddNewPlaylistClick(View view) {
		showAddPlaylistDialog();
	}

	/**
	 * Title of the playlist tab, shown before the playlist count.
	 */
	private String getPageTitle() {
		return getString(R.string.title_home_tab_playlist);
	}

	/**
	 * Arguments are an empty Bundle; the fragment reads nothing from them.
	 */
	public static ListPlaylistFragment newInstance() {
		Bundle args = new Bundle();
		ListPlaylistFragment fragment = new ListPlaylistFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The empty-list message and its ads container are always shown or hidden together.
	 */
	private void setEmptyViewVisible(boolean visible) {
		if (visible) {
			tvPlaylistNoPlaylist.setVisibility(View.VISIBLE);
			llAdsContainerEmptyPlaylist.setVisibility(View.VISIBLE);
		}
		else {
			tvPlaylistNoPlaylist.setVisibility(View.GONE);
			llAdsContainerEmptyPlaylist.setVisibility(View.GONE);
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_list_playlist;
	}

	@Override
	public void onViewInflated(View view, Bundle savedInstanceState) {
		// Binding must come first, since the add button's listener and setupViews both use bound
		// fields.
		unbinder = ButterKnife.bind(this, view);
		btnAddNewPL2.setOnClickListener(v -> onAddNewPlaylistClick(v));
		afterViewCreated(view, savedInstanceState);
	}

	@OnClick({R.id.mp_ib_song_search, R.id.mp_txt_search_title})
	void onPlayListSearch() {
		// Opening the search row hides the title and disables the search icon. Closing it here
		// leaves the icon disabled; onCleaPlayListSearch re-enables it.
		if (rlPlayListSearch.getVisibility() == View.GONE) {
			rlPlayListSearch.setVisibility(View.VISIBLE);
			actvPlayListSearch.requestFocus();
			MusicUtils.toggleKeyboard(getActivity(), true);
			tvPlayListSearchTitle.setVisibility(View.GONE);
			ibPlayListSearch.setClickable(false);
		}
		else {
			rlPlayListSearch.setVisibility(View.GONE);
			tvPlayListSearchTitle.setVisibility(View.VISIBLE);
			MusicUtils.toggleKeyboard(getActivity(), false);
		}
	}

	@OnTextChanged(R.id.mp_actv_song_search_track)
	void onPlayListTextChanged(CharSequence text, int start, int before, int count) {
		// Runs when either the previous query or the new text is non-empty. Example: the query
		// "ro" is erased, so the empty text is submitted once; a later change from empty to empty
		// is skipped.
		if (!(searchQuery == null || searchQuery.isEmpty()) || !(text == null || text.length() == 0)) {
			searchQuery = text.toString();
			searchPlaylists(text.toString());
		}
	}

	@OnClick(R.id.mp_btn_clear_search_text)
	void onCleaPlayListSearch() {
		// Two-step clear: the first press empties the text, which submits an empty search through
		// onPlayListTextChanged; a press on an empty field closes the row and restores the title
		// and icon.
		if (actvPlayListSearch.getText() != null && !actvPlayListSearch.getText().toString().isEmpty()) {
			actvPlayListSearch.setText(null);
		}
		else {
			tvPlayListSearchTitle.setVisibility(View.VISIBLE);
			rlPlayListSearch.setVisibility(View.GONE);
			ibPlayListSearch.setClickable(true);
			MusicUtils.toggleKeyboard(getActivity(), false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		// Created here rather than with the views, so one presenter serves every view the fragment
		// recreates.
		presenter = new PlaylistPresenter(context);
		presenter.setListener(this);
		sortHelper = new SortMenuPopup(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// unbinder is null when the view was never inflated.
		if (unbinder != null)
			unbinder.unbind();
		presenter.detach();
		super.onDestroyView();
	}

	@Override
	public void onMoreClicked(View view, Playlist playlist, int position) {
		ContextMenuHelper contextMenuHelper =
				ContextMenuHelper.newPlaylistInstance(playlist);
		contextMenuHelper.show(getChildFragmentManager(), contextMenuHelper.getTag());
	}

	@Override
	public void onPlaylistClicked(Playlist playlist) {
		// Playlists without an id are ignored. The id goes out as a long with the display name,
		// and the host activity starts the screen for a result with request code 14; nothing opens
		// if the context is not an Activity.
		if (playlist == null)
			return;
		if (playlist.getId() == null)
			return;

		Intent intent = new Intent(context, CommonListSongActivity.class);
		intent.putExtra("PLAYLIST_DETAILS", playlist.getId().longValue());
		intent.putExtra("PLAYLIST_DETAILS_NAME", playlist.getShowedPlaylistName());
		if (context instanceof Activity)
			((Activity) context).startActivityForResult(intent, 14);
	}

	@Override
	public void onPlaylistUnchecked(Playlist playlist) {

	}

	@Override
	public void onPlaylistChecked(Playlist playlist) {

	}

	public void refreshData() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag is stored only when search text is present, yet onViewStateRestored tests only
		// for a non-null bundle and the base class's inflated field, not for this key.
		if (actvPlayListSearch != null &&
				actvPlayListSearch.getText() != null && !actvPlayListSearch.getText().toString().isEmpty()) {
			outState.putBoolean("SAVED_PARAM_HAS_INFLATED", super.inflated);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState == null || !inflated) {
			return;
		}
		// On restore the list container is shown, the ads root is hidden, and the search row
		// reopens if restored text is present.
		listContainer.setVisibility(View.VISIBLE);
		ll_ads_root.setVisibility(View.GONE);
		if (actvPlayListSearch.getText() != null && !actvPlayListSearch.getText().toString().isEmpty()) {
			rlPlayListSearch.setVisibility(View.VISIBLE);
			tvPlayListSearchTitle.setVisibility(View.GONE);
			ibPlayListSearch.setClickable(false);
		}
	}

	@Override
	public void showSongs(List playlists, Playlist playlist) {

	}

	/**
	 * Feeds the horizontal system strip; the main list is filled only by showFilteredPlaylists.
	 */
	@Override
	public void showPlaylists(List playlists) {
		if (swipeRefreshPlaylist.isRefreshing())
			swipeRefreshPlaylist.setRefreshing(false);
		systemPlaylists.clear();
		if (playlists != null)
			systemPlaylists.addAll(playlists);
		systemPlaylistAdapter.notifyDataSetChanged();
	}

	@Override
	public void showFilteredPlaylists(List pls) {
		if (swipeRefreshPlaylist.isRefreshing())
			swipeRefreshPlaylist.setRefreshing(false);
		playlists.clear();
		if (pls != null)
			playlists.addAll(pls);
		playlistAdapter.notifyDataSetChanged();

		// show title list
		if (this.playlists.isEmpty()) {
			tvPlayListSearchTitle.setText(getSearchHint());
			actvPlayListSearch.setHint(getSearchHint());
			setEmptyViewVisible(true);
		}
		else {
			setEmptyViewVisible(false);
			if (TextUtils.isEmpty(searchQuery)) {
				String title = getPageTitle() + " (" + this.playlists.size() + ")";
				tvPlayListSearchTitle.setText(title);
				actvPlayListSearch.setHint(title);
			}
		}
	}

	// sort list
	@OnClick(R.id.mp_btn_sort_list)
	void sortListPlayList() {
		// "PLAYLIST" tells SortMenuPopup which list the sort options apply to.
		sortHelper.showSortMenu(btnSortList, "PLAYLIST");
	}

	// add playlist dialogs
	void showAddPlaylistDialog() {
		// to avoid to show AlertDialogs many times on a time.
		if (dialog != null && dialog.isShowing()) {
			return;
		}

		// autoDismiss(false) lets onAddPlaylistConfirm keep the dialog open after a rejected name.
		// Touches outside do not cancel it, and the input callback does nothing, so the name is
		// read only on confirm.
		dialog = new MaterialDialog.Builder(context)
				.title(R.string.lb_add_new_playlist)
				.canceledOnTouchOutside(false)
				.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
				.input(context.getString(R.string.lb_add_new_playlist_name), "", (dialog, input) -> onNameInputShown(dialog, input))
				.negativeText(R.string.lb_cancel)
				.onNegative((dialog, which) -> onAddPlaylistCancel(dialog, which))
				.positiveText(R.string.lb_add)
				.autoDismiss(false)
				.onPositive((dialog, which) -> onAddPlaylistConfirm(dialog, which))
				.build();
		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from covering the dialog with a full-screen
		// extract editor in landscape.
		dialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		dialog.show();
	}

	public void afterViewCreated(View view, Bundle savedInstanceState) {
		// Calls the base class's onViewCreated itself, then runs setupViews, which needs the
		// bindings made in onViewInflated.
		super.onViewCreated(view, savedInstanceState);
		setupViews();
	}

}
