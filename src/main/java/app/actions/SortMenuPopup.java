/*
 * Shows an anchored sort popup whose visible sections, checked radios and ascending box depend on
 * a screen tag string such as "SONG", "ALBUM_DETAILS" or "PLAYLIST". showSortMenu inflates a new
 * layout, shows it, binds every view field, then reads the tag's saved sort mode and direction
 * from AppSettings into boolean fields that updateRadioStates copies onto the radios. Each option
 * click checks itself, unchecks its siblings, stores the choice in the AppSettings entry for that
 * tag, announces it through an EventBus event or a SortRequester call, and dismisses the popup.
 * The hide-short-songs switch and its row open a minimum-duration dialog on the fragment given to
 * setFragment; the dialog's buttons update the hide setting and post change events. The view
 * fields are bound only inside showSortMenu, so the private helpers that touch views work only
 * after it has run at least once.
 */
package app.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.MusicUtils;

import app.settings.AppSettings;

import app.event.AppEvent;
import app.event.EventType;

import org.greenrobot.eventbus.EventBus;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.sorts.AlbumSort;
import music.mp3.player.musicplayer.models.sorts.ArtistSort;
import music.mp3.player.musicplayer.models.sorts.GenreSort;
import music.mp3.player.musicplayer.models.sorts.PlaylistSort;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.ui.base.BaseFragment;
import music.mp3.player.musicplayer.ui.settings.SetMinDurationDialog;

import theme.ThemeManager;

/**
 * One instance serves one screen at a time: every showSortMenu call replaces the popup, rebinds
 * all view fields and reloads the boolean snapshot below from AppSettings.
 */
public class SortMenuPopup {
    /**
     * Direction for the current tag, read by loadAscendingForTab; the checkbox handler flips this
     * field and saves it, so it must match the checkbox before a click. A tag that
     * loadAscendingForTab does not match leaves the value from the previous load, or false on a
     * new instance.
     */
    private boolean ascending = false; //for all case
    /**
     * Assigned only in the AUDIO_BOOK branch of loadSortOptions; drives dragRadio through
     * updateRadioStates.
     */
    private boolean manualSort = false; //for audio book case || drag
    /**
     * Assigned only in the ALBUM_DETAILS and FOLDER_DETAILS branches of loadSortOptions; drives
     * orderOfAlbumRadio.
     */
    private boolean orderInAlbum = false; //for folder and album case || For folder songs, order in album
    /**
     * This flag and the song flags below it are each set by comparing the tag's stored song sort
     * with one SongSort constant, then copied onto the matching radio by updateRadioStates.
     */
    private boolean sortByName = false; //for song, playlist, artist, album, genre case || Title
    private boolean sortByFileName = false; //for song, playlist, artist, album, genre case || File name
    private boolean sortByArtist = false; //only for song case || Artist
    private boolean sortByAlbum = false; //only for song case || album
    private boolean sortByDuration = false; //only for song case || duration
    /**
     * Paired with dateAddedRadio: the stored DATE_MODIFIED value is what the "date added" radio
     * shows and saves.
     */
    private boolean sortByDateModified = false; //for song and need time || date added
    /**
     * Paired with dateModifiedRealRadio and the DATE_MODIFIED_REAL setting.
     */
    private boolean sortByDateModifiedReal = false; //for song and need time || Date modified
    private boolean sortByReleaseYear = false; //for song, artist and need time || Release year
    /**
     * This flag and the album, genre, artist and playlist flags below are loaded from their global
     * settings on every showSortMenu, whatever the tag, because those settings are not split by
     * screen.
     */
    private boolean albumSortName = false; //only for album case || name
    private boolean albumSortTracks = false; //only for album case || number of tracks
    private boolean genreSortName = false; //only for genre case || name
    private boolean genreSortTracks = false; //only for genre case || number of genre tracks
    private boolean artistSortName = false; //for artist case || name
    private boolean artistSortAlbums = false; //for artist || albums
    private boolean artistSortTracks = false; //for artist || tracks
    private boolean playlistSortName = false; //for playlist case || name
    private boolean playlistSortDateAdded = false; //for playlist case || date added
    private boolean playlistSortDateModified = false; //for playlist case || date modified
    /**
     * Host for the minimum-duration dialog; while it is null showMinDurationDialog does nothing.
     */
    private BaseFragment fragment = null;
    /**
     * Must be an Activity: showPopup casts it to read the display metrics.
     */
    private Context context;
    /**
     * Built once in the constructor from the same context; list-screen click handlers that fall to
     * the song tab, and the album, artist, genre, playlist and ascending handlers, hand off to it
     * after saving.
     */
    private SortRequester listener;
    /**
     * Holds the popup currently shown so a new showSortMenu can dismiss it and every click handler
     * can close it.
     */
    private PopupWindow popupWindow;
    private LinearLayout dragLayout;
    private LinearLayout songMenuLayout;
    private LinearLayout dateModifiedRealLayout;
    private LinearLayout releaseYearLayout;
    private LinearLayout artistMenuLayout;
    private LinearLayout playlistMenuLayout;
    private LinearLayout albumMenuLayout;
    private LinearLayout genreMenuLayout;
    private LinearLayout orderOfAlbumLayout;
    private LinearLayout albumSortLayout;
    private LinearLayout artistSortLayout;
    private LinearLayout hideSongLayout;
    private View hideSongDivider;
    /**
     * Package-private, unlike the other view fields, but bound the same way inside showSortMenu.
     */
    SwitchCompat hideSongSwitch;
    TextView hideShortTimeText;
    private CheckBox ascendingCheckBox;
    private RadioButton dragRadio;
    private RadioButton orderOfAlbumRadio;
    private RadioButton titleRadio;
    private RadioButton fileNameRadio;
    private RadioButton albumRadio;
    private RadioButton artistRadio;
    private RadioButton durationRadio;
    private RadioButton dateAddedRadio;
    private RadioButton dateModifiedRealRadio;
    private RadioButton releaseYearRadio;
    private RadioButton albumNameRadio;
    private RadioButton albumTracksRadio;
    private RadioButton genreNameRadio;
    private RadioButton genreTracksRadio;
    private RadioButton artistNameRadio;
    private RadioButton artistAlbumsRadio;
    private RadioButton artistTracksRadio;
    private RadioButton playlistNameRadio;
    private RadioButton playlistDateAddedRadio;
    private RadioButton playlistDateModifiedRadio;

    /**
     * Creates no views; nothing is shown or bound until showSortMenu is called.
     */
    public SortMenuPopup(Context context) {
        this.context = context;
        listener = new SortRequester(context);
    }

    /**
     * Builds one two-state color list, black when unchecked and the current theme's accent when
     * checked, and applies it to every radio and the ascending checkbox; the switch gets grey and
     * accent instead. It dereferences the bound view fields, so it must run after showSortMenu has
     * found them, as it does there.
     */
    private void tintRadioButtons() {
        // A minus sign before an attribute means "state not set", so the first spec matches
        // unchecked buttons and the second matches checked ones.
        int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};

