/*
 * Hosts the full-screen player: a two-page ViewPager, an optional lyrics fragment with a bottom
 * control bar, playlist adding, and ad loading. onCreate binds the views and builds the
 * PlaylistPresenter and the ringtone result helper. Then initPager picks the start page from saved
 * state or intent extras, fades the pager in and posts the EventBus event for that page: the queue
 * event for page 0, the song event for page 1. The presenter hands playlists back through
 * showPlaylists, and the picker in addToPlaylist reads them. The lyricsVisible flag decides
 * whether the bottom bar is attached and whether back pops the fragment stack, while onBackPressed
 * also checks the interstitial state and how the screen was opened.
 */
package music.mp3.player.musicplayer.ui.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import attrs.FeatureFlags;

import app.actions.RingtoneHelper;
import app.util.AdHelper;
import app.util.MusicUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.event.AppEvent;
import app.event.EventType;

import org.greenrobot.eventbus.EventBus;

import app.ui.dialog.PlaylistPickerDialog;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.base.BaseFragment;
import music.mp3.player.musicplayer.ui.main.PlayerHomeBottomView;

import app.ui2.PlaylistDataListener;
import app.ui2.PlayerPagerAdapter;
import app.ui2.PlaylistPresenter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.ui.songlist.BaseMusicServiceActivity;

public class PlayerInsideActivity extends BaseMusicServiceActivity implements PlaylistDataListener {

    /**
     * These five fields are assigned by PlayerInsideActivity_ViewBinding when ButterKnife.bind
     * runs in onCreate, so they are null before that call and again after unbind.
     */
    @BindView(R.id.vp_pager_player)
    ViewPager pagerPlayer;
    @BindView(R.id.fl_player_controls_container)
    FrameLayout frPlayerControls;
    @BindView(R.id.mp_ll_native_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.root_root_container)
    ViewGroup mainContainer;
    @BindView(R.id.fl_fragment_lyrics)
    View frFragmentLyrics;

    /**
     * In this class it is only paused, resumed and destroyed in the lifecycle callbacks, each
     * behind a null check.
     */
    public AdView adView;
    /**
     * Set in onRestoreInstanceState when a LyricsFragment survived recreation;
     * attachPlayerControls acts only while it is true, and onBackPressed clears it.
     */
    public boolean lyricsVisible = false;

    private Context context;
    private PlayerPagerAdapter pagerAdapter;
    private PlayerHomeBottomView playerBottomView;
    /**
     * Receives results for request code 10 in onActivityResult.
     */
    private RingtoneHelper resultHandler;
    private MaterialDialog addPlaylistDialog;
    private PlaylistPresenter playlistPresenter;
    /**
     * Replaced by showPlaylists, which turns a null list into an empty one, so the picker dialog
     * never receives null.
     */
    private List playlists = new ArrayList();

    /**
     * Set only when the launching intent carries a FROM_QUEUE_ACT extra; the extra's value is
     * ignored.
     */
    public boolean fromQueue = false;
    /**
     * When true, back closes the activity straight away instead of switching from the queue page
     * to the song page.
     */
    private boolean fromPlayingQueue = false;
    int adLoadCount = 0;
    /**
     * Once true, the interstitial branch of onBackPressed is skipped, so it runs at most once per
     * activity instance.
     */
    boolean interstitialShown = false;
    /**
     * Assigned only by the load callback in prepareInterstitialAd; while it is null the
     * interstitial branch of onBackPressed is skipped.
     */
    InterstitialAd interstitialAd = null;
    int adShowCount = 0;

    InterstitialAd backupInterstitialAd = null;

    private int pendingPagerPosition = -1;

