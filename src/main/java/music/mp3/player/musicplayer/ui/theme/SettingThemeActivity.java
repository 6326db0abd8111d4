/*
 * Lets the user preview and pick an app theme using a theme strip, an accent-colour strip and a
 * scaled-down mock player screen. Every choice is written into currentTheme, a clone of
 * ThemeManager's current theme, and the preview is redrawn from it through applyBackground and
 * applyAccentColor. Nothing reaches ThemeManager until the accept button runs saveTheme. A custom
 * image theme comes from a chain of results: permission request 6001, image pick 3001, a UCrop
 * crop, then CustomImgEffActivity under 3002. The file that activity returns becomes a new theme,
 * placed first in the strip and selected.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import library.LibraryManager;
import app.event.EventType;
import org.greenrobot.eventbus.EventBus;
import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import com.bumptech.glide.Glide;
import theme.ThemeColors;
import theme.ThemeManager;

public class SettingThemeActivity extends BaseActivity implements ThemeAdapter2.ThemeSelectionListener, ThemeAccentColorAdapter.OnColorSelectedListener {
    @BindView(R.id.toolbar_second)
    Toolbar toolbarChangeTheme;
    @BindView(R.id.container)
    ViewGroup mainContainer;

    @BindView(R.id.mp_fl_preview_root_container)
    ViewGroup prevRootContainer;
    @BindView(R.id.mp_preview_img_bg)
    ImageView imgBg;
    @BindView(R.id.mp_rv_theme_prev_tabs)
    RecyclerView prevRvTabs;
    @BindView(R.id.mp_preview_rv_list_song)
    RecyclerView prevRvListSong;
    @BindView(R.id.iv_prev_play_order)
    ImageView prevIvPlayOrder;
    @BindView(R.id.iv_prev_play_shuffle)
    ImageView prevIvPlayShuffle;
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

    // list theme
    @BindView(R.id.rv_themes)
    RecyclerView rvThemes;
    // list of accent colors
    @BindView(R.id.rv_colors)
    RecyclerView rvColors;

    private ThemeAdapter2 themeAdapter;
    private PrevTabsAdapter prevTabsAdapter;
    private ThemePreviewSongAdapter previewSongAdapter;
    private ThemeAccentColorAdapter accentColorAdapter;

    private int selectedIndex = -1;
    private ThemeColors initialTheme = null;
    /**
     * Working copy that every theme or colour choice edits; saveTheme applies it only when
     * ThemeManager reports that it differs from the stored theme.
     */
    private ThemeColors currentTheme;

    // cropped image for a custom theme
    private File tempImageFile;
    // color picked in the color picker dialog
    private Integer accentColor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_theme);
        // Must run before setupViews, which reads the bound view fields.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        setSupportActionBar(toolbarChangeTheme);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Cloned so selections change this object rather than the one ThemeManager returns; the
        // stored theme changes only through applyTheme in saveTheme.
        currentTheme = ThemeManager.getCurrentTheme(this).clone();

        applyBackground(mainContainer);

        prevTabsAdapter = new PrevTabsAdapter(this);
        prevRvTabs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // At most ten songs are requested for the preview list; the list may be shorter or empty.
        List<Song> listSong = LibraryManager.getInstance().getMusicRepository().getSongsWithLimit(10);
        previewSongAdapter = new ThemePreviewSongAdapter(this, listSong);
        prevRvListSong.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        themeAdapter = new ThemeAdapter2(this, ThemeManager.getThemes(this), this);

        rvThemes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Null when no song is available, in which case the else branch shows placeholder title
        // and artist strings.
        Song currentSong = previewSongAdapter.getCurrentSong();
        //lets set title and artist
        if(currentSong != null) {
            tvPlayerTitle.setText(currentSong.getTitle());
            tvPlayerArtist.setText(currentSong.getArtistName());
            // A song flagged as having a stored photo loads it from the resolved cover path; any
            // other song loads its cover from the song's data path.
            if (currentSong.getCphoto()) {
                String photoPath = MusicUtils.resolveCoverPath(currentSong.getCursorId(), currentSong.getId(), currentSong.getPhotoName());
                MusicUtils.loadFileImageDefault(this, photoPath, prevIvBarSongAvatar);
            } else {
                MusicUtils.loadCoverDefault(this, currentSong.getData(), prevIvBarSongAvatar);
            }
        } else {
            tvPlayerTitle.setText(getString(R.string.msg_song_is_playing));
            tvPlayerArtist.setText(getString(R.string.lb_tag_artist));
        }

        // Runs after both preview adapters exist because it sets their colours, and before they
        // are attached so their first bind already uses those colours.
        applyThemeTint(themeAdapter.getSelectedTheme());

        prevRvTabs.setAdapter(prevTabsAdapter);
        prevRvListSong.setAdapter(previewSongAdapter);
        rvThemes.setAdapter(themeAdapter);

        initialTheme = themeAdapter.getSelectedTheme();

        // Position 0 of this colour list is the custom-picker placeholder; see
        // buildAccentColorList.
        accentColorAdapter = new ThemeAccentColorAdapter(this, buildAccentColorList(currentTheme.getAccentColor()), this);
        accentColorAdapter.setSelectedColor(currentTheme.getAccentColor());
        rvColors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvColors.setAdapter(accentColorAdapter);


        // Sizes the preview frame to 60% of the screen in each direction, e.g. a 1080x1920 screen
        // gives 648x1152. Multiplying before dividing matters, because 60 / 100 alone is 0 in
        // integer math.
        ViewGroup.LayoutParams spParams = prevRootContainer.getLayoutParams();
        spParams.height = StatusBarUtils.getScreenHeight(this) * 60 / 100;
        spParams.width = MusicUtils.getScreenWidth(this) * 60 / 100;
    }

    /**
     * Builds the accent list: a 0 placeholder at position 0 for the custom picker, then the
     * current accent if it is not a preset, then every preset from the resource array. E.g.
     * presets [A, B] with current C give [0, C, A, B]; with current B they give [0, A, B]. The
     * capacity reserves one slot for the placeholder and one for a non-preset colour.
     */
    private ArrayList buildAccentColorList(int selectedColor) {
        int addCustom = 1;
        int[] colorsFromRes = getResources().getIntArray(R.array.list_preset_accent_color);
        ArrayList<Integer> array = new ArrayList<>(colorsFromRes.length + 1 + addCustom);
        array.add(0);
        boolean isContains = false;
        for (int c : colorsFromRes) {
            if (c == selectedColor) {
                isContains = true;
                break;
            }
        }
        if (!isContains) {
            array.add(selectedColor);
        }
        for (int c : colorsFromRes) {
            array.add(c);
        }
        return array;
    }

    /**
     * Draws the preview backdrop from currentTheme's background type. Image types keep a black
     * container behind imgBg, while colour and gradient types clear imgBg so an earlier image does
     * not cover the new background. An unmatched type leaves the preview as it was.
     */
    private void applyBackground() {
        switch (currentTheme.getBackgroundType()) {
            case ThemeColors.TYPE_IMAGE_FILE: {
                String absImgPath = currentTheme.getBackgroundImagePath();
                MusicUtils.loadFileImage(this, absImgPath, R.color.black, imgBg);
                prevRootContainer.setBackgroundResource(R.color.black);
            } break;

            case ThemeColors.TYPE_GRADIENT: {
                int startColor = currentTheme.getBackgroundColor();
                int endColor = currentTheme.getBackgroundColorEnd();
                prevRootContainer.setBackground(MusicUtils.createGradientBackground(this, startColor, endColor));
                imgBg.setImageDrawable(null);
            } break;
            case ThemeColors.TYPE_COLOR: {
                int color = currentTheme.getBackgroundColor();
                prevRootContainer.setBackgroundColor(color);
                imgBg.setImageDrawable(null);
            } break;
            case ThemeColors.TYPE_IMAGE_PRESET: {
                prevRootContainer.setBackgroundResource(R.color.black);
                int resId = currentTheme.getBackgroundResId();
                Glide.with(this).load(resId).centerCrop().dontAnimate().into(imgBg);
            } break;
        }
    }

    /**
     * Sets fixed white and subtitle colours on the preview adapters, then applies the accent
     * colour and background, both read from currentTheme.
     */
    private void applyThemeTint(ThemeColors themeColors) {

        int colorUnselectedTab = ContextCompat.getColor(this, R.color.color_sub_title);
        prevTabsAdapter.setSelectedTextColor(ContextCompat.getColor(this, R.color.white));
        prevTabsAdapter.setUnselectedTextColor(colorUnselectedTab);

        previewSongAdapter.setNormalTitleColor(ContextCompat.getColor(this, R.color.white));
        previewSongAdapter.setArtistColor(colorUnselectedTab);
        previewSongAdapter.setPlayingTitleColor(ContextCompat.getColor(this, R.color.white));
        previewSongAdapter.setMoreIconColor(ContextCompat.getColor(this, R.color.white));

        applyAccentColor(currentTheme.getAccentColor());

        applyBackground();
    }
    /**
     * Tints each accent-coloured preview element: the tab highlight, the song wave, the order,
     * shuffle and play icons, and the active progress line.
     */
    private void applyAccentColor(int color){

        prevTabsAdapter.setAccentColor(color);
        previewSongAdapter.setWaveColor(color);
        prevIvPlayOrder.setColorFilter(color);
        prevIvPlayShuffle.setColorFilter(color);
        icPlayerPlay.setColorFilter(color);
        progress.setBackgroundColor(color);
    }
    /**
     * After setting the colour, rebinds the first tab and the current song row so those adapters
     * redraw them with it.
     */
    private void refreshAccentColor(int color) {
        applyAccentColor(color);
        prevTabsAdapter.refreshFirstTab();
        previewSongAdapter.refreshCurrentItem();
    }

    /**
     * Accept button: saves the theme only if it changed, then closes the screen.
     */
    @OnClick(R.id.mp_iv_bt_accept)
    public void btActionClick() {
        saveTheme();
        finish();
    }

    @Override
    public void onThemeSelected(ThemeColors themeColors) {
        // Merges the chosen theme into currentTheme with setFrom rather than replacing the field;
        // only the background is redrawn here.
        currentTheme.setFrom(themeColors);
        applyBackground();
    }

    @Override
    public void onAddCustomTheme() {
        pickImage();
    }

    @Override
    public void onRemoveTheme(final int position, final ThemeColors themeColors) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(SettingThemeActivity.this);
        dlg.setMessage(R.string.dlg_remove_custom_theme_msg);
        dlg.setPositiveButton(R.string.lb_yes, (dialog, which) -> {
            removeCustomTheme(themeColors, position, dialog, which);
        });
        dlg.setNegativeButton(R.string.lb_no, null);
        dlg.show();
    }

    @Override
    public void onColorSelected(int index, int color) {
        if (index > 0) {
            currentTheme.setAccentColor(color);
            refreshAccentColor(color);
        } else {
            ThemeColorPickerHelper.showColorPicker(getSupportFragmentManager(), accentColor, false, this::onAccentColorPicked);
        }
    }


    /**
     * CHANGE_THEME is posted on the default EventBus only after a changed theme is applied, so
     * subscribers are not told when nothing changed.
     */
    public void saveTheme() {
        boolean isChanged = ThemeManager.isThemeChanged(this, currentTheme);
        if (isChanged) {
            ThemeManager.applyTheme(this, currentTheme);
            EventBus.getDefault().post(EventType.CHANGE_THEME);
        }
    }

    private void removeCustomTheme(ThemeColors theme, int position, DialogInterface dialog, int which) {
        // Deletes from ThemeManager first, then from the adapter, using the same theme index the
        // adapter reported.
        ThemeManager.removeTheme(this, theme);
        themeAdapter.removeTheme(position);
    }
    // ----------------------------------------
    // HANDLE COLOR PICKER
    // ----------------------------------------
    private void onAccentColorPicked(int color) {
        // Stores the colour both in the theme and in accentColor for the next picker open, redraws
        // the preview, and marks the colour in the strip through selectColor.
        currentTheme.setAccentColor(color);
        accentColor = color;
        refreshAccentColor(color);
        accentColorAdapter.selectColor(color);
    }
    // ----------------------------------------------
    // HANDLE IMAGE PICK
    // ----------------------------------------------
    public void pickImage() {
        // Request code 3001 tags the image pick. Without image permission, 6001 tags the
        // permission request instead, and onRequestPermissionsResult retries the pick once
        // permission is granted.
        if (MusicUtils.hasImagesPermission(this)) {
            MusicUtils.pickImage(this, 3001);
        } else {
            MusicUtils.requestStoragePermission(this, 6001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 6001:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MusicUtils.pickImage(this, 3001);
                } else {
                    MusicUtils.showToast(this, R.string.msg_permission_denied, "");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Step one: the picked image is cropped by UCrop into the custom-theme temp path.
        // tempImageFile is kept so the crop result can be matched against it.
        if (requestCode == 3001) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri selectedImageUri = data.getData();
                    if(selectedImageUri == null) {
                        return;
                    }
                    String desPath = MusicUtils.getCustomThemeTempPath(this);
                    tempImageFile = new File(desPath);
                    UCrop uCrop = UCrop.of(selectedImageUri, Uri.fromFile(tempImageFile));
                    UCrop.Options options = new UCrop.Options();
                    // The default ratio at index 0 is the screen's width to height, so the crop
                    // matches the device; the second entry is labelled original, and free-style
                    // cropping is enabled as well.
                    options.setAspectRatioOptions(0,
                            new AspectRatio("Device", MusicUtils.getScreenWidth(this), StatusBarUtils.getScreenHeight(this)),
                            new AspectRatio(getString(R.string.ucrop_label_original), 0, 0));
                    options.setStatusBarColor(ContextCompat.getColor(this, R.color.ucrop_bg_color));
                    options.setToolbarColor(ContextCompat.getColor(this, R.color.ucrop_bg_color));
                    options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white));
                    options.setFreeStyleCropEnabled(true);
                    uCrop.withOptions(options);
                    uCrop.start(SettingThemeActivity.this);
                } catch (Exception e) {
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // Step two: the crop is accepted only if its output is the expected temp file and that
            // file exists. It is then handed to CustomImgEffActivity along with the current accent
            // colour.
            if (resultCode == Activity.RESULT_OK && data != null) {
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null && tempImageFile != null && tempImageFile.getName().equals(resultUri.getLastPathSegment()) && tempImageFile.exists()) {
                    Intent intent = new Intent(this, CustomImgEffActivity.class);
                    intent.putExtra("INPUT_FILE", tempImageFile.getAbsolutePath());
                    intent.putExtra("SELECTING_ACCENT_COLOR", currentTheme.getAccentColor());
                    startActivityForResult(intent, 3002);
                }
            }
        } else if (requestCode == 3002) {
            // Step three: result code 1001 from the effect screen restarts the image pick.
            // RESULT_OK with a non-empty THEME_FILE_PATH builds an image theme named after the
            // file, inserts it first in the strip and selects it.
            switch (resultCode) {
                case 1001:
                    pickImage();
                    break;
                case Activity.RESULT_OK:
                    if (data != null) {
                        String themeFile = data.getStringExtra("THEME_FILE_PATH");
                        if (themeFile != null && !themeFile.isEmpty()) {
                            File f = new File(themeFile);
                            ThemeColors newTheme = new ThemeColors(0, 0, f.getName());
                            newTheme.setImagePath(themeFile);
                            themeAdapter.addTheme(newTheme);
                            onThemeSelected(newTheme);
                        }
                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
