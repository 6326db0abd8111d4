/*
 * Drives the music app through Robolectric the way a user would, then checks what the screens show
 * and what the library repository holds. setUp writes three tagged mp3 files, runs a library scan
 * and waits until the home activity's Songs list shows all three songs. Every later step builds on
 * that state through the shared app, controller and home fields. The helpers find views by their
 * visible text, tap them, follow the intents the screens start, and let background work run by
 * repeatedly idling the main looper. Each test chains these helpers across several activities and
 * asserts on the song titles the lists show and on repository lookups. No test touches a screen
 * before setUp has finished.
 */
package music.mp3.player.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.actions.MediaScanTask;
import app.ui.dialog.PlaylistPickerDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import library.LibraryManager;
import music.mp3.player.musicplayer.helper.ContextMenuHelper;
import music.mp3.player.musicplayer.helper.SongPopupMenuHelper;
import music.mp3.player.musicplayer.host.DeviceHost;
import music.mp3.player.musicplayer.host.TestAudio;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.addfromalbum.details.BrowseAlbumDetailActivity;
import music.mp3.player.musicplayer.ui.addfromalbum.list.BrowseAlbumListActivity;
import music.mp3.player.musicplayer.ui.addfromartist.details.BrowseArtistDetailActivity;
import music.mp3.player.musicplayer.ui.addfromartist.list.BrowseArtistListActivity;
import music.mp3.player.musicplayer.ui.addfromfolder.details.BrowseFolderDetailActivity;
import music.mp3.player.musicplayer.ui.addfromfolder.list.BrowseFolderListActivity;
import music.mp3.player.musicplayer.ui.main.CommonListSongActivity;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.player.PlayerInsideActivity;
import music.mp3.player.musicplayer.ui.playlist.addsong.BrowseSongOptActivity;
import music.mp3.player.musicplayer.ui.playlist.list.ListPlaylistFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Playlists, from the app's start: the tab with its system and user lists, a list's songs, create, rename,
 * delete and copy, sorting and the manual order, favourites, recently added / played, and adding songs from the
 * picker and from the browse screens (to a playlist or to the queue).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.Scanner.class, qualifiers = "w411dp-h891dp") // a phone's screen: the lists show all rows