    private long lastUpdateTime = -1;
    /**
     * The pager is hidden at once with a zero-length fade to alpha 0. Fifty milliseconds later,
     * setPagerItemAnimated moves it to the start page and fades it in, so the jump to that page is
     * not seen.
     */
    private void initPager(final int current) {
        ViewCompat.animate(pagerPlayer)
                .alpha(0.0f)
                .setDuration(0L)
                .start();

        pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
        pagerPlayer.setAdapter(pagerAdapter);

        // Page 0 and page 1 both hide the bottom bar, whatever the orientation; any other position
        // leaves the bar as it is.
        pagerPlayer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        playerBottomView.setVisibility(View.GONE);
                    } else {
                        playerBottomView.setVisibility(View.GONE);
                    }
                }

                if (position == 1) {
                    playerBottomView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        DebugLog.logd("init mPlayingPlayerView");
        // Must be created before updatePlayerControls below, which uses it without a null check;
        // onMusicServiceConnected also registers it as a listener.
        playerBottomView = new PlayerHomeBottomView(context);
        // playlistPresenter must already exist, which is why onCreate builds it before calling
        // initPager.
        playlistPresenter.loadOptions();

        new Handler().postDelayed(() -> setPagerItemAnimated(current), 50);

        // Applied at once rather than waiting for the delayed page change. For example, current =
        // 1 hides the bar and posts PLAYER_SONG_PAGE_SELECTED; a value other than 0 or 1 posts no
        // event.
        updatePlayerControls(current);
        if (current == 0) {
            EventBus.getDefault().post(new AppEvent(EventType.PLAYER_QUEUE_PAGE_SELECTED));
        }

        if (current == 1) {
            EventBus.getDefault().post(new AppEvent(EventType.PLAYER_SONG_PAGE_SELECTED));
        }

        readAdFlag();
    }

    public void readAdFlag() {

        if (FeatureFlags.flagFirst) {
        }
    }

    /**
     * Runs only when no ad is held, ads are allowed and MusicUtils reports that it is time for an
     * ad. It uses the player ad unit, or the test unit when FeatureFlags.flagFourth is set.
     */
    private void prepareInterstitialAd() {

        if (interstitialAd == null && AdHelper.canShowAds(this) && MusicUtils.isTimeToShowAd(context)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            String adunit = getString(R.string.inter_player_0);
            if (FeatureFlags.flagFourth) {
                adunit = getString(R.string.mp_interstitial_test_id);
            }

            FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd BInterstitialAd) {
                        }

                    };
                    // By the time the ad is dismissed, interstitialShown is already true, so this
                    // back press moves past the ad branch and goes on to close the screen or
                    // switch pages.
                    onBackPressed();
                }
            };

            InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd BInterstitialAd) {
                    // Storing the ad and attaching the dismiss callback makes the interstitial
                    // branch of onBackPressed eligible.
                    interstitialAd = BInterstitialAd;
                    interstitialAd.setFullScreenContentCallback(contentCallback);

                }
            };
        }
    }

    @Override
    public void onQueueChanged() {
        super.onQueueChanged();
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // The player closes itself as soon as MusicPlayerManager reports no current song.
        if (MusicPlayerManager.getCurrentSong() == null) {
            finish();
        }
    }

    @Override
    public void onMusicServiceConnected() {
        DebugLog.logd("onServiceConnected");
        // Paired with removeListener in onMusicServiceDisconnected, so the bottom bar is
        // registered only while the service is connected.
        addListener(playerBottomView);
        super.onMusicServiceConnected();
    }

    public View getMainContainer() {
        return mainContainer;
    }

    public void showSongPage() {
        // Updates the bar directly, the same way the page listener would for this position.
        pagerPlayer.setCurrentItem(1);
        updatePlayerControls(1);
    }

    public void showQueuePage() {
        pagerPlayer.setCurrentItem(0);
        updatePlayerControls(0);
    }

    public void hideLyricsFragment() {
        frFragmentLyrics.setVisibility(View.GONE);
    }

    public void removePlayerControls() {
        // Does nothing until initPager has created the bar; otherwise it hides the bar and empties
        // its container.
        if (playerBottomView != null) {
            playerBottomView.setVisibility(View.GONE);
            frPlayerControls.removeAllViews();
        }
    }

    public void addToPlaylist(View view) {
        // The picker receives the current playlists list. Choosing a playlist adds the current
        // song by name, and choosing to add a new one opens showAddPlaylistDialog.
        PlaylistPickerDialog dlg = PlaylistPickerDialog.newInstance(playlists);
        dlg.setListener(new PlaylistPickerDialog.PlaylistPickerListener() {
            @Override
            public void onPlaylistSelected(Playlist playlist) {
                String playlistName = playlist.getPlaylistName();
                playlistPresenter.addSongToPlaylist(MusicPlayerManager.getCurrentSong(), playlistName);
            }

            @Override
            public void onAddNewPlaylist() {
                showAddPlaylistDialog();
            }
        });

        dlg.show(getSupportFragmentManager(), "pick_playlist");
    }


    public void showAddPlaylistDialog() {
        // Returns early so that a second dialog never stacks on one that is already showing.
        if (addPlaylistDialog != null && addPlaylistDialog.isShowing()) {
            return;
        }

        // autoDismiss(false) keeps the dialog open after Add, so onConfirmAddPlaylist can reject a
        // bad name; both button handlers dismiss it themselves.
        addPlaylistDialog = new MaterialDialog.Builder(context)
                .title(R.string.lb_add_new_playlist)
                .canceledOnTouchOutside(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lb_add_new_playlist_name), "", (dialog, input) -> {
                    PlayerInsideActivity.onNameTextChanged(dialog, input);
                })
                .negativeText(R.string.lb_cancel)
                .onNegative((dialog, which) -> onCancelAddPlaylist(dialog, which))
                .positiveText(R.string.lb_add)
                .autoDismiss(false)
                .onPositive((dialog, which) -> onConfirmAddPlaylist(dialog, which))
                .build();

        addPlaylistDialog.show();
    }

    private static void onNameTextChanged(final MaterialDialog dialog, CharSequence s) {
    }

    private void onCancelAddPlaylist(MaterialDialog dialog, DialogAction which) {
        // Hides the keyboard before dismissing so it does not stay open over the player.
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    private void onConfirmAddPlaylist(MaterialDialog dialog, DialogAction which) {
        EditText editText = dialog.getInputEditText();
        // The name is trimmed: "  Road  " becomes "Road", and input of only spaces becomes empty,
        // which shows a toast and leaves the dialog open.
        String name = editText.getText().toString().trim();
        if (name.isEmpty()) {
            MusicUtils.showToast(context, R.string.msg_require_input_playlist_name, "pact1");
            return;
        }

        // A name that already exists shows a toast and keeps the dialog open for another try.
        if (playlistPresenter.playlistExists(name)) {
            MusicUtils.showToast(context, R.string.msg_playlist_name_exist, "pact2");
            return;
        }

        playlistPresenter.createPlaylist(name);
        // The playlist is created first; any exception thrown while adding the current song is
        // swallowed, so the dialog still closes.
        try {
            playlistPresenter.addSongToPlaylist(MusicPlayerManager.getCurrentSong(), name);
        } catch (Exception ex) {

        }

        dialog.dismiss();
    }

    public void showLyricsFragment() {
        frFragmentLyrics.setVisibility(View.VISIBLE);
    }

    public void attachPlayerControls() {
        if (playerBottomView != null) {
            if (lyricsVisible) {
                // A View can have only one parent, so it is detached from any earlier container
                // before addView, which would otherwise throw.
                if (playerBottomView.getParent() != null) {
                    ((ViewGroup) playerBottomView.getParent()).removeView(playerBottomView);
                }

                playerBottomView.setVisibility(View.VISIBLE);
                frPlayerControls.addView(playerBottomView);
            }

        }
    }
    /**
     * Positions 0 and 1 both end with the bar GONE. The bar is used without a null check, so this
     * must run after initPager has created it.
     */
    public void updatePlayerControls(int position) {
        if (position == 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                playerBottomView.setVisibility(View.GONE);
            } else {
                playerBottomView.setVisibility(View.GONE);
            }
        }

        if (position == 1) {
            playerBottomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
    }

    @Override
    public void onRepeatModeChanged() {
        super.onRepeatModeChanged();
    }

    public void onProgressChanged(int progress) {
    }

    @Override
    public void showPlaylists(List playlistList) {
        playlists = playlistList;
        if (playlists == null) {
            playlists = new ArrayList();
        }
    }

    /**
     * The player screen has no option control to preselect, so the value is not used here.
     */
    @Override
    public void setSelectedOption(int defaultViewType) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10 is forwarded to RingtoneHelper's write-settings handler; every
        // result still reaches super first.
        if (requestCode == 10) {
            if (resultHandler != null) {
                resultHandler.handleWriteSettingsResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Handling goes in order: the lyrics fragment, then the one-time interstitial, then a
        // visible child fragment, then the page and origin rules. When a LyricsFragment is
        // present, the flag is cleared, the bar is removed and the back stack is popped. If none
        // is found, the flag is cleared anyway and handling falls through.
        if (lyricsVisible) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                if (f instanceof LyricsFragment) {
                    lyricsVisible = false;
                    removePlayerControls();
                    break;
                }
            }

            if (!lyricsVisible) {
                getSupportFragmentManager().popBackStack();
                return;
            } else {
                lyricsVisible = false;
            }
        }

        // The first eligible press with a loaded ad stores the current time as the last
        // interstitial time, marks it shown and consumes the press without leaving the screen.
        if (!interstitialShown && interstitialAd != null && AdHelper.canShowAds(this) && interstitialAd != null) {
            MusicUtils.saveLastInterstitialTime(context, System.currentTimeMillis());
            interstitialShown = true;
            return;
        }

        // When BaseFragment reports a visible child fragment, the press is consumed and nothing
        // else happens.
        if (BaseFragment.hasVisibleChildFragment(getSupportFragmentManager())) {
            return;
        }

        // Opened from the playing queue, back closes the screen. Otherwise, on page 1 it closes,
        // and on page 0 it switches to the song page.
        if (fromPlayingQueue) {
            super.onBackPressed();
        } else {
            if (pagerPlayer.getCurrentItem() > 0) {
                super.onBackPressed();
            } else {
                showSongPage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_inside);
        context = this;

        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("FROM_QUEUE_ACT")) {
                fromQueue = true;
            }
        }


        applyBackground(mainContainer);

        // Created before initPager, which calls loadOptions; this activity receives its callbacks.
        playlistPresenter = new PlaylistPresenter(context);
        playlistPresenter.setListener(this);

        resultHandler = new RingtoneHelper(context);

        // A restored position defaults to 1. On a fresh start, Bundle.getInt returns 0 for a
        // missing key, so extras without EXTRA_QUEUE_PAGE_KEY open the queue page, while no extras
        // at all open the song page.
        if (savedInstanceState != null) {
            final int current = savedInstanceState.getInt("position", 1);
            initPager(current);
        } else {
            final Bundle extras = getIntent().getExtras();
            int page = extras == null ? 1 : extras.getInt("EXTRA_QUEUE_PAGE_KEY");
            initPager(page);
        }
        // Posted so that ad preparation runs after onCreate returns.
        new Handler().post(() -> {
            loadInterstitialAd();
        });

        // The native ad is loaded only on large screens and only when ads are allowed.
        if (MainHomeActivity.isLargeScreen && AdHelper.canShowAds(this)) {
            new Handler().post(() -> {
                loadNativeAd();
            });
        }

        if (intent != null && intent.getExtras() != null) {
            // Runs after initPager and switches to the queue page; fromPlayingQueue then makes
            // back close the activity.
            if (intent.getExtras().containsKey("PLAYING_QUEUE")) {
                showQueuePage();
                fromPlayingQueue = true;
            }
        }
    }
    private void loadInterstitialAd() {
        prepareInterstitialAd();
    }

    private void loadNativeAd() {
        // Passes two ad unit ids, the common bottom-ad layout and the native_player_view container
        // to the inherited loader, tagged with PLAYER_NATIVE_LOADED.
        int[] bannerAdUnitIds = new int[] {R.string.native_player_0, R.string.native_player_1};

        View adsView = findViewById(R.id.native_player_view);
        int layoutId = R.layout.view_ads_common_bottom;
        loadNativeAd(bannerAdUnitIds, layoutId, (ViewGroup) adsView, EventType.PLAYER_NATIVE_LOADED);
    }
    @Override
    protected void onDestroy() {
        // The presenter is detached and the banner destroyed and cleared before the base class
        // tears down.
        playlistPresenter.detach();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After recreation, a surviving LyricsFragment sets the flag, reattaches the bottom bar
        // and hides the bottom banner, which is looked up by id and may be absent.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof LyricsFragment) {

                lyricsVisible = true;
                attachPlayerControls();
                View bannerView = findViewById(R.id.mp_ll_banner_bottom);
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                }
                break;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under "position" and read back in onCreate, where a missing value defaults to 1.
        bundle.putInt("position", pagerPlayer.getCurrentItem());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onShuffleModeChanged() {
        super.onShuffleModeChanged();
    }

    @Override
    public void onMusicServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
        super.onMusicServiceDisconnected();
        removeListener(playerBottomView);
    }

    private void setPagerItemAnimated(final int current) {
        // The fade from alpha 0 to 1 over 500 ms finishes what initPager began.
        pagerPlayer.setCurrentItem(current);
        ViewCompat.animate(pagerPlayer).alpha(1.0f).setDuration(500L).start();
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
    }

    @Override
    public void onPlayingPositionChanged() {
        super.onPlayingPositionChanged();
    }
}
