/*
 * Runs the app's main screen: a tabbed pager of library lists, a left drawer with playback-mode
 * and app actions, and a mini player added once the music service connects. onCreate binds the
 * views, wires every drawer handler, computes the shared album-art sizes, keeps the launch extras,
 * creates the MediaScanPresenter and the pager, and registers for EventBus events; onDestroy
 * undoes the registration and releases the cached native ad. Requests from the player screens to
 * show a song's album or artist switch tabs, and if that list is not active yet they park the
 * fragment and song until an ALBUM_LIST_READY or ARTIST_LIST_READY event finishes the jump. The
 * static flags recreating and skipRestore carry a decision across recreate() so that
 * onRestoreInstanceState can skip the saved state. Shuffle and repeat choices go through
 * MusicPlayerManager first, and the drawer labels are then refreshed from it.
 */
package music.mp3.player.musicplayer.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import attrs.FeatureFlags;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import library.LibraryManager;

import app.util.AdHelper;
import app.util.AdHolder;
import app.util.MusicUtils;
import app.util.ShareHelper;
import app.util.StatusBarUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.data.MusicRepository;

import app.media.StorageUtils;

import app.event.AppEvent;
import app.event.EventType;

import app.actions.AdEligibility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.MusicPlayerApplication;
import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.album.list.ListAlbumFragment;
import music.mp3.player.musicplayer.ui.artist.list.ListArtistFragment;
import music.mp3.player.musicplayer.ui.base.BaseFragment;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment;
import music.mp3.player.musicplayer.ui.custom.smarttablayout.SmartTabLayout;
import music.mp3.player.musicplayer.ui.folder.list.ListFolderFragment;
import music.mp3.player.musicplayer.ui.player.PlayerInsideActivity;
import music.mp3.player.musicplayer.ui.player.SetStopTimeDialog;
import music.mp3.player.musicplayer.ui.playlist.list.ListPlaylistFragment;

import app.ui.main.MainPagerAdapter;
import app.ui.main.MediaScanPresenter;
import app.ui.main.PermissionCallback;

import org.greenrobot.eventbus.ThreadMode;

import com.utility.AppUtils;

import app.ui.songlist.AbstractListFragment;
import app.ui.songlist.BaseMusicServiceActivity;

import theme.ThemeColors;
import theme.ThemeManager;

/**
 * Serves as the PermissionCallback for its MediaScanPresenter, which reaches it through onDenied,
 * and as the one click listener that onCreate registers on the drawer items.
 */
public class MainHomeActivity extends BaseMusicServiceActivity implements PermissionCallback, View.OnClickListener {