        // Colors are paired with the state specs by index: index 0 for unchecked, index 1 for
        // checked.
        ColorStateList colorStateList = new ColorStateList(
                states,
                new int[]{ContextCompat.getColor(context, R.color.black), ThemeManager.getCurrentTheme(context).getAccentColor()}
        );
        titleRadio.setButtonTintList(colorStateList);
        albumNameRadio.setButtonTintList(colorStateList);
        dragRadio.setButtonTintList(colorStateList);
        albumRadio.setButtonTintList(colorStateList);
        artistRadio.setButtonTintList(colorStateList);
        artistNameRadio.setButtonTintList(colorStateList);
        durationRadio.setButtonTintList(colorStateList);
        fileNameRadio.setButtonTintList(colorStateList);
        genreNameRadio.setButtonTintList(colorStateList);
        artistAlbumsRadio.setButtonTintList(colorStateList);
        albumTracksRadio.setButtonTintList(colorStateList);
        artistTracksRadio.setButtonTintList(colorStateList);
        genreTracksRadio.setButtonTintList(colorStateList);
        orderOfAlbumRadio.setButtonTintList(colorStateList);
        playlistDateAddedRadio.setButtonTintList(colorStateList);
        playlistDateModifiedRadio.setButtonTintList(colorStateList);
        dateModifiedRealRadio.setButtonTintList(colorStateList);
        dateAddedRadio.setButtonTintList(colorStateList);
        releaseYearRadio.setButtonTintList(colorStateList);
        playlistNameRadio.setButtonTintList(colorStateList);
        ascendingCheckBox.setButtonTintList(colorStateList);

