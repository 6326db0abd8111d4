/*
 * Drives the now-playing screen: it binds the transport, seek, repeat, shuffle, speed, favorite
 * and menu views and turns taps into calls on the static MusicPlayerManager. Player state flows
 * back through the PlayerEventListener callbacks, which this fragment subscribes to on the host
 * PlayerInsideActivity in onResume and drops in onPause, and through EventBus events registered in
 * onCreateView. Several of those callbacks funnel into refreshSongInfo, refreshPlayerState and
 * updateSongDetails, which redraw labels, icons, artwork and the seek bar. A Handler loop polls
 * the playback position every 250 ms while the player is active; it is stopped while the user
 * drags the seek bar and when the view is destroyed. The more-options popup, speed dialog and
 * screenshot dialog are built fresh on each request.
 */
package music.mp3.player.musicplayer.ui.player.fragments.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import library.LibraryManager;

import app.util.FragmentTransactions;
import app.util.MusicUtils;
import app.util.StatusBarUtils;

import com.google.android.gms.ads.AdView;
import com.utility.DebugLog;

import app.data.MusicRepository;

import app.settings.AppSettings;

import app.event.AppEvent;
import app.event.EventType;

import app.actions.RingtoneHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.callback.PlayerEventListener;

import app.ui.dialog.ScreenShotDialog;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.helper.SongPopupMenuHelper;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.pservices.PlayingMusicService;
import music.mp3.player.musicplayer.ui.base.BaseFragment;
import music.mp3.player.musicplayer.ui.player.LyricsFragment;
import music.mp3.player.musicplayer.ui.player.PlayerInsideActivity;
import music.mp3.player.musicplayer.ui.player.SetStopTimeDialog;
import music.mp3.player.musicplayer.ui.tageditor.ChangeLyricsActivity;

import org.greenrobot.eventbus.ThreadMode;

import theme.ThemeManager;

public class PlayerMainFragment extends BaseFragment implements PlayerEventListener {
    /**
     * Shows the current playback speed as text; it is set from MusicPlayerManager in
     * refreshSongInfo and after a choice in the speed dialog.
     */
    @BindView(R.id.mp_tv_change_speed)
    TextView ibChangeSpeed;
    /**
     * Tap target that opens the speed dialog; setSpeedButtonVisible hides it entirely before
     * Android M.
     */
    @BindView(R.id.vg_change_speed)
    ViewGroup vgChangeSpeed;
    @BindView(R.id.track_info)
    LinearLayout layoutInfo;
    @BindView(R.id.ll_song_artist)
    LinearLayout llSongArtist;
    @BindView(R.id.ll_song_lyric)
    LinearLayout llSongLyric;
    @BindView(R.id.repeat)
    ImageView mActionRepeat;
    @BindView(R.id.shuffle)
    ImageView mActionShuffle;
    @BindView(R.id.tv_atwork_currentTime)
    TextView mArtworkCurrentTime;
    @BindView(R.id.tv_atwork_duration)
    TextView mArtworkDuration;
    @BindView(R.id.mp_sb_progress)
    SeekBar mSeekBar;
    /**
     * Holds the ButterKnife binding so onDestroyView can release the bound views.
     */
    private Unbinder unbinder;


