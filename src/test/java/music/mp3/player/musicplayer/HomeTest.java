/*
 * Robolectric tests that start MainHomeActivity the way the launcher does, drive its drawer, tabs,
 * search, sort, intents and mini player, and check the results. They check views, started intents,
 * toasts and the static state of MusicPlayerManager. setUp writes three tagged MP3 files into the
 * device host's music directory. launch() then builds the activity and polls until the scan fills
 * the Songs list. Every helper that taps something also drains the main looper, because scanning,
 * searching and playback post their results back from real background threads. Waits are bounded
 * polling loops, so a condition that never holds shows up as a failed assertion rather than a hung
 * test.
 */
package music.mp3.player.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.ui.main.MainPagerAdapter;
import app.util.MusicUtils;
import app.util.ShareHelper;
import appcontext.AppContextProvider;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import library.LibraryManager;
import music.mp3.player.musicplayer.host.DeviceHost;
import music.mp3.player.musicplayer.host.TestAudio;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.main.PlayerHomeBottomView;
import music.mp3.player.musicplayer.ui.player.PlayerInsideActivity;
import music.mp3.player.musicplayer.ui.songs.SongsFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The home screen (the launcher), its shell, the Songs tab and the mini player, each reached from the app's start
 * the way a user or the system does. The device holds three songs in Music/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.Scanner.class)
