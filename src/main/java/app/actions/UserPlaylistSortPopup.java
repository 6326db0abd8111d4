/*
 * Shows an anchored popup for choosing how one playlist's songs are sorted and whether the order
 * is ascending, and stores both on the Playlist object itself. setPlaylist must come before
 * showSortMenu, which closes any earlier popup and returns early when there is no playlist.
 * Otherwise it inflates and places the layout, binds and tints its views, hides the drag option
 * for three built-in playlists, and seeds the radios from the playlist. Each click handler updates
 * the playlist, saves the whole playlist through the music repository from LibraryManager and
 * closes the popup; no event is posted here.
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

import library.LibraryManager;
import theme.ThemeManager;
import app.util.MusicUtils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.sorts.SongSort;

public class UserPlaylistSortPopup {
    /**
     * Must be an Activity, as showPopup casts it for the display metrics.
     */
    private Context context;
    private SortRequester helper;
    /**
     * Kept so the next showSortMenu call can close a popup still on screen.
     */
    private PopupWindow popup;

    // Holds the object for the custom layout
    private RadioButton titleRadio;
    private RadioButton artistRadio;
    private RadioButton albumRadio;
    private RadioButton durationRadio;
    /**
     * Bound to SongSort.DATE_MODIFIED, while dateModifiedRadio below is bound to
     * DATE_MODIFIED_REAL; keep each radio, flag and constant paired when editing.
     */
    private RadioButton dateAddedRadio;
    private RadioButton dateModifiedRadio;
    private RadioButton dragRadio;
    private CheckBox ascendingCheck;

    // hold the information of sorting
    private boolean ascending = false;
    private boolean nameSort = false;
    private boolean artistSort = false;
    private boolean albumSort = false;
    private boolean durationSort = false;
    /**
     * dateModifiedSort backs dateAddedRadio, dateModifiedRealSort backs dateModifiedRadio, and
     * manualSort backs the drag radio.
     */
    private boolean dateModifiedSort = false;
    private boolean dateModifiedRealSort = false;
    private boolean manualSort = false;
    /**
     * Set through setPlaylist and edited in place by the handlers, so the object the caller passed
     * in carries the new sort type and order.
     */
    private Playlist playlist;
    /**
     * Row holding the drag radio; hidden for built-in playlists.
     */
    private LinearLayout dragLayout;

    public UserPlaylistSortPopup(Context context) {
        this.context = context;
        helper = new SortRequester(context);
    }

    /**
     * Checked radios take the theme's accent and unchecked ones black, through the negated
     * state_checked spec; all seven radios and the checkbox share one list.
     */
    private void applyTint() {
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}}, new int[]{ContextCompat.getColor(context, R.color.black), ThemeManager.getCurrentTheme(context).getAccentColor()});
        titleRadio.setButtonTintList(colorStateList);
        dragRadio.setButtonTintList(colorStateList);
        albumRadio.setButtonTintList(colorStateList);
        artistRadio.setButtonTintList(colorStateList);
        durationRadio.setButtonTintList(colorStateList);
        dateModifiedRadio.setButtonTintList(colorStateList);
        dateAddedRadio.setButtonTintList(colorStateList);
        ascendingCheck.setButtonTintList(colorStateList);
    }

    /**
     * The playlist stores the direction as an int: only 1 reads as ascending, so 0 or any other
     * value gives descending.
     */
    private void loadAscending() {
        ascending = playlist.getIsSortAsc() == 1;
    }

    /**
     * Matches the playlist's int sort type against each SongSort's getType; an unknown type leaves
     * all seven flags false and no radio checked.
     */
    private void loadSortTypes() {
        int type = playlist.getSortType();
        nameSort = SongSort.NAME.getType() == type;
        albumSort = SongSort.ALBUM.getType() == type;
        artistSort = SongSort.ARTIST.getType() == type;
        durationSort = SongSort.DURATION.getType() == type;
        dateModifiedSort = SongSort.DATE_MODIFIED.getType() == type;
        dateModifiedRealSort = SongSort.DATE_MODIFIED_REAL.getType() == type;
        manualSort = SongSort.MANUAL.getType() == type;
    }

    /**
     * Opens below the anchor when its top lies within four one-item heights plus its own height of
     * the screen top, and otherwise above it, overlapping the anchor by the arrow dimension in
     * both cases.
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
        Rect anchorRect = new Rect();
        v.getLocationOnScreen(location);
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = anchorRect.left + v.getWidth();
        anchorRect.bottom = anchorRect.top + v.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int popupThreshold = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int delta = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        // x = half the anchor width measures in from the right edge, or from the left in
        // right-to-left layouts.
        int gravityCond = MusicUtils.isLayoutRtl(context) ? Gravity.LEFT : Gravity.RIGHT;
        // With a threshold of 4 × 48 = 192 and an anchor height of 40, a top of 100 opens downward
        // at anchor bottom − delta. A top of 1500 on a 2000 px screen with a delta of 20 gives a
        // bottom offset of 480, putting the popup's lower edge at 1520.
        if (anchorRect.top < (popupThreshold + v.getHeight())) {
            popup.showAtLocation(v, gravityCond | Gravity.TOP, v.getWidth() / 2, anchorRect.bottom - delta);
        } else {
            popup.showAtLocation(v, gravityCond | Gravity.BOTTOM, v.getWidth() / 2, (dm.heightPixels - anchorRect.top - delta));
        }
    }

    /**
     * Copies the seven flags to their radios; the ascending box is set separately in showSortMenu.
     */
    private void updateChecked() {
        titleRadio.setChecked(nameSort);
        albumRadio.setChecked(albumSort);
        artistRadio.setChecked(artistSort);
        durationRadio.setChecked(durationSort);
        dateAddedRadio.setChecked(dateModifiedSort);
        dateModifiedRadio.setChecked(dateModifiedRealSort);
        dragRadio.setChecked(manualSort);
    }

    /**
     * Must be called before showSortMenu; the handlers later change this object's sort fields.
     */
    public void setPlaylist(Playlist p) {
        this.playlist = p;
    }

    public void showSortMenu(View v) {
        // Dismissed before the null check, so calling with no playlist still closes an open menu.
        if (popup != null) {
            popup.dismiss();
        }
        if (playlist == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View popupMenu = inflater.inflate(R.layout.popup_sort_user_playlist_detail, null);
        showPopup(v, popupMenu);
        dragLayout = popupMenu.findViewById(R.id.mp_ll_sort_drag);
        dragRadio = popupMenu.findViewById(R.id.mp_rb_sort_drag);
        titleRadio = popupMenu.findViewById(R.id.rb_sort_song_title);
        albumRadio = popupMenu.findViewById(R.id.rb_sort_song_album);
        artistRadio = popupMenu.findViewById(R.id.rb_sort_song_artist);
        durationRadio = popupMenu.findViewById(R.id.rb_sort_song_duration);
        dateAddedRadio = popupMenu.findViewById(R.id.rb_sort_song_date_added);
        dateModifiedRadio = popupMenu.findViewById(R.id.rb_sort_song_date_modified_real);
        ascendingCheck = popupMenu.findViewById(R.id.mp_chk_ascending);

        // Tint only after every field above is bound, or the radios would be null on the first
        // show.
        applyTint();
        // Built-in playlists (ids -1, -2, -3) cannot be sorted manually
        long id = playlist.getId();
        if (id != Playlist.ID_RECENT_ADD &&
                id != Playlist.ID_MOST_PLAY &&
                id != Playlist.ID_RECENT_PLAY) {
            dragLayout.setVisibility(View.VISIBLE);
        } else {
            // A built-in playlist saved with MANUAL is switched to NAME here so the hidden drag
            // radio is never the checked one; only the in-memory playlist changes unless a handler
            // later saves it.
            if (playlist.getSortType() == SongSort.MANUAL.getType()) {
                playlist.setSortType(SongSort.NAME.getType());
            }
            dragLayout.setVisibility(View.GONE);
        }
        // Flags and direction are loaded only after the built-in adjustment above, so they reflect
        // it.
        loadSortTypes();
        loadAscending();
        ascendingCheck.setChecked(ascending);
        updateChecked();
        // Each sort handler checks its radio, clears the other six by hand, sets the playlist's
        // sort type, saves the whole playlist (so the stored direction is written too) and closes
        // the popup.
        titleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRadio.setChecked(true);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(false);
                dateModifiedRadio.setChecked(false);
                dragRadio.setChecked(false);
                playlist.setSortType(SongSort.NAME.getType());
                LibraryManager.getInstance().getMusicRepository().updatePlaylist(playlist);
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
                dateAddedRadio.setChecked(false);
                dateModifiedRadio.setChecked(false);
                dragRadio.setChecked(false);
                playlist.setSortType(SongSort.ARTIST.getType());
                LibraryManager.getInstance().getMusicRepository().updatePlaylist(playlist);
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
                dateAddedRadio.setChecked(false);
                dateModifiedRadio.setChecked(false);
                dragRadio.setChecked(false);
                playlist.setSortType(SongSort.ALBUM.getType());
                LibraryManager.getInstance().getMusicRepository().updatePlaylist(playlist);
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
                dateAddedRadio.setChecked(false);
                dateModifiedRadio.setChecked(false);
                dragRadio.setChecked(false);
                playlist.setSortType(SongSort.DURATION.getType());
                LibraryManager.getInstance().getMusicRepository().updatePlaylist(playlist);
                popup.dismiss();
            }
        });

        dateAddedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(true);
                dateModifiedRadio.setChecked(false);
                dragRadio.setChecked(false);
                playlist.setSortType(SongSort.DATE_MODIFIED.getType());
                LibraryManager.getInstance().getMusicRepository().updatePlaylist(playlist);
                popup.dismiss();
            }
        });

        dateModifiedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(false);
                dateModifiedRadio.setChecked(true);
                dragRadio.setChecked(false);
                playlist.setSortType(SongSort.DATE_MODIFIED_REAL.getType());
                LibraryManager.getInstance().getMusicRepository().updatePlaylist(playlist);
                popup.dismiss();
            }
        });

        dragRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(false);
                dateModifiedRadio.setChecked(false);
                dragRadio.setChecked(true);
                // Only reachable from the drag row, which showSortMenu makes visible just for
                // playlists other than the built-in ones.
                playlist.setSortType(SongSort.MANUAL.getType());
                LibraryManager.getInstance().getMusicRepository().updatePlaylist(playlist);
                popup.dismiss();
            }
        });

        ascendingCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the field loaded from the playlist rather than reading the box, forces the
                // box to match, then stores 1 for ascending or 0 for descending; a stored 1
                // becomes 0 on the first tap.
                ascending = !ascending;
                ascendingCheck.setChecked(ascending);
                int isAsc = ascending ? 1 : 0;
                playlist.setIsSortAsc(isAsc);
                LibraryManager.getInstance().getMusicRepository().updatePlaylist(playlist);
                popup.dismiss();
            }
        });
    }
}
