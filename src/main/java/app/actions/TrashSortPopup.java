/*
 * Shows an anchored popup where the user picks how the trash song list is sorted, whether it is
 * ascending, and how far back deleted songs are shown. showSortMenu closes any earlier popup,
 * inflates the layout and places it with showPopup. It then binds the view fields, seeds their
 * checked states from AppSettings and PlayerSettings and installs click handlers. Each handler
 * saves its choice, posts a TRASH_SONG_SORT AppEvent on the default EventBus and closes the popup.
 * The view fields hold the most recently inflated layout, so applyTint and updateChecked only work
 * after showSortMenu has bound them.
 */
package app.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import app.event.AppEvent;
import app.event.EventType;
import app.prefs.PlayerSettings;
import app.settings.AppSettings;
import theme.ThemeManager;
import app.util.MusicUtils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.sorts.SongSort;

public class TrashSortPopup {

    /**
     * Must be an Activity, since showPopup casts it to read the display size.
     */
    private Context context;
    /**
     * Kept between calls so a second showSortMenu can dismiss the popup that is still open.
     */
    private PopupWindow popup;

    private RadioButton titleRadio;
    private RadioButton artistRadio;
    private RadioButton albumRadio;
    private RadioButton durationRadio;
    private CheckBox ascendingCheck;
    /**
     * Mirror of the stored ascending setting, loaded when the menu opens and flipped by the
     * checkbox handler.
     */
    private boolean ascending = false;
    /**
     * Set by loadSortFlags to whether the stored trash sort equals each constant; updateChecked
     * copies them onto the radios.
     */
    private boolean nameSort = false;
    private boolean artistSort = false;
    private boolean albumSort = false;
    private boolean durationSort = false;
    private boolean trashTimeSort = false;
    private RadioButton todayRadio;
    private RadioButton twoDaysRadio;
    private RadioButton sevenDaysRadio;
    private RadioButton anytimeRadio;
    private RadioButton trashTimeRadio;

    public TrashSortPopup(Context context) {
        this.context = context;
    }