    /**
     * One listener shared by the transport, skip, repeat, shuffle, favorite, volume, artist,
     * lyrics and speed views; it dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View viewedit) {
            // Every action is ignored unless the service exists and a current song with a non-null
            // id is loaded, so the controls do nothing before a song is ready.
            if (null != MusicPlayerManager.service) {
                if (null == MusicPlayerManager.getCurrentSong() || null == MusicPlayerManager.getCurrentSong().getId())
                    return;
            } else
                return;

            switch (viewedit.getId()) {
                case R.id.play_pause_toggle:

                    // When the player is active this pauses; otherwise togglePlayback is relied on
                    // to resume.
                    if (MusicPlayerManager.isPlayerActive()) {
                        MusicPlayerManager.pausePlayback();
                    } else {
                        MusicPlayerManager.togglePlayback();
                    }
                    break;
                case R.id.prev:
                    MusicPlayerManager.playPrevious();
                    break;
                case R.id.next:
                    MusicPlayerManager.skipToNext();
                    // The bar and time label are zeroed at once so the old position is not shown
                    // until the progress loop catches up with the new track.
                    mSeekBar.setProgress(0);
                    mArtworkCurrentTime.setText(MusicUtils.formatDurationMinSec(0L));
                    break;
                case R.id.repeat:
                    // The mode is read back from the service right after cycling, so the icon and
                    // the toast reflect the service's result rather than a locally computed one.
                    MusicPlayerManager.service.cycleRepeatMode();
                    updateRepeatButton();
                    showRepeatModeMessage();
                    break;
                case R.id.action_prev_5: {
                    // Each skip button offsets the current position in milliseconds and leaves
                    // clamping to seekTo; at 3000 ms a 5 s rewind gives -2000, which seekTo raises
                    // to 0.
                    seekTo((int) MusicPlayerManager.getCurrentPosition() - 5 * 1000);
                    break;
                }
                case R.id.action_prev_10: {
                    seekTo((int) MusicPlayerManager.getCurrentPosition() - 10 * 1000);
                    break;
                }
                case R.id.action_prev_15: {
                    seekTo((int) MusicPlayerManager.getCurrentPosition() - 15 * 1000);
                    break;
                }
                case R.id.action_prev_30: {
                    seekTo((int) MusicPlayerManager.getCurrentPosition() - 30 * 1000);
                    break;
                }
                case R.id.action_prev_60: {
                    seekTo((int) MusicPlayerManager.getCurrentPosition() - 60 * 1000);
                    break;
                }
                // Forward skips past the end are clamped to the duration by seekTo; 58000 ms plus
                // 5000 in a 60000 ms song seeks to 60000.
                case R.id.action_next_5: {
                    seekTo((int) MusicPlayerManager.getCurrentPosition() + 5 * 1000);
                    break;
                }
                case R.id.action_next_10: {
                    seekTo((int) MusicPlayerManager.getCurrentPosition() + 10 * 1000);
                    break;
                }
                case R.id.action_next_15: {
                    seekTo((int) MusicPlayerManager.getCurrentPosition() + 15 * 1000);
                    break;
                }
                case R.id.action_next_30: {
                    seekTo((int) MusicPlayerManager.getCurrentPosition() + 30 * 1000);
                    break;
                }
                case R.id.action_next_60: {
                    seekTo((int) MusicPlayerManager.getCurrentPosition() + 60 * 1000);
                    break;
                }
                case R.id.ll_song_artist: {
                    onArtistClicked();
                    break;
                }
                case R.id.ll_song_lyric: {
                    onLyricsClicked();
                    break;
                }
                // Toggles favorite state: removal happens here with a toast, while adding is
                // delegated to MusicPlayerManager. The button icon is not changed here but by
                // updateFavoriteButton, from updateSongDetails or the PLAYLIST_CHANGED event.
                case R.id.action_favorite: {
                    ImageButton buttonFavorite = (ImageButton) viewedit;
                    Song song = MusicPlayerManager.getCurrentSong();
                    if (song == null || song.getId() == null)
                        return;
                    MusicRepository repository = LibraryManager.getInstance().getMusicRepository();
                    if (repository == null)
                        return;
                    boolean isF = repository.isSongInFavorites(song.getId());
                    if (isF) {
                        repository.removeSongFromFavorites(song.getId());
                        MusicUtils.showToast(context, R.string.msg_removed_song_from_favorite, "ppf1");
                    } else {
                        MusicPlayerManager.addSongToFavorites(song);
                    }

                    break;
                }
                // Re-applies the current music-stream volume with FLAG_SHOW_UI, which leaves the
                // level as it is and only brings up the system volume panel; any failure is
                // swallowed.
                case R.id.action_volum: {
                    try {
                        AudioManager audioManager = (AudioManager) context
                                .getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                                AudioManager.FLAG_SHOW_UI);
                    } catch (Exception e) {
                    }
                    break;
                }
                case R.id.shuffle:
                    // The service toggles the mode and reorders the queue in one step.
                    MusicPlayerManager.service.toggleShuffle();
                    break;
                case R.id.vg_change_speed: {
                    showSpeedDialog();
                    break;
                }
            }
        }
    };


    /**
     * Opens the equalizer chooser only when the fragment has a context and a song with an id is
     * loaded.
     */
    @OnClick(R.id.iv_equalizer_menu)
    void onEqualizerMenuClicked() {
        if (context == null)
            return;
        if (null == MusicPlayerManager.getCurrentSong() || null == MusicPlayerManager.getCurrentSong().getId())
            return;

        MusicUtils.showEqualizerChooser(context);
    }

    /**
     * Created in onCreate; used by the ringtone menu item and handed the write-settings result in
     * onActivityResult.
     */
    private RingtoneHelper ringtoneHelper;
    /**
     * The more-options popup currently shown; a new one replaces it on each open, and every menu
     * handler dismisses it first, which assumes it was shown.
     */
    private PopupWindow morePopup;

    @OnClick(R.id.action_take_screen_shot)
    void onTakeScreenshotMenuClicked() {
        // Runs takeScreenshot 100 ms later on this thread's looper instead of inside the click
        // callback.
        new Handler().postDelayed(this::takeScreenshot, 100);
    }

