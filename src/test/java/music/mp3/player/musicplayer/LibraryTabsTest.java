/*
 * Robolectric tests for the Albums, Artists, Genres and Folders tabs of MainHomeActivity and the
 * CommonListSongActivity screens they open. They cover the item menu, the sort popup, go-to,
 * search, the folder tree and player results. setUp writes two songs in a rock folder and one in a
 * jazz folder. launch() starts the home and waits until the repository holds all three songs.
 * tab() shows a pager page and waits for its list to have rows, because a tab loads when first
 * shown. Taps that start a screen are followed by building that screen from the recorded intent,
 * since the shadow records starts instead of performing them. Helpers find rows by visible text
 * rather than by position, and bounded polling with until() covers work that posts back from
 * background threads.
 */
package music.mp3.player.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.data.MusicRepository;
import app.ui.dialog.PlaylistPickerDialog;
import app.ui.main.MainPagerAdapter;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import library.LibraryManager;
import music.mp3.player.musicplayer.helper.ContextMenuHelper;
import music.mp3.player.musicplayer.helper.SongPopupMenuHelper;
import music.mp3.player.musicplayer.host.DeviceHost;
import music.mp3.player.musicplayer.host.TestAudio;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.main.CommonListSongActivity;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.player.PlayerInsideActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Albums, Artists, Genres and Folders tabs of the home screen, their detail screens, the item menu, sorting,
 * go-to and in-list search, on three scanned songs: album Red by Ann (genre Rock, folder rock: Alpha, Bravo)
 * and album Blue by Bob (genre Jazz, folder jazz: Charlie).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.Scanner.class, qualifiers = "h1600dp") // a tall screen shows every row
