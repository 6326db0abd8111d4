/*
 * Shows an image file as a theme background inside a mock player screen and lets the user set its
 * transparency and blur with two sliders, then saves the result as a JPEG whose path goes back to
 * the caller. onCreate reads the file path and accent color from the intent and closes the screen
 * if the path is blank or the file is missing. initViews builds the preview and starts
 * LoadBlurTask, which decodes the file and makes the first blur off the UI thread. Blur slider
 * moves are debounced through a one-thread scheduler running BlurRunnable. Both blur paths store
 * their result in blurredBitmap, which the accept button draws with the chosen alpha and writes to
 * disk.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.MusicUtils;
import app.util.StatusBarUtils;

import library.LibraryManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.base.BaseActivity;

import app.ui2.BitmapBlurTask;

import theme.ThemeManager;

public class CustomImgEffActivity extends BaseActivity {

    @BindView(R.id.toolbar_second)
    Toolbar toolbarChangeTheme;
    @BindView(R.id.sb_alpha)
    SeekBar sbAlpha;
    @BindView(R.id.sb_blur)
    SeekBar sbBlur;

    @BindView(R.id.root_root_container)
    ViewGroup mainContainer;
    @BindView(R.id.mp_fl_preview_root_container)
    ViewGroup rootContainer;
    @BindView(R.id.mp_preview_container)
    View bgContainer;
    @BindView(R.id.mp_preview_img_bg)
    ImageView imgBg;
    @BindView(R.id.mp_rv_theme_prev_tabs)
    RecyclerView rvPrevTabs;
    @BindView(R.id.mp_preview_rv_list_song)
    RecyclerView rvPrevListSong;
    @BindView(R.id.iv_prev_play_shuffle)
    ImageView prevIvPlayShuffle;
    @BindView(R.id.iv_prev_play_order)
    ImageView prevIvPlayOrder;
    @BindView(R.id.line_player_progress_active)
    View progress;
    @BindView(R.id.line_player_progress_inactive)
    View bgProgress;
    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayerTitle;
    @BindView(R.id.tv_playing_song_artist)
    TextView tvPlayerArtist;
    @BindView(R.id.mp_prev_ic_play)
    ImageView icPlayerPlay;
    @BindView(R.id.iv_prev_bar_cur_song_avatar)
    ImageView prevIvBarSongAvatar;

    private PrevTabsAdapter prevTabsAdapter;
    private ThemePreviewSongAdapter songListAdapter;
    private File inputFile;

    private int accentColor;

    /**
     * Decoded source image, set on the LoadBlurTask worker thread and reused by every later blur
     * pass so the file is decoded only once.
     */
    private Bitmap originalBitmap;
    /**
     * Latest blur result shown in imgBg; the accept button saves this bitmap, so it stays null
     * until the first blur has finished.
     */
    private Bitmap blurredBitmap;
    /**
     * Alpha slider value 0..255, where a higher value makes the background more transparent;
     * initViews sets it to 125.
     */
    private int alphaProgress = 0;
    /**
     * Blur slider value 0..100, read by the blur code when a pass runs, not when it is scheduled.
     */
    private int blurProgress = 0;

    /**
     * Created in onCreate and shut down in onDestroy; its single thread runs blur passes one at a
     * time in scheduled order.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Most recently scheduled pass, kept so the next slider change or onDestroy can cancel it.
     */
    private BlurRunnable blurTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while reading the extras or the current theme closes the screen before a
        // layout is set.
        try {
            String filePAth = getIntent().getStringExtra("INPUT_FILE");
            // With no usable path the activity finishes without calling setResult, so the caller
            // gets the default cancelled result.
            if (filePAth == null || filePAth.trim().isEmpty()) {
                finish();
                return;
            }
            File file = new File(filePAth);
            if (!file.exists()) {
                finish();
                return;
            }

            inputFile = file;
            Intent intent = getIntent();
            // The caller may pass an accent color; otherwise the current theme's accent color is
            // used.
            accentColor = intent.getIntExtra("SELECTING_ACCENT_COLOR", ThemeManager.getCurrentTheme(this).getAccentColor());
        } catch (Exception ex) {
            finish();
            return;
        }
        setContentView(R.layout.activity_effect_img);
        ButterKnife.bind(this);

        scheduler = Executors.newScheduledThreadPool(1);

        initViews();
    }

    private void initViews() {
        setSupportActionBar(toolbarChangeTheme);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        applyBackground(mainContainer);

        prevTabsAdapter = new PrevTabsAdapter(this);
        rvPrevTabs.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Up to ten songs from the library fill the sample list.
        List<Song> songs = LibraryManager.getInstance().getMusicRepository().getSongsWithLimit(10);
        songListAdapter = new ThemePreviewSongAdapter(this, songs);
        rvPrevListSong.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        Song currentSong = songListAdapter.getCurrentSong();
        if (currentSong != null) {
            tvPlayerTitle.setText(currentSong.getTitle());
            tvPlayerArtist.setText(currentSong.getArtistName());
            // When getCphoto is true the avatar loads from the path built by resolveCoverPath;
            // otherwise loadCoverDefault is given the song's data.
            if (currentSong.getCphoto()) {
                MusicUtils.loadFileImageDefault(this, MusicUtils.resolveCoverPath(currentSong.getCursorId(), currentSong.getId(), currentSong.getPhotoName()), prevIvBarSongAvatar);
            } else
                MusicUtils.loadCoverDefault(this, currentSong.getData(), prevIvBarSongAvatar);
        } else {
            // Without a current song the player bar shows placeholder strings.
            tvPlayerTitle.setText(getString(R.string.msg_song_is_playing));
            tvPlayerArtist.setText(getString(R.string.lb_tag_artist));
        }

        // Colors are set before the adapters are attached below, so the first bind already uses
        // them.
        applyThemeColors();

        rvPrevTabs.setAdapter(prevTabsAdapter);
        rvPrevListSong.setAdapter(songListAdapter);

        // The progress is set before the listener is attached, so imgBg's alpha is applied by
        // hand: 125 gives (255 - 125) / 255, about 0.51.
        sbAlpha.setMax(255);
        alphaProgress = 125;
        sbAlpha.setProgress(alphaProgress);
        imgBg.setAlpha(alphaFromProgress(alphaProgress));

        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview alpha changes live; the saved image uses the stored progress
                // instead.
                imgBg.setAlpha(alphaFromProgress(progress));
                alphaProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The default 50 is set before the listener is attached, so it schedules no extra pass;
        // blurScaleFromProgress maps it to 0.5.
        sbBlur.setMax(100);
        blurProgress = 50;
        sbBlur.setProgress(blurProgress);
        sbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Debounce: drop the pending blur and schedule a new one
                if (blurTask != null) {
                    // cancel only sets a flag checked when run starts, so a pass that has already
                    // begun still finishes and shows its result.
                    blurTask.cancel();
                }
                blurProgress = progress;
                blurTask = new BlurRunnable();
                // The blur runs 100 ms after the latest change; a new change inside that window
                // replaces the queued pass.
                scheduler.schedule(blurTask, 100, TimeUnit.MILLISECONDS);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tintSeekBar(sbAlpha);
        tintSeekBar(sbBlur);

        ViewGroup.LayoutParams layoutParams = rootContainer.getLayoutParams();
        // The preview frame is 60% of the screen in each direction; for example, a 2000 px tall
        // screen gives a 1200 px tall frame.
        layoutParams.height = StatusBarUtils.getScreenHeight(this) * 60 / 100;
        layoutParams.width = MusicUtils.getScreenWidth(this) * 60 / 100;

        // Load and blur the background image
        LoadBlurTask blurTask = new LoadBlurTask();
        // The first blur uses the default blurProgress of 50.
        blurTask.execute(inputFile.getAbsolutePath());

    }

    private void applyThemeColors() {

        prevTabsAdapter.setSelectedTextColor(ContextCompat.getColor(this, R.color.white));
        prevTabsAdapter.setUnselectedTextColor(ContextCompat.getColor(this, R.color.color_sub_title));

        songListAdapter.setNormalTitleColor(ContextCompat.getColor(this, R.color.white));
        songListAdapter.setArtistColor(ContextCompat.getColor(this, R.color.color_sub_title));
        songListAdapter.setPlayingTitleColor(ContextCompat.getColor(this, R.color.white));
        songListAdapter.setMoreIconColor(ContextCompat.getColor(this, R.color.white));

        applyAccentColor(accentColor);
    }

    /**
     * Inverts the slider into a view alpha: 0 gives 1.0 (opaque), 255 gives 0.0, and 125 gives
     * about 0.51.
     */
    private float alphaFromProgress(float progress) {
        return (255 - progress) / 255;
    }

    /**
     * Maps blur slider 0..100 to the scale passed to BitmapBlurTask. For example, 50 gives 0.5 and 100
     * is clamped to 0.1 rather than 0. Progress 0 returns 0. The float parameter keeps the
     * division from truncating.
     */
    private float blurScaleFromProgress(float progress) {
        if (progress == 100) {
            return (float) 0.1;
        }
        if (progress > 0)
            return (100 - progress) / 100;
        else
            return 0;
    }

    /**
     * One color tints the selected tab background, the song list's wave color, the three player
     * icons and the active progress line.
     */
    private void applyAccentColor(int color) {
        prevTabsAdapter.setAccentColor(color);
        songListAdapter.setWaveColor(color);

        prevIvPlayOrder.setColorFilter(color);
        prevIvPlayShuffle.setColorFilter(color);
        icPlayerPlay.setColorFilter(color);

        progress.setBackgroundColor(color);
    }

    /**
     * Fills layer 2 of the progress LayerDrawable and the thumb with black using SRC_IN, which
     * keeps each shape but replaces its color; the progress drawable must be a LayerDrawable with
     * at least three layers.
     */
    private void tintSeekBar(SeekBar seekBar) {
        int accentColor = ContextCompat.getColor(this, R.color.black);
        Drawable progressDrawable = ((LayerDrawable) seekBar.getProgressDrawable()).getDrawable(2);
        progressDrawable.setColorFilter(new PorterDuffColorFilter(accentColor, android.graphics.PorterDuff.Mode.SRC_IN));

        Drawable thumbDrawable = seekBar.getThumb();
        thumbDrawable.setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN));
    }


    @OnClick(R.id.mp_tv_change_picture)
    public void changePicClick() {
        // Result code 1001 asks the caller for another picture; nothing is saved.
        setResult(1001);
        finish();
    }

    @OnClick(R.id.mp_iv_bt_accept)
    public void btActionClick() {
        // The file name passed to ThemeManager is the current time in milliseconds.
        String resultPath = ThemeManager.getThemeFilePath(this, System.currentTimeMillis() + "");
        Bitmap sResultBitmap = null;
        FileOutputStream writer = null;
        try {
            Bitmap background = blurredBitmap;
            // At slider 0 there is no transparency to apply, so the blurred bitmap is saved as it
            // is.
            if (alphaProgress == 0) {
                sResultBitmap = background;
            } else {
                // A new ARGB_8888 bitmap of the same size receives the background drawn at reduced
                // alpha.
                Bitmap mutable = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mutable);

                // Create a new Paint object and set its alpha value
                Paint overlayPaint = new Paint();
                // Paint alpha matches the preview: slider 125 gives 130, the same as 0.51 × 255.
                overlayPaint.setAlpha(255 - sbAlpha.getProgress());

                // Draw the background with the chosen alpha onto the new bitmap
                canvas.drawBitmap(background, 0, 0, overlayPaint);

                sResultBitmap = mutable;
            }

            writer = new FileOutputStream(resultPath);
            sResultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, writer);
            writer.close();
            // Setting the stream to null marks it closed, so the catch block neither closes it
            // again nor deletes the finished file.
            writer = null;
            Intent outBundle = new Intent();
            outBundle.putExtra("THEME_FILE_PATH", resultPath);
            setResult(RESULT_OK, outBundle);
        } catch (Exception ex) {
            MusicUtils.showThrottledToast(this, getString(R.string.msg_system_fail_temp), "cteact1");
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception igrone) {
                }
                new File(resultPath).delete();
            }
        }

        // The screen finishes on both success and failure.
        finish();
        return;
    }

    /**
     * Debounced blur pass run on the scheduler thread; it reads originalBitmap and blurProgress at
     * run time and hands the result to the UI thread.
     */
    private class BlurRunnable implements Runnable {

        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                Log.d("themeeffect", "cancel blur task");
                return;
            }
            // The scale comes from the slider; for example, progress 30 gives 0.7.
            Bitmap blurred = BitmapBlurTask.blurBitmap(originalBitmap, blurScaleFromProgress(blurProgress), 15);

            // A null result leaves the current preview and blurredBitmap as they are.
            if (blurred != null) {
                runOnUiThread(() -> showBlurredBitmap(blurred));
            }
        }

        /**
         * Called only through runOnUiThread, so the view and blurredBitmap are updated on the UI
         * thread.
         */
        private void showBlurredBitmap(Bitmap blurred) {
            blurredBitmap = blurred;
            imgBg.setImageBitmap(blurred);
        }
    }

    /**
     * Decodes the input file and makes the first blur in the background; a null bitmap from either
     * step closes the screen with a toast.
     */
    private class LoadBlurTask extends AsyncTask<String, Object, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            originalBitmap = BitmapFactory.decodeFile(params[0]);
            if (originalBitmap == null) return null;

            return BitmapBlurTask.blurBitmap(originalBitmap, blurScaleFromProgress(blurProgress), 15);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showResult(bitmap);
        }

        private void showResult(Bitmap bitmap) {
            // The activity may have closed while decoding; then the result is dropped.
            if (isFinishingOrDestroyed()) return;

            if (bitmap == null) {
                MusicUtils.showThrottledToast(CustomImgEffActivity.this, getString(R.string.msg_system_fail_temp), "cteact2");
                finish();
                return;
            }

            blurredBitmap = bitmap;
            imgBg.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        if (blurTask != null) {
            blurTask.cancel();
            blurTask = null;
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }

        super.onDestroy();
    }
}