    @OnClick(R.id.mp_ib_player_more)
    void onShowMoreOptions() {
        Song song = MusicPlayerManager.getCurrentSong();
        if (song == null || song.getId() == null)
            return;

        // Closes any popup still open from a previous tap before building a fresh one.
        if (morePopup != null) morePopup.dismiss();

        // Inflated without a parent because the PopupWindow supplies the container for this
        // content.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_more_player, null);
        showMorePopup(ibPlayerMore, view);

        // set click listener
        view.findViewById(R.id.vg_menu_item_sleep_timer)
                .setOnClickListener(this::onSleepTimerClicked);
        view.findViewById(R.id.vg_menu_item_add_to_playlist)
                .setOnClickListener(this::onAddToPlaylistClicked);
        view.findViewById(R.id.vg_menu_item_add_to_favorite)
                .setOnClickListener(this::onAddToFavoriteClicked);
        view.findViewById(R.id.vg_menu_item_set_ringtone)
                .setOnClickListener(this::onSetRingtoneClicked);
        view.findViewById(R.id.vg_menu_item_show_effect)
                .setOnClickListener(this::onShowEffectClicked);
        view.findViewById(R.id.vg_menu_item_song_share)
                .setOnClickListener(this::onShareSongClicked);
        TextView tvsongProperty = view.findViewById(R.id.tv_song_properties);
        if (tvsongProperty != null) {
            tvsongProperty.setText(song.getTitle());
        }
        // Unlike the other items, the delete handler uses the song captured when the menu opened,
        // not whichever song is current when the item is tapped.
        view.findViewById(R.id.vg_menu_item_delete_song)
                .setOnClickListener((View vi) -> onDeleteSongClicked(song, vi));
        view.findViewById(R.id.vg_menu_item_song_properties)
                .setOnClickListener(this::onSongPropertiesClicked);


        // The favorite item and its divider are made visible only when the current song is not yet
        // a favorite; any failure, such as a null repository, leaves them as inflated.
        try {
            if (!LibraryManager.getInstance().getMusicRepository().isSongInFavorites(MusicPlayerManager.getCurrentSong().getId())) {
                view.findViewById(R.id.vg_menu_item_add_to_favorite).setVisibility(View.VISIBLE);
                view.findViewById(R.id.v_line_favorite).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

    }

    @OnClick(R.id.mp_ib_player_back)
    void onbackclicked() {
        getHostActivity().onBackPressed();
    }

    /**
     * Asks the host to show its queue page; the host must be a PlayerInsideActivity for this cast
     * to succeed.
     */
    @OnClick(R.id.iv_queue_menu)
    void onQueueMenuClicked() {
        ((PlayerInsideActivity) getHostActivity()).showQueuePage();
    }

    /**
     * Handle click on "Sleep timer" in more menu
     *
     * @param view clicked view
     */
    private void onSleepTimerClicked(View view) {
        morePopup.dismiss();
        new SetStopTimeDialog().show(getHostActivity().getSupportFragmentManager(), "Timer Dialog");
    }

    /**
     * Handle click on "Add to playlist" in more menu
     *
     * @param view clicked view
     */
    private void onAddToPlaylistClicked(View view) {
        morePopup.dismiss();
        // The playlist chooser is anchored to the more button and is only offered when the host is
        // a PlayerInsideActivity.
        if (getHostActivity() instanceof PlayerInsideActivity) {
            ((PlayerInsideActivity) getHostActivity()).addToPlaylist(ibPlayerMore);
        }
    }

    /**
     * Handle click on "Add to favorite" in more menu
     *
     * @param view clicked view
     */
    private void onAddToFavoriteClicked(View view) {
        morePopup.dismiss();
        MusicPlayerManager.addSongToFavorites(MusicPlayerManager.getCurrentSong());
    }

    private void onSetRingtoneClicked(View view) {
        morePopup.dismiss();
        // The fragment is passed along; onActivityResult forwards request code 10 back to this
        // same helper.
        ringtoneHelper.setAsRingtone(MusicPlayerManager.getCurrentSong(), this);
    }

    /**
     * Handle click on "Show equalizer" in more menu
     *
     * @param view clicked view
     */
    private void onShowEffectClicked(View view) {
        morePopup.dismiss();
        MusicUtils.showEqualizerChooser(context);
    }

    /**
     * Handle click on "Share song" in more menu
     *
     * @param view clicked view
     */
    private void onShareSongClicked(View view) {
        morePopup.dismiss();
        MusicUtils.shareSong(context, MusicPlayerManager.getCurrentSong());
    }

    /**
     * Handle click on "Delete song" in more menu
     *
     * @param song is delete song
     * @param view clicked view
     */
    private void onDeleteSongClicked(Song song, View view) {
        morePopup.dismiss();
        // A one-item list is built because deleteSongs takes a list; a null song deletes nothing.
        List<Song> songs = new ArrayList<>();
        if (song != null) {
            songs.add(song);
            MusicUtils.deleteSongs(context, songs);
        }
    }

    /**
     * Handle click on "Song properties" in more menu
     *
     * @param view clicked view
     */
    private void onSongPropertiesClicked(View view) {
        morePopup.dismiss();
        SongPopupMenuHelper.showSongProperties(context, MusicPlayerManager.getCurrentSong());
    }

    /**
     * Runs after a delay, so it re-checks that the fragment is still attached and has a context
     * before capturing.
     */
    private void takeScreenshot() {
        if (isDetached() || getContext() == null)
            return;
        Bitmap bitmapScreen = captureBitmap(captureScreenShot);
        // Only a non-null capture opens the ScreenShotDialog; a failed capture shows nothing.
        if (bitmapScreen != null) {
            ScreenShotDialog dialogFragment = new ScreenShotDialog();
            dialogFragment.setScreenshot(bitmapScreen);
            dialogFragment.show(getHostActivity().getSupportFragmentManager(), "ScreenShot");
        }
    }

    @BindView(R.id.play_pause_toggle)
    ImageView btnPlayPauseToggle;
    @BindView(R.id.action_prev_5)
    TextView btnActionPrev5;
    @BindView(R.id.action_prev_10)
    TextView btnActionPrev10;
    @BindView(R.id.action_prev_15)
    TextView btnActionPrev15;
    @BindView(R.id.action_prev_30)
    TextView btnActionPrev30;
    @BindView(R.id.action_prev_60)
    TextView btnActionPrev60;
    @BindView(R.id.action_next_5)
    TextView btnActionNext5;
    @BindView(R.id.action_next_10)
    TextView btnActionNext10;
    @BindView(R.id.action_next_15)
    TextView btnActionNext15;
    @BindView(R.id.action_next_30)
    TextView btnActionNext30;
    @BindView(R.id.action_next_60)
    TextView btnActionNext60;
    @BindView(R.id.action_favorite)
    ImageButton btnActionFavorite;
    @BindView(R.id.action_volum)
    ImageView btnActionVolum;
    @BindView(R.id.next)
    ImageView btnNext;
    @BindView(R.id.prev)
    ImageView btnPrev;
    @BindView(R.id.mp_ib_player_more)
    ImageButton ibPlayerMore;
    @BindView(R.id.action_take_screen_shot)
    ImageView captureScreenShot;
    @BindView(R.id.artwork)
    ImageView artworkView;
    @BindView(R.id.tv_song_title)
    TextView tvSongTitle;
    @BindView(R.id.song_title)
    TextView txtSongTitle;
    @BindView(R.id.song_artist)
    TextView txtSongArtist;
    @BindView(R.id.song_lyric)
    TextView txtSongLyric;

    @BindView(R.id.tv_search_lyrics)
    TextView tvSearchLyrics;
    @BindView(R.id.tv_add_lyrics)
    TextView tvAddLyrics;
    @BindView(R.id.mp_ib_player_back)
    View viewBack;


    /**
     * Rebuilt by createRotateAnimation on every layout change of the root view.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Side length in pixels of the square artwork, set in onCreate from the screen width.
     */
    private int artworkSize;
    @BindView(R.id.mp_flAdContainer)
    LinearLayout flAdContainer;
    /**
     * Paused, resumed and destroyed along with the fragment whenever it is non-null.
     */
    AdView adView;
    /**
     * Duration of the current song, copied in refreshSongInfo and used there for the duration
     * label.
     */
    private long songDuration;

    String text = "";
    int count = 0;

    /**
     * Context cached in onCreate; most handlers read it, so none of them may run before onCreate.
     */
    private Context context;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static PlayerMainFragment newInstance() {
        Bundle args = new Bundle();
        PlayerMainFragment fragment = new PlayerMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handler for the progress loop, bound to the looper of the thread that constructs the
     * fragment.
     */
    private Handler progressHandler = new Handler();
    /**
     * Polls the player position every 250 ms and re-posts itself only while the player is active,
     * so the loop ends on its own once playback stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress((int) MusicPlayerManager.getCurrentPosition());
            if (MusicPlayerManager.isPlayerActive()) {
                progressHandler.postDelayed(this, 250);
            }
        }
    };

    /**
     * Start update progress bar
     */
    public void startProgressUpdates() {
        // Initial update
        updateProgress((int) MusicPlayerManager.getCurrentPosition());
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        // Clearing all pending posts first keeps a single loop alive even though refreshSongInfo
        // calls this from many callbacks.
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler.postDelayed(progressUpdater, 250);
    }

    /**
     * Seek to specific position
     *
     * @param position Position in milliseconds to seek to
     */
    private void seekTo(int position) {
        // Clamps the target into [0, duration]; the long values from MusicPlayerManager are
        // narrowed to int, which holds about 24 days of milliseconds.
        if (position < 0) {
            position = 0;
        }
        if (position > (int) MusicPlayerManager.getDuration()) {
            position = (int) MusicPlayerManager.getDuration();
        }
        // Seek in player; flag 2 is added while paused
        MusicPlayerManager.seekTo(
                position);
    }

    boolean isSeeking = false;

    /**
     * Keeps the progress loop from fighting a drag: the loop stops when a touch starts, the label
     * follows the thumb, and the seek happens only on release.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic updates from updateProgress already set the label, so only user drags
            // are handled here.
            if (fromUser) {
                mArtworkCurrentTime.setText(MusicUtils.formatDurationMinSec(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            progressHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is in milliseconds because updateSongDetails sets the bar's max to the
            // duration.
            MusicPlayerManager.seekTo(seekBar.getProgress());
            // If playback is paused the loop stays stopped, leaving the thumb where the user
            // released it.
            if (MusicPlayerManager.isPlayerActive()) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler.postDelayed(progressUpdater, 250);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 belongs to the ringtone helper's write-settings flow and is consumed
        // here without reaching the superclass.
        if (requestCode == 10) {
            if (ringtoneHelper != null) {
                ringtoneHelper.handleWriteSettingsResult(requestCode, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 5 / 8 = 675 px.
        artworkSize = MusicUtils.getScreenWidth(getActivity()) * 5 / 8;
        //init helper
        ringtoneHelper = new RingtoneHelper(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_player, container, false);
        // Ensures AppSettings is initialized before any view setup below.
        if (!AppSettings.isInitialized(context)) {
            AppSettings.init(context);
        }
        unbinder = ButterKnife.bind(this, view);

        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        setupSeekBar();
        // The lyrics label is wrapped in <u> and parsed as HTML so it renders underlined.
        txtSongLyric.setText(Html.fromHtml("<u>" + getString(R.string.lb_lyrics) + "</u>"));
        // Forces the artwork into a square of artworkSize pixels.
        artworkView.getLayoutParams().width = artworkSize;
        artworkView.getLayoutParams().height = artworkSize;
        btnPrev.setOnClickListener(clickListener);
        btnNext.setOnClickListener(clickListener);

        btnPlayPauseToggle.setOnClickListener(clickListener);
        btnActionFavorite.setOnClickListener(clickListener);
        btnActionPrev5.setOnClickListener(clickListener);
        btnActionPrev10.setOnClickListener(clickListener);
        btnActionPrev15.setOnClickListener(clickListener);
        btnActionPrev30.setOnClickListener(clickListener);
        btnActionPrev60.setOnClickListener(clickListener);

        btnActionNext5.setOnClickListener(clickListener);
        btnActionNext10.setOnClickListener(clickListener);
        btnActionNext15.setOnClickListener(clickListener);
        btnActionNext30.setOnClickListener(clickListener);
        btnActionNext60.setOnClickListener(clickListener);

        btnActionVolum.setOnClickListener(clickListener);

        llSongArtist.setOnClickListener(clickListener);

        llSongLyric.setOnClickListener(clickListener);

        // Every layout pass of the root view recreates the rotation animation.
        view.addOnLayoutChangeListener(this::onLayoutChanged);
        artworkView.setOnClickListener(clickListener);

        mActionRepeat.setOnClickListener(clickListener);
        vgChangeSpeed.setOnClickListener(clickListener);

        mActionShuffle.setOnClickListener(clickListener);


        // Fills the labels and starts the progress loop right away if a song is already loaded.
        refreshSongInfo();

        setSpeedButtonVisible(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewBack.setVisibility(View.VISIBLE);
        } else {
            viewBack.setVisibility(View.VISIBLE);
            setupTabletLayout();
        }

        onPlaybackReset();
    }

    protected void setupTabletLayout() {

    }

    @Override
    public void onDestroyView() {
        // Teardown order: ad, bindings, EventBus, then the progress loop, which would otherwise
        // keep posting and touching views that are no longer bound.
        if (adView != null) {
            adView.destroy();
        }
        if (unbinder != null) unbinder.unbind();
        EventBus.getDefault().unregister(this);
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void checkSongLoaded() {
        MusicPlayerManager.getCurrentSong();
    }

    /**
     * Delivered on the main thread, so the view updates below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        // On a playlist change the favorite icon is re-read from the repository for the current
        // song.
        if (event.getType() == EventType.PLAYLIST_CHANGED) {
            Song song = MusicPlayerManager.getCurrentSong();
            if (song == null || song.getId() == null) return;
            MusicRepository repository = LibraryManager.getInstance().getMusicRepository();
            boolean isFavorite = repository.isSongInFavorites(song.getId());
            updateFavoriteButton(isFavorite);
        }

        if (event.getType() == EventType.PLAYER_SONG_PAGE_SELECTED) {
            setSpeedButtonVisible(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
        ((PlayerInsideActivity) context).addListener(this);
        checkSongLoaded();
        // Redraws everything, since the state may have changed while the fragment was paused and
        // not listening.
        refreshPlayerState();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
        ((PlayerInsideActivity) context).removeListener(this);
    }

    @Override
    public void onMediaStoreChanged() {
        refreshSongInfo();
    }

    @Override
    public void onPlayStateChanged() {
        refreshSongInfo();
        refreshPlayerState();
    }

    @Override
    public void onPlayingPositionChanged() {
        // Update current song
        refreshSongInfo();
    }

    @Override
    public void onMusicServiceConnected() {

        PlayingMusicService service = MusicPlayerManager.service;
        if (null != service) {
            // Nothing is drawn until the service has a player instance.
            if (null == service.getPlayer())
                return;

            updatePlayPauseButton();

            onPlaybackReset();

            refreshSongInfo();
            updateSongDetails();
        }
    }

    @Override
    public void onAutoNextModeChanged() {

    }

    @Override
    public void onQueueChangedEmpty() {

    }

    @Override
    public void onSeekPositionChanged() {
        updateProgress((int) MusicPlayerManager.getCurrentPosition());
    }


    @Override
    public void onRepeatModeChanged() {
        mActionRepeat.setImageResource(MusicPlayerManager.getRepeatIcon());
    }

    @Override
    public void onShuffleModeChanged() {
        mActionShuffle.setImageResource(MusicPlayerManager.getShuffleIcon());
    }

    @Override
    public void onQueueChanged() {
        // An empty queue closes the player screen; refreshSongInfo afterwards returns early if no
        // song remains.
        if (MusicPlayerManager.getPlayingQueue().size() == 0) {
            getHostActivity().onBackPressed();
        }
        refreshSongInfo();
    }

    @Override
    public void onMusicServiceDisconnected() {
        // Only the progress loop is stopped; labels keep their last values.
        try {
            if (progressHandler != null)
                progressHandler.removeCallbacksAndMessages(null);
        } catch (Exception err) {
            DebugLog.loge(err);
        }
    }

    @Override
    public void onMetaChanged() {
        // Needs both a service and a current song; otherwise the screen keeps what it shows.
        if (null != MusicPlayerManager.service && null != MusicPlayerManager.getCurrentSong()) {
            onPlaybackReset();
            refreshSongInfo();
            updatePlayPauseButton();
            updateSongDetails();
        }
    }

    /**
     * Full redraw used on resume and on play-state changes; it does nothing without a service.
     */
    private void refreshPlayerState() {
        if (null != MusicPlayerManager.service) {
            updateSongDetails();
            updatePlayPauseButton();
            mActionShuffle.setImageResource(MusicPlayerManager.getShuffleIcon());
            mActionRepeat.setImageResource(MusicPlayerManager.getRepeatIcon());
        }
    }

    /**
     * Maps the repeat mode to an icon through MusicUtils, while refreshPlayerState and
     * onRepeatModeChanged take the icon straight from MusicPlayerManager.
     */
    private void updateRepeatButton() {
        int playbackMode = MusicUtils.repeatModeIcon(MusicPlayerManager.getRepeatMode());
        mActionRepeat.setImageResource(playbackMode);
    }

    public void updateShuffleButton() {
        // Shuffle mode 1 shows the on icon; every other value shows the off icon.
        if (MusicPlayerManager.getShuffleMode() == 1) {
            mActionShuffle.setImageResource(R.drawable.ic_shuffle_on);
        } else {
            mActionShuffle.setImageResource(R.drawable.ic_shuffle_off);
        }
    }

    private void updatePlayPauseButton() {
        PlayingMusicService service = MusicPlayerManager.service;
        if (null != service) {
            // Pause icon while playing; play icon when stopped or when there is no service.
            if (service.isPlaying()) {
                btnPlayPauseToggle.setImageResource(R.drawable.ic_trim_pause);
            } else {
                btnPlayPauseToggle.setImageResource(R.drawable.ic_btn_play_trim);

            }
        } else {
            btnPlayPauseToggle.setImageResource(R.drawable.ic_btn_play_trim);
        }
    }


    /**
     * Central refresh called from several callbacks: it requires a song with an id, updates the
     * speed, shuffle, repeat and duration labels, then restarts the progress loop.
     */
    private void refreshSongInfo() {
        Song song = MusicPlayerManager.getCurrentSong();

        if (song == null || song.getId() == null) return;

        songDuration = song.duration;

        ibChangeSpeed.setText(String.valueOf(MusicPlayerManager.getPlaybackSpeed()));
        final StringBuilder track = new StringBuilder("#")
                .append((MusicPlayerManager.getPlayingPosition() + 1));
        MusicPlayerManager.getPlayingQueue().size();

        // Repeat shuffle buttons
        updateShuffleButton();
        updateRepeatButton();
        // Total time text view
        mArtworkDuration.setText(MusicUtils.formatTime(songDuration));

        onPlayerReady();
        startProgressUpdates();
    }

    /**
     * Shows the popup beside the anchor, hanging below it when the anchor is near the top of the
     * screen and rising above it otherwise.
     */
    private void showMorePopup(View view, View contentView) {
        // The true flag makes the popup focusable; with outside touches enabled and a non-null
        // background, a tap outside dismisses it.
        morePopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        morePopup.setOutsideTouchable(true);
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int[] outLocation = new int[2];
        view.getLocationOnScreen(outLocation);
        Rect anchorRect = new Rect(outLocation[0], outLocation[1],
                outLocation[0] + view.getWidth(), outLocation[1] + view.getHeight());

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Holds a horizontal gravity, not a pixel offset: RIGHT for left-to-right layouts and LEFT
        // for right-to-left, combined with a vertical gravity below.
        int xOff = 0; // default
        // Room for four menu items; anchors closer to the top than this plus their own height open
        // downward.
        int threshold = (int) context.getResources()
                .getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int xMargin = (int) context.getResources()
                .getDimension(R.dimen.dp_popup_arrow);
        if (MusicUtils.isLayoutRtl(context)) {
            xOff = Gravity.LEFT;
        } else {
            xOff = Gravity.RIGHT;
        }

        // Example: an anchor at top 60 px, 48 px tall, with a 400 px threshold gives 60 < 448, so
        // the popup hangs from the anchor's bottom minus the arrow margin; otherwise its bottom
        // edge sits that margin above the anchor's top, measured from the screen bottom.
        if (anchorRect.top < threshold + view.getHeight()) {
            // top
            morePopup.showAtLocation(view, Gravity.TOP | xOff,
                    view.getWidth() / 2,
                    anchorRect.bottom - xMargin);
        } else {
            // bottom
            morePopup.showAtLocation(view, Gravity.BOTTOM | xOff,
                    view.getWidth() / 2,
                    dm.heightPixels - anchorRect.top - xMargin);
        }
    }

    /**
     * Create rotate animation
     */
    private void createRotateAnimation() {
        // One full turn around the view's center every 30 s, repeating forever at constant speed.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(30000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Handle layout changes affect rotate animation
     */
    private void onLayoutChanged(View v, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        createRotateAnimation();
    }

    /**
     * Builds the speed picker anew on each call; each radio button's own label is parsed as the
     * speed it applies.
     */
    void showSpeedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_change_playing_speed, null);
        builder.setView(dialogView);
        Dialog dialog = builder.create();

        Integer[] speedRbs = {R.id.mp_rb_speed_05, R.id.mp_rb_speed_06, R.id.mp_rb_speed_07, R.id.mp_rb_speed_08,
                R.id.mp_rb_speed_09, R.id.mp_rb_speed_10, R.id.mp_rb_speed_11, R.id.mp_rb_speed_12,
                R.id.mp_rb_speed_13, R.id.mp_rb_speed_14, R.id.mp_rb_speed_15, R.id.mp_rb_speed_16,
                R.id.mp_rb_speed_17, R.id.mp_rb_speed_18, R.id.mp_rb_speed_19, R.id.mp_rb_speed_20};

        List<RadioButton> radioButtons = new ArrayList<>();
        float curret = MusicPlayerManager.getPlaybackSpeed();

        // A button is checked only when its parsed label equals the current speed exactly as a
        // float; an unparsable label counts as 1.0.
        for (int i = 0; i < speedRbs.length; i++) {
            RadioButton rb = dialogView.findViewById(speedRbs[i]);
            float match = 1.0f;
            try {
                match = Float.parseFloat(rb.getText().toString());
            } catch (Exception e) {
            }
            if (curret == match) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
            radioButtons.add(rb);
        }

        // Unchecked buttons use a fixed color and the checked one uses the theme accent.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        }, new int[]{
                ContextCompat.getColor(context, R.color.dlg_speed_rb_uncheck),
                ThemeManager.getCurrentTheme(context).getAccentColor()
        });

        for (RadioButton rb : radioButtons) {
            // Picking a button applies its label as the speed, falling back to 1.0 if the label is
            // not a number, then closes the dialog and updates the speed text.
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = rb.getText().toString();
                    float f = 1.0f;
                    try {
                        f = Float.parseFloat(text);
                    } catch (Exception e) {
                    }

                    MusicPlayerManager.setPlaybackSpeed(f);

                    dialog.dismiss();
                    ibChangeSpeed.setText(String.valueOf(f));
                }
            });

            rb.setButtonTintList(colorStateList);
        }

        dialogView.findViewById(R.id.mp_btn_close).setOnClickListener((View v) -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Before Android M (API 23) the control is always hidden, whatever the argument; a view that
     * is not bound yet is ignored.
     */
    private void setSpeedButtonVisible(boolean visible) {
        if (vgChangeSpeed == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (visible) {
                vgChangeSpeed.setVisibility(View.VISIBLE);
            } else {
                vgChangeSpeed.setVisibility(View.GONE);
            }
        } else {
            vgChangeSpeed.setVisibility(View.GONE);
        }
    }


    /**
     * Modes 0, 2 and 3 each have their own toast; any other value, such as 1, shows the repeat-all
     * message, and each message passes its own tag.
     */
    private void showRepeatModeMessage() {

        int repeatMode = MusicPlayerManager.getRepeatMode();
        if (repeatMode == 0) {
            MusicUtils.showToast(context, R.string.value_repeat_mode_next_util_queue_out, "ppview1");
        } else if (repeatMode == 2) {
            MusicUtils.showToast(context, R.string.value_repeat_mode_repeat_current_song, "ppview2");
        } else if (repeatMode == 3) {
            MusicUtils.showToast(context, R.string.value_repeat_mode_stop_current_when_ends, "ppview3");
        } else {
            MusicUtils.showToast(context, R.string.msg_apply_reapeat_all, "ppview4");
        }
    }

    /**
     * Shared by the progress loop, the seek callbacks and the details refresh; the bar and the
     * label both take milliseconds.
     */
    private void updateProgress(int position) {
        mSeekBar.setProgress(position);
        mArtworkCurrentTime.setText(MusicUtils.formatDurationMinSec(position));
    }

    /**
     * The active state swaps the icon and tints it with the theme accent; the inactive state
     * clears that tint.
     */
    private void updateFavoriteButton(boolean isFavorite) {
        if (isFavorite) {
            btnActionFavorite.setImageResource(R.drawable.ic_favorite_active);
            int color = ThemeManager.getCurrentTheme(getContext()).getAccentColor();
            btnActionFavorite.setColorFilter(color);
        } else {
            btnActionFavorite.setImageResource(R.drawable.ic_favorite);
            btnActionFavorite.clearColorFilter();
        }
    }

    /**
     * Setup seek bar
     */
    private void setupSeekBar() {
        int color = ThemeManager.getCurrentTheme(getContext()).getAccentColor();
        // Tints the thumb and layer 2 of the progress drawable with the accent; the cast and index
        // require a LayerDrawable with at least three layers, as the usual background, secondary
        // and progress layer list has.
        mSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((LayerDrawable) mSeekBar.getProgressDrawable())
                .getDrawable(2)
                .setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private void onPlayerReady() {
    }

    private void onPlaybackReset() {
    }

    /**
     * Redraws the title, artist-album line, artwork, seek range and favorite icon; it returns
     * early without a service or a current song.
     */
    private void updateSongDetails() {

        if (null != MusicPlayerManager.service) {
            if (null == MusicPlayerManager.getCurrentSong())
                return;
        } else
            return;

        final Song song = MusicPlayerManager.getCurrentSong();
        String songTitle = MusicPlayerManager.getCurrentSong().getTitle();
        String songArtist = MusicPlayerManager.getCurrentSong().getArtistName();
        String songAlbum = MusicPlayerManager.getCurrentSong().getAlbumName();

        if (songTitle != null) {
            txtSongTitle.setText(songTitle);
        }

        // Builds "artist; album": a missing artist is left out, any value containing "<unknown>"
        // in any case becomes "unknown", and a missing album also becomes "unknown". Artist null
        // with album "Blue" gives "Blue"; "Ann" with no album gives "Ann; unknown".
        StringBuilder artisAbum = new StringBuilder();

        if (songArtist == null || songArtist.isEmpty()) {
        } else {
            if (songArtist.toLowerCase().contains("<unknown>")) {
                artisAbum.append("unknown");
                artisAbum.append("; ");
            } else {
                artisAbum.append(songArtist);
                artisAbum.append("; ");
            }
        }

        if (songAlbum == null || songAlbum.isEmpty()) {
            artisAbum.append("unknown");
        } else {
            if (songAlbum.toLowerCase().contains("<unknown>")) {
                artisAbum.append("unknown");
            } else {
                artisAbum.append(songAlbum);
            }
        }

        // Wrapped in <u> and parsed as HTML so the line renders underlined.
        String artTitle = "<u>" + artisAbum.toString() + "</u>";
        txtSongArtist.setText(Html.fromHtml(artTitle));

        if (song != null) {
            String mfile = song.data;
            // Songs flagged by getCphoto load a resolved cover path; others load artwork from the
            // audio file path, both with the default cover as fallback.
            if (song.getCphoto()) {
                String photoUri = MusicUtils.resolveCoverPath(song.getCursorId(), song.getId(), song.getPhotoName());
                MusicUtils.loadUriImageFade(context, photoUri, R.drawable.ic_song_cover_default_big, artworkView);
            } else {
                MusicUtils.loadLocalImageFade(getContext(), mfile, R.drawable.ic_song_cover_default_big, artworkView);
            }
        } else {
            MusicUtils.loadAnyImage(getContext(), R.drawable.ic_song_cover_default_big,
                    R.drawable.ic_song_cover_default_big, artworkView);
        }

        // A duration of -1 leaves the bar's max and the duration label untouched; otherwise the
        // bar spans the song in milliseconds.
        int duration = (int) MusicPlayerManager.getDuration();
        // Position
        if (duration != -1) {
            mSeekBar.setMax(duration);
            mArtworkDuration.setText(MusicUtils.formatDurationMinSec(duration));
            updateProgress((int) MusicPlayerManager.getCurrentPosition());
        }
        Song playingSong = MusicPlayerManager.getCurrentSong();
        MusicRepository repository = LibraryManager.getInstance().getMusicRepository();
        if(repository == null || playingSong == null)
            return;
        if (playingSong.getId() == null)
            return;
        boolean isFavorite = repository.isSongInFavorites(playingSong.getId());
        updateFavoriteButton(isFavorite);
    }

    @OnClick(R.id.ib_edit_lyrics)
    void onEditLyrics() {
        Song song = MusicPlayerManager.getCurrentSong();
        // A null id or an id of -1 means there is no editable song.
        if (song == null || song.getId() == null || song.getId().longValue() == -1L)
            return;

        Intent intent = new Intent(getContext(), ChangeLyricsActivity.class);
        intent.putExtra("LONG_SONG_ID_KEY", song.getId());
        // The editor starts only if the repository still has a song with this id.
        if (LibraryManager.getInstance().getMusicRepository().getSongById(song.getId()) != null) {
            context.startActivity(intent);
        }
    }


    @BindView(R.id.tv_lyrics_detail)
    TextView tvLyricsDetail;

    @BindView(R.id.sv_lyrics_content)
    View svLyrics;

    /**
     * Captures the activity's main container through its drawing cache and cuts the status bar off
     * the top; a 1080x2340 capture with a 63 px bar becomes 1080x2277.
     */
    private Bitmap captureBitmap(View captureView) {
        try {
            if (getActivity() instanceof PlayerInsideActivity) {
                View container = ((PlayerInsideActivity) getActivity()).getMainContainer();
                container.setDrawingCacheEnabled(true);
                Bitmap screenshot = container.getDrawingCache();
                Bitmap result = null;
                if (null != screenshot) {
                    int heightStatus = StatusBarUtils.getStatusBarHeight(getContext());
                    result = Bitmap.createBitmap(screenshot, 0, heightStatus, screenshot.getWidth(), screenshot.getHeight() - heightStatus);
                }
                // Caching is switched off again once the cropped copy exists, so the container
                // does not keep the cached bitmap.
                container.setDrawingCacheEnabled(false);
                return result;
            }
        } catch (Exception e) {
            Log.d("music_purple", "get screen shoot fail: " + e.getMessage(), e);
        }
        // Null when the host is not a PlayerInsideActivity or when any step throws.
        return null;
    }

    /**
     * Opens the go-to dialog for the current song, provided it has an id.
     */
    void onArtistClicked() {
        if (null == MusicPlayerManager.getCurrentSong())
            return;
        if (null == MusicPlayerManager.getCurrentSong().getId())
            return;

        MusicUtils.showGotoDialog(context, MusicPlayerManager.getCurrentSong());
    }

    void onLyricsClicked() {
        // Puts a new LyricsFragment into the activity's lyrics container under the tag
        // LYRIC_FRAGMENT.
        FragmentTransactions.replaceFragment(LyricsFragment.newInstance(), true,
                "LYRIC_FRAGMENT", getHostActivity().getSupportFragmentManager(), R.id.fl_fragment_lyrics);

        // Then marks lyrics as visible on the host, clears its ad container when a native ad is
        // present, and attaches the player controls.
        if (getHostActivity() instanceof PlayerInsideActivity) {
            ((PlayerInsideActivity) getHostActivity()).lyricsVisible = true;
            if (getHostActivity().getNativeAd() != null) {
                getHostActivity().clearAdContainer();
            }
            ((PlayerInsideActivity) getHostActivity()).attachPlayerControls();
        }
    }



}