        // The switch uses its own helper so its thumb and track are tinted rather than a radio
        // button drawable.
        MusicUtils.tintSwitchColors(hideSongSwitch,
                ContextCompat.getColor(context, R.color.grey_b2),
                ThemeManager.getCurrentTheme(context).getAccentColor());
    }

    /**
     * Picks the AppSettings getter for the tag with a chain of independent equality checks; only
     * one can match. "FOLDER_DETAILS" reads the folder setting, "GENRE" the genre setting, and so
     * on; a tag outside the twelve listed leaves ascending untouched, so the checkbox then shows
     * the previous value. A null tag throws on equals.
     */
    private void loadAscendingForTab(String fragmentTag) {
        Log.d("dev_user", "checkSortAscendingByTab :: " + fragmentTag);
        if (fragmentTag.equals("AUDIO_BOOK")) {
            ascending = AppSettings.isAudioBookAscending(context);
        }
        if (fragmentTag.equals("SONG")) {
            ascending = AppSettings.isSongAscending(context);
        }
        if (fragmentTag.equals("ALBUM_DETAILS")) {
            ascending = AppSettings.isSongInAlbumAscending(context);
        }
        if (fragmentTag.equals("ARTIST_DETAILS")) {
            ascending = AppSettings.isSongArtistDetailsAscending(context);
        }
        if (fragmentTag.equals("FOLDER_DETAILS")) {
            ascending = AppSettings.isSongFolderDetailsAscending(context);
        }
        if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
            ascending = AppSettings.isAddSongPlaylistAscending(context);
        }
        if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
            ascending = AppSettings.isAddSongBookAscending(context);
        }
        if (fragmentTag.equals("ALBUM")) {
            ascending = AppSettings.isAlbumAscending(context);
        }
        if (fragmentTag.equals("ARTIST")) {
            ascending = AppSettings.isArtistAscending(context);
        }
        if (fragmentTag.equals("PLAYLIST")) {
            ascending = AppSettings.isPlaylistAscending(context);
        }
        if (fragmentTag.equals("GENRE_DETAILS")) {
            ascending = AppSettings.isSongGenreDetailsAscending(context);
        }
        if (fragmentTag.equals("GENRE")) {
            ascending = AppSettings.isGenreAscending(context);
        }
    }

    /**
     * Sets the song-option flags from the one stored SongSort that belongs to the tag, then loads
     * the four global list sorts. For example, with tag "ARTIST_DETAILS" and a stored ALBUM value,
     * only sortByAlbum becomes true and the other song flags false. The getter is called again for
     * each flag, so each flag reflects the setting as read at that call.
     */
    private void loadSortOptions(String fragmentTag) {
        // Only this branch can set manualSort, because only the audio-book setting is matched
        // against MANUAL here.
        if (fragmentTag.equals("AUDIO_BOOK")) {
            manualSort = AppSettings.getAudioBookSort(context).equals(SongSort.MANUAL);
            sortByName = AppSettings.getAudioBookSort(context).equals(SongSort.NAME);
            sortByFileName = AppSettings.getAudioBookSort(context).equals(SongSort.FILE_NAME);
            sortByAlbum = AppSettings.getAudioBookSort(context).equals(SongSort.ALBUM);
            sortByArtist = AppSettings.getAudioBookSort(context).equals(SongSort.ARTIST);
            sortByDuration = AppSettings.getAudioBookSort(context).equals(SongSort.DURATION);
            sortByDateModified = AppSettings.getAudioBookSort(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = AppSettings.getAudioBookSort(context).equals(SongSort.DATE_MODIFIED_REAL);
            sortByReleaseYear = AppSettings.getAudioBookSort(context).equals(SongSort.RELEASE_YEAR);
        } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
            sortByName = AppSettings.getAddSongPlaylistSort(context).equals(SongSort.NAME);
            sortByFileName = AppSettings.getAddSongPlaylistSort(context).equals(SongSort.FILE_NAME);
            sortByAlbum = AppSettings.getAddSongPlaylistSort(context).equals(SongSort.ALBUM);
            sortByArtist = AppSettings.getAddSongPlaylistSort(context).equals(SongSort.ARTIST);
            sortByDuration = AppSettings.getAddSongPlaylistSort(context).equals(SongSort.DURATION);
            sortByDateModified = AppSettings.getAddSongPlaylistSort(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = AppSettings.getAddSongPlaylistSort(context).equals(SongSort.DATE_MODIFIED_REAL);
            sortByReleaseYear = AppSettings.getAddSongPlaylistSort(context).equals(SongSort.RELEASE_YEAR);

        } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
            sortByName = AppSettings.getAddSongBookSort(context).equals(SongSort.NAME);
            sortByFileName = AppSettings.getAddSongBookSort(context).equals(SongSort.FILE_NAME);
            sortByAlbum = AppSettings.getAddSongBookSort(context).equals(SongSort.ALBUM);
            sortByArtist = AppSettings.getAddSongBookSort(context).equals(SongSort.ARTIST);
            sortByDuration = AppSettings.getAddSongBookSort(context).equals(SongSort.DURATION);
            sortByDateModified = AppSettings.getAddSongBookSort(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = AppSettings.getAddSongBookSort(context).equals(SongSort.DATE_MODIFIED_REAL);
            sortByReleaseYear = AppSettings.getAddSongBookSort(context).equals(SongSort.RELEASE_YEAR);

        } else if (fragmentTag.equals("ALBUM_DETAILS")) {
            // ORDER_IN_ALBUM is matched only in the album-details and folder-details branches,
            // matching the screens where updateLayoutVisibility shows the order-of-album row.
            orderInAlbum = AppSettings.getSongInAlbumSort(context).equals(SongSort.ORDER_IN_ALBUM);
            sortByName = AppSettings.getSongInAlbumSort(context).equals(SongSort.NAME);
            sortByFileName = AppSettings.getSongInAlbumSort(context).equals(SongSort.FILE_NAME);
            sortByArtist = AppSettings.getSongInAlbumSort(context).equals(SongSort.ARTIST);
            sortByDuration = AppSettings.getSongInAlbumSort(context).equals(SongSort.DURATION);
            sortByDateModified = AppSettings.getSongInAlbumSort(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = AppSettings.getSongInAlbumSort(context).equals(SongSort.DATE_MODIFIED_REAL);
            sortByReleaseYear = AppSettings.getSongInAlbumSort(context).equals(SongSort.RELEASE_YEAR);

        } else if (fragmentTag.equals("ARTIST_DETAILS")) {
            sortByName = AppSettings.getSongArtistDetailsSort(context).equals(SongSort.NAME);
            sortByFileName = AppSettings.getSongArtistDetailsSort(context).equals(SongSort.FILE_NAME);
            sortByAlbum = AppSettings.getSongArtistDetailsSort(context).equals(SongSort.ALBUM);
            sortByArtist = AppSettings.getSongArtistDetailsSort(context).equals(SongSort.ARTIST);
            sortByDuration = AppSettings.getSongArtistDetailsSort(context).equals(SongSort.DURATION);
            sortByDateModified = AppSettings.getSongArtistDetailsSort(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = AppSettings.getSongArtistDetailsSort(context).equals(SongSort.DATE_MODIFIED_REAL);
            sortByReleaseYear = AppSettings.getSongArtistDetailsSort(context).equals(SongSort.RELEASE_YEAR);

        } else if (fragmentTag.equals("FOLDER_DETAILS")) {
            orderInAlbum = AppSettings.getSongFolderDetailsSort(context).equals(SongSort.ORDER_IN_ALBUM);
            sortByName = AppSettings.getSongFolderDetailsSort(context).equals(SongSort.NAME);
            sortByFileName = AppSettings.getSongFolderDetailsSort(context).equals(SongSort.FILE_NAME);
            sortByAlbum = AppSettings.getSongFolderDetailsSort(context).equals(SongSort.ALBUM);
            sortByArtist = AppSettings.getSongFolderDetailsSort(context).equals(SongSort.ARTIST);
            sortByDuration = AppSettings.getSongFolderDetailsSort(context).equals(SongSort.DURATION);
            sortByDateModified = AppSettings.getSongFolderDetailsSort(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = AppSettings.getSongFolderDetailsSort(context).equals(SongSort.DATE_MODIFIED_REAL);
            sortByReleaseYear = AppSettings.getSongFolderDetailsSort(context).equals(SongSort.RELEASE_YEAR);

        } else if (fragmentTag.equals("GENRE_DETAILS")) {
            sortByName = AppSettings.getSongGenreDetailsSort(context).equals(SongSort.NAME);
            sortByFileName = AppSettings.getSongGenreDetailsSort(context).equals(SongSort.FILE_NAME);
            sortByAlbum = AppSettings.getSongGenreDetailsSort(context).equals(SongSort.ALBUM);
            sortByArtist = AppSettings.getSongGenreDetailsSort(context).equals(SongSort.ARTIST);
            sortByDuration = AppSettings.getSongGenreDetailsSort(context).equals(SongSort.DURATION);
            sortByDateModified = AppSettings.getSongGenreDetailsSort(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = AppSettings.getSongGenreDetailsSort(context).equals(SongSort.DATE_MODIFIED_REAL);
            sortByReleaseYear = AppSettings.getSongGenreDetailsSort(context).equals(SongSort.RELEASE_YEAR);

        } else {
            // song tab and any other tag
            sortByName = AppSettings.getSongSort(context).equals(SongSort.NAME);
            sortByFileName = AppSettings.getSongSort(context).equals(SongSort.FILE_NAME);
            sortByAlbum = AppSettings.getSongSort(context).equals(SongSort.ALBUM);
            sortByArtist = AppSettings.getSongSort(context).equals(SongSort.ARTIST);
            sortByDuration = AppSettings.getSongSort(context).equals(SongSort.DURATION);
            sortByDateModified = AppSettings.getSongSort(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = AppSettings.getSongSort(context).equals(SongSort.DATE_MODIFIED_REAL);
            sortByReleaseYear = AppSettings.getSongSort(context).equals(SongSort.RELEASE_YEAR);

        }

        //for all case
        albumSortName = AppSettings.getAlbumSort(context).equals(AlbumSort.NAME);
        albumSortTracks = AppSettings.getAlbumSort(context).equals(AlbumSort.NO_OF_TRACKS);

        artistSortName = AppSettings.getArtistSort(context).equals(ArtistSort.NAME);
        artistSortAlbums = AppSettings.getArtistSort(context).equals(ArtistSort.NO_OF_ALBUMS);
        artistSortTracks = AppSettings.getArtistSort(context).equals(ArtistSort.NO_OF_TRACKS);

        playlistSortName = AppSettings.getPlaylistSort(context).equals(PlaylistSort.NAME);
        playlistSortDateAdded = AppSettings.getPlaylistSort(context).equals(PlaylistSort.DATE_ADDED);
        playlistSortDateModified = AppSettings.getPlaylistSort(context).equals(PlaylistSort.DATE_MODIFIED);

        genreSortName = AppSettings.getGenreSort(context).equals(GenreSort.NAME);
        genreSortTracks = AppSettings.getGenreSort(context).equals(GenreSort.NO_OF_TRACKS);
    }

    /**
     * Creates a focusable, wrap-content popup and positions it next to the anchor view, below it
     * when the anchor is near the top of the screen and above it otherwise. It takes the content
     * view before any views are bound; the binding that follows works on that same view tree.
     */
    private void showPopup(View view, View contentView) {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Outside touches plus a non-null background let the popup close when the user taps
        // outside it; the transparent drawable keeps the layout's own background visible.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Screen coordinates of the anchor, turned into a rectangle so its top and bottom edges
        // can be compared with the screen height.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + view.getWidth(), location[1]
                + view.getHeight());

        // Full display height in pixels, used as the reference edge when the popup is placed above
        // the anchor with bottom gravity.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        // The dimension is truncated to int before it is multiplied, so a value of 56.5 px gives 4
        // × 56 = 224, not 226.
        int keyline = 4 * (int) this.context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item);
        int arrowSize = (int) this.context.getResources().getDimension(R.dimen.dp_popup_arrow);
        // The horizontal offset is measured from the right edge, or from the left edge on
        // right-to-left layouts, so the popup lines up with the anchor's end side.
        int gravity = MusicUtils.isLayoutRtl(this.context) ? Gravity.LEFT : Gravity.RIGHT;
        // Room check: the popup goes below when the anchor's top is less than its own height plus
        // four keylines. Example: height 48 px, keyline 224 px, top at 100 px; 100 < 272, so it
        // shows with top gravity at y = bottom 148 − arrow 8 = 140 px, overlapping the anchor by
        // the arrow size.
        if ((anchorRect.top < view.getHeight() + keyline)) {
            popupWindow.showAtLocation(view,
                    gravity | Gravity.TOP,
                    view.getWidth() / 2,
                    anchorRect.bottom - arrowSize
            );
        } else {
            // Otherwise the y offset counts up from the screen bottom: a 2000 px screen, top at
            // 1500 px and an 8 px arrow give 2000 − 1500 − 8 = 492 px, so the popup's bottom sits
            // just above the anchor.
            popupWindow.showAtLocation(view,
                    gravity | Gravity.BOTTOM,
                    view.getWidth() / 2,
                    metrics.heightPixels - anchorRect.top - arrowSize
            );
        }
    }

    /**
     * Posted from the dialog's OK branch; it only turns the switch on, and the check avoids a
     * redundant change when it is already checked.
     */
    private void enableHideShortSongs() {
        if (!hideSongSwitch.isChecked()) {
            hideSongSwitch.setChecked(true);
        }
    }

    /**
     * Posted from the dialog's cancel branch; it turns the switch off and hides the duration label
     * together.
     */
    private void disableHideShortSongs() {
        hideSongSwitch.setChecked(false);
        hideShortTimeText.setVisibility(View.GONE);
    }

    /**
     * Finish callback for SetMinDurationDialog, dispatched on the id of the button that was
     * pressed. OK stores "hide on" and shows the new duration; cancel turns hiding off; close
     * changes nothing. Both change events are posted only when the stored hide state may differ
     * from before.
     */
    private void onDurationDialogClick(View view) {
        boolean changed = false;

        switch (view.getId()) {
            case R.id.mp_btn_ok:
                // Enable hide short songs shortly after the "OK" button is clicked
                new Handler().postDelayed(this::enableHideShortSongs, 50);
                // The OK button's tag must hold a Long; the unboxing throws if it is null or
                // another type. updateHideShortText treats the value as milliseconds.
                long duration = (Long) view.getTag();
                AppSettings.setHideSong(context, true);
                updateHideShortText(duration);
                // OK always counts as a change, even when hiding was already on, so both events
                // are posted after each OK.
                changed = true;
                break;

            // Close leaves the setting, the switch and the label as they were and posts nothing.
            case R.id.mp_btn_close:
                break;

            case R.id.mp_btn_cancel:
                // Disable hide short songs
                new Handler().postDelayed(this::disableHideShortSongs, 50);
                // Cancel counts as a change only if hiding was on before; turning off an option
                // that is already off posts no events.
                changed = AppSettings.isHideSong(context);
                if (changed) AppSettings.setHideSong(context, false);
                // The label is hidden at once, while the switch itself is turned off by the
                // delayed call above.
                hideShortTimeText.setVisibility(View.GONE);
                break;
        }

        // Listeners get SONG_LIST_CHANGED and HIDE_SHORT_SONG_CHANGED, in that order.
        if (changed) {
            EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
            EventBus.getDefault().post(new AppEvent(EventType.HIDE_SHORT_SONG_CHANGED));
        }
    }

    /**
     * Stores the direction in the AppSettings entry that matches the tag, mirroring the getters in
     * loadAscendingForTab. Independent equality checks are used, so only one matches; a tag
     * outside these twelve stores nothing, and the new direction then lasts only in the ascending
     * field.
     */
    private void saveAscendingForTab(String fragmentTag, boolean isAscending) {
        if (fragmentTag.equals("AUDIO_BOOK")) {
            AppSettings.setAudioBookAscending(context, isAscending);
        }
        if (fragmentTag.equals("SONG")) {
            AppSettings.setSongAscending(context, isAscending);
        }
        if (fragmentTag.equals("ALBUM_DETAILS")) {
            AppSettings.setSongInAlbumAscending(context, isAscending);
        }
        if (fragmentTag.equals("ARTIST_DETAILS")) {
            AppSettings.setSongArtistDetailsAscending(context, isAscending);
        }
        if (fragmentTag.equals("GENRE_DETAILS")) {
            AppSettings.setSongGenreDetailsAscending(context, isAscending);
        }
        if (fragmentTag.equals("FOLDER_DETAILS")) {
            AppSettings.setSongFolderDetailsAscending(context, isAscending);
        }
        if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
            AppSettings.setAddSongPlaylistAscending(context, isAscending);
        }
        if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
            AppSettings.setAddSongBookAscending(context, isAscending);
        }
        Log.d("dev_user", "fragmentTAg :: " + fragmentTag);

        if (fragmentTag.equals("ALBUM")) {
            AppSettings.setAlbumAscending(context, isAscending);
        }
        if (fragmentTag.equals("ARTIST")) {
            AppSettings.setArtistAscending(context, isAscending);
        }
        if (fragmentTag.equals("PLAYLIST")) {
            AppSettings.setPlaylistAscending(context, isAscending);
        }
        if (fragmentTag.equals("GENRE")) {
            AppSettings.setGenreAscending(context, isAscending);
        }
    }

    /**
     * Pushes the boolean snapshot onto the bound radios. It must follow loadSortOptions, otherwise
     * the radios show the previous show's values, and it must follow view binding, otherwise the
     * fields are null.
     */
    private void updateRadioStates() {
        dragRadio.setChecked(manualSort);
        orderOfAlbumRadio.setChecked(orderInAlbum);
        titleRadio.setChecked(sortByName);
        fileNameRadio.setChecked(sortByFileName);
        albumRadio.setChecked(sortByAlbum);
        artistRadio.setChecked(sortByArtist);
        durationRadio.setChecked(sortByDuration);
        dateAddedRadio.setChecked(sortByDateModified);
        dateModifiedRealRadio.setChecked(sortByDateModifiedReal);
        releaseYearRadio.setChecked(sortByReleaseYear);

        albumNameRadio.setChecked(albumSortName);
        albumTracksRadio.setChecked(albumSortTracks);

        artistNameRadio.setChecked(artistSortName);
        artistAlbumsRadio.setChecked(artistSortAlbums);
        artistTracksRadio.setChecked(artistSortTracks);

        playlistNameRadio.setChecked(playlistSortName);
        playlistDateAddedRadio.setChecked(playlistSortDateAdded);
        playlistDateModifiedRadio.setChecked(playlistSortDateModified);

        genreNameRadio.setChecked(genreSortName);
        genreTracksRadio.setChecked(genreSortTracks);
    }

    /**
     * Label visibility follows the stored hide setting, not the switch, and the text is rebuilt on
     * every call. Integer division truncates: 45500 ms shows as 45, and anything below 1000 ms
     * shows as 0.
     */
    private void updateHideShortText(long duration) {
        // Shows the minimum song duration in seconds below which songs are hidden
        if (AppSettings.isHideSong(context)) {
            hideShortTimeText.setVisibility(View.VISIBLE);
        } else {
            hideShortTimeText.setVisibility(View.GONE);
        }
        // Text is built as prefix, space, whole seconds, space, then the localized unit string.
        String msg = context.getResources().getString(R.string.msg_hide_short_song_prefix) + " " +
                duration / 1000 +
                " " + context.getResources().getString(R.string.lb_seconds);
        hideShortTimeText.setText(msg);
    }

    /**
     * Shows the section for the tag and hides the others with a run of independent checks, so a
     * tag can match more than one block: "SONG" passes both the first block and the hide-songs
     * block. Sections a block does not mention keep their layout-file visibility, as do all
     * sections for a tag that matches no block.
     */
    private void updateLayoutVisibility(String fragmentTag) {
        if (fragmentTag.equals("SONG") || fragmentTag.equals("AUDIO_BOOK")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            orderOfAlbumLayout.setVisibility(View.GONE);
            albumSortLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
            genreMenuLayout.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("FOLDER_DETAILS")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            orderOfAlbumLayout.setVisibility(View.VISIBLE);
            albumSortLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
            genreMenuLayout.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("ARTIST_DETAILS")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            orderOfAlbumLayout.setVisibility(View.GONE);
            artistSortLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
            genreMenuLayout.setVisibility(View.GONE);
        }
        // Only the song tab shows the hide-short-songs row; the switch and label are synced from
        // storage here, before loadSortOptions runs.
        if (fragmentTag.equals("SONG")) {
            hideSongLayout.setVisibility(View.VISIBLE);
            hideSongDivider.setVisibility(View.VISIBLE);
            // Setting the checked state in code fires no touch event, so the touch handler below
            // is not triggered.
            hideSongSwitch.setChecked(AppSettings.isHideSong(context));
            updateHideShortText(AppSettings.getHideSongDuration(context));
            genreMenuLayout.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("ALBUM_DETAILS")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            orderOfAlbumLayout.setVisibility(View.VISIBLE);
            albumSortLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
            genreMenuLayout.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            orderOfAlbumLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
            genreMenuLayout.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            orderOfAlbumLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
            genreMenuLayout.setVisibility(View.GONE);
        }
        // Album, artist, playlist and genre tabs show only their own section; their choices come
        // from global settings, not from the per-screen song sort.
        if (fragmentTag.equals("ALBUM")) {
            songMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.VISIBLE);
            artistMenuLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
            genreMenuLayout.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("ARTIST")) {
            songMenuLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.VISIBLE);
            albumMenuLayout.setVisibility(View.GONE);
            genreMenuLayout.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("PLAYLIST")) {
            songMenuLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.VISIBLE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
            genreMenuLayout.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("GENRE")) {
            songMenuLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
            genreMenuLayout.setVisibility(View.VISIBLE);
        }
        if (fragmentTag.equals("GENRE_DETAILS")) {
            songMenuLayout.setVisibility(View.VISIBLE);
            orderOfAlbumLayout.setVisibility(View.GONE);
            genreMenuLayout.setVisibility(View.GONE);
            playlistMenuLayout.setVisibility(View.GONE);
            artistMenuLayout.setVisibility(View.GONE);
            albumMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the dialog with false as the argument; used by the switch and by the hide-songs row.
     */
    public void openMinDurationDialog() {
        showMinDurationDialog(false);
    }

    /**
     * A new dialog is created on each call, with onDurationDialogClick as its finish callback. It
     * is shown through the host fragment's child fragment manager under the tag "choose_duration".
     */
    public void showMinDurationDialog(boolean showHideShortSet) {
        SetMinDurationDialog dialog = new SetMinDurationDialog();
        dialog.setOnFinishListener(this::onDurationDialogClick);
        Fragment fragment = this.fragment;
        // With no host fragment set, nothing is shown and the switch stays as it was.
        if (fragment != null) {
            try {
                // Any exception thrown by show is swallowed, so a failure leaves no dialog and no
                // log entry.
                dialog.show(fragment.getChildFragmentManager(), "choose_duration");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Handles only ACTION_DOWN and always returns true, consuming the whole gesture, so the switch
     * never toggles on its own. The setting and the dialog decide its state.
     */
    public boolean onHideSongSwitchTouch(SwitchCompat switchCompat, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Turning off happens immediately on touch: the switch, the stored setting and the
            // label all change, and only SONG_LIST_CHANGED is posted, unlike the dialog's cancel
            // path, which also posts HIDE_SHORT_SONG_CHANGED.
            if (hideSongSwitch.isChecked()) {
                hideSongSwitch.setChecked(false);
                AppSettings.setHideSong(context, false);
                EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
                hideShortTimeText.setVisibility(View.GONE);
            } else {
                // Turning on goes through the dialog: the switch stays unchecked until the OK
                // button posts enableHideShortSongs, while the label is shown at once.
                openMinDurationDialog();
                hideShortTimeText.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    /**
     * Must be called before the hide-songs dialog is needed; the fragment is held until it is
     * replaced.
     */
    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Convenience form that passes false for the books flag.
     */
    public void showSortMenu(View view, String fragmentTag) {
        showSortMenu(view, fragmentTag, false);
    }

    /**
     * Main entry point: closes any open popup, inflates and shows a fresh layout, binds and tints
     * its views, picks the sections for the tag, loads and displays the saved choices, then wires
     * a click handler for each option. The handlers capture fragmentTag, so each popup saves only
     * to the screen it was opened for.
     */
    public void showSortMenu(View view, String fragmentTag, boolean isFromBooks) {
        // Only one popup is kept; the old one is dismissed before popupWindow is overwritten by
        // showPopup.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // A null parent means the root view's layout params from the XML are not applied; the
        // popup's wrap-content size governs instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_sort_main, null);
        showPopup(view, contentView);

        // Every view field is rebound to the new tree on each show, so references from an earlier
        // popup are dropped.
        dragLayout = contentView.findViewById(R.id.mp_ll_sort_drag);
        songMenuLayout = contentView.findViewById(R.id.mp_ll_layout_menu_song);
        dateModifiedRealLayout = contentView.findViewById(R.id.mp_ll_sort_song_date_modified_real);
        releaseYearLayout = contentView.findViewById(R.id.mp_ll_sort_song_release_year);
        orderOfAlbumLayout = contentView.findViewById(R.id.mp_ll_sort_order_of_album);
        albumSortLayout = contentView.findViewById(R.id.mp_ll_sort_album);
        artistSortLayout = contentView.findViewById(R.id.mp_ll_sort_artist);
        albumMenuLayout = contentView.findViewById(R.id.mp_ll_layout_menu_album);
        genreMenuLayout = contentView.findViewById(R.id.mp_ll_layout_menu_genre);
        artistMenuLayout = contentView.findViewById(R.id.mp_ll_layout_menu_artists);
        playlistMenuLayout = contentView.findViewById(R.id.mp_ll_layout_menu_playlist);
        hideSongLayout = contentView.findViewById(R.id.mp_ll_settings_hide_song);
        hideSongDivider = contentView.findViewById(R.id.mp_view_line_hide_song);
        hideSongSwitch = contentView.findViewById(R.id.mp_sw_hide_song);
        hideShortTimeText = contentView.findViewById(R.id.mp_tv_hide_short_time);
        dragRadio = contentView.findViewById(R.id.mp_rb_sort_drag);
        orderOfAlbumRadio = contentView.findViewById(R.id.rb_sort_song_order_of_album);
        titleRadio = contentView.findViewById(R.id.rb_sort_song_title);
        fileNameRadio = contentView.findViewById(R.id.rb_sort_song_file_name);
        albumRadio = contentView.findViewById(R.id.rb_sort_song_album);
        artistRadio = contentView.findViewById(R.id.rb_sort_song_artist);
        durationRadio = contentView.findViewById(R.id.rb_sort_song_duration);
        albumNameRadio = contentView.findViewById(R.id.rb_sort_album_name);
        albumTracksRadio = contentView.findViewById(R.id.rb_sort_album_no_tracks);
        genreNameRadio = contentView.findViewById(R.id.mp_rb_sort_genre_name);
        genreTracksRadio = contentView.findViewById(R.id.mp_rb_sort_no_tracks_genre);
        artistNameRadio = contentView.findViewById(R.id.rb_sort_artist_name);
        artistAlbumsRadio = contentView.findViewById(R.id.rb_sort_artist_no_of_album);
        artistTracksRadio = contentView.findViewById(R.id.rb_sort_artist_no_of_tracks);
        playlistNameRadio = contentView.findViewById(R.id.rb_sort_playlist_name);
        playlistDateAddedRadio = contentView.findViewById(R.id.rb_sort_pl_date_added);
        playlistDateModifiedRadio = contentView.findViewById(R.id.rb_sort_pl_date_modified);
        dateAddedRadio = contentView.findViewById(R.id.rb_sort_song_date_added);
        dateModifiedRealRadio = contentView.findViewById(R.id.rb_sort_song_date_modified_real);
        releaseYearRadio = contentView.findViewById(R.id.rb_sort_song_release_year);
        ascendingCheckBox = contentView.findViewById(R.id.mp_chk_ascending);

        // Tinting needs the views bound just above and is repeated for each new tree because the
        // views are new.
        tintRadioButtons();
        // The manual drag option is offered only on the audio-book screen, the one tag whose
        // stored sort can be MANUAL.
        if (fragmentTag.equals("AUDIO_BOOK")) {
            dragLayout.setVisibility(View.VISIBLE);
        } else {
            dragLayout.setVisibility(View.GONE);
        }
        // Artist details swap the date-modified option for release year; every other tag shows
        // date modified and hides release year.
        if (fragmentTag.equals("ARTIST_DETAILS")) {
            dateModifiedRealLayout.setVisibility(View.GONE);
            releaseYearLayout.setVisibility(View.VISIBLE);
        } else {
            dateModifiedRealLayout.setVisibility(View.VISIBLE);
            releaseYearLayout.setVisibility(View.GONE);
        }
        // Visibility is set first, then the stored choices are read and copied onto the views, so
        // the hide-song switch is already synced before the radio states are applied.
        updateLayoutVisibility(fragmentTag);
        loadSortOptions(fragmentTag);
        loadAscendingForTab(fragmentTag);
        ascendingCheckBox.setChecked(ascending);
        updateRadioStates();

        // Checks drag and unchecks the song options by hand, then stores MANUAL only for the
        // audio-book tag; on any other tag the click just closes the popup without saving.
        dragRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //song fragment
                titleRadio.setChecked(false);
                fileNameRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                orderOfAlbumRadio.setChecked(false);
                dateAddedRadio.setChecked(false);
                dateModifiedRealRadio.setChecked(false);
                releaseYearRadio.setChecked(false);

                dragRadio.setChecked(true);

                if (fragmentTag.equals("AUDIO_BOOK")) {
                    AppSettings.setAudioBookSort(context, SongSort.MANUAL);
                    EventBus.getDefault().post(new AppEvent(EventType.AUDIO_BOOK_SORT));
                }
                popupWindow.dismiss();
            }
        });

        // Checks order-of-album and unchecks the other song options, then saves under the setting
        // for the current tag and posts the event for that screen.
        orderOfAlbumRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //song fragment
                titleRadio.setChecked(false);
                fileNameRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(false);
                dateModifiedRealRadio.setChecked(false);
                releaseYearRadio.setChecked(false);

                dragRadio.setChecked(false);

                orderOfAlbumRadio.setChecked(true);
                // Same dispatch as the other song options: album, folder and artist details each
                // have their own setting and event; a tag matched by no branch writes the song tab
                // setting and hands off to SortRequester.
                if (fragmentTag.equals("AUDIO_BOOK")) {
                    AppSettings.setAudioBookSort(context, SongSort.NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    AppSettings.setSongInAlbumSort(context, SongSort.ORDER_IN_ALBUM);
                    EventBus.getDefault().post(new AppEvent(EventType.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    AppSettings.setSongFolderDetailsSort(context, SongSort.ORDER_IN_ALBUM);
                    EventBus.getDefault().post(new AppEvent(EventType.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    AppSettings.setSongArtistDetailsSort(context, SongSort.ORDER_IN_ALBUM);
                    EventBus.getDefault().post(new AppEvent(EventType.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    AppSettings.setAddSongPlaylistSort(context, SongSort.NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    AppSettings.setAddSongBookSort(context, SongSort.NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else {
                    AppSettings.setSongSort(context, SongSort.NAME);
                    listener.postSongSortLast();
                }

                popupWindow.dismiss();
            }
        });

        // Checks title and unchecks the other song options; the checked state shown until the
        // popup closes is set by hand here, not reloaded from storage.
        titleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //song fragment
                titleRadio.setChecked(true);
                fileNameRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(false);
                dateModifiedRealRadio.setChecked(false);
                releaseYearRadio.setChecked(false);

                dragRadio.setChecked(false);
                orderOfAlbumRadio.setChecked(false);

                // Each branch pairs the tag's own setting with the event for its screen; both
                // add-song tags post ADD_SONG_TO_PLAYLIST_SORT. GENRE_DETAILS has its own branch
                // from this option on, and the final else covers "SONG" and any unmatched tag.
                if (fragmentTag.equals("AUDIO_BOOK")) {
                    AppSettings.setAudioBookSort(context, SongSort.NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    AppSettings.setSongInAlbumSort(context, SongSort.NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    AppSettings.setSongFolderDetailsSort(context, SongSort.NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    AppSettings.setSongArtistDetailsSort(context, SongSort.NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    AppSettings.setAddSongPlaylistSort(context, SongSort.NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    AppSettings.setAddSongBookSort(context, SongSort.NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    AppSettings.setSongGenreDetailsSort(context, SongSort.NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.GENRE_DETAILS_SORT));
                } else {
                    // The song tab is refreshed through SortRequester rather than a direct event
                    // post.
                    AppSettings.setSongSort(context, SongSort.NAME);
                    listener.postSongSortLast();
                }

                popupWindow.dismiss();
            }
        });

        // Same shape as the title handler, saving FILE_NAME under the tag's setting.
        fileNameRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //song fragment
                titleRadio.setChecked(false);
                fileNameRadio.setChecked(true);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(false);
                dateModifiedRealRadio.setChecked(false);
                releaseYearRadio.setChecked(false);

                dragRadio.setChecked(false);
                orderOfAlbumRadio.setChecked(false);

                if (fragmentTag.equals("AUDIO_BOOK")) {
                    AppSettings.setAudioBookSort(context, SongSort.FILE_NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    AppSettings.setSongInAlbumSort(context, SongSort.FILE_NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    AppSettings.setSongFolderDetailsSort(context, SongSort.FILE_NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    AppSettings.setSongArtistDetailsSort(context, SongSort.FILE_NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    AppSettings.setAddSongPlaylistSort(context, SongSort.FILE_NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    AppSettings.setAddSongBookSort(context, SongSort.FILE_NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    AppSettings.setSongGenreDetailsSort(context, SongSort.FILE_NAME);
                    EventBus.getDefault().post(new AppEvent(EventType.GENRE_DETAILS_SORT));
                } else {
                    AppSettings.setSongSort(context, SongSort.FILE_NAME);
                    listener.postSongSortLast();
                }

                popupWindow.dismiss();
            }
        });

        // Same shape again, saving ARTIST; on the song tab it calls postSongSortFallback instead
        // of postSongSortLast.
        artistRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //song fragment
                titleRadio.setChecked(false);
                fileNameRadio.setChecked(false);
                artistRadio.setChecked(true);
                albumRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(false);
                dateModifiedRealRadio.setChecked(false);
                releaseYearRadio.setChecked(false);

                dragRadio.setChecked(false);
                orderOfAlbumRadio.setChecked(false);

                if (fragmentTag.equals("AUDIO_BOOK")) {
                    AppSettings.setAudioBookSort(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new AppEvent(EventType.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    AppSettings.setSongInAlbumSort(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new AppEvent(EventType.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    AppSettings.setSongFolderDetailsSort(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new AppEvent(EventType.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    AppSettings.setSongArtistDetailsSort(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new AppEvent(EventType.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    AppSettings.setAddSongPlaylistSort(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    AppSettings.setAddSongBookSort(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    AppSettings.setSongGenreDetailsSort(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new AppEvent(EventType.GENRE_DETAILS_SORT));
                } else {
                    AppSettings.setSongSort(context, SongSort.ARTIST);
                    listener.postSongSortFallback();
                }

                popupWindow.dismiss();
            }
        });

        // Saves ALBUM under the tag's setting; on the song tab it calls postAlbumSort on
        // SortRequester.
        albumRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //song fragment
                titleRadio.setChecked(false);
                fileNameRadio.setChecked(false);
                albumRadio.setChecked(true);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(false);
                dateModifiedRealRadio.setChecked(false);
                releaseYearRadio.setChecked(false);

                dragRadio.setChecked(false);
                orderOfAlbumRadio.setChecked(false);

                if (fragmentTag.equals("AUDIO_BOOK")) {
                    AppSettings.setAudioBookSort(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new AppEvent(EventType.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    AppSettings.setSongInAlbumSort(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new AppEvent(EventType.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    AppSettings.setSongFolderDetailsSort(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new AppEvent(EventType.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    AppSettings.setSongArtistDetailsSort(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new AppEvent(EventType.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    AppSettings.setAddSongPlaylistSort(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    AppSettings.setAddSongBookSort(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    AppSettings.setSongGenreDetailsSort(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new AppEvent(EventType.GENRE_DETAILS_SORT));
                } else {
                    AppSettings.setSongSort(context, SongSort.ALBUM);
                    listener.postAlbumSort();
                }

                popupWindow.dismiss();
            }
        });

        // Saves DURATION; on the song tab it calls postSongSortAgain.
        durationRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //song fragment
                titleRadio.setChecked(false);
                fileNameRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(true);
                dateAddedRadio.setChecked(false);
                dateModifiedRealRadio.setChecked(false);
                releaseYearRadio.setChecked(false);

                dragRadio.setChecked(false);
                orderOfAlbumRadio.setChecked(false);

                if (fragmentTag.equals("AUDIO_BOOK")) {
                    AppSettings.setAudioBookSort(context, SongSort.DURATION);
                    EventBus.getDefault().post(new AppEvent(EventType.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    AppSettings.setSongInAlbumSort(context, SongSort.DURATION);
                    EventBus.getDefault().post(new AppEvent(EventType.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    AppSettings.setSongFolderDetailsSort(context, SongSort.DURATION);
                    EventBus.getDefault().post(new AppEvent(EventType.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    AppSettings.setSongArtistDetailsSort(context, SongSort.DURATION);
                    EventBus.getDefault().post(new AppEvent(EventType.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    AppSettings.setAddSongPlaylistSort(context, SongSort.DURATION);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    AppSettings.setAddSongBookSort(context, SongSort.DURATION);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    AppSettings.setSongGenreDetailsSort(context, SongSort.DURATION);
                    EventBus.getDefault().post(new AppEvent(EventType.GENRE_DETAILS_SORT));
                } else {
                    AppSettings.setSongSort(context, SongSort.DURATION);
                    listener.postSongSortAgain();
                }

                popupWindow.dismiss();
            }
        });

        // This radio is the "date added" option, but the value it stores is
        // SongSort.DATE_MODIFIED, which loadSortOptions reads back into sortByDateModified.
        dateAddedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //song fragment
                titleRadio.setChecked(false);
                fileNameRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(true);
                dateModifiedRealRadio.setChecked(false);
                releaseYearRadio.setChecked(false);

                dragRadio.setChecked(false);
                orderOfAlbumRadio.setChecked(false);

                if (fragmentTag.equals("AUDIO_BOOK")) {
                    AppSettings.setAudioBookSort(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new AppEvent(EventType.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    AppSettings.setSongInAlbumSort(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new AppEvent(EventType.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    AppSettings.setSongFolderDetailsSort(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new AppEvent(EventType.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    AppSettings.setSongArtistDetailsSort(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new AppEvent(EventType.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    AppSettings.setAddSongPlaylistSort(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    AppSettings.setAddSongBookSort(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    AppSettings.setSongGenreDetailsSort(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new AppEvent(EventType.GENRE_DETAILS_SORT));
                } else {
                    AppSettings.setSongSort(context, SongSort.DATE_MODIFIED);
                    listener.postSongSortAgain();
                }

                popupWindow.dismiss();
            }
        });

        // Saves DATE_MODIFIED_REAL; on the song tab it calls postSongSortAgain, like duration and
        // date added.
        dateModifiedRealRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //song fragment
                titleRadio.setChecked(false);
                fileNameRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(false);
                dateModifiedRealRadio.setChecked(true);
                releaseYearRadio.setChecked(false);

                dragRadio.setChecked(false);
                orderOfAlbumRadio.setChecked(false);

                if (fragmentTag.equals("AUDIO_BOOK")) {
                    AppSettings.setAudioBookSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    AppSettings.setSongInAlbumSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    AppSettings.setSongFolderDetailsSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    AppSettings.setSongArtistDetailsSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    AppSettings.setAddSongPlaylistSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    AppSettings.setAddSongBookSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    AppSettings.setSongGenreDetailsSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.GENRE_DETAILS_SORT));
                } else {
                    AppSettings.setSongSort(context, SongSort.DATE_MODIFIED_REAL);
                    listener.postSongSortAgain();
                }

                popupWindow.dismiss();
            }
        });

        // The release-year row is visible only on artist details, as set by the swap above the
        // visibility call.
        releaseYearRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //song fragment
                titleRadio.setChecked(false);
                fileNameRadio.setChecked(false);
                albumRadio.setChecked(false);
                artistRadio.setChecked(false);
                durationRadio.setChecked(false);
                dateAddedRadio.setChecked(false);
                dateModifiedRealRadio.setChecked(false);
                releaseYearRadio.setChecked(true);

                dragRadio.setChecked(false);
                orderOfAlbumRadio.setChecked(false);

                if (fragmentTag.equals("AUDIO_BOOK")) {
                    AppSettings.setAudioBookSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    AppSettings.setSongInAlbumSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    AppSettings.setSongFolderDetailsSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    // On artist details this stores RELEASE_YEAR, which loadSortOptions reads back
                    // into sortByReleaseYear the next time the popup opens.
                    AppSettings.setSongArtistDetailsSort(context, SongSort.RELEASE_YEAR);
                    EventBus.getDefault().post(new AppEvent(EventType.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    AppSettings.setAddSongPlaylistSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    AppSettings.setAddSongBookSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    AppSettings.setSongGenreDetailsSort(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new AppEvent(EventType.GENRE_DETAILS_SORT));
                } else {
                    AppSettings.setSongSort(context, SongSort.DATE_MODIFIED_REAL);
                    listener.postSongSortAgain();
                }

                popupWindow.dismiss();
            }
        });

        // Album sort is one global setting, so this choice applies wherever the album list reads
        // it, whatever the tag.
        albumNameRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //album fragment
                albumNameRadio.setChecked(true);
                albumTracksRadio.setChecked(false);

                // Saving comes before the SortRequester call so any code it triggers can read the
                // new value.
                AppSettings.setAlbumSort(context, AlbumSort.NAME);
                listener.postAlbumSortFallback();

                popupWindow.dismiss();
            }
        });

        // Stores NO_OF_TRACKS and calls postAlbumSort, the same call albumRadio makes for the song
        // tab.
        albumTracksRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //album fragment
                albumNameRadio.setChecked(false);
                albumTracksRadio.setChecked(true);

                AppSettings.setAlbumSort(context, AlbumSort.NO_OF_TRACKS);
                listener.postAlbumSort();

                popupWindow.dismiss();
            }
        });

        // Artist options are global too; name, album count and track count each make a different
        // SortRequester call.
        artistNameRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //artist fragment
                artistNameRadio.setChecked(true);
                artistAlbumsRadio.setChecked(false);
                artistTracksRadio.setChecked(false);

                AppSettings.setArtistSort(context, ArtistSort.NAME);
                listener.postArtistSortFallback();

                popupWindow.dismiss();
            }
        });

        artistAlbumsRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //artist fragment
                artistNameRadio.setChecked(false);
                artistAlbumsRadio.setChecked(true);
                artistTracksRadio.setChecked(false);

                AppSettings.setArtistSort(context, ArtistSort.NO_OF_ALBUMS);
                listener.postArtistSort();

                popupWindow.dismiss();
            }
        });

        artistTracksRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //artist fragment
                artistNameRadio.setChecked(false);
                artistAlbumsRadio.setChecked(false);
                artistTracksRadio.setChecked(true);

                AppSettings.setArtistSort(context, ArtistSort.NO_OF_TRACKS);
                listener.postArtistSortAgain();

                popupWindow.dismiss();
            }
        });

        // Both genre options end in the same postGenreSort call; only the stored value differs.
        genreNameRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //genre fragment
                genreNameRadio.setChecked(true);
                genreTracksRadio.setChecked(false);

                AppSettings.setGenreSort(context, GenreSort.NAME);
                listener.postGenreSort();

                popupWindow.dismiss();
            }
        });

        genreTracksRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //genre fragment
                genreNameRadio.setChecked(false);
                genreTracksRadio.setChecked(true);

                AppSettings.setGenreSort(context, GenreSort.NO_OF_TRACKS);
                listener.postGenreSort();

                popupWindow.dismiss();
            }
        });

        // Playlist options store one of three global PlaylistSort values; name, date added and
        // date modified each make a different SortRequester call.
        playlistNameRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //playlist fragment
                playlistNameRadio.setChecked(true);
                playlistDateAddedRadio.setChecked(false);
                playlistDateModifiedRadio.setChecked(false);

                AppSettings.setPlaylistSort(context, PlaylistSort.NAME);
                listener.postPlaylistSortAgain();

                popupWindow.dismiss();
            }
        });

        playlistDateAddedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //playlist fragment
                playlistNameRadio.setChecked(false);
                playlistDateAddedRadio.setChecked(true);
                playlistDateModifiedRadio.setChecked(false);

                AppSettings.setPlaylistSort(context, PlaylistSort.DATE_ADDED);
                listener.postPlaylistSort();

                popupWindow.dismiss();
            }
        });

        playlistDateModifiedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //playlist fragment
                playlistNameRadio.setChecked(false);
                playlistDateAddedRadio.setChecked(false);
                playlistDateModifiedRadio.setChecked(true);

                AppSettings.setPlaylistSort(context, PlaylistSort.DATE_MODIFIED);
                listener.postPlaylistSortFallback();

                popupWindow.dismiss();
            }
        });

        // Toggles the ascending field instead of reading the checkbox, relying on the field
        // matching the box since load. Example: "ALBUM" loads false; a click makes it true, shows
        // it checked, stores it through setAlbumAscending, and passes the tag to postSortForTag.
        ascendingCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ascending = !ascending;
                // The box is set again from the field so its shown state equals what is saved.
                ascendingCheckBox.setChecked(ascending);
                saveAscendingForTab(fragmentTag, ascending);
                listener.postSortForTag(fragmentTag);

                popupWindow.dismiss();
            }
        });

        // Tapping the row anywhere opens the duration dialog without touching the switch; the
        // switch then follows the OK or cancel result.
        hideSongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMinDurationDialog();
            }
        });

        // Only the touch listener drives the switch; it returns true on every event so the default
        // toggle never runs, and onHideSongSwitchTouch reacts to the press.
        hideSongSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof SwitchCompat) {
                    onHideSongSwitchTouch((SwitchCompat) v, event);
                }
                return true;
            }
        });
    }

}
