/*
 * Shows the songs of one playlist and the controls that fit its kind, driving a PlaylistPresenter
 * and reacting to its callbacks through PlaylistView. newInstance stores the playlist id in the
 * arguments, onCreate reads it and builds the presenter and sort popup, and onViewCreated calls
 * initSongList, which wires the adapter and drag helper and asks the presenter to load. When songs
 * arrive, onSongsLoaded records the playlist name and picks an adapter mode from the sort type and
 * search text, while setLoading switches between shuffle and normal display. System playlists get
 * a menu whose save-as item copies the playlist; user playlists get add and sort buttons instead.
 * The recently-added playlist also gets a time-window popup backed by PlayerSettings.
 */
package music.mp3.player.musicplayer.ui.playlist.details;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.MusicUtils;

import com.utility.UtilsLib;

import app.actions.UserPlaylistSortPopup;

import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment;
import music.mp3.player.musicplayer.ui.playlist.addsong.BrowseSongOptActivity;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;
import music.mp3.player.musicplayer.ui.songs.SongItemTouchCallback;

import app.prefs.PlayerSettings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.ui.playlist.PlaylistView;
import app.ui.playlist.PlaylistPresenter;

import theme.ThemeManager;

public class DetailPlaylistFragment extends BaseListSongFragment implements PlaylistView {

    int sortMode = 0;

