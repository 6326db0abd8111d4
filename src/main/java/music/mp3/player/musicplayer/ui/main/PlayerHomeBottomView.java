/*
 * Shows a compact now-playing bar with cover, title, artist, a progress strip, play/pause, next
 * and previous buttons, and a sleep-timer stop time. Player callbacks from PlayerEventListener and
 * EventBus events all lead into refreshSongInfo, refreshPlayButton and updateTimerDisplay. These
 * read state straight from MusicPlayerManager rather than from any event payload. A Handler polls
 * the playback position every 250 ms to move the progress bar. Button taps reach
 * MusicPlayerManager only when the playing queue holds at least one song. Whether the bar is
 * visible depends on both the queue state and a forced-hide flag set by callers.
 */
package music.mp3.player.musicplayer.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import lifecycle.LifecycleListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.utility.DebugLog;

import app.event.AppEvent;
import app.event.EventType;
import app.event.PlaybackEvent;

import app.callback.PlayerEventListener;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.player.PlayerInsideActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import theme.ThemeManager;

import app.util.MusicUtils;
import app.util.StatusBarUtils;

public class PlayerHomeBottomView extends LifecycleListener implements PlayerEventListener {

    /**
     * Created on the thread that builds the view and shared by the progress polling loop; clearing
     * all of its messages in onDetach or scheduleProgressUpdates cancels any pending poll.
     */
    private Handler handler = new Handler();
    /**
     * When true, tapping the cover or title asks the hosting PlayerInsideActivity to show its song
     * page instead of launching a new player screen.
     */
    public boolean inPlayerScreen = false;
    private Context context;
    private View rootView;
    /**
     * forceHidden always wins over queue state; queueEmpty remembers whether the last refresh
     * found no queue, so setForceHide(false) knows whether to show the bar again.
     */
    private boolean forceHidden = false;
    private boolean queueEmpty = true;
    @BindView(R.id.mp_pb_playing_song)
    ProgressBar pbPlayingSong;
    @BindView(R.id.mp_iv_cover_playing_song)
    ImageView ivCoverPlayingSong;
    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayingSongTitle;
    @BindView(R.id.tv_playing_song_artist)
    TextView tvPlayingSongAuthor;


    @BindView(R.id.mp_iv_playing_play)
    AppCompatImageView ivPlayingPlay;
    @BindView(R.id.mp_iv_playing_next)
    AppCompatImageView ivPlayingNext;
    @BindView(R.id.mp_iv_playing_prev)
    AppCompatImageView ivPlayingPrev;
    @BindView(R.id.mp_ib_player_timer_home_player)
    ImageView ibPlayerTimer;
    @BindView(R.id.mp_tv_time_end_home_player)
    TextView tvTimer;
    @BindView(R.id.ll_timer_end_home_player)
    View llTimerEnd;
    private Runnable progressRunnable = null;
    /**
     * Duration of currentSong, reset to 0 on every refresh and left at 0 when no playable song
     * exists; it is passed with the position to getPercent.
     */
    private long songDuration;
    private Song currentSong;