public class HomeTest {
    /**
     * Set per test by launch(). The controller is kept so that tests can deliver new intents,
     * pause the activity or wait on a recreated instance.
     */
    private Application app;
    private ActivityController<MainHomeActivity> controller;
    private MainHomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        File music = DeviceHost.musicDir();
        // File order (a, b, c), title order (Alpha, Bravo, Charlie) and artist order (Ann, Ben,
        // Cy) all differ, so the sort and search tests can tell which key was used. For example,
        // b.mp3 holds Alpha, so a search for "B" can match Alpha by file name.
        song(music, "a.mp3", "Charlie", "Ann");
        song(music, "b.mp3", "Alpha", "Cy");
        song(music, "c.mp3", "Bravo", "Ben");
    }

    /**
     * Writes one tagged MP3 and registers its path with ShadowMediaPlayer as 12000 ms long with no
     * preparation delay, so the shadow player can prepare and play it. Six seconds into this song
     * the mini player's progress reads 50.
     */
    private static void song(File dir, String name, String title, String artist) throws Exception {
        File f = TestAudio.mp3(dir, name, title, artist, "Album");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    /** Runs the main looper while background (Rx io) work hands results over to it. */
    /** Idles until the condition holds (background work runs on real threads), for at most 5 s. */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws Exception {
        // At most 250 rounds of at least 20 ms each, roughly a 5 s ceiling. On timeout it returns
        // quietly and leaves the failure to the caller's next assertion.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle(1);
        }
    }

    /**
     * Each round sleeps 20 ms of real time so background threads can make progress, then runs the
     * main-looper tasks that are already due. The fake clock is not advanced, so delayed tasks
     * still wait for idleFor.
     */
    private static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the launcher the way the system does and waits for the first scan to fill the Songs tab. */
    private void launch() throws Exception {
        // The default expects the three songs written in setUp.
        launch(3);
    }

    private void launch(int songs) throws Exception {
        // Uses the package manager's launch intent, so the activity receives the same action and
        // category the launcher would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() carries the activity through create, start, post-create, resume and becoming
        // visible before the first poll.
        controller = Robolectric.buildActivity(MainHomeActivity.class, launch).setup();
        home = controller.get();
        // Polls up to 100 rounds until the adapter holds the expected count. With songs 0 an empty
        // adapter meets the condition at once, so the denied-permission test does not wait here.
        for (int i = 0; i < 100 && list().getAdapter().getItemCount() != songs; i++) {
            idle(1);
        }
    }

    /**
     * Waits on the laid-out children that rows() reads, not on the adapter count. This matters
     * after a grant, where the adapter can be filled before its rows are bound.
     */
    private void waitForRows(int count) throws Exception {
        for (int i = 0; i < 100 && rows().size() != count; i++) {
            idle(1);
        }
    }

    private RecyclerView list() {
        return home.findViewById(R.id.mp_rv_list);
    }

    /** The titles of the Songs tab's rows, top to bottom. */
    private List<String> rows() {
        // Only attached children are read, so rows scrolled out of view are absent. The
        // fast-scroll test relies on this when it checks the last visible row.
        List<String> titles = new ArrayList<>();
        RecyclerView rv = list();
        // The null check makes rows() return an empty list when the current layout has no Songs
        // list.
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            titles.add(text(rv.getChildAt(i), R.id.mp_tv_item_song_title));
        }
        return titles;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private PlayerHomeBottomView miniPlayer() {
        ViewGroup box = home.findViewById(R.id.fl_player_controls_container);
        // The container's first child is taken as the mini player. An empty container gives null,
        // which the launch test asserts against.
        return box.getChildCount() == 0 ? null : (PlayerHomeBottomView) box.getChildAt(0);
    }

    private void click(int id) throws Exception {
        home.findViewById(id).performClick();
        // Five rounds of idling, about 100 ms, give the click's posted work time to land before
        // the caller asserts.
        idle(5);
    }

    private void clickRow(int index) throws Exception {
        list().getChildAt(index).performClick();
        // Idles longer than click() because a tapped row starts playback through the service.
        idle(10);
    }

    private void openTab(String title) throws Exception {
        // The tab strip's first child holds one TextView per tab. Every tab whose label equals the
        // title is clicked. If nothing matches, nothing is clicked, but the method still idles.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.mp_pager_tab)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (title.equals(((TextView) strip.getChildAt(i)).getText().toString())) {
                strip.getChildAt(i).performClick();
            }
        }
        idle(5);
    }

    private void search(String query) throws Exception {
        ((TextView) home.findViewById(R.id.mp_actv_song_search_track)).setText(query);
        Thread.sleep(350); // the presenter waits for 300 ms without typing
        // The row count is recorded first and then the method waits for it to change. A query that
        // leaves the count unchanged waits the full 5 s and simply returns. For example, "" after
        // "zzz" goes from 0 rows to 3.
        int before = rows().size();
        idleUntil(() -> rows().size() != before);
    }

    private Intent songIntent(String fileName, int position) {
        // The song is looked up by its file path in the repository to get the cursorId the
        // activity expects. A file that was not scanned gives null, and reading cursorId then
        // throws.
        Song song = LibraryManager.getInstance().getMusicRepository()
                .getSongByPath(new File(DeviceHost.musicDir(), fileName).getPath());
        return new Intent(app, MainHomeActivity.class).putExtra("CURCOR_SONG_KEY", song.cursorId)
                .putExtra("OPEN_WITH_POSITION_SONG_KEY", position);
    }

    // ---- the jobs, one test each -------------------------------------------------------------------------------

    @Test
    public void launcherShowsTheTabbedLibraryWithTheScannedSongs() throws Exception {
        launch();
        ViewPager pager = home.findViewById(R.id.mp_pager_main);
        assertTrue(pager.getAdapter() instanceof MainPagerAdapter);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // Seven tabs in this order. Settings is index 6, which the drawer test checks against the
        // pager's current item.
        assertEquals(Arrays.asList("Songs", "Playlists", "Folders", "Albums", "Artists", "Genres", "Settings"), tabs);
        assertTrue(((MainPagerAdapter) pager.getAdapter()).getItem(0) instanceof SongsFragment);
        assertEquals("Songs", text(home.getWindow().getDecorView(), R.id.tv_title));
        // Rows come out in title order, not in the a/b/c file order.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows());
        assertNotNull("the mini player is added once the service is connected", miniPlayer());
        // The mini player is already attached but stays GONE while nothing is queued.
        assertEquals(View.GONE, miniPlayer().getVisibility());
    }

    @Test
    public void deniedPermissionShowsTheSnackbarWhoseGrantScans() throws Exception {
        // The permission is denied before launch so that the first permission check fails and a
        // request is recorded.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Expects 0 songs because the scan cannot run without the permission.
        launch(0);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_AUDIO), Arrays.asList(request.requestedPermissions));
        // The shadow only records the permission request, so the test delivers the denied result
        // to the activity itself.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(5);
        assertEquals(app.getString(R.string.msg_permission_storage_denied),
                text(home.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        assertTrue(rows().isEmpty());

        // The grant must come before the snackbar tap, so that the scan the tap triggers can read
        // the music directory.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        click(com.google.android.material.R.id.snackbar_action);
        waitForRows(3);
        assertEquals(3, rows().size());
    }

    @Test
    public void drawerSettingsItemOpensTheSettingsTab() throws Exception {
        launch();
        click(R.id.btn_menu);
        click(R.id.layout_item_setting);
        assertEquals(6, ((ViewPager) home.findViewById(R.id.mp_pager_main)).getCurrentItem());
        assertEquals("Settings", text(home.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void songPassedByIntentPlaysFromItsPosition() throws Exception {
        launch();
        // newIntent hands the intent to the already running activity. c.mp3 holds Bravo, and
        // playback should start 3000 ms in.
        controller.newIntent(songIntent("c.mp3", 3000));
        idle(10);
        assertEquals(Arrays.asList("Bravo"), titles(MusicPlayerManager.getPlayingQueue()));
        assertTrue(MusicPlayerManager.isPlaying());
        // idle() only runs tasks that are already due, so the fake clock never moves and the
        // position stays at the 3000 ms offset.
        assertEquals(3000, MusicPlayerManager.getCurrentPosition());
    }

    @Test
    public void drawerQuitEndsTheActivity() throws Exception {
        launch();
        click(R.id.btn_menu);
        click(R.id.layout_item_quit_app);
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerBatteryRowAsksTheSystemForTheExemption() throws Exception {
        launch();
        click(R.id.btn_menu);
        click(R.id.layout_item_ignore_bat_opt);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The application's shadow records activities started from any of its contexts, including
        // the dialog's.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, sent.getAction());
        assertEquals("package:" + app.getPackageName(), sent.getDataString());
        // Simulates the user allowing the exemption. Reopening the drawer below re-reads this
        // state and hides the row.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true); // the user allowed it
        click(R.id.btn_menu);
        assertEquals(View.GONE, home.findViewById(R.id.layout_item_ignore_bat_opt).getVisibility());
    }

    @Test
    public void feedbackShareAndRateSendTheirIntents() throws Exception {
        ResolveInfo gmail = new ResolveInfo(); // a mail app that takes shared text
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmailExternal";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), gmail);
        launch();
        click(R.id.btn_menu);
        click(R.id.layout_item_feedback);
        // Feedback starts a chooser, and the actual mail intent is carried in its EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(ShareHelper.feedbackEmail, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        openTab("Settings");
        click(R.id.vg_setting_item_share);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent is addressed to the package registered above.
        assertEquals("com.google.android.gm", share.getPackage());
        assertEquals(ShareHelper.storeUrl, share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.vg_item_rate);
        // Rate opens the store details URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void languageChoiceRestartsTheHomeInThatLanguage() throws Exception {
        launch();
        openTab("Settings");
        click(R.id.mp_ll_settings_language);
        // The language dialog can appear after posted work, so the test polls up to 50 rounds for
        // a MaterialDialog.
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog); i++) {
            idle(1);
        }
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The language is selected by its displayed label, not by a fixed index.
        dialog.setSelectedIndex(dialog.getItems().indexOf("Deutsch"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("de", AppContextProvider.getLanguage(app));
        // idle() would not advance the fake clock, so idleFor moves it 3 s to let the delayed
        // restart run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the restart notice
        // After the restart the controller holds a new activity instance, whose locale is checked
        // next.
        assertTrue(controller.get() != home);
        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void toastRequestFromTheServiceShowsInTheHome() throws Exception {
        launch();
        // The toast request is broadcast from the service's context with a string resource and a
        // tag, as the service would send it.
        MusicUtils.sendShowToastBroadcast(MusicPlayerManager.service, R.string.msg_unable_play_file, "unplayable3");
        idle(3);
        assertEquals(app.getString(R.string.msg_unable_play_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnASongPlaysTheListFromItAndTheMiniPlayerShowsIt() throws Exception {
        launch();
        // Row 1 is Bravo in title order. The whole list becomes the queue and playback starts at
        // the tapped song.
        clickRow(1);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(MusicPlayerManager.getOriginalQueue()));
        assertEquals("Bravo", MusicPlayerManager.getCurrentSong().getTitle());
        assertTrue(MusicPlayerManager.isPlaying());
        assertEquals(View.VISIBLE, miniPlayer().getVisibility());
        assertEquals("Bravo", text(miniPlayer(), R.id.tv_playing_song_title));
    }

    @Test
    public void playAllAndShuffleAll() throws Exception {
        launch();
        click(R.id.mp_btn_play_order);
        // Extra idling after click() leaves time for the service to build the queue and start
        // playback.
        idle(10);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(MusicPlayerManager.getPlayingQueue()));
        assertEquals("Alpha", MusicPlayerManager.getCurrentSong().getTitle());
        assertFalse(MusicPlayerManager.isShuffleMode());
        click(R.id.mp_btn_play_shuffle);
        idle(10);
        assertTrue(MusicPlayerManager.isShuffleMode());
        // Shuffle keeps all three songs. Their order is random, so it is not checked.
        assertEquals(3, MusicPlayerManager.getPlayingQueue().size());
        assertTrue(MusicPlayerManager.isPlaying());
    }

    @Test
    public void sortPopupReordersTheList() throws Exception {
        launch();
        click(R.id.mp_btn_sort_list);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rb_sort_song_artist).performClick();
        idle(10);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), rows()); // Ann, Ben, Cy
    }

    @Test
    public void fastScrollThumbDragsTheListToItsEnd() throws Exception {
        // Adds D through P, 13 more songs for 16 in total, so the list is taller than the screen
        // and the fast-scroll thumb has room to drag.
        for (char c = 'D'; c <= 'P'; c++) {
            song(DeviceHost.musicDir(), c + ".mp3", c + " song", "Dee");
        }
        launch(16);
        RecyclerView rv = list();
        // A one-pixel scroll is enough to move the list.
        rv.scrollBy(0, 1); // the thumb shows once the list moves
        idle(2);
        // The drag runs two pixels inside the right edge, from y = 10 down to the list's full
        // height, with all three events stamped at the same time t.
        float x = rv.getWidth() - 2;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, rv.getHeight(), 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, rv.getHeight(), 0));
        idle(2);
        List<String> shown = rows();
        // Dragging the thumb to the bottom must bring the last song in title order into view as
        // the last attached row.
        assertEquals("P song", shown.get(shown.size() - 1));
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        launch();
        click(R.id.mp_ib_song_search);
        // "rav" occurs only in Bravo's title.
        search("rav");
        assertEquals(Arrays.asList("Bravo"), rows());
    }

    @Test
    public void miniPlayerShowsProgressAndControlsPlayback() throws Exception {
        launch();
        clickRow(0);
        PlayerHomeBottomView mini = miniPlayer();
        // Six seconds of fake time on a 12000 ms song gives a progress of 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(50, ((ProgressBar) mini.findViewById(R.id.mp_pb_playing_song)).getProgress());
        // From Alpha, next goes to Bravo and previous returns to Alpha. Each wait polls the mini
        // player's title until it updates.
        mini.findViewById(R.id.mp_iv_playing_next).performClick();
        idleUntil(() -> "Bravo".equals(text(mini, R.id.tv_playing_song_title)));
        assertEquals("Bravo", text(mini, R.id.tv_playing_song_title));
        mini.findViewById(R.id.mp_iv_playing_prev).performClick();
        idleUntil(() -> "Alpha".equals(text(mini, R.id.tv_playing_song_title)));
        assertEquals("Alpha", text(mini, R.id.tv_playing_song_title));
        // With a song playing, the play button pauses it.
        mini.findViewById(R.id.mp_iv_playing_play).performClick();
        idle(10);
        assertFalse(MusicPlayerManager.isPlaying());
        mini.findViewById(R.id.mp_iv_cover_playing_song).performClick();
        // The cover tap starts PlayerInsideActivity for a result with request code 12, the same
        // code LibraryTabsTest uses to simulate that player returning.
        ShadowActivity.IntentForResult player = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PlayerInsideActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(12, player.requestCode);
        // A new list holding the queue's songs is passed in, so removeSongs does not receive the
        // queue list it changes. Emptying the queue should hide the mini player.
        MusicPlayerManager.removeSongs(new ArrayList<>(MusicPlayerManager.getPlayingQueue()));
        idle(10);
        assertEquals(View.GONE, mini.getVisibility());
    }

    // ---- the rules and branches those jobs rest on --------------------------------------------------------------

    @Test
    public void searchMatchesTitleOrFileNameCountsTheSongsAndClearingRestoresTheList() throws Exception {
        launch();
        // The search label carries the song count, 3 here.
        assertEquals(app.getString(R.string.lb_search_by_name) + " (3)", text(home.getWindow().getDecorView(), R.id.mp_txt_search_title));
        click(R.id.mp_ib_song_search);
        // "B" matches Bravo by title and Alpha by its file name b.mp3. Charlie, which lives in
        // a.mp3, matches neither.
        search("B");
        assertEquals(Arrays.asList("Alpha", "Bravo"), rows()); // Alpha lives in b.mp3
        search("zzz");
        assertTrue(rows().isEmpty());
        // When no song matches, the ads block is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.mp_ll_ads_root).getVisibility());
        // An empty query restores the full list.
        search("");
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows());
    }

    @Test
    public void sortDirectionCheckboxReversesTheList() throws Exception {
        launch();
        click(R.id.mp_btn_sort_list);
        // Ticking the ascending box flips the default title order.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mp_chk_ascending).performClick();
        idle(10);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), rows());
    }

    @Test
    public void songIntentIsIgnoredWhilePlayingOrWhenTheSongIsUnknown() throws Exception {
        launch();
        // Cursor id 999 matches no song, so the intent is dropped and the queue stays empty.
        controller.newIntent(new Intent(app, MainHomeActivity.class).putExtra("CURCOR_SONG_KEY", 999));
        idle(5);
        assertTrue(MusicPlayerManager.getPlayingQueue().isEmpty());
        clickRow(0);
        // While Alpha plays, an intent for c.mp3 must leave the current song and the three-song
        // queue alone.
        controller.newIntent(songIntent("c.mp3", 0));
        idle(5);
        assertEquals("Alpha", MusicPlayerManager.getCurrentSong().getTitle());
        assertEquals(3, MusicPlayerManager.getPlayingQueue().size());
    }

    @Test
    public void toastRequestIsDroppedWhileTheHomeIsInTheBackground() throws Exception {
        launch();
        // Pausing sends the activity to the background before the broadcast arrives.
        controller.pause();
        MusicUtils.sendShowToastBroadcast(MusicPlayerManager.service, R.string.msg_unable_play_file, "unplayable3");
        idle(3);
        // With the home paused, no toast appears at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void drawerShowsTheQueuePositionAndSetsThePlayModes() throws Exception {
        launch();
        clickRow(1);
        click(R.id.btn_menu);
        // Bravo is the second of three songs in the queue, shown with a 1-based index.
        assertEquals("#2/3", text(home.getWindow().getDecorView(), R.id.tv_title_now_playing_index));
        click(R.id.rl_layout_item_shuffle_on);
        assertTrue(MusicPlayerManager.isShuffleMode());
        assertEquals(app.getString(R.string.lb_shuffle_action_hint), text(home.getWindow().getDecorView(), R.id.mp_tv_preset_shuffle));
        click(R.id.rl_layout_item_repeat_one);
        assertEquals(2, MusicPlayerManager.getRepeatMode());
        assertEquals(app.getString(R.string.value_repeat_mode_repeat_current_song), text(home.getWindow().getDecorView(), R.id.mp_tv_preset_order));
    }

    /**
     * Maps songs to their titles in queue order, so lists can be compared as plain strings.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