    /**
     * Static, so other classes can read it without an instance; onCreate sets it to false and
     * onDestroy to true, so with two instances alive the last lifecycle call wins.
     */
    public static boolean isDestroyed = true;
    @BindView(R.id.mp_coordinator_layout_main)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.mp_layout_app_bar)
    public AppBarLayout appBarLayout;
    @BindView(R.id.mp_pager_tab)
    SmartTabLayout pagerTab;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.iv_icon_order_narrow)
    ImageView ivIconOrderNarrow;
    @BindView(R.id.iv_icon_shuffle_narrow)
    ImageView ivIconShuffleNarrow;
    @BindView(R.id.rl_layout_item_play_queue)
    RelativeLayout rlItemPlayQueue;
    @BindView(R.id.mp_ib_player_timer)
    ImageButton ibPlayerTimer;
    @BindView(R.id.mp_tv_time_end)
    TextView tvTimer;
    @BindView(R.id.fl_player_controls_container)
    FrameLayout frPlayerControls;
    @BindView(R.id.mp_pager_main)
    ViewPager pagerMain;
    /**
     * Loading overlay shown while a deferred album or artist jump waits for its list; the empty
     * fakeClickProgress handler is bound to it.
     */
    @BindView(R.id.mp_progress_loading)
    FrameLayout mProgressLoading;
    @BindView(R.id.ll_now_playing_group)
    LinearLayout nowPlayingGroup;
    @BindView(R.id.ll_shuffle_mode_group)
    LinearLayout shuffleModeGroup;
    /**
     * Drawer item that opens the battery-optimization dialog; it is visible only on API 23 and
     * later while the app is not exempt from battery optimizations.
     */
    @BindView(R.id.layout_item_ignore_bat_opt)
    RelativeLayout ll_ignore_bat_opt;
    @BindView(R.id.ll_menu_port_view)
    LinearLayout llMenuPortView;
    @BindView(R.id.iv_icon_shuffle_type)
    ImageView imgShuffleType;
    @BindView(R.id.iv_icon_order_type)
    ImageView imgOrderType;
    @BindView(R.id.rl_layout_item_shuffle_off)
    RelativeLayout layoutShuffleOff;
    @BindView(R.id.ll_shuffle_mode_detail_group)
    LinearLayout shuffleModeDetailGroup;
    @BindView(R.id.rl_layout_item_shuffle_on)
    RelativeLayout layoutShuffleOn;
    @BindView(R.id.rl_layout_item_play_order)
    RelativeLayout mLayoutItemPlayOrder;
    @BindView(R.id.rl_layout_item_repeat_one)
    RelativeLayout layoutRepeatOne;
    @BindView(R.id.ll_repeat_order_detail_group)
    LinearLayout repeatOrderDetailGroup;
    @BindView(R.id.rl_item_repeat_stop_when_end)
    RelativeLayout layoutRepeatCurrent;
    @BindView(R.id.rl_layout_item_repeat_playlist)
    RelativeLayout layoutRepeatPlaylist;
    @BindView(R.id.rl_layout_item_repeat_auto)
    RelativeLayout layoutRepeatAuto;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.navigation_view)
    NavigationView mNavigationView;
    @BindView(R.id.mp_tv_preset_shuffle)
    TextView tvPresetShuffle;
    @BindView(R.id.mp_tv_preset_order)
    TextView tvPresetOrder;
    @BindView(R.id.mp_tv_close_repeat_order)
    TextView tvCloseRepeatOrder;
    @BindView(R.id.mp_tv_close_shuffle_off)
    TextView tvCloseShuffle;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_title_now_playing_index)
    TextView tvTitleNowPlayingIndex;
    /**
     * Root of the main screen; setupViewPager applies the theme background to it, and onDenied
     * anchors its Snackbar on it.
     */
    @BindView(R.id.mp_main_screen)
    View mainScreen;


    /**
     * Created in onCreate and detached in onDestroy; it asks for storage permission and runs the
     * media scan, and reports a refusal back through onDenied.
     */
    private MediaScanPresenter homePresenter;
    /**
     * Created in setupViewPager; setPageTitle checks it for null, but the show... navigation
     * methods and openSettings use it directly and so need setupViewPager to have run.
     */
    private MainPagerAdapter pagerAdapter;
    /**
     * Taken from getActivityContext in onCreate; OnClickPlayingQueue casts it to Activity, so it
     * must stay an Activity context.
     */
    private Context appContext;

    /**
     * Creation time in milliseconds; onResume retries ad loading only once more than 10 seconds
     * have passed since it.
     */
    private long createdTimeMillis;
    /**
     * Height resolved from the theme's actionBarSize in onCreate; setupViewPager gives the toolbar
     * this height.
     */
    private int actionBarHeight;
    /**
     * Kept up to date by onPageSelected; loadNativeAd uses it to pick an ad unit, openMultiSelect
     * passes it to the select dialog, and the show... methods read it back after switching tabs.
     */
    private int currentTabIndex;
    /**
     * Mini player created on the first service connection and then kept; it stays null until then,
     * which is why every callback that touches it checks for null.
     */
    private PlayerHomeBottomView playerBottomView;
    /**
     * The album list that was not active when showAlbumOfSong ran; ALBUM_LIST_READY consumes it
     * together with pendingSong and then clears both.
     */
    private ListAlbumFragment pendingAlbumFragment;
    /**
     * Artist counterpart of pendingAlbumFragment, consumed and cleared by ARTIST_LIST_READY.
     */
    private ListArtistFragment pendingArtistFragment;
    /**
     * Shared by the album and artist paths, so a second deferred request replaces the song of the
     * first before either event arrives.
     */
    private Song pendingSong;
    private int pendingCount = 0;
    private int retryCount = 0;
    private int loadCount = 0;
    /**
     * onResume hides the loading overlay only when this is true and the overlay is visible.
     */
    public boolean showLoadingOnResume = false;
    /**
     * True from onStop until the next onResume.
     */
    public boolean stopped = false;
    /**
     * Set before recreate() so that the saved state is not restored.
     */
    public static boolean skipRestore;
    /**
     * Set just before recreate() on a tab-layout or theme change; onRestoreInstanceState reads it
     * once, resets it, and skips restoring saved state.
     */
    public static boolean recreating;

    private volatile boolean loading = false;
    private volatile boolean waiting = false;
    private volatile boolean cancelled = false;
    /**
     * Registered as a drawer listener in onCreate; syncState runs there and again in onPostCreate
     * to keep the toggle matched to the drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Launch extras kept from onCreate so onMusicServiceConnected can play the requested song once
     * the service is bound; cleared right after that first use.
     */
    private Bundle intentExtras = null;
    /**
     * Created lazily by scheduleExit on the calling thread; exitCheckTask sets it to null when it
     * finishes the activity.
     */
    private Handler handler;
    /**
     * As an instance field it starts false again in every new instance, including one made by
     * recreate(), so each instance asks at most once.
     */
    private boolean storagePermissionRequested = false; // Just request storage permission once a runtime
    /**
     * Static, rewritten by computeArtSizes; it starts true and stays true if that computation
     * throws, and loadNativeAd only loads when it is true.
     */
    public static boolean isLargeScreen = true;
    /**
     * Static pixel sizes computed by computeArtSizes for other screens to read; they keep their
     * last values, 0 at first, if the computation fails.
     */
    public static int portraitArtSize;
    public static int landscapeArtSize;
    /**
     * Set once loadNativeAd gets past its checks; onResume then does not try to load a native ad
     * again in this instance.
     */
    private boolean nativeAdLoaded = false;
    int unusedIndex = 0;
    /**
     * Set by loadBannerAd whenever ads are allowed, even when no AdView was created, so onResume
     * will not retry the banner in this instance.
     */
    private boolean bannerAdLoaded = false;


    // Polls until the exit flag is set, then finishes the activity
    private Runnable exitCheckTask = new Runnable() {
        @Override
        public void run() {
            // The ready-to-exit flag lives in AppUtils, outside this activity; it is reset to
            // false once it has been seen, so a later exit starts from a clear flag.
            if (AppUtils.isReadyToExit()) {
                AppUtils.setReadyToExit(false);
                // Dropping every pending callback stops further polls before finish() runs.
                handler.removeCallbacksAndMessages(null);
                exitCheckTask = null;
                handler = null;
                finish();
            } else {
                // Not ready yet: checks again in 100 ms, and keeps polling until the flag is set.
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Writes the 1-based queue position and queue size into the drawer header; for example
     * position 2 in a 5-song queue gives "#3/5".
     */
    private void updateNowPlayingIndex() {
        String strPlaying = "#" + (MusicPlayerManager.getQueuePosition() + 1);
        // When the position is at or past the end of the queue, the bare size replaces "#n":
        // position 7 in a 5-song queue gives "5/5", and an empty queue at position 0 gives "0/0".
        strPlaying =
                (MusicPlayerManager.getQueuePosition() >= MusicPlayerManager.getPlayingQueue().size()) ? MusicPlayerManager.getPlayingQueue().size() + "" : strPlaying;
        String strTotal = MusicPlayerManager
                .getPlayingQueue()
                .size() + "";
        strPlaying += "/" + strTotal;
        tvTitleNowPlayingIndex.setText(strPlaying);
    }

    private void updatePlayerView() {

    }

    /**
     * Runs each time the drawer opens, so a theme changed since the last open shows up in the
     * drawer background.
     */
    private void applyNavigationBackground() {
        ThemeColors colors = ThemeManager.getCurrentTheme(this);
        ImageView navBg = findViewById(R.id.rl_slider_menu_navigation_bg);
        if (navBg != null) {
            // Background types: 3 is a solid colour, 2 a gradient, and 1 a custom image. Any other
            // value uses a theme image over black.
            if (colors.getBackgroundType() == ThemeColors.TYPE_COLOR) {
                navBg.setBackgroundColor(colors.getBackgroundColor());
                navBg.setImageDrawable(null);
            } else if (colors.getBackgroundType() == ThemeColors.TYPE_GRADIENT) {
                navBg.setBackground(MusicUtils.createGradientBackground(this, colors.getBackgroundColor(),
                        colors.getBackgroundColorEnd()));
                navBg.setImageDrawable(null);
            } else if (colors.getBackgroundType() == ThemeColors.TYPE_IMAGE_FILE) {
                MusicUtils.loadFileImage(this, colors.getBackgroundImagePath(), R.color.bg_main_holder_glide, navBg);
            } else {
                // Black is set as the view's own background beneath the theme image loaded into
                // it.
                navBg.setBackgroundResource(R.color.black);
                MusicUtils.loadResourceImage(this, colors.getBackgroundResId(), R.color.bg_main_holder_glide, navBg);
            }

        }
        // Pads the drawer content by the status-bar height so it starts below the status bar; with
        // a height of 0 the padding is left as it is.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        if (statusBarHeight > 0) {
            findViewById(R.id.navi_content).setPadding(0, statusBarHeight, 0, 0);
        }
    }


    /**
     * Sets the title of the selected page.
     *
     * @param index page index
     */
    private void setPageTitle(int index) {
        // Also called from setupViewPager and the delayed page-selection call, so both the adapter
        // and the bound title view are checked.
        if (pagerAdapter != null && tvTitle != null) {
            tvTitle.setText(pagerAdapter.getPageTitle(index));
        }
    }

    /**
     * exit application
     */
    private void scheduleExit() {
        // The Handler binds to the looper of the calling thread; callers here run on the main
        // thread, where finish() must be called.
        if (handler == null) {
            handler = new Handler();
        }
        // Starts the 100 ms polling cycle of exitCheckTask.
        handler.postDelayed(exitCheckTask, 100);
    }

    /**
     * Always returns false, so setupViewPager always takes its full-height branch.
     */
    private boolean isPlayerHidden() {
        return false;
    }

    /**
     * Returns a fixed string whatever the context; it is appended to the app name in report and
     * feedback subjects.
     */
    private String getAppVersion(Context context) {
        return "1.5.6";
    }

    /**
     * Collapses the drawer to its summary state: the shuffle and now-playing groups are shown,
     * both detail panels are hidden, and both arrows are turned back; it runs before every drawer
     * open or close and after each mode choice.
     */
    private void resetMenuGroups() {
        if (shuffleModeGroup != null) {
            shuffleModeGroup.setVisibility(View.VISIBLE);
        }
        if (nowPlayingGroup != null) {
            nowPlayingGroup.setVisibility(View.VISIBLE);
        }
        if (shuffleModeDetailGroup != null) {
            shuffleModeDetailGroup.setVisibility(View.GONE);
        }
        if (repeatOrderDetailGroup != null) {
            repeatOrderDetailGroup.setVisibility(View.GONE);
        }
        // The arrow views are used without a null check, unlike the groups above, so this needs
        // the views to be bound.
        ivIconShuffleNarrow.setRotationX(0f);
        ivIconOrderNarrow.setRotationX(0f);
    }

    /**
     * Creates a large banner and keeps it in the static AdHolder.bannerAdSecondary so other
     * screens can show it; nothing happens when ads may not be shown.
     */
    private void loadBannerAd(final String adUnitId) {
        if (AdHelper.canShowAds(this)) {
            AdView adView = AdHelper.createLargeBannerAd(appContext, adUnitId, new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                }
            });
            AdHolder.bannerAdSecondary = adView;
            bannerAdLoaded = true;
            if (adView != null) {
                // Keeps the ad's child views from taking focus.
                adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }


    /**
     * Derives the album-art sizes from the current window metrics. For example, with 1080x1920 px,
     * a portrait dimension of 800 px and a margin of 60 px, the portrait size is min(1080-60,
     * 1920-800) = 1020; with a landscape dimension of 400 px, the landscape size is
     * min(1920/2.2-60, 1080-400) = min(812, 680) = 680. Any exception is swallowed and leaves the
     * previous static values in place.
     */
    private void computeArtSizes() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpHeightPx = outMetrics.heightPixels / density;
            float dpWidthPx = outMetrics.widthPixels / density;
            // Converted to dp: 360x640 dp counts as large, while 320x568 dp does not, because its
            // width is at most 330.
            isLargeScreen = !(dpWidthPx <= 330 || dpHeightPx <= 460);

            int pHeight = (int) getResources().getDimension(R.dimen.height_used_playing_portrait)
                    ;
            int lWidth = (int) getResources().getDimension(R.dimen.height_used_playing_landcapse)
                    ;
            pHeight = outMetrics.heightPixels - pHeight;
            lWidth = outMetrics.widthPixels - lWidth;
            int marginTotal = (int) getResources().getDimension(R.dimen.margin_total)
                    ;
            portraitArtSize = Math.min(outMetrics.widthPixels - marginTotal, pHeight);
            landscapeArtSize =
                    (int) Math.min(1.f * outMetrics.heightPixels / 2.2 - marginTotal, lWidth);
        } catch (Exception e) {
        }
    }

    /**
     * Posted from onCreate only when storage permission is already granted.
     */
    private void onStartupReady() {
        homePresenter.startScan();
    }

    /**
     * Snackbar action from onDenied: asks the presenter for storage permission again.
     */
    private void requestStoragePermission(View anchor) {
        homePresenter.requestStoragePermission();
    }

    private void sendFeedback() {
        ShareHelper.sendFeedbackEmail(appContext);
    }

    private void sendProblemReport() {
        // Subject: the report-problem label, a space, then the app name and version joined by a
        // dot.
        String errorText = new StringBuilder(getResources().getString(R.string.lb_setting_action_report_problem))
                .append(" ")
                .append(getString(R.string.app_name)).append(".").append(getAppVersion(this)).toString();
        ShareHelper.sendEmail(appContext, errorText, appContext.getString(R.string.lb_setting_action_send_report));

    }

    /**
     * Plays a single song named in the extras. It needs CURCOR_SONG_KEY greater than 0 and a song
     * that is found and is not the Song.EMPTY_SONG sentinel. For example, extras with
     * CURCOR_SONG_KEY 42 and OPEN_WITH_POSITION_SONG_KEY 30000 start a one-song queue with song 42
     * and then seek to 30000. A null bundle or a missing or non-positive id does nothing.
     */
    private void playSongFromExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        if (extras.containsKey("CURCOR_SONG_KEY")) {
            int songId = extras.getInt("CURCOR_SONG_KEY");
            if (songId <= 0) return;
            int positionPlay = 0;
            if (extras.containsKey("OPEN_WITH_POSITION_SONG_KEY")) {
                positionPlay = extras.getInt("OPEN_WITH_POSITION_SONG_KEY");
            }
            Song song = LibraryManager.getInstance().getMusicRepository()
                    .getSongByCursorId(songId);
            if (song != null && song != Song.EMPTY_SONG) {
                List<Song> listSait = new ArrayList<>();
                listSait.add(song);
                MusicPlayerManager.playListAt(appContext, listSait, 0, true);
                // A position of 0 or less keeps playback at the start of the song.
                if (positionPlay > 0) {
                    MusicPlayerManager.seekTo(positionPlay);
                }
            }
        }
    }

    private void sendTranslationReport() {
        String errorText = new StringBuilder(getResources().getString(R.string.lb_setting_action_report_translation))
                .append(" ")
                .append(getString(R.string.app_name)).append(".").append(getAppVersion(this)).toString();

        ShareHelper.sendEmail(appContext, errorText, appContext.getString(R.string.msg_report_translation_hint));
    }

    /**
     * Shows the confirm-exit dialog under the tag "dialogExitApp"; the flag is passed on to the
     * dialog, and any exception while showing is swallowed, so the exit request then does nothing.
     */
    private void showExitDialog(boolean loadingAds) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogExitApp");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ConfirmExitAppDialog d = ConfirmExitAppDialog.newInstance(loadingAds);
            d.show(getSupportFragmentManager(), "dialogExitApp");
        } catch (Exception e) {
        }
    }


    /**
     * Maps the repeat mode from MusicPlayerManager to a drawer label and icon: 0 continue to the
     * end of the queue, 1 repeat the queue, 2 repeat the current song, 3 stop when the current
     * song ends; any other value shows the stop-when-ends label with the default to-end-of-queue
     * icon.
     */
    public void updateRepeatModeUi() {
        String orderString;
        int imgId = R.drawable.ic_repeat_to_end_queue;
        int repeat = MusicPlayerManager.getRepeatMode();
        if (repeat == 0) {
            orderString = getString(R.string.value_repeat_mode_next_util_queue_out);
        } else if (repeat == 1) {
            orderString = getString(R.string.value_repeat_mode_next_song_repeat_queue);
            imgId = R.drawable.ic_repeat_all;
        } else if (repeat == 2) {
            orderString = getString(R.string.value_repeat_mode_repeat_current_song);
            imgId = R.drawable.ic_repeat_one;
        } else if (repeat == 3) {
            orderString = getString(R.string.value_repeat_mode_stop_current_when_ends);
            imgId = R.drawable.ic_repeat_current_end;
        } else {
            orderString = getString(R.string.value_repeat_mode_stop_current_when_ends);
        }

        imgOrderType.setImageResource(imgId);
        tvPresetOrder.setText(orderString);
    }

    /**
     * A shuffle mode of 1 counts as on; 0 or any other value shows the off icon and label.
     */
    public void updateShuffleModeUi() {

        // Refresh Shuffle Icon
        int shuffle = MusicPlayerManager.getShuffleMode();
        if (shuffle == 1) {
            imgShuffleType.setImageResource(R.drawable.ic_shuffle_on);
            tvPresetShuffle.setText(getString(R.string.lb_shuffle_action_hint));
        } else {
            imgShuffleType.setImageResource(R.drawable.ic_shuffle_off);
            tvPresetShuffle.setText(getString(R.string.value_shuffle_mode_off));
        }
    }

    /**
     * Builds the tab pager, colors the tab indicator, applies the main background, sets the
     * toolbar and player heights, and decides whether the battery-optimization item is shown.
     */
    public void setupViewPager() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), appContext);
        pagerMain.setAdapter(pagerAdapter);
        // Keeps up to 7 pages on each side of the current one alive, so switching tabs does not
        // destroy and rebuild their list fragments.
        pagerMain.setOffscreenPageLimit(7);
        // Color Tab Selected
        pagerTab.setSelectedIndicatorColors(ThemeManager.getCurrentTheme(this).getAccentColor());
        pagerTab.setViewPager(pagerMain);
        applyBackground(mainScreen);
        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPageTitle(position);
                currentTabIndex = position;
                Fragment frm = pagerAdapter.getItem(currentTabIndex);
                // Pages whose fragment is not attached yet are skipped; the delayed call below
                // covers the first page once it is attached.
                if (!frm.isAdded()) return;
                if (frm instanceof AbstractListFragment) {
                    ((AbstractListFragment) frm).setVisibleToUser(true);
                }
                // Song lists are told only that they are visible; other BaseFragment pages get
                // onFirstVisible on every selection.
                if (!(frm instanceof BaseListSongFragment) && frm instanceof BaseFragment) {
                    ((BaseFragment) frm).onFirstVisible();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pagerMain.addOnPageChangeListener(listener);
        // ViewPager does not call onPageSelected for the page shown at first, so the selection is
        // replayed after 50 ms to set the title and visibility of the current or restored page.
        pagerMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onPageSelected(pagerMain.getCurrentItem());
            }
        }, 50);
        setPageTitle(0);
        if (isPlayerHidden()) {
            coordinatorLayout
                    .getLayoutParams().height = 0;
            frPlayerControls
                    .getLayoutParams().height = 0;
            toolbar
                    .getLayoutParams().height = 0;
        } else {
            coordinatorLayout
                    .getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            frPlayerControls
                    .getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            toolbar
                    .getLayoutParams().height = actionBarHeight;
        }

        // isIgnoringBatteryOptimizations exists only from API 23 (M); older versions always hide
        // the item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = appContext.getPackageName();
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                ll_ignore_bat_opt.setVisibility(View.VISIBLE);
            } else {
                ll_ignore_bat_opt.setVisibility(View.GONE);
            }
        } else {
            ll_ignore_bat_opt.setVisibility(View.GONE);
        }
    }


    @OnClick(R.id.btn_menu)
    void OnClickMenu() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            resetMenuGroups();
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            resetMenuGroups();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String packageName = appContext.getPackageName();
                PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    ll_ignore_bat_opt.setVisibility(View.VISIBLE);
                } else {
                    ll_ignore_bat_opt.setVisibility(View.GONE);
                }
            } else {
                ll_ignore_bat_opt.setVisibility(View.GONE);
            }
            applyNavigationBackground();
            updateShuffleModeUi();
            updateRepeatModeUi();
            updateNowPlayingIndex();
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }


    @OnClick(R.id.rl_layout_item_play_queue)
    void OnClickPlayingQueue() {
        // Does nothing for a missing or empty queue, since the player screen would have nothing to
        // show.
        if (MusicPlayerManager.getPlayingQueue() == null
                || MusicPlayerManager.getPlayingQueue().size() < 1) {
            return;
        }
        Intent i_player = new Intent(appContext, PlayerInsideActivity.class);
        i_player.putExtra("PLAYING_QUEUE", 2);
        ((Activity) appContext).startActivityForResult(i_player, 12);
        mDrawerLayout.closeDrawers();


    }


    @OnClick({
            R.id.mp_ib_player_timer,
            R.id.mp_tv_time_end
    })
    void OnClickSleepMenu() {
        SetStopTimeDialog dialog = new SetStopTimeDialog();
        dialog.show(getSupportFragmentManager(), "Timer Dialog");

    }


    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        if (playerBottomView != null && (MusicPlayerManager.getPlayingQueue() == null
                || MusicPlayerManager.getPlayingQueue().size() <= 0)) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            playerBottomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMusicServiceConnected() {
        super.onMusicServiceConnected();
        if (playerBottomView == null) {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            playerBottomView = new PlayerHomeBottomView(appContext);
            frPlayerControls
                    .addView(playerBottomView);
            addListener(playerBottomView);
            updatePlayerView();
            updateNowPlayingIndex();
        }
        // The launch extras are cleared after use, so a reconnect does not replay them.
        playSongFromExtras(intentExtras);
        intentExtras = null;
    }

    public void handleExit() {
        // With ads allowed, exit goes through the confirm dialog; otherwise the activity finishes
        // at once.
        if (AdHelper.canShowAds(this)) {
            showExitDialog(false);
        } else {
            finish();
        }
    }

    /**
     * Returns false for every input, so both exit paths call handleExit and never reach
     * scheduleExit.
     */
    public boolean isBackHandled(Context context, int typeActionBack) {
        return false;
    }


    /**
     * Jumps to the album of a song. A tab index of -1 means the album tab is hidden, and a message
     * is shown instead. If the album list is not active yet, the request is parked and finished by
     * the ALBUM_LIST_READY event; otherwise the album opens at once.
     */
    public void showAlbumOfSong(Song song) {
        int albumTabPosition = pagerAdapter.getAlbumsTabIndex();
        if (albumTabPosition != -1 && pagerAdapter.getItem(albumTabPosition) instanceof ListAlbumFragment) {
            pagerMain.setCurrentItem(albumTabPosition);
            // The current page is read back after setCurrentItem. This relies on onPageSelected
            // having already updated currentTabIndex to the album tab.
            Fragment frm = pagerAdapter.getItem(currentTabIndex);
            if (frm instanceof ListAlbumFragment) {

                ListAlbumFragment frm1 = (ListAlbumFragment) frm;
                if (!frm1.isActive()) {

                    frm1.setUserVisible(true);
                    pendingAlbumFragment = frm1;
                    pendingSong = song;
                    // The loading overlay stays up until ALBUM_LIST_READY hides it.
                    showProgress(mProgressLoading, View.INVISIBLE);
                } else {
                    Album album = frm1.findAlbumForSong(song);
                    // A song with no matching album leaves the list as it is.
                    if (album != null)
                        frm1.onAlbumClicked(album);
                }

            }
        } else {
            showMessageDialog(getString(R.string.msg_alert_album_hidden));
        }
    }

    /**
     * Artist version of showAlbumOfSong: it parks the request until ARTIST_LIST_READY when the
     * list is not active, and shows a message when the artist tab is hidden.
     */
    public void showArtistOfSong(Song song) {
        int artistTabPosition = pagerAdapter.getArtistsTabIndex();
        if (artistTabPosition != -1 && pagerAdapter.getItem(artistTabPosition) instanceof ListArtistFragment) {
            pagerMain.setCurrentItem(artistTabPosition);
            // As in showAlbumOfSong, this relies on onPageSelected having already set
            // currentTabIndex to the artist tab.
            Fragment frm = pagerAdapter.getItem(currentTabIndex);
            if (frm instanceof ListArtistFragment) {
                ListArtistFragment frm1 = (ListArtistFragment) frm;
                if (!frm1.isActive()) {
                    frm1.setUserVisible(true);
                    pendingArtistFragment = frm1;
                    pendingSong = song;
                    showProgress(mProgressLoading, View.INVISIBLE);
                } else {
                    Artist artist = frm1.findArtistForSong(song);
                    if (artist != null)
                        frm1.onArtistClicked(artist);
                }

            }
        } else {
            showMessageDialog(getString(R.string.msg_alert_artist_hidden));
        }
    }

    @OnClick(R.id.mp_progress_loading)
    void fakeClickProgress() {

    }

    public void openEqualizer() {
        MusicUtils.showEqualizerChooser(appContext);
    }

    /**
     * Unlike albums and artists there is no deferred path: the playlist is opened on the fragment
     * at once, and nothing happens if the current tab is not a playlist list.
     */
    public void showPlaylist(Playlist playlist) {
        int playlistTabPosition = pagerAdapter.getPlaylistsTabIndex();
        if (playlistTabPosition != -1 && pagerAdapter.getItem(playlistTabPosition) instanceof ListPlaylistFragment) {
            pagerMain.setCurrentItem(playlistTabPosition);
            // Reads the page back through currentTabIndex, so this depends on onPageSelected
            // having run during setCurrentItem.
            Fragment frm = pagerAdapter.getItem(currentTabIndex);
            if (frm instanceof ListPlaylistFragment) {
                ((ListPlaylistFragment) frm).onPlaylistClicked(playlist);
            }
        } else {
            showMessageDialog(getString(R.string.msg_alert_playlist_hide));

        }
    }

    /**
     * Same pattern as showPlaylist, for folders; a hidden folder tab shows a message instead.
     */
    public void showFolder(Folder folder) {
        int folderTabPosition = pagerAdapter.getFoldersTabIndex();

        if (folderTabPosition != -1 && pagerAdapter.getItem(folderTabPosition) instanceof ListFolderFragment) {
            pagerMain.setCurrentItem(folderTabPosition);
            Fragment frm = pagerAdapter.getItem(currentTabIndex);
            if (frm instanceof ListFolderFragment) {
                ((ListFolderFragment) frm).onFolderClicked(folder);
            }
        } else {
            showMessageDialog(getString(R.string.msg_alert_folder_hidden));

        }
    }

    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
    }

    /**
     * Tab indexes above 5 fall back to 0; for example, with currentTabIndex 7 the select dialog
     * opens for tab 0.
     */
    public void openMultiSelect() {
        // check tab not support multi select
        int tab = currentTabIndex;
        if (tab > 5) {
            tab = 0;
        }
        MusicUtils.showSelectDialog(appContext, tab);



    }

    public void openSettings() {
        // Switches straight to the settings tab; unlike the show... methods it does not check for
        // a -1 index.
        int tabPosition = pagerAdapter.getSettingsTabIndex();
        pagerMain.setCurrentItem(tabPosition);
    }

    /**
     * Uses two native unit ids, the first for tab 0 and the second for other tabs, and one banner
     * id; nothing happens when ads may not be shown.
     */
    protected void loadHomeAds() {
        if (AdHelper.canShowAds(this)) {
            int homeFullAds[] = new int[]{R.string.native_home_0, R.string.native_home_1};
            loadNativeAd(homeFullAds);
            loadBannerAd(getString(R.string.banner_diaxit_0));
        }
    }

    @OnClick(R.id.mp_ib_button_menu_select_multiple)
    public void navigateToTheSelectMultiple() {
        openMultiSelect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12
                || requestCode == 13
                || requestCode == 14) {
            MusicRepository engine = LibraryManager.getInstance().getMusicRepository();
            Song song = MusicPlayerManager.getCurrentSong();
            if (requestCode == 13 && data != null) {
                song = engine.getSongById(data.getLongExtra("SONG_ID", 1));
            }
            if (resultCode == 121) {
                showAlbumOfSong(song);

            } else if (resultCode == 122) {
                showArtistOfSong(song);
            } else if (resultCode == 123) {
                Folder folder = engine.getFolderOfSong(song);
                // A song with no folder found ends the handling here.
                if (folder == null) return;
                showFolder(folder);
            }
        }
        // Request 1234 with RESULT_OK announces on EventBus that a song was added after a cut.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                EventBus.getDefault().post(new AppEvent(EventType.A_SONG_ADDED_AFTER_CUT));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            resetMenuGroups();
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {

            // Only when no fragment consumed the back press
            if (!BaseFragment.hasVisibleChildFragment(getSupportFragmentManager())) {

                if (!isBackHandled(this, 2)) {
                    handleExit();
                } else {
                    scheduleExit();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_item_favorites:
                mDrawerLayout.closeDrawers();
                showPlaylist(LibraryManager.getInstance().getMusicRepository()
                        .getFavoritePlaylist());
                break;
            case R.id.layout_item_select_multiple:
                mDrawerLayout.closeDrawers();
                openMultiSelect();
                break;
            case R.id.layout_item_equalizer:
                mDrawerLayout.closeDrawers();
                openEqualizer();
                break;
            case R.id.layout_item_ignore_bat_opt:
                mDrawerLayout.closeDrawers();
                MusicUtils.showAvoidStopDialog(appContext);
                break;
            case R.id.layout_item_setting:
                mDrawerLayout.closeDrawers();
                openSettings();
                break;
            case R.id.layout_item_feedback:
                mDrawerLayout.closeDrawers();
                sendFeedback();
                break;
            case R.id.layout_item_report_problem:
                mDrawerLayout.closeDrawers();
                sendProblemReport();
                break;
            case R.id.layout_item_correct_translation:
                mDrawerLayout.closeDrawers();
                sendTranslationReport();
                break;
            case R.id.layout_item_quit_app:
                mDrawerLayout.closeDrawers();
                if (!isBackHandled(this, 2)) {
                    handleExit();
                } else {
                    scheduleExit();
                }
                break;
            case R.id.rl_layout_item_shuffle:
                // Pressing the shuffle header again while its panel is open collapses everything.
                if (shuffleModeDetailGroup.getVisibility() == View.VISIBLE) {
                    resetMenuGroups();
                } else {
                    shuffleModeGroup.setVisibility(View.VISIBLE);
                    nowPlayingGroup.setVisibility(View.GONE);

                    shuffleModeDetailGroup.setVisibility(View.VISIBLE);
                    // A 180-degree turn flips the arrow to mark the open panel, and the other
                    // arrow is turned back.
                    ivIconShuffleNarrow.setRotationX(180f);
                    ivIconOrderNarrow.setRotationX(0f);

                    repeatOrderDetailGroup.setVisibility(View.GONE);
                }

                break;
            case R.id.rl_layout_item_play_order:
                // The repeat panel hides both summary groups, while the shuffle panel keeps its
                // own group visible.
                if (repeatOrderDetailGroup.getVisibility() == View.VISIBLE) {
                    resetMenuGroups();
                } else {
                    nowPlayingGroup.setVisibility(View.GONE);
                    shuffleModeGroup.setVisibility(View.GONE);

                    shuffleModeDetailGroup.setVisibility(View.GONE);
                    repeatOrderDetailGroup.setVisibility(View.VISIBLE);
                    ivIconShuffleNarrow.setRotationX(0f);
                    ivIconOrderNarrow.setRotationX(180f);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetMenuGroups();
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            resetMenuGroups();
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * create activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the screen in order: theme, layout, view binding, drawer, handlers, art sizes,
        // presenter and library, pager, event registration, then deferred work.
        super.onCreate(savedInstanceState);
        createdTimeMillis = System.currentTimeMillis();
        isDestroyed = false;
        applyTheme();

        AdEligibility.check(this);

        setContentView(R.layout.activity_home_main);
        // Must run before anything below touches a @BindView field.
        ButterKnife.bind(this);
        appContext = getActivityContext();


        // Resolves the theme's action bar height in pixels, with 0 if the attribute is missing;
        // the TypedArray is recycled as Android requires.
        TypedArray styledAttributes = getActivityContext().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        // The drawer starts closed, and the toggle is synced to that state.
        mDrawerLayout.closeDrawers();
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout
                , R.string.lb_action_open_app
                , R.string.lb_trim_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Drawer items share this activity's onClick, which dispatches on the view id.
        findViewById(R.id.layout_item_favorites).setOnClickListener(this);
        findViewById(R.id.layout_item_select_multiple).setOnClickListener(this);
        findViewById(R.id.layout_item_equalizer).setOnClickListener(this);
        findViewById(R.id.layout_item_ignore_bat_opt).setOnClickListener(this);
        findViewById(R.id.layout_item_setting).setOnClickListener(this);
        findViewById(R.id.layout_item_feedback).setOnClickListener(this);
        findViewById(R.id.layout_item_report_problem).setOnClickListener(this);
        findViewById(R.id.layout_item_correct_translation).setOnClickListener(this);
        findViewById(R.id.layout_item_quit_app).setOnClickListener(this);
        findViewById(R.id.rl_layout_item_play_order).setOnClickListener(this);
        findViewById(R.id.rl_layout_item_shuffle).setOnClickListener(this);

        // Both close labels and the menu's empty area collapse the detail panels.
        tvCloseRepeatOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMenuGroups();
            }
        });
        tvCloseShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMenuGroups();
            }
        });
        llMenuPortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMenuGroups();
            }
        });

        // Each option writes the mode through MusicPlayerManager, refreshes the label from it, and
        // collapses the panel; the numbers match the mapping in updateShuffleModeUi and
        // updateRepeatModeUi.
        layoutShuffleOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayerManager.setShuffleMode(1);
                updateShuffleModeUi();
                resetMenuGroups();
            }
        });
        layoutShuffleOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayerManager.setShuffleMode(0);
                updateShuffleModeUi();
                resetMenuGroups();
            }
        });
        layoutRepeatAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayerManager.setRepeatMode(0);
                updateRepeatModeUi();
                resetMenuGroups();
            }
        });
        layoutRepeatPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayerManager.setRepeatMode(1);
                updateRepeatModeUi();
                resetMenuGroups();
            }
        });
        layoutRepeatOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayerManager.setRepeatMode(2);
                updateRepeatModeUi();
                resetMenuGroups();
            }
        });
        layoutRepeatCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayerManager.setRepeatMode(3);
                updateRepeatModeUi();
                resetMenuGroups();
            }
        });

        computeArtSizes();
        // Fills the static application instance when it has not been set yet.
        if (MusicPlayerApplication.instance == null) MusicPlayerApplication.instance = getApplicationContext();
        if (getIntent() != null) {
            // Kept for onMusicServiceConnected, since the song can only be played once the service
            // is bound.
            intentExtras = getIntent().getExtras();
        }
        homePresenter = new MediaScanPresenter(appContext);
        homePresenter.setListener(this);
        // Starts the library when no repository exists yet, before the pager's fragments ask it
        // for data.
        if (LibraryManager.getInstance().getMusicRepository() == null) {
            LibraryManager library = LibraryManager.getInstance();
            if (!library.isInitialized()) {
                library.init(getApplicationContext());
            }
        }
        // Needs appContext and actionBarHeight, which are set above.
        setupViewPager();
        if (MusicUtils.hasStoragePermission(this)) {
            // Posted so the scan starts after onCreate returns; without permission it waits for
            // the presenter's permission flow.
            new Handler().post(this::onStartupReady);
        }
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        // Ad loading is posted to run after onCreate returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadHomeAds();
            }
        });
        // request for ignore battery optimization
        if (shouldRequestBatteryExemption(appContext)) {
            requestBatteryExemption(appContext);
        }

    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        EventBus.getDefault().unregister(this);
        homePresenter.detach();
        if (AdHolder.nativeAd != null) {
            AdHolder.nativeAd.destroy();
            AdHolder.nativeAd = null;
        }
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType type) {

        if (type == EventType.MAIN_TAB_CHANGE) {
            recreating = true;
            recreate();
        }
        if (type == EventType.REQUEST_PERMISSION) {
            homePresenter.requestStoragePermission();
        }

        if (type == EventType.CHANGE_THEME) {
            recreating = true;
            recreate();
        }
        if (type == EventType.ALBUM_LIST_READY) {
            hideProgress(mProgressLoading, View.INVISIBLE);

            if (pendingAlbumFragment != null && pendingSong != null) {
                Album albums = pendingAlbumFragment.findAlbumForSong(pendingSong);
                if (albums != null)
                    pendingAlbumFragment.onAlbumClicked(albums);
                pendingAlbumFragment = null;
                pendingSong = null;
            }
        }

        if (type == EventType.ARTIST_LIST_READY) {

            hideProgress(mProgressLoading, View.INVISIBLE);

            if (pendingArtistFragment != null && pendingSong != null) {
                Artist artist = pendingArtistFragment.findArtistForSong(pendingSong);
                if (artist != null)
                    pendingArtistFragment.onArtistClicked(artist);
                pendingArtistFragment = null;
                pendingSong = null;
            }
        }


    }


    /**
     * Plays the song passed in the new intent's extras unless the service is already playing.
     *
     * @param intent the new intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent makes getIntent return the new intent. The extras are played only when the
        // service exists and is not playing; when MusicPlayerManager.service is null they are
        // dropped rather than kept for onMusicServiceConnected.
        if (intent != null && MusicPlayerManager.service != null && !MusicPlayerManager.service.isPlaying()) {
            playSongFromExtras(intent.getExtras());
        }
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Re-syncs the drawer toggle after creation; onCreate also calls syncState.
        drawerToggle.syncState();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // recreating is checked before skipRestore, and each flag is reset once it has been used,
        // so only the next restore is skipped.
        if (recreating) {
            recreating = false;
            // Skip the call to super.onRestoreInstanceState() to avoid restoring stuff
        } else if (skipRestore) {
            skipRestore = false;
            // Skip the call to super.onRestoreInstanceState() to avoid restoring stuff
        } else {
            super.onRestoreInstanceState(savedInstanceState);
            // Fragments are restored only after super has restored the saved state.
            pagerAdapter.restoreFragments();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        if (!MusicUtils.hasStoragePermission(this)) {
            // Asks for storage permission at most once per instance, even though onResume runs on
            // every return to the screen.
            if (!storagePermissionRequested) {
                storagePermissionRequested = true;
                homePresenter.requestStoragePermission();
            }
        }
        if (mProgressLoading.getVisibility() == View.VISIBLE && showLoadingOnResume) {
            hideProgress(mProgressLoading, 1);
        }
        // Stops the soft keyboard from resizing the layout, and hides any keyboard left open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        UtilsLib.showOrHideKeyboard(this, false);
        // Retries ads only after 10 seconds from creation: a resume 4 s after onCreate skips this,
        // while one at 15 s loads whichever ad is still missing and not yet tried.
        if (System.currentTimeMillis() - createdTimeMillis > 10000) {
            if (AdHolder.nativeAd == null && !nativeAdLoaded) {
                // load native ads
                try {
                    int homeFullAds[] = new int[]{R.string.native_home_resume_0, R.string.native_home_resume_1};
                    loadNativeAd(homeFullAds);
                } catch (Exception e) {
                }
            }
            if (AdHolder.bannerAdSecondary == null && !bannerAdLoaded) {
                try {
                    loadBannerAd(getString(R.string.banner_diaxit_resume_0));
                } catch (Exception e) {
                }
            }

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onDenied() {
        MainHomeActivity self = this;
        Snackbar.make(mainScreen, getString(R.string.msg_permission_storage_denied)
                , Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.lb_action_grant), view -> self.requestStoragePermission(view))
                .setActionTextColor(ContextCompat.getColor(this, R.color.main_color_accent9))
                .show();
    }

    /**
     * Shows or hides the mini player depending on whether the playing queue is empty.
     */
    @Override
    public void onQueueChanged() {
        super.onQueueChanged();
        // Before the service connects there is no mini player, so queue changes are ignored.
        if (playerBottomView != null) {
            DebugLog.logd("onQueueChanged  visiable mPlayerSongView");
            if (MusicPlayerManager.getPlayingQueue() != null &&
                    !MusicPlayerManager.getPlayingQueue().isEmpty()) {

                playerBottomView.setVisibility(View.VISIBLE);

            } else {
                playerBottomView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Always returns false.
     */
    public boolean shouldRequestBatteryExemption(Context context) {
        return false;
    }

    @Override
    public void onMusicServiceDisconnected() {
        super.onMusicServiceDisconnected();
        if (playerBottomView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            playerBottomView.setVisibility(View.GONE);
            removeListener(playerBottomView);
        }
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        updatePlayerView();
        updateNowPlayingIndex();
    }


    protected void loadNativeAd(int homeFullAds[]) {
        // The shared ad is cleared first, and an empty id array then ends the call.
        AdHolder.nativeAd = null;
        if (homeFullAds.length <= 0) return;
        if (isLargeScreen && AdHelper.canShowAds(this)) {
            // A feature flag forces a test unit; otherwise tab 0 uses the first id, and other tabs
            // use the second id if there is one: tab 3 with two ids picks the second, tab 3 with
            // one id picks the first.
            String adUnitId = FeatureFlags.flagFourth ?
                    getString(R.string.mp_native_test_id) : currentTabIndex == 0 ? getString(homeFullAds[0]) :
                    homeFullAds.length > 1 ? getString(homeFullAds[1]) : getString(homeFullAds[0]);
            AdLoader.Builder builder;
            try {
                builder = new AdLoader.Builder(this, adUnitId);
            } catch (Exception e) {
                // If the builder cannot be created, the method returns before nativeAdLoaded is
                // set.
                return;
            }
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }
            }).build();
            new AdRequest.Builder().build();

            nativeAdLoaded = true;
        }
    }

    /**
     * Sends mail with a subject of the app name and version joined by a dot; a failure is only
     * printed.
     */
    public void sendAppInfo() {
        try {
            String error = getString(R.string.app_name);
            String veName = getAppVersion(this);
            AppUtils.sendMail(this, 3, ShareHelper.feedbackEmail, error + "." + veName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and later, with storage permission, shows the avoid-stop dialog once while the app
     * is not exempt from battery optimizations; the prompt is marked as shown before the dialog
     * opens.
     */
    public void requestBatteryExemption(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!MusicUtils.hasStoragePermission(this)) {
                return;
            }
            if (!MusicUtils.hasShownBatteryPrompt(context)) {
                String packageName = appContext.getPackageName();
                PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    MusicUtils.markBatteryPromptShown(context);
                    MusicUtils.showAvoidStopDialog(context);
                }
            }
        }
    }


}