    /**
     * Builds one ColorStateList with two exclusive specs: not checked (the negated attribute) maps
     * to black and checked maps to the current theme's accent. It applies that list to every radio
     * and the checkbox.
     */
    private void applyTint() {
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}}, new int[]{ContextCompat.getColor(context, R.color.black), ThemeManager.getCurrentTheme(context).getAccentColor()});
        titleRadio.setButtonTintList(colorStateList);
        albumRadio.setButtonTintList(colorStateList);
        artistRadio.setButtonTintList(colorStateList);
        durationRadio.setButtonTintList(colorStateList);
        trashTimeRadio.setButtonTintList(colorStateList);
        todayRadio.setButtonTintList(colorStateList);
        twoDaysRadio.setButtonTintList(colorStateList);
        sevenDaysRadio.setButtonTintList(colorStateList);
        anytimeRadio.setButtonTintList(colorStateList);
        ascendingCheck.setButtonTintList(colorStateList);
    }

    /**
     * Each flag compares the stored trash sort with one constant; when the stored value matches
     * none of the five, every flag is false and no sort radio will be checked.
     */
    private void loadSortFlags() {
        nameSort = AppSettings.getTrashSongSort(context).equals(SongSort.NAME);
        albumSort = AppSettings.getTrashSongSort(context).equals(SongSort.ALBUM);
        artistSort = AppSettings.getTrashSongSort(context).equals(SongSort.ARTIST);
        durationSort = AppSettings.getTrashSongSort(context).equals(SongSort.DURATION);
        trashTimeSort = AppSettings.getTrashSongSort(context).equals(SongSort.TIME_GO_TRASH);

    }

    /**
     * Creates a focusable, wrap-content popup and chooses whether it opens below or above the
     * anchor v, depending on how close v is to the top of the screen.
     */
    private void showPopup(View v, View popupView) {
        // Create the PopupWindow
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        popup = new PopupWindow(popupView, width, height, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Get the location of the button on the screen
        int[] location = new int[2];
        // Anchor bounds in screen coordinates; only top and bottom feed the placement below.
        Rect anchorRect = new Rect();
        v.getLocationOnScreen(location);
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = anchorRect.left + v.getWidth();
        anchorRect.bottom = anchorRect.top + v.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Four times the one-item dimension, so 48 px gives 192 px; delta is the overlap applied
        // in both branches below.
        int popupThreshold = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int delta = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        // Horizontal offsets count from the right edge of the window, or the left edge in
        // right-to-left layouts, so x = half the anchor width shifts the popup inward from that
        // side.
        int gravityCond = MusicUtils.isLayoutRtl(context) ? Gravity.LEFT : Gravity.RIGHT;
        // Near the top the popup hangs down from the anchor bottom minus delta: with a threshold
        // of 192 and an anchor height of 40, a top of 100 qualifies because 100 < 232. Otherwise
        // BOTTOM gravity measures y up from the window bottom: with a height of 2000, a top of
        // 1500 and a delta of 20, y = 480 puts the popup's lower edge at 1520, just over the
        // anchor.
        if (anchorRect.top < (popupThreshold + v.getHeight())) {
            popup.showAtLocation(v, gravityCond | Gravity.TOP, v.getWidth() / 2, anchorRect.bottom - delta);
        } else {
            popup.showAtLocation(v, gravityCond | Gravity.BOTTOM, v.getWidth() / 2, (dm.heightPixels - anchorRect.top - delta));
        }
    }

    private void saveAscending(boolean ascending) {
        AppSettings.setTrashSongAscending(context, ascending);
    }

    /**
     * Copies the five sort flags onto their radios; the time-filter radios and the ascending
     * checkbox are set directly in showSortMenu instead.
     */
    private void updateChecked() {
        titleRadio.setChecked(nameSort);
        albumRadio.setChecked(albumSort);
        artistRadio.setChecked(artistSort);
        durationRadio.setChecked(durationSort);
        trashTimeRadio.setChecked(trashTimeSort);
    }

    public void showSortMenu(View v) {
        // Closing the previous popup first keeps only one sort menu on screen.
        if (popup != null) {
            popup.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View popupMenu = inflater.inflate(R.layout.popup_sort_trash, null);
        showPopup(v, popupMenu);

        titleRadio = popupMenu.findViewById(R.id.rb_sort_song_title);
        albumRadio = popupMenu.findViewById(R.id.rb_sort_song_album);
        artistRadio = popupMenu.findViewById(R.id.rb_sort_song_artist);
        durationRadio = popupMenu.findViewById(R.id.rb_sort_song_duration);
        trashTimeRadio = popupMenu.findViewById(R.id.mp_rb_sort_time_go_trash);
        todayRadio = popupMenu.findViewById(R.id.mp_chk_filter_today);
        twoDaysRadio = popupMenu.findViewById(R.id.mp_chk_filter_2days);
        sevenDaysRadio = popupMenu.findViewById(R.id.mp_chk_filter_7days);
        anytimeRadio = popupMenu.findViewById(R.id.mp_chk_filter_anytime);
        // Each filter radio takes its checked state from its own PlayerSettings query.
        todayRadio.setChecked(PlayerSettings.getInstance(context).isLastDeletedToday());
        twoDaysRadio.setChecked(PlayerSettings.getInstance(context).isLastDeleted2Days());
        sevenDaysRadio.setChecked(PlayerSettings.getInstance(context).isLastDeleted7Days());
        anytimeRadio.setChecked(PlayerSettings.getInstance(context).isLastDeletedDisabled());

        // Filter values are the number of days kept in the trash view; 9999 means any time
        todayRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter handler checks its own radio and clears the other three itself, so
                // only the tapped option shows checked.
                todayRadio.setChecked(true);
                twoDaysRadio.setChecked(false);
                sevenDaysRadio.setChecked(false);
                anytimeRadio.setChecked(false);
                // Stores the interval in days, then posts the same TRASH_SONG_SORT event as the
                // sort handlers, so a filter change reaches the same subscribers as a sort change.
                PlayerSettings.getInstance(context).setLastDeletedInterval(1);
                EventBus.getDefault().post(new AppEvent(EventType.TRASH_SONG_SORT));
                popup.dismiss();
            }
        });
        twoDaysRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todayRadio.setChecked(false);
                twoDaysRadio.setChecked(true);
                sevenDaysRadio.setChecked(false);
                anytimeRadio.setChecked(false);
                PlayerSettings.getInstance(context).setLastDeletedInterval(2);
                EventBus.getDefault().post(new AppEvent(EventType.TRASH_SONG_SORT));
                popup.dismiss();

            }
        });
        sevenDaysRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todayRadio.setChecked(false);
                twoDaysRadio.setChecked(false);
                sevenDaysRadio.setChecked(true);
                anytimeRadio.setChecked(false);
                PlayerSettings.getInstance(context).setLastDeletedInterval(7);
                EventBus.getDefault().post(new AppEvent(EventType.TRASH_SONG_SORT));
                popup.dismiss();

            }
        });
        anytimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todayRadio.setChecked(false);
                twoDaysRadio.setChecked(false);
                sevenDaysRadio.setChecked(false);
                anytimeRadio.setChecked(true);
                PlayerSettings.getInstance(context).setLastDeletedInterval(9999);
                EventBus.getDefault().post(new AppEvent(EventType.TRASH_SONG_SORT));
                popup.dismiss();
            }
        });

        ascendingCheck = popupMenu.findViewById(R.id.mp_chk_ascending);
        // Read before the handler is installed, so the first toggle starts from the saved value.
        ascending = AppSettings.isTrashSongAscending(context);
        ascendingCheck.setChecked(ascending);

        // Sort flags must be loaded before updateChecked copies them onto the radios.
        loadSortFlags();
        updateChecked();

        titleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sort handler checks its own radio, clears the other four, saves the
                // matching SongSort to AppSettings, posts the event and closes the popup.
                titleRadio.setChecked(true);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                trashTimeRadio.setChecked(false);
                AppSettings.setTrashSongSort(context, SongSort.NAME);
                EventBus.getDefault().post(new AppEvent(EventType.TRASH_SONG_SORT));
                popup.dismiss();
            }
        });

        artistRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRadio.setChecked(false);
                artistRadio.setChecked(true);
                albumRadio.setChecked(false);
                durationRadio.setChecked(false);
                trashTimeRadio.setChecked(false);
                AppSettings.setTrashSongSort(context, SongSort.ARTIST);
                EventBus.getDefault().post(new AppEvent(EventType.TRASH_SONG_SORT));
                popup.dismiss();
            }
        });

        albumRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRadio.setChecked(false);
                albumRadio.setChecked(true);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                trashTimeRadio.setChecked(false);
                AppSettings.setTrashSongSort(context, SongSort.ALBUM);
                EventBus.getDefault().post(new AppEvent(EventType.TRASH_SONG_SORT));
                popup.dismiss();
            }
        });

        durationRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(true);
                trashTimeRadio.setChecked(false);
                AppSettings.setTrashSongSort(context, SongSort.DURATION);
                EventBus.getDefault().post(new AppEvent(EventType.TRASH_SONG_SORT));
                popup.dismiss();
            }
        });

        trashTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                trashTimeRadio.setChecked(true);
                AppSettings.setTrashSongSort(context, SongSort.TIME_GO_TRASH);
                EventBus.getDefault().post(new AppEvent(EventType.TRASH_SONG_SORT));
                popup.dismiss();
            }
        });

        ascendingCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field, not the checkbox's own toggled state, decides the new value, and
                // setChecked then forces the box to match; a saved false becomes true on the first
                // tap.
                ascending = !ascending;
                ascendingCheck.setChecked(ascending);
                saveAscending(ascending);
                EventBus.getDefault().post(new AppEvent(EventType.TRASH_SONG_SORT));
                popup.dismiss();
            }
        });

        // Tint runs last because the radio and checkbox fields are only assigned above; on the
        // first show they are null until then.
        applyTint();
    }

}