public class PlaylistsTest {
    /**
     * popupItem reads the latest popup window from this application's shadow.
     */
    private Application app;
    /**
     * Kept so a test can recreate the home activity; after recreate, home must be read again
     * because a new instance replaces the old one.
     */
    private ActivityController<MainHomeActivity> controller;
    /**
     * The home screen built in setUp; tab, createPlaylist, openFromTab and the drawer taps all
     * start from it.
     */
    private MainHomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        File music = DeviceHost.musicDir();
        // Two songs share the artist "The Larks" and the album "First Light" in the music folder's
        // root; the third has its own artist and album in the subfolder "more". The album, artist
        // and folder browse screens therefore each offer a different subset.
        TestAudio.mp3(music, "one.mp3", "Morning", "The Larks", "First Light");
        TestAudio.mp3(music, "two.mp3", "Evening", "The Larks", "First Light");
        File noon = TestAudio.mp3(new File(music, "more"), "three.mp3", "Noon", "Owls", "Day");
        // 20 × 24 × 3600 × 1000 = 1,728,000,000 ms back, so Noon falls outside a 7-day window but
        // inside the recently-added list's first window, as
        // theRecentlyAddedListFollowsItsTimeWindow checks.
        noon.setLastModified(System.currentTimeMillis() - 20L * 24 * 3600 * 1000); // added 20 days ago
        // the app has scanned the device before (as at its first start), so the Songs tab opens with its songs
        new MediaScanTask(app, new MediaScanTask.Callback() {
            public void onPathScanned(String path) { }
            public void onSongsReady(List<Song> songs) { }
            public void onSongsLoaded(List<Song> songs) { }
            public void onScanStart() { }
            public void onScanDone(boolean hasChanges) { }
        }).startScan(true);
        // The scan runs in the background, so the activity is built only once the repository lists
        // all three songs. Otherwise the Songs tab could open before the songs are known.
        await(() -> LibraryManager.getInstance().getMusicRepository().getSongs(SongSort.NAME, true).size() == 3);
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out.
        controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        home = controller.get();
        View songs = home.findViewById(R.id.mp_rv_list);
        // Waits for the rows to be laid out, so every test starts from a settled Songs list.
        await(() -> titles(songs).size() == 3);
    }

    // ---- the user's hands and eyes ----

    static void idle(int rounds) throws Exception {
        // Each round sleeps 10 ms so background threads can post their results, then runs
        // everything queued on the main looper. rounds therefore gives the app roughly that many
        // tens of milliseconds.
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the app's background work and the main thread run until the condition holds (at most 10 s). */
    static void await(BooleanSupplier condition) throws Exception {
        // At most 1000 rounds of about 10 ms each, hence the 10 s bound. The loop stops early once
        // the condition holds and never fails by itself, so callers assert afterwards.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle(1);
        }
        // One more round after the condition holds lets follow-on work, such as a layout pass,
        // run.
        idle(1);
    }

    /**
     * Depth-first walk that collects every TextView whose text equals the given string exactly;
     * contentEquals compares the characters of any CharSequence. The same list is filled and
     * returned.
     */
    private static List<TextView> texts(View view, String text, List<TextView> found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
        return found;
    }

    /** The shown row (a RecyclerView's child) that has the text, or null. */
    static View shownRow(View root, String text) {
        for (TextView t : texts(root, text, new ArrayList<>())) {
            View v = t;
            // Climbs from the text to the view whose parent is the RecyclerView, which is the
            // item's root. It stops at the top of the hierarchy when the parent is no longer a
            // View.
            while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            // Matches outside any RecyclerView, such as toolbar or header texts, and rows that are
            // not shown are skipped, so the first visible list row wins.
            if (v.getParent() instanceof RecyclerView && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The row that has the text, once it shows. */
    static View row(View root, String text) throws Exception {
        // Rows appear after asynchronous loading, so the lookup is retried until it succeeds. If
        // the row never appears, the assertion fails and names the text.
        await(() -> shownRow(root, text) != null);
        View row = shownRow(root, text);
        assertNotNull("row " + text, row);
        return row;
    }

    /** The song titles a list shows, top to bottom. */
    static List<String> titles(View list) {
        List<String> out = new ArrayList<>();
        // The caller must pass a RecyclerView. Only laid-out children are read, so a list taller
        // than the screen would report just its visible rows.
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.mp_tv_item_song_title);
            // Children without a song title view are left out, as are rows that are not shown.
            if (t != null && rv.getChildAt(i).isShown()) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    static void assertTitles(View list, String... expected) throws Exception {
        // Waits for the exact sequence first, then asserts, so a mismatch after 10 s fails and
        // shows both lists.
        await(() -> titles(list).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), titles(list));
    }

    /** The count a system list shows in the tab's strip, once it is the expected one. */
    void assertCount(String systemList, String expected) throws Exception {
        // tab(1) switches the pager to the playlists page. The count view is looked up once and
        // its text is polled until it matches.
        TextView count = row(tab(1), systemList).findViewById(R.id.mp_tv_item_playlist_count);
        await(() -> expected.contentEquals(count.getText()));
        assertEquals(expected, count.getText().toString());
    }

    /**
     * Depth-first search over the manager's fragments that descends into the child managers of
     * added fragments only. Returns the first instance of the type, or null.
     */
    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Types the name into the latest name dialog and presses its positive button. */
    static MaterialDialog nameDialog(String name) throws Exception {
        // The latest dialog must be a MaterialDialog with an input field, or the cast or
        // getInputEditText fails.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText(name);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the button's callback and any list refresh run. The dialog is returned so callers
        // can check whether a refused name kept it open.
        idle(10);
        return d;
    }

    static View popupItem(Application app, int id) {
        // Looks in the most recently shown popup window, so the popup must have been opened just
        // before this call.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The system starting the activity the screen asked for. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Consumes the next started intent and checks its target class. The activity is then built
        // with that same intent, so its extras reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle(10);
        return a;
    }

    static void playable(String fileName) {
        File file = new File(DeviceHost.musicDir(), fileName);
        // Registers a 12000 ms duration with no preparation delay for the file's path, so the
        // shadow media player has media info for it before a test plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    static Playlist playlist(String name) {
        // Null when no playlist has the name, which the delete test relies on.
        return LibraryManager.getInstance().getMusicRepository().findPlaylistByName(name);
    }

    static int userPlaylists() {
        // The rename test expects this count to stay at 2 after creating Road and Trip and
        // attempting a refused rename.
        return LibraryManager.getInstance().getMusicRepository().getFavoritePlaylists(null, true, false).size();
    }

    /**
     * Switches the pager, then returns index 1's fragment view so searches stay inside the
     * playlists page; any other index returns the whole window.
     */
    View tab(int index) throws Exception {
        ((ViewPager) home.findViewById(R.id.mp_pager_main)).setCurrentItem(index);
        idle(5);
        return index == 1 ? fragment(home.getSupportFragmentManager(), ListPlaylistFragment.class).getView()
                : home.getWindow().getDecorView();
    }

    void createPlaylist(String name) throws Exception {
        // The helper returns only once the new playlist's row shows in the tab.
        tab(1).findViewById(R.id.vg_add_new_playlist).performClick();
        nameDialog(name);
        row(tab(1), name);
    }

    CommonListSongActivity openFromTab(String name) throws Exception {
        // Taps the row, then builds the screen that the tap started.
        row(tab(1), name).performClick();
        return next(home, CommonListSongActivity.class);
    }

    /** An item of the song popup ("⋮" of a song row). */
    static void songMenu(FragmentActivity screen, View root, String title, int item) throws Exception {
        // The "⋮" opens the song popup as a dialog fragment, so the item is searched in that
        // fragment's dialog and not in the row.
        row(root, title).findViewById(R.id.mp_ib_item_song_more).performClick();
        idle(5);
        fragment(screen.getSupportFragmentManager(), SongPopupMenuHelper.class).getDialog().findViewById(item).performClick();
        idle(5);
    }

    /** The song popup's "Add to playlist" on a row of the Songs tab, then the picker's row. */
    void addFromSongsTab(String title, String playlist) throws Exception {
        // Index 0 is the Songs tab. The popup's item opens the playlist picker, which is then
        // found by type among the home screen's fragments.
        songMenu(home, tab(0), title, R.id.vg_item_add_to_playlist);
        DialogFragment picker = fragment(home.getSupportFragmentManager(), PlaylistPickerDialog.class);
        row(picker.getDialog().getWindow().getDecorView(), playlist).performClick();
        idle(10);
    }

    /** An item of a user playlist's context menu ("⋮" of its row in the tab). */
    void playlistMenu(String name, int item) throws Exception {
        // Only a user playlist's row is expected to carry this button; the context menu it opens
        // is found as a ContextMenuHelper fragment.
        row(tab(1), name).findViewById(R.id.ib_more_action).performClick();
        idle(5);
        fragment(home.getSupportFragmentManager(), ContextMenuHelper.class).getDialog().findViewById(item).performClick();
        idle(5);
    }

    /** In a browse screen: ticks every song it offers and saves. */
    static void saveAll(Activity browse) throws Exception {
        ((CheckBox) browse.findViewById(R.id.cb_select_all)).setChecked(true);
        // The select-all box ticks every offered song before save is pressed from the options
        // menu. The browse screen finishing is taken as the sign that the save went through.
        shadowOf(browse).clickMenuItem(R.id.mp_action_save);
        await(browse::isFinishing);
        assertTrue(browse.isFinishing());
    }

    /**
     * Drags the row at index from by its handle down onto the row at index to, with the touches a finger makes
     * (downwards: a row dragged past the list's top edge would make the list scroll on every frame).
     */
    static void drag(RecyclerView rv, int from, int to) throws Exception {
        // from and to are child indexes among laid-out rows, not adapter positions.
        View handle = rv.getChildAt(from).findViewById(R.id.mp_iv_item_drag);
        int[] rvAt = new int[2];
        int[] at = new int[2];
        rv.getLocationOnScreen(rvAt);
        handle.getLocationOnScreen(at);
        // The touch point is the handle's centre in the list's own coordinates: the handle's
        // screen position minus the list's screen position.
        float x = at[0] - rvAt[0] + handle.getWidth() / 2f;
        float y = at[1] - rvAt[1] + handle.getHeight() / 2f;
        // With 100 px rows at tops 0 and 100, dragging 0 onto 1 gives dy = 100 + 50 = 150.
        float dy = rv.getChildAt(to).getTop() - rv.getChildAt(from).getTop();
        dy += rv.getChildAt(to).getHeight() / 2f; // a row swaps once the dragged one passes its middle
        // All event times share one base; each move is 16 ms after the last, like successive
        // frames.
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // min(step, 10) / 10 moves a tenth of dy per step up to step 10. With dy = 150, step 3 is
        // at y + 45 and steps 10–15 all sit at y + 150.
        for (int step = 1; step <= 15; step++) { // the last moves hold the finger on the target row
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, x,
                    y + dy * Math.min(step, 10) / 10, 0));
            idle(1);
        }
        // Lifting at t + 300 comes after the last move at t + 240, at the same end point.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Gives the drop time to save the new order and refresh the list.
        idle(20);
    }

    // ---- the jobs ----

    @Test
    public void createAPlaylistAddTwoSongsFromThePickerAndOpenIt() throws Exception {
        createPlaylist("Road");
        addFromSongsTab("Morning", "Road");
        addFromSongsTab("Noon", "Road");
        CommonListSongActivity detail = openFromTab("Road");
        // Songs appear in the order they were added.
        assertTitles(detail.findViewById(R.id.mp_rv_list), "Morning", "Noon");
    }

    @Test
    public void aSongIsRemovedFromAPlaylist() throws Exception {
        createPlaylist("Road");
        addFromSongsTab("Morning", "Road");
        addFromSongsTab("Noon", "Road");
        CommonListSongActivity detail = openFromTab("Road");
        songMenu(detail, detail.findViewById(R.id.mp_rv_list), "Morning", R.id.vg_item_add_to_playlist); // "Remove"
        assertTitles(detail.findViewById(R.id.mp_rv_list), "Noon");
    }

    @Test
    public void aPlaylistIsRenamedThenDeleted() throws Exception {
        createPlaylist("Road");
        playlistMenu("Road", R.id.mp_pw_rename);
        nameDialog("Trip");
        row(tab(1), "Trip");
        // After the rename, the old name is no longer shown.
        assertEquals(null, shownRow(tab(1), "Road"));

        // Deleting asks for confirmation; the positive button of the latest dialog confirms it.
        playlistMenu("Trip", R.id.mp_pw_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        View tab = tab(1);
        await(() -> shownRow(tab, "Trip") == null);
        assertEquals(null, shownRow(tab, "Trip"));
        // The deletion is checked both on screen and in the repository.
        assertEquals(null, playlist("Trip"));
    }

    @Test
    public void aSystemListIsSavedAsAPlaylist() throws Exception {
        CommonListSongActivity detail = openFromTab("Recently added");
        // All three songs fall inside the list's first time window, Noon included.
        assertTitles(detail.findViewById(R.id.mp_rv_list), "Evening", "Morning", "Noon");
        detail.findViewById(R.id.mp_fl_detail_more).performClick();
        popupItem(app, R.id.mp_menu_save_as).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The save-as dialog proposes "Copy of " followed by the list's name.
        assertEquals("Copy of Recently added", d.getInputEditText().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // The detail screen closes once the copy is saved.
        await(detail::isFinishing);
        assertTrue(detail.isFinishing());
        // The copy shows up as a user playlist in the tab with the same songs.
        CommonListSongActivity copy = openFromTab("Copy of Recently added");
        assertTitles(copy.findViewById(R.id.mp_rv_list), "Evening", "Morning", "Noon");
    }

    @Test
    public void theRecentlyAddedListFollowsItsTimeWindow() throws Exception {
        CommonListSongActivity detail = openFromTab("Recently added"); // 90 days at first
        assertTitles(detail.findViewById(R.id.mp_rv_list), "Evening", "Morning", "Noon");
        detail.findViewById(R.id.mp_ll_time_options).performClick();
        popupItem(app, R.id.rb_time_7days).performClick();
        // Noon, dated 20 days back, drops out of the 7-day window.
        assertTitles(detail.findViewById(R.id.mp_rv_list), "Evening", "Morning");
        assertEquals(app.getString(R.string.value_threshold_date_added_last_7day),
                ((TextView) detail.findViewById(R.id.mp_tv_time_value)).getText().toString());
        // The count in the tab's strip follows the chosen window.
        assertCount("Recently added", "(2)");
    }

    @Test
    public void aUserPlaylistIsSortedAndItsManualOrderPersists() throws Exception {
        createPlaylist("Road");
        addFromSongsTab("Noon", "Road");
        addFromSongsTab("Evening", "Road");
        addFromSongsTab("Morning", "Road");
        CommonListSongActivity detail = openFromTab("Road");
        View list = detail.findViewById(R.id.mp_rv_list);
        assertTitles(list, "Noon", "Evening", "Morning"); // a new playlist is in manual order
        detail.findViewById(R.id.mp_btn_sort_list).performClick();
        popupItem(app, R.id.rb_sort_song_title).performClick();
        // Sorting by title gives alphabetical order, and NAME's type is stored on the playlist
        // itself.
        assertTitles(list, "Evening", "Morning", "Noon");
        assertEquals(SongSort.NAME.getType(), playlist("Road").getSortType());

        detail.findViewById(R.id.mp_btn_sort_list).performClick();
        popupItem(app, R.id.mp_rb_sort_drag).performClick();
        // Switching back to manual order restores the order in which the songs were added.
        assertTitles(list, "Noon", "Evening", "Morning");
        drag((RecyclerView) list, 0, 1);
        // Dragging row 0 onto row 1 swaps Noon and Evening.
        assertTitles(list, "Evening", "Noon", "Morning");
        detail.finish();
        // A freshly built detail screen reads the order again, so the dragged order has been
        // saved.
        assertTitles(openFromTab("Road").findViewById(R.id.mp_rv_list), "Evening", "Noon", "Morning");
    }

    @Test
    public void theFavouritesListFollowsTheFavouriteToggle() throws Exception {
        // The Songs tab popup's favourite item marks Noon.
        songMenu(home, tab(0), "Noon", R.id.vg_item_add_to_favorite);
        assertCount("Favorite", "(1)");
        home.findViewById(R.id.layout_item_favorites).performClick(); // the drawer's "Favorites"
        CommonListSongActivity favourites = next(home, CommonListSongActivity.class);
        View list = favourites.findViewById(R.id.mp_rv_list);
        assertTitles(list, "Noon");
        songMenu(favourites, list, "Noon", R.id.vg_item_add_to_playlist); // "Remove"
        // With no titles expected, the assertion waits for the list to empty.
        assertTitles(list);
    }

    @Test
    public void theRecentlyPlayedListFollowsWhatWasPlayed() throws Exception {
        // The file gets media info before it is played.
        playable("two.mp3");
        // Tapping a row of the Songs tab plays that song.
        row(tab(0), "Evening").performClick();
        assertCount("Recently played", "(1)");
        assertTitles(openFromTab("Recently played").findViewById(R.id.mp_rv_list), "Evening");
    }

    @Test
    public void browsingAddsOnlySongsNotYetInThePlaylist() throws Exception {
        createPlaylist("Road");
        addFromSongsTab("Morning", "Road");
        CommonListSongActivity detail = openFromTab("Road");
        detail.findViewById(R.id.mp_fl_detail_add).performClick();
        Activity browse = next(detail, BrowseSongOptActivity.class);
        View list = browse.findViewById(R.id.rv_list_song);
        // Morning is already in Road, so the browse screen offers only the other two.
        assertTitles(list, "Evening", "Noon");
        // Tapping a row ticks it.
        row(list, "Noon").performClick();
        shadowOf(browse).clickMenuItem(R.id.mp_action_save);
        await(browse::isFinishing);
        assertTrue(browse.isFinishing());
        assertTitles(detail.findViewById(R.id.mp_rv_list), "Morning", "Noon");
    }

    @Test
    public void albumsArtistsAndFoldersOfferOnlySongsNotYetInThePlaylist() throws Exception {
        createPlaylist("Road");
        addFromSongsTab("Morning", "Road");
        CommonListSongActivity detail = openFromTab("Road");
        detail.findViewById(R.id.mp_fl_detail_add).performClick();
        Activity hub = next(detail, BrowseSongOptActivity.class);

        hub.findViewById(R.id.vg_browse_album).performClick();
        Activity albums = next(hub, BrowseAlbumListActivity.class);
        row(albums.getWindow().getDecorView(), "First Light").performClick();
        Activity album = next(albums, BrowseAlbumDetailActivity.class);
        // "First Light" holds Morning and Evening; Morning is in already, so only Evening is
        // offered.
        assertTitles(album.findViewById(R.id.rv_list_detail), "Evening");
        saveAll(album);

        hub.findViewById(R.id.vg_browse_folder).performClick();
        Activity folders = next(hub, BrowseFolderListActivity.class);
        row(folders.getWindow().getDecorView(), "more").performClick();
        Activity folder = next(folders, BrowseFolderDetailActivity.class);
        // The folder "more" holds only Noon.
        assertTitles(folder.findViewById(R.id.rv_list_detail), "Noon");
        saveAll(folder);

        hub.findViewById(R.id.vg_browse_artist).performClick();
        Activity artists = next(hub, BrowseArtistListActivity.class);
        row(artists.getWindow().getDecorView(), "The Larks").performClick();
        Activity artist = next(artists, BrowseArtistDetailActivity.class);
        // An empty expected list would match before the detail loads, so loading first gets time
        // to run.
        idle(20);
        assertTitles(artist.findViewById(R.id.rv_list_detail)); // both of its songs are in already

        // Each save appends: Evening from the album, then Noon from the folder.
        assertTitles(detail.findViewById(R.id.mp_rv_list), "Morning", "Evening", "Noon");
    }

    @Test
    public void theBrowseScreensAddToTheQueueWhenStartedFromIt() throws Exception {
        playable("one.mp3");
        createPlaylist("Road");
        addFromSongsTab("Morning", "Road");
        CommonListSongActivity detail = openFromTab("Road");
        row(detail.findViewById(R.id.mp_rv_list), "Morning").performClick(); // the queue is [Morning]
        // Waits until playback has started, so the queue exists before the player screen opens.
        await(MusicPlayerManager::isPlaying);
        detail.finish();
        home.findViewById(R.id.rl_layout_item_play_queue).performClick(); // the drawer's "Now playing"
        Activity player = next(home, PlayerInsideActivity.class);
        player.findViewById(R.id.iv_queue_add).performClick();
        Activity hub = next(player, BrowseSongOptActivity.class);
        // Started from the player, the hub leaves out Morning, which is already in the queue.
        assertTitles(hub.findViewById(R.id.rv_list_song), "Evening", "Noon");
        hub.findViewById(R.id.vg_browse_album).performClick();
        Activity albums = next(hub, BrowseAlbumListActivity.class);
        row(albums.getWindow().getDecorView(), "First Light").performClick();
        Activity album = next(albums, BrowseAlbumDetailActivity.class);
        assertTitles(album.findViewById(R.id.rv_list_detail), "Evening");
        saveAll(album);
        List<String> queue = new ArrayList<>();
        // Reads the queue from the player manager rather than from a screen.
        for (Song song : MusicPlayerManager.getPlayingQueue()) {
            queue.add(song.getTitle());
        }
        // The album save appended Evening to the queue and not to a playlist.
        assertEquals(Arrays.asList("Morning", "Evening"), queue);
    }

    // ---- the rules these rest on ----

    @Test
    public void emptyOrTakenNamesAreRefusedWhenCreatingCopyingOrRenaming() throws Exception {
        createPlaylist("Road");
        createPlaylist("Trip");
        tab(1).findViewById(R.id.vg_add_new_playlist).performClick();
        MaterialDialog d = nameDialog("   "); // a refused name keeps the dialog open (with a toast)
        assertTrue(d.isShowing());
        // nameDialog reads the latest dialog, which is still d, so a taken name is typed into the
        // same dialog.
        nameDialog("Road");
        assertTrue(d.isShowing());
        // Dismissing makes the save-as dialog the next latest dialog.
        d.dismiss();

        CommonListSongActivity detail = openFromTab("Recently added");
        detail.findViewById(R.id.mp_fl_detail_more).performClick();
        popupItem(app, R.id.mp_menu_save_as).performClick();
        // Saving a copy under a taken name is refused the same way.
        d = nameDialog("Trip");
        assertTrue(d.isShowing());
        d.dismiss();
        detail.finish();

        playlistMenu("Trip", R.id.mp_pw_rename);
        // Renaming Trip to a taken name leaves Trip in place and the playlist count at 2.
        nameDialog("Road");
        idle(20);
        assertNotNull(playlist("Trip"));
        assertEquals(2, userPlaylists());
    }

    @Test
    public void aSongAlreadyInThePlaylistIsNotAddedAgain() throws Exception {
        createPlaylist("Road");
        addFromSongsTab("Morning", "Road");
        // A second add of the same song through the picker.
        addFromSongsTab("Morning", "Road");
        CommonListSongActivity detail = openFromTab("Road");
        // Lets any duplicate row appear before the check.
        idle(20);
        assertTitles(detail.findViewById(R.id.mp_rv_list), "Morning");
    }

    @Test
    public void theBrowseListSavesOnlyATickAndFiltersByTheQuery() throws Exception {
        createPlaylist("Road");
        CommonListSongActivity detail = openFromTab("Road");
        detail.findViewById(R.id.tv_list_empty).performClick(); // the empty list's "add songs"
        Activity browse = next(detail, BrowseSongOptActivity.class);
        View list = browse.findViewById(R.id.rv_list_song);
        assertTitles(list, "Evening", "Morning", "Noon");
        shadowOf(browse).clickMenuItem(R.id.mp_action_save); // nothing ticked: nothing to save
        idle(10);
        // The browse screen stays open after a save with nothing ticked.
        assertFalse(browse.isFinishing());
        ((TextView) browse.findViewById(R.id.et_search_song)).setText("NO"); // the search waits 300 ms after typing
        // "NO" matches only Noon: neither Morning nor Evening contains "no" in any letter case.
        await(() -> titles(list).size() == 1);
        assertTitles(list, "Noon");
    }

    @Test
    public void aRotationWhileSearchingKeepsThePlaylistsShown() throws Exception {
        ((TextView) tab(1).findViewById(R.id.mp_actv_song_search_track)).setText("Fav");
        // The type of the text set into the playlists tab's search field is simulated as a
        // rotation by recreate; home is reassigned to the new instance before tab(1) reads it
        // again.
        home = controller.recreate().get();
        idle(20);
        // The playlists page's main layout must still be visible after recreation with a search
        // text set.
        assertEquals(View.VISIBLE, tab(1).findViewById(R.id.mp_coordinator_layout_main).getVisibility());
    }
}