    /**
     * Read from the arguments in onCreate; compared against the Playlist ID constants to decide
     * which buttons, labels and empty-state views are shown.
     */
    private long playlistId;
    @BindView(R.id.mp_tv_time_value)
    TextView tv_time_value;
    @BindView(R.id.mp_ib_time_options_more)
    ImageView ivTimeOptionMore;
    @BindView(R.id.mp_ib_pl_detail_more)
    ImageView ivPlMore;
    @BindView(R.id.vg_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlDetail;
    @BindView(R.id.mp_btn_sort_list)
    ViewGroup flBtSort;
    @BindView(R.id.mp_fl_detail_more)
    ViewGroup flDetailMore;
    @BindView(R.id.mp_fl_detail_add)
    ViewGroup flDetailAdd;
    @BindView(R.id.mp_ll_banner_bottom)
    RelativeLayout llBannerBottom;
    @BindView(R.id.mp_ll_time_options)
    ViewGroup ll_time_options;

    /**
     * Kept so showCopyPlaylistDialog can refuse to open a second copy dialog while this one is
     * still showing.
     */
    private MaterialDialog addPlaylistDialog;
    /**
     * Created in onCreate and handed the loaded playlist on every onSongsLoaded, so the sort menu
     * acts on the current playlist.
     */
    private UserPlaylistSortPopup sortHelper;

    /**
     * Both popups are held so the next open can dismiss the previous one and the item handlers can
     * close them.
     */
    private PopupWindow moreMenuPopup;
    private PopupWindow timeOptionsPopup;

    /**
     * Display name taken from the loaded playlist in onSongsLoaded; used to build the default copy
     * name.
     */
    private String playlistName;
    @BindView(R.id.mp_root_container)
    View rootContainer;
    private boolean flag = false;

    /**
     * The base class holds the presenter in a general field; the cast holds because onCreate
     * always assigns a PlaylistPresenter.
     */
    private PlaylistPresenter getPresenter() {
        return (PlaylistPresenter) presenter;
    }


    /**
     * Opens the popup beside the anchor, below it when the anchor is near the top of the screen
     * and above it otherwise, so the menu stays on screen.
     */
    private void showMoreMenuPopup(View anchor, View contentView) {
        moreMenuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        moreMenuPopup.setOutsideTouchable(true);

        // to enable outside touch
        moreMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The switch point is four item heights; e.g. with 100px items and a 100px anchor, an
        // anchor whose top is above 500px gets a drop-down.
        int threshold = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int arrowDimension = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);

        int gravity;
        // Horizontal offsets count from the chosen edge, so the popup hugs the left side in
        // right-to-left layouts and the right side otherwise.
        if (MusicUtils.isLayoutRtl(context)) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.RIGHT;
        }
        // show menu in dropdown or dropup, depend on position of the screen
        if (anchorRect.top < threshold + anchor.getHeight()) {
            // Drop-down: with TOP gravity y counts from the screen top, so the popup starts at the
            // anchor's bottom, pulled up by the arrow height.
            moreMenuPopup.showAtLocation(anchor, Gravity.TOP | gravity, anchor.getWidth() / 2, anchorRect.bottom - arrowDimension);
        } else {
            // Drop-up: with BOTTOM gravity y counts up from the screen bottom; e.g. screen 2000,
            // anchor top 1500, arrow 20 gives 480, so the popup's lower edge sits 20px below the
            // anchor's top.
            moreMenuPopup.showAtLocation(anchor, Gravity.BOTTOM | gravity, anchor.getWidth() / 2, displayMetrics.heightPixels - anchorRect.top - arrowDimension);
        }
    }

    /**
     * Same placement rule as showMoreMenuPopup, but the result is stored in timeOptionsPopup so
     * the radio handlers can dismiss it.
     */
    private void showTimeOptionsPopup(View anchor, View contentView) {
        timeOptionsPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        timeOptionsPopup.setOutsideTouchable(true);

        // to enable outside touch
        timeOptionsPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int threshold = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int arrowDimension = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);

        int gravity;
        if (MusicUtils.isLayoutRtl(context)) gravity = Gravity.LEFT;
        else gravity = Gravity.RIGHT;
        // show menu in dropdown or dropup, depend on position of the screen
        if (anchorRect.top < threshold + anchor.getHeight()) {
            timeOptionsPopup.showAtLocation(anchor, Gravity.TOP | gravity, anchor.getWidth() / 2, anchorRect.bottom - arrowDimension);
        } else {
            timeOptionsPopup.showAtLocation(anchor, Gravity.BOTTOM | gravity, anchor.getWidth() / 2, displayMetrics.heightPixels - anchorRect.top - arrowDimension);
        }
    }

    /**
     * Reloads through the same presenter call that initSongList uses for the first load.
     */
    private void refreshPlaylist() {
        presenter.onItemChanged(playlistId);
    }

    /**
     * The menu is closed first so the dialog does not open with the popup still above the screen.
     */
    private void onSaveAsClicked(View v) {
        moreMenuPopup.dismiss();
        showCopyPlaylistDialog();
    }

    private static void onNameTextChanged(MaterialDialog dialog, CharSequence s) {
    }

    /**
     * The keyboard is hidden explicitly because the dialog's text field has focus; dismiss is
     * needed since the dialog is built with autoDismiss(false).
     */
    private void onCopyCancelClicked(MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    /**
     * The trimmed name must be non-empty and not already used; either failure shows a toast and
     * leaves the dialog open with its text.
     */
    private void onCopyConfirmClicked(MaterialDialog dialog, DialogAction which) {
        String playlistName = dialog.getInputEditText().getText().toString().trim();
        if (playlistName.isEmpty())
            MusicUtils.showToast(context, R.string.msg_require_input_playlist_name, "pldf1");
        else if (getPresenter().playlistExists(playlistName))
            MusicUtils.showToast(context, R.string.msg_playlist_name_exist, "pldf2");
        else {
            // The dialog closes only after the presenter is asked to create the copy.
            getPresenter().createPlaylist(playlistName);
            dialog.dismiss();
        }
    }


    /**
     * The "playlistId" key is the one onCreate reads back; a fragment built without these
     * arguments has no id to load.
     */
    public static DetailPlaylistFragment newInstance(long id, int mode) {
        Bundle args = new Bundle();
        args.putLong("playlistId", id);
        args.putInt("INTENT_PARAM_MODE", mode);
        DetailPlaylistFragment fragment = new DetailPlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any open menu is dismissed before a new one is built, so at most one is tracked in
     * moreMenuPopup.
     */
    private void showMoreMenu() {
        if (moreMenuPopup != null) {
            moreMenuPopup.dismiss();
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_more_sys_playlist_detail, null);

        showMoreMenuPopup(ivPlMore, contentView);
        // Save-as is the only item given a handler here, and it is attached after the popup is
        // already showing.
        contentView.findViewById(R.id.mp_menu_save_as).setOnClickListener(v -> onSaveAsClicked(v));
    }

    private void showCopyPlaylistDialog() {
        if (addPlaylistDialog != null && addPlaylistDialog.isShowing()) {
            return;
        }
        // The default text is the localized copy label plus the current name; playlistName is
        // filled only once songs have loaded.
        String defaultCopyName = context.getString(R.string.lb_copy_of);
        defaultCopyName = defaultCopyName + " " + playlistName;

        // Tapping outside does not close the dialog and autoDismiss is off, so the cancel and add
        // handlers alone decide when it closes.
        addPlaylistDialog = new MaterialDialog.Builder(context)
                .title(R.string.lb_add_new_playlist)
                .canceledOnTouchOutside(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lb_add_new_playlist_name), defaultCopyName, (playlistdialog, sequence) -> onNameTextChanged(playlistdialog, sequence))
                .negativeText(R.string.lb_cancel)
                .onNegative((playlistdialog, which) -> onCopyCancelClicked(playlistdialog, which))
                .positiveText(R.string.lb_add)
                .autoDismiss(false)
                .onPositive((playlistdialog, which) -> onCopyConfirmClicked(playlistdialog, which)
                )
                .build();

        addPlaylistDialog.show();
    }

    /**
     * Rebuilds the time-window popup each time, checking the radio button that matches the
     * interval stored in PlayerSettings.
     */
    private void showTimeOptionsMenu() {
        if (timeOptionsPopup != null) {
            timeOptionsPopup.dismiss();
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_set_threshold_time_added, null);

        showTimeOptionsPopup(ivTimeOptionMore, contentView);

        PlayerSettings settings = PlayerSettings.getInstance(context);
        RadioButton rbTimeToday = (RadioButton) contentView.findViewById(R.id.rb_time_today);
        rbTimeToday.setChecked(settings.isLastAddedToday());

        RadioButton rbTimeLast7days = (RadioButton) contentView.findViewById(R.id.rb_time_7days);
        rbTimeLast7days.setChecked(settings.isLastAdded7Days());

        RadioButton rbTimeLast30days = (RadioButton) contentView.findViewById(R.id.rb_time_30days);
        rbTimeLast30days.setChecked(settings.isLastAdded30Days());

        RadioButton rbTimeLast90days = (RadioButton) contentView.findViewById(R.id.rb_time_90days);
        rbTimeLast90days.setChecked(settings.isLastAdded90Days());

        RadioButton rbTimeLast180days = (RadioButton) contentView.findViewById(R.id.rb_time_180days);
        rbTimeLast180days.setChecked(settings.isLastAdded180Days());

        // Radio circles are black when unchecked and take the current theme's accent colour when
        // checked.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        ContextCompat.getColor(context, R.color.black),
                        ThemeManager.getCurrentTheme(context).getAccentColor()
                }
        );

        rbTimeToday.setButtonTintList(colorStateList);
        rbTimeLast7days.setButtonTintList(colorStateList);
        rbTimeLast30days.setButtonTintList(colorStateList);
        rbTimeLast90days.setButtonTintList(colorStateList);
        rbTimeLast180days.setButtonTintList(colorStateList);

        // Each handler stores its interval in days (1, 7, 30, 90 or 180), checks itself and
        // unchecks the other four so one choice shows, then closes the popup.
        rbTimeToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setLastAddedInterval(1);
                rbTimeToday.setChecked(true);
                rbTimeLast7days.setChecked(false);
                rbTimeLast30days.setChecked(false);
                rbTimeLast90days.setChecked(false);
                rbTimeLast180days.setChecked(false);
                timeOptionsPopup.dismiss();
                // The label is read back from settings so it reflects the interval just stored.
                String timeValue = PlayerSettings.getInstance(context).getLastAddedLabel(context);
                tv_time_value.setText(timeValue);
            }
        });

        rbTimeLast7days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setLastAddedInterval(7);
                rbTimeToday.setChecked(false);
                rbTimeLast7days.setChecked(true);
                rbTimeLast30days.setChecked(false);
                rbTimeLast90days.setChecked(false);
                rbTimeLast180days.setChecked(false);
                timeOptionsPopup.dismiss();
                String timeValue = PlayerSettings.getInstance(context).getLastAddedLabel(context);
                tv_time_value.setText(timeValue);
            }
        });

        rbTimeLast30days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setLastAddedInterval(30);
                rbTimeToday.setChecked(false);
                rbTimeLast7days.setChecked(false);
                rbTimeLast30days.setChecked(true);
                rbTimeLast90days.setChecked(false);
                rbTimeLast180days.setChecked(false);
                timeOptionsPopup.dismiss();
                String timeValue = PlayerSettings.getInstance(context).getLastAddedLabel(context);
                tv_time_value.setText(timeValue);
            }
        });

        rbTimeLast90days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setLastAddedInterval(90);
                rbTimeToday.setChecked(false);
                rbTimeLast7days.setChecked(false);
                rbTimeLast30days.setChecked(false);
                rbTimeLast90days.setChecked(true);
                rbTimeLast180days.setChecked(false);
                timeOptionsPopup.dismiss();
                String timeValue = PlayerSettings.getInstance(context).getLastAddedLabel(context);
                tv_time_value.setText(timeValue);
            }
        });

        rbTimeLast180days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setLastAddedInterval(180);
                rbTimeToday.setChecked(false);
                rbTimeLast7days.setChecked(false);
                rbTimeLast30days.setChecked(false);
                rbTimeLast90days.setChecked(false);
                rbTimeLast180days.setChecked(true);
                timeOptionsPopup.dismiss();
                String timeValue = PlayerSettings.getInstance(context).getLastAddedLabel(context);
                tv_time_value.setText(timeValue);
            }
        });

    }

    /**
     * The whole current songs list is passed rather than the two positions, so the presenter saves
     * the complete order.
     */
    @Override
    public void onItemMoved(int fromPos, int toPos) {
        getPresenter().saveSongOrder(songs);
    }

    /**
     * Runs from onViewCreated, after ButterKnife has bound the views it touches.
     */
    public void initSongList() {
        adapter = new SongAdapter(context, songs, "PLAYLIST_DETAILS", this);
        adapter.setClickTime(playlistId);
        // The same touch helper is given to the adapter and attached to the list, linking the
        // adapter's items to drag handling.
        SongItemTouchCallback callback = new SongItemTouchCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        adapter.setItemTouchHelper(itemTouchHelper);

        rvListSong.setLayoutManager(new LinearLayoutManager(context));
        rvListSong.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(rvListSong);

        // Load & show content
        presenter.onItemChanged(playlistId);

        swipeRefreshDetail.setEnabled(false); // Do not enable pull-to-load
        // The refresh listener stays wired to refreshPlaylist even while swiping is disabled.
        swipeRefreshDetail.setOnRefreshListener(() -> refreshPlaylist());

        // System playlists can only be copied through the more menu; user playlists get the add
        // and sort buttons instead.
        if (Playlist.isSystemPlaylist(playlistId)) {
            flDetailAdd.setVisibility(View.GONE);
            flBtSort.setVisibility(View.GONE);
            flDetailMore.setVisibility(View.VISIBLE);
        } else {
            flDetailAdd.setVisibility(View.VISIBLE);
            flBtSort.setVisibility(View.VISIBLE);
            flDetailMore.setVisibility(View.GONE);
        }
        // Only the recently-added playlist shows the time-window row, primed with the label for
        // the stored interval.
        if (playlistId == Playlist.ID_RECENT_ADD) {
            ll_time_options.setVisibility(View.VISIBLE);
            String timeValue = PlayerSettings.getInstance(context).getLastAddedLabel(context);
            tv_time_value.setText(timeValue);
        } else {
            ll_time_options.setVisibility(View.GONE);
        }
        // Run last because setupPlayButtons may change the adapter mode and needs the adapter
        // created above.
        setupSearchBox();
        setupPlayButtons();
    }


    /**
     * After a successful copy, the toast is shown and the screen is closed through the activity's
     * back handling.
     */
    @Override
    public void onPlaylistUpdated() {
        MusicUtils.showToast(context, R.string.msg_copy_playlist_success, "pldf3");
        getActivity().onBackPressed();
    }

    /**
     * Refreshes the playlist-dependent state before the base class displays the songs.
     */
    @Override
    public void onSongsLoaded(List songs) {
        PlaylistPresenter presenter = getPresenter();
        Playlist pl = presenter.getPlaylist();
        sortHelper.setPlaylist(getPresenter().getPlaylist());
        playlistName = pl.getShowedPlaylistName();
        if (pl.getId() == Playlist.ID_RECENT_ADD) {
            // The recently-added list is told to show file names.
            adapter.setShowFileName(true);
        }

        // Mode 4 is chosen only for a user playlist sorted manually with an empty search box;
        // otherwise mode 0. The check is skipped when mode is 1, for system playlists, or when the
        // adapter is in mode 2, which setLoading sets for shuffle, so that state is kept.
        if (mode != 1 && !Playlist.isSystemPlaylist(pl.getId()) && adapter.getMode() != 2) {
            if (SongSort.getSongSort(pl.getSortType()).getType() == SongSort.MANUAL.getType() && TextUtils.isEmpty(searchText)) {
                adapter.setMode(4);
            } else {
                adapter.setMode(0);
            }
        }

        // The base class is called last so the list is drawn with the mode chosen above.
        super.onSongsLoaded(songs);
    }

    /**
     * With mode 1 the add button is hidden and the empty-state text is replaced; otherwise both
     * play buttons are shown.
     */
    @Override
    protected void setupPlayButtons() {
        if (mode == 1) {
            adapter.setMode(1);
            flDetailAdd.setVisibility(View.GONE);
            setEmptyStateText();
        } else {
            layoutBtnShuffle.setVisibility(View.VISIBLE);
            layoutBtnPlayOrder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A click handler makes the root view clickable, so taps on its empty areas are consumed here.
     */
    @OnClick(R.id.mp_root_container)
    void fakeClick() {
    }

    /**
     * The empty-state container is shown with the empty list and hidden otherwise.
     */
    @Override
    protected void showEmptyLayout(boolean show) {
        super.showEmptyLayout(show);
        if (show) {
            // These three playlists hide the add-song icon and text that onCreateView sets up for
            // the empty state.
            if (playlistId == Playlist.ID_RECENT_PLAY
                    || playlistId == Playlist.ID_MOST_PLAY
                    || playlistId == Playlist.ID_RECENT_ADD) {
                ivNoData.setVisibility(View.GONE);
                tvNoData.setVisibility(View.GONE);
            }
            llAdsContainerEmptyPlDetail.setVisibility(View.VISIBLE);
        } else {
            llAdsContainerEmptyPlDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the add button and to the empty-state icon and text; with mode 1 nothing happens.
     */
    @OnClick({R.id.mp_fl_detail_add, R.id.iv_list_empty, R.id.tv_list_empty})
    void onAddSongToPlaylist() {

        if (mode == 1) {
            return;
        }

        Intent intent = new Intent(context, BrowseSongOptActivity.class);
        intent.putExtra("PLAYLIST_ID", playlistId);
        context.startActivity(intent);
    }

    /**
     * The presenter and its listener are set up here, before any view exists, so initSongList can
     * call the presenter right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong returns 0 when the key is absent.
        playlistId = getArguments().getLong("playlistId");
        sortHelper = new UserPlaylistSortPopup(context);
        presenter = new PlaylistPresenter(context);
        presenter.setListener(this);
    }

    /**
     * Besides binding views, the empty-state icon and text are set to point at adding songs,
     * before the theme is applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail_playlist, container, false);
        unbinder = ButterKnife.bind(this, root);

        // Setup UI
        ivNoData.setImageResource(R.drawable.ic_add_song);
        tvNoData.setText(R.string.func_add_song_to_playlist);
        applyTheme();

        return root;
    }

    /**
     * The recently-added playlist is reloaded on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playlistId == Playlist.ID_RECENT_ADD) {
            getPresenter().startLoader();
        }
    }

    @OnClick({R.id.mp_fl_detail_more})
    void onShowAlbumContextMenu() {
        showMoreMenu();
    }

    @OnClick({R.id.mp_ll_time_options})
    void onShowTimeOptionsMenu() {
        showTimeOptionsMenu();
    }

    /**
     * initSongList runs here because it needs the views bound in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSongList();
    }

    @OnClick({R.id.mp_btn_sort_list})
    void sortListSong(View v) {
        sortHelper.showSortMenu(v);
    }

    /**
     * The argument switches between shuffle display (mode 2, play buttons hidden) and normal
     * display with the mode recomputed.
     */
    @Override
    public void setLoading(boolean isShuffleMode) {
        if (isShuffleMode) {
            adapter.setMode(2);
            adapter.refresh();
            // Hide play buttons
            layoutBtnShuffle.setVisibility(View.GONE);
            layoutBtnPlayOrder.setVisibility(View.GONE);
        }
        // Not shuffle mode?
        else {
            // Same mode rule as onSongsLoaded: mode 4 for a manually sorted user playlist with no
            // search text, else 0.
            if (mode != 1 && !Playlist.isSystemPlaylist(playlistId)) {
                if (SongSort.getSongSort(getPresenter().getPlaylist().getSortType()).getType() == SongSort.MANUAL.getType() && TextUtils.isEmpty(searchText)) {
                    adapter.setMode(4);
                } else {
                    adapter.setMode(0);
                }
            } else {
                // Mode 1 is kept as is; system playlists fall back to mode 0.
                adapter.setMode(mode == 1 ? 1 : 0);
            }
            adapter.notifyDataSetChanged();
            // Show play buttons
            layoutBtnShuffle.setVisibility(View.VISIBLE);
            layoutBtnPlayOrder.setVisibility(View.VISIBLE);
        }

        // On system playlists the more menu is hidden while shuffling and shown again afterwards.
        if (Playlist.isSystemPlaylist(playlistId)) {
            if (isShuffleMode) {
                flDetailMore.setVisibility(View.GONE);
            } else {
                flDetailMore.setVisibility(View.VISIBLE);
            }
        }
    }
}