    public PlayerHomeBottomView(@NonNull Context context) {
        super(context);
        // onViewCreated already ran inside the super constructor, before the field initialisers
        // above reset queueEmpty and the progress loop; refreshing once more restores them.
        refreshSongInfo();
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /**
     * Tints the play/pause icon with the current theme's accent colour so it matches the progress
     * fill.
     */
    private void updatePlayColor() {
        ivPlayingPlay.setColorFilter(ThemeManager.getCurrentTheme(getContext()).getAccentColor());
    }

    /**
     * Converts a playback position through MusicUtils.getPercent with songDuration; the bar's
     * maximum is fixed at 100 by resetProgressBar.
     */
    private void updateProgress(int progress) {
        pbPlayingSong.setProgress(MusicUtils.getPercent(progress, songDuration));
    }

    /**
     * Touches bound views, so it must run only after ButterKnife.bind in onViewCreated.
     */
    private void resetProgressBar() {
        pbPlayingSong.setProgress(0);
        pbPlayingSong.setMax(100);
        setupProgressColors();
        updatePlayColor();

    }

    /**
     * Replaces both layers of the bar's drawable: a themed plain fill behind, and an accent fill
     * wrapped in a ClipDrawable clipped from the left. ProgressBar sets the clip level from
     * progress/max, so progress 40 of 100 reveals the left 40% of the accent fill. The existing
     * progress drawable must be a LayerDrawable, or the cast throws ClassCastException.
     */
    private void setupProgressColors() {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(MusicUtils.getThemeColor(context, R.attr.bottom_progress_bg_color));
        int primaryColor = ThemeManager.getCurrentTheme(getContext()).getAccentColor();
        ShapeDrawable shapeDrawableProgress = new ShapeDrawable();
        shapeDrawableProgress.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawableProgress.getPaint().setColor(primaryColor);
        Drawable clipProgressDrawable = new ClipDrawable(shapeDrawableProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = (LayerDrawable) pbPlayingSong.getProgressDrawable();
        layerDrawable.setDrawableByLayerId(android.R.id.progress, clipProgressDrawable);
        layerDrawable.setDrawableByLayerId(android.R.id.background, shapeDrawable);
    }

    /**
     * Both branches set the same icon. A set sleep timer swaps the artist line for the time
     * playback stops.
     */
    private void updateTimerDisplay() {
        if (MusicPlayerManager.getSleepTimerValue() > 0) {
            ibPlayerTimer.setImageResource(R.drawable.ic_stop_time);
            tvTimer.setText(StatusBarUtils.formatTimerTime(MusicPlayerManager.getSleepTimerValue()));
            llTimerEnd.setVisibility(View.VISIBLE);
            // Callers run this after refreshPlayButton, so hiding the artist line here takes
            // precedence over any timer text refreshPlayButton put on it.
            tvPlayingSongAuthor.setVisibility(View.GONE);
        } else {
            ibPlayerTimer.setImageResource(R.drawable.ic_stop_time);
            llTimerEnd.setVisibility(View.GONE);
            tvPlayingSongAuthor.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A new queue position means a different current song, so the whole bar is refreshed.
     */
    @Override
    public void onPlayingPositionChanged() {
        DebugLog.logd("onPlayingPosInOriQueueChanged");
        refreshSongInfo();
    }

    @Override
    public void onShuffleModeChanged() {
        DebugLog.logd("onShuffleModeChanged");

    }

    public void onEmptyUpdate() {

    }

    /**
     * A song counts only if it is non-null and has a non-empty data path. If there is no such song
     * but the queue still has entries, the visibility, texts and cover are left as they were.
     * Either way, refreshPlayButton runs at the end to sync the icon.
     */
    public void refreshSongInfo() {
        currentSong = MusicPlayerManager.getCurrentSong();
        songDuration = 0;
        if (currentSong != null && currentSong.data != null && !currentSong.data.isEmpty()) {
            queueEmpty = false;
            songDuration = currentSong.duration;
            if (!forceHidden) {
                setVisibility(View.VISIBLE);
            }
            tvPlayingSongTitle.setText(currentSong.title);
            tvPlayingSongAuthor.setText(currentSong.getArtistName());
            // Songs flagged by getCphoto load a custom cover file resolved from their cursor id,
            // id and photo name; others load artwork from the audio file path.
            if (currentSong.getCphoto()) {
                MusicUtils.loadFileImageDefault(context, MusicUtils.resolveCoverPath(currentSong.getCursorId(), currentSong.getId(), currentSong.getPhotoName()), ivCoverPlayingSong);
            } else {
                MusicUtils.loadCoverDefault(context, currentSong.data, ivCoverPlayingSong);
            }
            // Restarts polling so the new song's progress shows within 250 ms.
            scheduleProgressUpdates();
        } else {
            if (MusicPlayerManager.getPlayingQueue() == null || MusicPlayerManager.getPlayingQueue().isEmpty()) {
                queueEmpty = true;
                setVisibility(View.GONE);
            }
        }
        refreshPlayButton();

    }

    /**
     * The runnable is created once and reused. Clearing the handler before posting keeps a single
     * poll chain alive: calling this twice 100 ms apart gives one update 250 ms after the second
     * call, not two interleaved loops.
     */
    public void scheduleProgressUpdates() {
        if (handler == null)
            handler = new Handler();
        if (progressRunnable == null) {
            // Keeps polling the progress every 250 ms while playback is running
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    updateProgress((int) MusicPlayerManager.getCurrentPosition());
                    // When playback is not active the chain stops after this update, so on pause
                    // the bar makes one last update and then holds its position.
                    if (MusicPlayerManager.isPlayerActive()) {
                        handler.postDelayed(this, 250);
                    }
                }
            };
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(progressRunnable, 250);
    }

    /**
     * Sets the play/pause icon from the player state. While playing with a sleep timer set, the
     * artist line shows the stop time with a stop-time icon; otherwise it goes back to the artist
     * name.
     */
    public void refreshPlayButton() {
        if (MusicPlayerManager.isPlayerActive()) {
            ivPlayingPlay.setImageResource(R.drawable.ic_pause_result);
        } else {
            ivPlayingPlay.setImageResource(R.drawable.ic_play_trim_result);
        }

        if (MusicPlayerManager.isPlayerActive() && MusicPlayerManager.getSleepTimerValue() > 0) {
            tvPlayingSongAuthor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time_stop_music_player_control, 0, 0, 0);
            tvPlayingSongAuthor.setText(StatusBarUtils.formatTimerTime(MusicPlayerManager.getSleepTimerValue()));

            tvPlayingSongAuthor.setGravity(Gravity.CENTER);
        } else {
            tvPlayingSongAuthor.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Puts the artist name back over any timer text; currentSong is whatever the last
            // refreshSongInfo stored.
            tvPlayingSongAuthor.setText(currentSong.getArtistName());
        }
    }

    @Override
    public void onQueueChangedEmpty() {
        DebugLog.logd("onQueueChangedEmpty");
    }

    @Override
    public void onMusicServiceConnected() {
        // Player state is only readable once the service is connected, so both the song info and
        // the timer display are refreshed here.
        DebugLog.logd("onServiceConnected");
        refreshSongInfo();
        updateTimerDisplay();
    }

    @Override
    public void onViewCreated() {
        // context is assigned here from the host activity and reused later for theme colours,
        // image loading and starting the player screen, where it is cast to Activity.
        rootView = LayoutInflater.from(context = getBaseActivity()).inflate(R.layout.view_home_bottom_player_control, null);
        addView(rootView);
        // Binding has to come before resetProgressBar and refreshSongInfo, which both dereference
        // the bound views.
        ButterKnife.bind(this, rootView);
        // Enables the two onMessageEvent subscribers; paired with the unregister call in onDetach.
        EventBus.getDefault().register(this);
        resetProgressBar();
        refreshSongInfo();
    }

    @Override
    public void onPlayStateChanged() {
        DebugLog.logd("onPlayStateChanged");
        // Order matters: the icon updates first, then polling restarts (resuming on play, or
        // making one final update on pause), then the timer display overrides the artist line if a
        // timer is set.
        refreshPlayButton();
        scheduleProgressUpdates();
        updateTimerDisplay();
    }

    @Override
    public void onRepeatModeChanged() {
        DebugLog.logd("onRepeatModeChanged");

    }

    @Override
    public void onSeekPositionChanged() {
        // Updates the bar immediately after a seek instead of waiting up to 250 ms for the next
        // poll.
        updateProgress((int) MusicPlayerManager.getCurrentPosition());
    }

    @Override
    public void onAutoNextModeChanged() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(@NonNull PlaybackEvent event) {
        // Delivered on the main thread; only META_CHANGE is acted on, the same way as
        // onMetaChanged, and every other type is ignored.
        switch (event.getType()) {
            case PlaybackEvent.META_CHANGE:
                DebugLog.logd("onPlayingMetaChanged");
                refreshSongInfo();
                updateTimerDisplay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(@NonNull AppEvent event) {
        if (event.getType() == EventType.COVER_IMAGE_CHANGED) {
            // Reloads the cover for the song stored by the last refresh, this time with an
            // explicit default drawable as placeholder.
            if (currentSong.getCphoto()) {
                MusicUtils.loadFileImage(context, MusicUtils.resolveCoverPath(currentSong.getCursorId(), currentSong.getId(), currentSong.getPhotoName()), R.drawable.ic_song_cover_default, ivCoverPlayingSong);
            } else {
                MusicUtils.loadLocalImage(context, currentSong.data, R.drawable.ic_song_cover_default, ivCoverPlayingSong);
            }
        }
    }

    @OnClick({R.id.mp_iv_cover_playing_song, R.id.mp_iv_song_title_author})
    void onOpenPlayerScreen() {
        // Inside the player screen nothing is launched; otherwise the player screen opens only
        // when the queue holds at least one song.
        if (inPlayerScreen) {
            if (context instanceof PlayerInsideActivity) {
                ((PlayerInsideActivity) getBaseActivity()).showSongPage();
            }
        } else if (MusicPlayerManager.getPlayingQueue() != null && MusicPlayerManager.getPlayingQueue().size() >= 1) {
            // Started for a result with request code 12 on the activity held in context.
            Intent intent = new Intent(context, PlayerInsideActivity.class);
            ((Activity) context).startActivityForResult(intent, 12);
        }
    }

    @OnClick(R.id.mp_iv_playing_play)
    void onPlayClicked() {
        if (MusicPlayerManager.getPlayingQueue() != null && MusicPlayerManager.getPlayingQueue().size() >= 1) {
            // An active player is paused; any other state goes through togglePlayback.
            if (MusicPlayerManager.isPlayerActive()) {
                MusicPlayerManager.pausePlayback();
            } else {
                MusicPlayerManager.togglePlayback();
            }
        }
    }

    @OnClick(R.id.mp_iv_playing_next)
    void onPlayNext() {
        // Skipping is ignored while the queue is null or empty; the same guard applies to
        // previous.
        if (MusicPlayerManager.getPlayingQueue() != null && MusicPlayerManager.getPlayingQueue().size() >= 1) {
            MusicPlayerManager.skipToNext();
        }
    }

    @OnClick(R.id.mp_iv_playing_prev)
    void onPlayPrev() {
        if (MusicPlayerManager.getPlayingQueue() != null && MusicPlayerManager.getPlayingQueue().size() >= 1) {
            MusicPlayerManager.skipToPrevious();
        }

    }

    @Override
    public void onQueueChanged() {
        DebugLog.logd("onQueueChanged");
        refreshSongInfo();
    }

    @Override
    public void onMusicServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
    }

    @Override
    public void onMetaChanged() {
        DebugLog.logd("onPlayingMetaChanged");
        refreshSongInfo();
        updateTimerDisplay();
    }

    /**
     * Forcing the bar hidden always hides it. Releasing the flag shows the bar again only if the
     * last refresh found a non-empty queue; otherwise it stays gone until refreshSongInfo finds a
     * song.
     */
    public void setForceHide(boolean forceHide) {
        forceHidden = forceHide;
        if (forceHide) {
            setVisibility(View.GONE);
        } else if (!queueEmpty) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMediaStoreChanged() {
        DebugLog.logd("onMediaStoreChanged");
        refreshSongInfo();
    }
}