public class LibraryTabsTest {
    /**
     * Pager positions of these tabs, matching the title order Songs, Playlists, Folders, Albums,
     * Artists, Genres, Settings.
     */
    private static final int FOLDERS = 2, ALBUMS = 3, ARTISTS = 4, GENRES = 5;
    private Application app;
    private ActivityController<MainHomeActivity> controller;
    private MainHomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        File music = DeviceHost.musicDir();
        // This overload also writes a genre tag, and the subdirectory becomes the folder name
        // shown in the Folders tab.
        TestAudio.mp3(new File(music, "rock"), "a1.mp3", "Alpha", "Ann", "Red", "Rock");
        TestAudio.mp3(new File(music, "rock"), "a2.mp3", "Bravo", "Ann", "Red", "Rock");
        TestAudio.mp3(new File(music, "jazz"), "b1.mp3", "Charlie", "Bob", "Blue", "Jazz");
    }

    /** Starts the launcher and waits for the first scan (the library holds the three songs). */
    private void launch() throws Exception {
        // Built without the launch intent, unlike HomeTest.
        controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        home = controller.get();
        // Waits on the repository rather than on a list, because no tab may have loaded yet. The
        // extra 20 rounds let the first tab bind.
        until(() -> LibraryManager.getInstance().getMusicRepository().getVisibleSongs().size() == 3);
        idle(20);
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles until the condition holds (work on background threads, debounced searches), for at most 30 s. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // 3000 rounds of at least 10 ms each give a ceiling of about 30 s. On timeout it returns
        // quietly and the caller's assertion fails.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            idle(1);
        }
    }

    private Fragment tabFragment(int position) {
        ViewPager pager = home.findViewById(R.id.mp_pager_main);
        // Asks the pager's adapter for the fragment at this position.
        return ((MainPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** Shows a home tab and returns its fragment's view once its list has rows (a tab loads when first shown). */
    private View tab(int position) throws Exception {
        ((ViewPager) home.findViewById(R.id.mp_pager_main)).setCurrentItem(position);
        // The fragment is fetched again on every poll because its view may not exist yet. A null
        // view fails both instanceof checks in hasRows, so the wait simply continues.
        until(() -> hasRows(tabFragment(position).getView()));
        idle(5);
        return tabFragment(position).getView();
    }

    /**
     * Depth-first search for any RecyclerView that has at least one laid-out child.
     */
    private static boolean hasRows(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasRows(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the views with this id in the rows of the lists under root, top to bottom. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, id, null, new ArrayList<>())) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static List<View> views(View view, int id, String text, List<View> out) {
        // An invisible view ends the search for its whole subtree. This is how a hidden tree or an
        // empty recent strip contributes no texts.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // A null text matches any view with the id. Otherwise contentEquals compares the shown
        // CharSequence exactly.
        if (view.getId() == id && view instanceof TextView
                && (text == null || text.contentEquals(((TextView) view).getText()))) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), id, text, out);
            }
        }
        return out;
    }

    /** The row (child of a list) that shows this text in the view with this id. */
    private static View row(View root, int id, String text) {
        List<View> found = views(root, id, text, new ArrayList<>());
        // Fails with the text that was searched for when nothing visible matched.
        assertTrue("row " + text, !found.isEmpty());
        View v = found.get(0);
        // Climbs to the direct child of the enclosing RecyclerView, so the matched text must sit
        // inside a list row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the view and opens the song list screen it started, as the system would. */
    private CommonListSongActivity open(View tapped) throws Exception {
        return open(home, tapped);
    }

    private static CommonListSongActivity open(Activity from, View tapped) throws Exception {
        tapped.performClick();
        idle(5);
        // The shadow records the started intent without launching anything, so the detail screen
        // is built here from that intent and set up.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        assertEquals(CommonListSongActivity.class.getName(), next.getComponent().getClassName());
        CommonListSongActivity detail = Robolectric.buildActivity(CommonListSongActivity.class, next).setup().get();
        idle(20);
        return detail;
    }

    private static List<String> songTitles(Activity screen) {
        return texts(screen.getWindow().getDecorView(), R.id.mp_tv_item_song_title);
    }

    private static List<String> titles(List<Song> songs) {
        List<String> out = new ArrayList<>();
        for (Song s : songs) {
            out.add(s.getTitle());
        }
        return out;
    }

    /**
     * Searches the fragments in manager order, then recurses into the child managers of added
     * fragments, and returns the first instance of the type. It returns null when none is found.
     */
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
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

    /** Opens the item menu ("⋮") of a row and taps one of its entries. */
    private void itemMenu(View row, int moreId, int entryId) throws Exception {
        row.findViewById(moreId).performClick();
        idle(5);
        // The item menu is shown as a ContextMenuHelper dialog fragment, and its entries live in
        // that dialog's view.
        DialogFragment menu = fragment(home.getSupportFragmentManager(), ContextMenuHelper.class);
        assertNotNull("item menu", menu);
        menu.getDialog().findViewById(entryId).performClick();
        idle(30);
    }

    /** Opens the sort popup from the button and taps its entries (a radio, the ascending box) in turn. */
    private void sort(View screen, int... entries) throws Exception {
        // The popup is reopened for every entry because tapping an entry may dismiss it. For
        // example, passing title and then ascending applies title order and then reverses it.
        for (int entry : entries) {
            screen.findViewById(R.id.mp_btn_sort_list).performClick();
            idle(2);
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            popup.getContentView().findViewById(entry).performClick();
            idle(20);
        }
    }

    @Test
    public void albumsTabListsTheAlbumsAndOpensAnAlbumsSongs() throws Exception {
        launch();
        View albums = tab(ALBUMS);
        // Albums are listed by name, so Blue comes before Red.
        assertEquals(Arrays.asList("Blue", "Red"), texts(albums, R.id.mp_tv_item_album_name));
        CommonListSongActivity detail = open(row(albums, R.id.mp_tv_item_album_name, "Red"));
        assertEquals(Arrays.asList("Alpha", "Bravo"), songTitles(detail));
    }

    @Test
    public void albumsTabIsAGridWhenTheSettingSaysSo() throws Exception {
        // The grid preference is written before launch so that the Albums tab reads it when it is
        // created.
        app.getSharedPreferences("main_pref", 0).edit().putBoolean("MP_GRID_ALBUM", true).commit();
        launch();
        View albums = tab(ALBUMS);
        RecyclerView list = albums.findViewById(R.id.mp_rv_list);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Blue", texts(albums, R.id.mp_tv_item_album_name).get(0));
    }

    @Test
    public void artistsTabListsTheArtistsAndOpensAnArtistsSongs() throws Exception {
        launch();
        View artists = tab(ARTISTS);
        assertEquals(Arrays.asList("Ann", "Bob"), texts(artists, R.id.mp_tv_item_artist_name));
        CommonListSongActivity detail = open(row(artists, R.id.mp_tv_item_artist_name, "Bob"));
        assertEquals(Arrays.asList("Charlie"), songTitles(detail));
    }

    @Test
    public void genresTabListsTheGenresAndOpensAGenresSongs() throws Exception {
        launch();
        View genres = tab(GENRES);
        assertEquals(Arrays.asList("Jazz", "Rock"), texts(genres, R.id.mp_tv_item_name));
        CommonListSongActivity detail = open(row(genres, R.id.mp_tv_item_name, "Rock"));
        assertEquals(Arrays.asList("Alpha", "Bravo"), songTitles(detail));
    }

    @Test
    public void foldersTabListsTheFoldersAndOpensAFoldersSongs() throws Exception {
        launch();
        View folders = tab(FOLDERS);
        // Folder names are the directory names, in lower case as written in setUp.
        assertEquals(Arrays.asList("jazz", "rock"), texts(folders, R.id.tv_folder_title));
        CommonListSongActivity detail = open(row(folders, R.id.tv_folder_title, "jazz"));
        assertEquals(Arrays.asList("Charlie"), songTitles(detail));
    }

    @Test
    public void recentFoldersStripShowsThePlayedFolderAndOpensIt() throws Exception {
        launch();
        View folders = tab(FOLDERS);
        // Playing the jazz folder from its item menu adds it to the recent-folders strip.
        itemMenu(row(folders, R.id.tv_folder_title, "jazz"), R.id.ib_folder_more, R.id.mp_pw_play);
        assertEquals(Arrays.asList("jazz"), texts(folders, R.id.mp_tv_recent_folder_name));
        CommonListSongActivity detail = open(row(folders, R.id.mp_tv_recent_folder_name, "jazz"));
        assertEquals(Arrays.asList("Charlie"), songTitles(detail));
    }

    @Test
    public void folderTreeOpensAFolderAndPlaysAFileInIt() throws Exception {
        launch();
        View folders = tab(FOLDERS);
        View treeSwitch = folders.findViewById(R.id.mp_btn_show_root);
        long now = SystemClock.uptimeMillis();
        // The tree switch is operated with a down/up touch pair at its origin rather than with
        // performClick.
        treeSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        treeSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(10);
        View tree = folders.findViewById(R.id.mp_fr_tree_folder);
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Walks storage root, then Music, then rock, waiting after each tap until the path label
        // ends with the opened folder's name.
        for (String name : new String[] {storage, "Music", "rock"}) {
            row(tree, R.id.mp_tv_item_file_name, name).performClick();
            TextView path = tree.findViewById(R.id.mp_tv_folder_tree_path);
            until(() -> path.getText().toString().endsWith("/" + name)); // the first date format loads ICU's data
        }
        // Inside rock the tree lists only that folder's two songs, by title.
        assertEquals(Arrays.asList("Alpha", "Bravo"), texts(tree, R.id.mp_tv_item_file_name));
        row(tree, R.id.mp_tv_item_file_name, "Bravo").performClick();
        idle(30);
        // Tapping a file queues the files of its folder and starts at the tapped one.
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(MusicPlayerManager.getPlayingQueue()));
        assertEquals("Bravo", MusicPlayerManager.getCurrentSong().getTitle());
        for (int i = 0; i < 4; i++) { // Back climbs to the storage roots, then gives the tab back to the folder list
            home.onBackPressed();
            idle(10);
        }
        // After the Back presses the tree is hidden, the folder list is back and the activity
        // keeps running.
        assertEquals(View.GONE, tree.getVisibility());
        assertEquals(Arrays.asList("jazz", "rock"), texts(folders, R.id.tv_folder_title));
        assertTrue(!home.isFinishing());
    }

    @Test
    public void itemMenuPlayPlaysTheAlbumsSongs() throws Exception {
        launch();
        itemMenu(row(tab(ALBUMS), R.id.mp_tv_item_album_name, "Red"), R.id.mp_ib_item_album_more_list, R.id.mp_pw_play);
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(MusicPlayerManager.getPlayingQueue()));
    }

    @Test
    public void sortByTitleDescendingReversesTheList() throws Exception {
        launch();
        CommonListSongActivity detail = open(row(tab(ALBUMS), R.id.mp_tv_item_album_name, "Red"));
        View screen = detail.getWindow().getDecorView();
        // Title order first, then the ascending box flips it to descending.
        sort(screen, R.id.rb_sort_song_title, R.id.mp_chk_ascending);
        assertEquals(Arrays.asList("Bravo", "Alpha"), songTitles(detail));
    }

    @Test
    public void searchNarrowsEachList() throws Exception {
        launch();
        // Each pair is a tab position and the id of its row's name view. Queries and expected
        // matches follow in the same order.
        int[][] tabs = {{ALBUMS, R.id.mp_tv_item_album_name}, {ARTISTS, R.id.mp_tv_item_artist_name},
                {GENRES, R.id.mp_tv_item_name}, {FOLDERS, R.id.tv_folder_title}};
        String[] queries = {"re", "bo", "ja", "ro"};
        String[] found = {"Red", "Bob", "Jazz", "rock"};
        for (int i = 0; i < tabs.length; i++) {
            View list = tab(tabs[i][0]);
            list.findViewById(R.id.mp_ib_song_search).performClick();
            ((TextView) list.findViewById(R.id.mp_actv_song_search_track)).setText(queries[i]);
            int id = tabs[i][1];
            // Each query must narrow to exactly one row. For example, "ro" keeps rock and drops
            // jazz. The clear button must bring back both rows.
            until(() -> texts(list, id).size() == 1);
            assertEquals(Arrays.asList(found[i]), texts(list, id));
            list.findViewById(R.id.mp_btn_clear_search_text).performClick(); // clearing brings the whole list back
            until(() -> texts(list, id).size() == 2);
            assertEquals(2, texts(list, id).size());
        }
        // Ann's screen lists Alpha and Bravo, and "br" leaves only Bravo.
        View detail = open(row(tab(ARTISTS), R.id.mp_tv_item_artist_name, "Ann")).getWindow().getDecorView();
        detail.findViewById(R.id.mp_ib_song_search).performClick();
        ((TextView) detail.findViewById(R.id.mp_actv_song_search_track)).setText("br");
        until(() -> texts(detail, R.id.mp_tv_item_song_title).size() == 1);
        assertEquals(Arrays.asList("Bravo"), texts(detail, R.id.mp_tv_item_song_title));
    }

    @Test
    public void goToOpensTheAlbumArtistAndFolderOfASong() throws Exception {
        launch();
        CommonListSongActivity genre = open(row(tab(GENRES), R.id.mp_tv_item_name, "Jazz"));
        // Targets are paired by index with the go-to entries: album, artist, folder.
        String[] targets = {"Blue", "Bob", "jazz"};
        int[] entries = {R.id.mp_tv_goto_album, R.id.mp_tv_goto_artist, R.id.mp_tv_goto_folder};
        for (int i = 0; i < entries.length; i++) {
            // Charlie's row is found again on every pass because each go-to starts from the same
            // genre screen.
            row(genre.getWindow().getDecorView(), R.id.mp_tv_item_song_title, "Charlie")
                    .findViewById(R.id.mp_ib_item_song_more).performClick();
            idle(5);
            DialogFragment popup = fragment(genre.getSupportFragmentManager(), SongPopupMenuHelper.class);
            popup.getDialog().findViewById(R.id.vg_item_go_to).performClick();
            idle(5);
            Dialog choices = ShadowDialog.getLatestDialog();
            // The genre screen is the source activity, because it is the one that starts the go-to
            // target.
            CommonListSongActivity detail = open(genre, choices.findViewById(entries[i]));
            assertEquals(targets[i], ((TextView) detail.findViewById(R.id.tv_list_title)).getText().toString());
            assertEquals(Arrays.asList("Charlie"), songTitles(detail));
        }
    }

    // ---- the rules and branches these jobs rest on ----

    @Test
    public void itemMenuQueueEntriesPlayNextAddToQueueAndShuffle() throws Exception {
        launch();
        // Playing Red queues Alpha and Bravo. Adding Bob's songs then appends Charlie.
        itemMenu(row(tab(ALBUMS), R.id.mp_tv_item_album_name, "Red"), R.id.mp_ib_item_album_more_list, R.id.mp_pw_play);
        itemMenu(row(tab(ARTISTS), R.id.mp_tv_item_artist_name, "Bob"), R.id.mp_ib_item_artist_more,
                R.id.mp_pw_add_to_queue);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(MusicPlayerManager.getPlayingQueue()));
        // Play next on Jazz places Charlie after the current song. The queue stays at three songs,
        // so the Charlie already queued is moved rather than added twice.
        itemMenu(row(tab(GENRES), R.id.mp_tv_item_name, "Jazz"), R.id.mp_ib_item_more, R.id.mp_pw_play_next);
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), titles(MusicPlayerManager.getPlayingQueue()));
        itemMenu(row(tab(FOLDERS), R.id.tv_folder_title, "rock"), R.id.ib_folder_more, R.id.mp_pw_shuffle_all);
        assertTrue(MusicPlayerManager.isShuffleMode());
        List<String> queue = titles(MusicPlayerManager.getPlayingQueue());
        // Shuffle order is random, so only the set of queued songs is compared, after sorting.
        Collections.sort(queue);
        assertEquals(Arrays.asList("Alpha", "Bravo"), queue);
    }

    @Test
    public void itemMenuAddsToFavouritesAndToPlaylists() throws Exception {
        launch();
        itemMenu(row(tab(ALBUMS), R.id.mp_tv_item_album_name, "Red"), R.id.mp_ib_item_album_more_list,
                R.id.mp_pw_add_favorite);
        MusicRepository library = LibraryManager.getInstance().getMusicRepository();
        // The favourites playlist is read back through the repository, sorted by name.
        long favourites = library.getFavoritePlaylist().getId();
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(library.getPlaylistSongs(favourites,
                SongSort.NAME, true)));

        itemMenu(row(tab(GENRES), R.id.mp_tv_item_name, "Jazz"), R.id.mp_ib_item_more, R.id.mp_pw_add_playlist);
        DialogFragment picker = fragment(home.getSupportFragmentManager(), PlaylistPickerDialog.class);
        // Creating a new playlist from the picker opens a name dialog, and the genre's songs go
        // into it.
        picker.getDialog().findViewById(R.id.vg_add_new_playlist).performClick();
        idle(5);
        MaterialDialog name =
                (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("Evening");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        idle(20);
        long evening = library.findPlaylistByName("Evening").getId();
        assertEquals(Arrays.asList("Charlie"), titles(library.getPlaylistSongs(evening, SongSort.NAME, true)));

        itemMenu(row(tab(FOLDERS), R.id.tv_folder_title, "rock"), R.id.ib_folder_more, R.id.mp_pw_add_playlist);
        picker = fragment(home.getSupportFragmentManager(), PlaylistPickerDialog.class);
        // Picking the existing Evening playlist appends the rock folder's two songs, giving all
        // three by name.
        row(picker.getDialog().getWindow().getDecorView(), R.id.tv_name_pl, "Evening").performClick();
        idle(20);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"),
                titles(library.getPlaylistSongs(evening, SongSort.NAME, true)));
    }

    @Test
    public void itemMenuSharesTheSongsOfTheItem() throws Exception {
        launch();
        itemMenu(row(tab(ARTISTS), R.id.mp_tv_item_artist_name, "Ann"), R.id.mp_ib_item_artist_more, R.id.mp_pw_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The chooser wraps one SEND_MULTIPLE intent with a stream for each of Ann's two songs.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void itemMenuHidesAFolder() throws Exception {
        launch();
        View folders = tab(FOLDERS);
        // Blacklisting the rock folder also removes the Red album, since both of its songs live
        // there.
        itemMenu(row(folders, R.id.tv_folder_title, "rock"), R.id.ib_folder_more, R.id.mp_pw_add_blacklist);
        until(() -> texts(folders, R.id.tv_folder_title).size() == 1);
        assertEquals(Arrays.asList("jazz"), texts(folders, R.id.tv_folder_title));
        assertEquals(Arrays.asList("Blue"), texts(tab(ALBUMS), R.id.mp_tv_item_album_name));
    }

    /** The item menu's Rename on a row: the dialog offers the old name, the list reloads with the new one. */
    private List<String> rename(int tab, int nameId, int moreId, String from, String to) throws Exception {
        View list = tab(tab);
        itemMenu(row(list, nameId, from), moreId, R.id.mp_pw_rename);
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(from, name.getInputEditText().getText().toString());
        name.getInputEditText().setText(to);
        name.getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> texts(list, nameId).contains(to));
        return texts(list, nameId);
    }

    @Test
    public void itemMenuRenameRefusesAnEmptyName() throws Exception {
        launch();
        itemMenu(row(tab(ALBUMS), R.id.mp_tv_item_album_name, "Red"), R.id.mp_ib_item_album_more_list, R.id.mp_pw_rename);
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A name of only spaces must be refused. The dialog stays open, a toast explains why and
        // the album list is unchanged.
        name.getInputEditText().setText("  ");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        idle(10);
        assertTrue(name.isShowing());
        assertEquals(app.getString(R.string.msg_require_input_playlist_name), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Blue", "Red"), texts(tab(ALBUMS), R.id.mp_tv_item_album_name));
    }

    @Test
    public void itemMenuRenamesAnAlbumAnArtistAndAGenre() throws Exception {
        launch();
        assertEquals(Arrays.asList("Blue", "Crimson"),
                rename(ALBUMS, R.id.mp_tv_item_album_name, R.id.mp_ib_item_album_more_list, "Red", "Crimson"));
        assertEquals(Arrays.asList("Ann", "Robert"),
                rename(ARTISTS, R.id.mp_tv_item_artist_name, R.id.mp_ib_item_artist_more, "Bob", "Robert"));
        assertEquals(Arrays.asList("Blues", "Rock"), rename(GENRES, R.id.mp_tv_item_name, R.id.mp_ib_item_more, "Jazz", "Blues"));
    }

    @Test
    public void itemMenuDeletesAnArtistsSongsToTheTrash() throws Exception {
        launch();
        View artists = tab(ARTISTS);
        // Deleting Bob's songs after confirming removes both the artist and the Blue album.
        itemMenu(row(artists, R.id.mp_tv_item_artist_name, "Bob"), R.id.mp_ib_item_artist_more, R.id.mp_pw_delete);
        MaterialDialog confirm =
                (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> texts(artists, R.id.mp_tv_item_artist_name).size() == 1);
        assertEquals(Arrays.asList("Ann"), texts(artists, R.id.mp_tv_item_artist_name));
        assertEquals(Arrays.asList("Red"), texts(tab(ALBUMS), R.id.mp_tv_item_album_name));
    }

    @Test
    public void detailScreenPlaysFromATappedSongAndByItsPlayButtons() throws Exception {
        launch();
        CommonListSongActivity detail = open(row(tab(ARTISTS), R.id.mp_tv_item_artist_name, "Ann"));
        View screen = detail.getWindow().getDecorView();
        // Tapping Bravo queues the screen's songs and starts at Bravo.
        row(screen, R.id.mp_tv_item_song_title, "Bravo").performClick();
        idle(20);
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(MusicPlayerManager.getPlayingQueue()));
        assertEquals("Bravo", MusicPlayerManager.getCurrentSong().getTitle());
        // Play in order then restarts at the first song. Shuffle switches shuffle mode on.
        screen.findViewById(R.id.mp_btn_play_order).performClick();
        idle(20);
        assertEquals("Alpha", MusicPlayerManager.getCurrentSong().getTitle());
        screen.findViewById(R.id.mp_btn_play_shuffle).performClick();
        idle(20);
        assertTrue(MusicPlayerManager.isShuffleMode());
    }

    @Test
    public void sortOfEachTabFollowsTheChosenFieldAndDirection() throws Exception {
        launch();
        View albums = tab(ALBUMS);
        // Sorted by track count: Blue has one song and Red two. Ticking the ascending box then
        // flips the order.
        sort(albums, R.id.rb_sort_album_no_tracks);
        assertEquals(Arrays.asList("Blue", "Red"), texts(albums, R.id.mp_tv_item_album_name));
        sort(albums, R.id.mp_chk_ascending);
        assertEquals(Arrays.asList("Red", "Blue"), texts(albums, R.id.mp_tv_item_album_name));
        View artists = tab(ARTISTS);
        // Artists by track count put Bob (one song) before Ann (two). The box flips that order.
        sort(artists, R.id.rb_sort_artist_no_of_tracks);
        assertEquals(Arrays.asList("Bob", "Ann"), texts(artists, R.id.mp_tv_item_artist_name));
        sort(artists, R.id.mp_chk_ascending);
        assertEquals(Arrays.asList("Ann", "Bob"), texts(artists, R.id.mp_tv_item_artist_name));
        View genres = tab(GENRES);
        // Genres start in name order, Jazz then Rock, and the box flips them.
        sort(genres, R.id.mp_chk_ascending);
        assertEquals(Arrays.asList("Rock", "Jazz"), texts(genres, R.id.mp_tv_item_name));
    }

    @Test
    public void sortOfEachDetailScreenIsKeptPerScreen() throws Exception {
        launch();
        // Artist Ann, genre Rock and folder rock each hold Alpha and Bravo, and each screen is
        // sorted by title descending in turn.
        Object[][] screens = {{ARTISTS, R.id.mp_tv_item_artist_name, "Ann"}, {GENRES, R.id.mp_tv_item_name, "Rock"},
                {FOLDERS, R.id.tv_folder_title, "rock"}};
        for (Object[] s : screens) {
            CommonListSongActivity detail = open(row(tab((Integer) s[0]), (Integer) s[1], (String) s[2]));
            sort(detail.getWindow().getDecorView(), R.id.rb_sort_song_title, R.id.mp_chk_ascending);
            assertEquals(s[2].toString(), Arrays.asList("Bravo", "Alpha"), songTitles(detail));
        }
        // the album's own order is untouched
        assertEquals(Arrays.asList("Alpha", "Bravo"), songTitles(open(row(tab(ALBUMS), R.id.mp_tv_item_album_name, "Red"))));
    }

    @Test
    public void homeShowsTheAlbumArtistOrFolderOfThePlayingSongOnAPlayerResult() throws Exception {
        launch();
        itemMenu(row(tab(FOLDERS), R.id.tv_folder_title, "jazz"), R.id.ib_folder_more, R.id.mp_pw_play);
        // Each result code is paired with the screen the home should open: 121 with album Blue,
        // 122 with artist Bob and 123 with folder jazz.
        int[] results = {121, 122, 123};
        String[] titles = {"Blue", "Bob", "jazz"};
        for (int i = 0; i < results.length; i++) {
            CommonListSongActivity detail = detailOpenedOnPlayerResult(results[i], titles[i]);
            assertEquals(titles[i], ((TextView) detail.findViewById(R.id.tv_list_title)).getText().toString());
            assertEquals(Arrays.asList("Charlie"), songTitles(detail));
        }
    }

    /** Closes a player started from home with the given result; the detail screen home opens then. */
    private CommonListSongActivity detailOpenedOnPlayerResult(int result, String what) throws Exception {
        Intent player = new Intent(home, PlayerInsideActivity.class);
        // Started with request code 12, the same code the home uses when the cover opens the
        // player.
        home.startActivityForResult(player, 12);
        // Removes the player's own start from the shadow's record, so the next read returns only
        // what the home starts in response to the result.
        shadowOf(home).getNextStartedActivity();
        // Delivers the result code to the home's onActivityResult with no data intent.
        shadowOf(home).receiveResult(player, result, null);
        idle(20);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(what, next);
        CommonListSongActivity detail = Robolectric.buildActivity(CommonListSongActivity.class, next).setup().get();
        idle(20);
        return detail;
    }

    @Test
    public void aRestoredHomeStillShowsTheAlbumOfThePlayingSong() throws Exception {
        launch();
        itemMenu(row(tab(FOLDERS), R.id.tv_folder_title, "jazz"), R.id.ib_folder_more, R.id.mp_pw_play);
        // Recreating the activity imitates a configuration change. The new instance must still
        // know the playing song's album.
        home = controller.recreate().get();
        idle(20);
        CommonListSongActivity detail = detailOpenedOnPlayerResult(121, "the album opens, not the playlists tab's");
        assertEquals("Blue", ((TextView) detail.findViewById(R.id.tv_list_title)).getText().toString());
    }

    @Test
    public void aPlaylistPickerRestoredAfterRotationClosesOnNewPlaylist() throws Exception {
        launch();
        itemMenu(row(tab(GENRES), R.id.mp_tv_item_name, "Jazz"), R.id.mp_ib_item_more, R.id.mp_pw_add_playlist);
        // After recreation the picker is restored by the new fragment manager, so it is looked up
        // again there.
        home = controller.recreate().get();
        idle(20);
        DialogFragment picker = fragment(home.getSupportFragmentManager(), PlaylistPickerDialog.class);
        picker.getDialog().findViewById(R.id.vg_add_new_playlist).performClick();
        idle(5);
        // Choosing a new playlist from the restored picker must dismiss it.
        assertFalse("the picker closes", picker.isAdded());
    }
}
