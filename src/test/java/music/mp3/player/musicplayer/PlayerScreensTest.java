/*
 * Drives the app's player screens under Robolectric the way a user would. Each test starts from a
 * reset process, lets the launcher scan a two-song library written in setUp, then taps views,
 * dialogs and popups and checks the music service, the library repository or a notification. The
 * helpers chain: start builds the launcher and waits for the scan, openPlayer plays that list and
 * builds the player from the intent the mini player started, and moreMenu, queuePage and
 * lyricsPage each tap into one part of that player. Posted work runs only while the main looper is
 * idled, so every tap is followed by idle, waitFor or idleFor.
 */
package music.mp3.player.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.data.MusicRepository;
import app.settings.AppSettings;
import app.util.StatusBarUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import library.LibraryManager;
import music.mp3.player.musicplayer.host.DeviceHost;
import music.mp3.player.musicplayer.host.TestAudio;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.services.floatplayer.OutsidePlayingMusicService;
import music.mp3.player.musicplayer.ui.PlayerOutsideActivity;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.player.PlayerInsideActivity;
import music.mp3.player.musicplayer.ui.tageditor.ChangeLyricsActivity;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player screens, reached as a user does: the launcher scans and plays the library, a tap on the mini player opens
 * the full player (song page, queue page, "more" menu, sleep timer, speed, lyrics and their editor, screenshot); and
 * another app's "open with" of an audio file opens the outside player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.Scanner.class, DeviceHost.Decoder.class},
        instrumentedPackages = "music.mp3.player.musicplayer.pservices") // the service's clock is Robolectric's
public class PlayerScreensTest {
    // Set in setUp; used for system services, popup and activity shadows, and the outside player's
    // service binding.
    private Application app;
    // Set only by start, so it stays null in tests that skip it; openInApp calls start so that
    // newIntent can hand the song to this launcher.
    private ActivityController<MainHomeActivity> homeScreen;
    private MainHomeActivity home;
    // Kept by openPlayer so the lyrics test can pause, stop and later restart the player around
    // the editor.
    private ActivityController<PlayerInsideActivity> playerScreen;
    // The 20-minute file; the sleep-timer tests rely on it still playing well after their 15- and
    // 2-minute deadlines.
    private File evening;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The process reset runs before the host is installed and before the files are written
        // into its music folder.
        freshProcess();
        DeviceHost.install(app);
        // 20 * 60 = 1200 seconds of audio, titled "Evening"; sorted by name it comes before
        // Morning.
        evening = longMp3(DeviceHost.musicDir(), "one.mp3", "Evening", 20 * 60);
        File morning = TestAudio.mp3(DeviceHost.musicDir(), "two.mp3", "Morning", "The Larks", "First Light");
        // the device's decoder: each file's length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(evening.getPath()), new ShadowMediaPlayer.MediaInfo(20 * 60 * 1000, 0));
        // 20 * 60 * 1000 = 1,200,000 ms for Evening, matching the length written by longMp3;
        // Morning reports 12,000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(morning.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    /**
     * A real MP3 of the given length (silent 8 kbit/s MPEG-2.5 Layer III frames of 72 ms) with a title tag: Evening
     * plays past the sleep timer's deadlines without a change of track.
     */
    private static File longMp3(File dir, String name, String title, int seconds) throws Exception {
        // mkdirs returns false without error when the folder already exists, so repeated setUp
        // calls are harmless.
        dir.mkdirs();
        File file = new File(dir, name);
        // Only the first four header bytes are set; the other 68 bytes stay zero and form the
        // frame's silent body.
        byte[] frame = new byte[72];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xE3;
        frame[2] = (byte) 0x18;
        frame[3] = (byte) 0xC0;
        try (OutputStream out = new FileOutputStream(file)) {
            // Integer division gives the frame count: for 1200 s, 1,200,000 / 72 = 16,666 frames,
            // or 1,199,952 ms of audio, just under 20 minutes.
            for (int i = 0; i < seconds * 1000 / 72; i++) {
                out.write(frame);
            }
        }
        // jaudiotagger re-reads the finished frames, creates a default tag when the file has none,
        // sets the title, and commit writes it back so the scan finds "Evening".
        AudioFile audio = AudioFileIO.read(file);
        audio.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, title);
        audio.commit();
        return file;
    }

    /** ButterKnife's click debouncing re-enables clicks (a static flag) in a message of the main looper. */
    @After
    public void tearDown() {
        // One idle runs that pending message, so the next test does not start with clicks still
        // disabled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each test is a new run of the app's process: what an earlier test left in the process-wide singletons (the
     * library database, the music service) is dropped and the library opened for this Application as its onCreate
     * does; and, as on a device, the app's own unbindService is no disconnect.
     */
    private void freshProcess() throws Exception {
        // Reflection clears the static singleton, so getInstance on the next line builds a fresh
        // one instead of reusing the previous test's database.
        Field instance = LibraryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LibraryManager.getInstance().init(app);
        // A service reference left by an earlier test would otherwise be reused by
        // MusicPlayerManager.
        MusicPlayerManager.service = null;
        // With false, the shadow no longer calls onServiceDisconnected when the app unbinds, as
        // the class comment describes.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    // Five rounds of idling with 20 ms real sleeps, about 100 ms in all, give worker threads time
    // to post results and then run those posts on the main looper.
    private static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A user's tap, and the app's handling of it. */
    private static void tap(View view) throws Exception {
        // performClick returns true only when the view has a click listener, so a tap on an
        // unwired view fails the test here.
        assertTrue(view.performClick());
        idle();
    }

    /** Idles the main looper until the condition holds (work on the app's worker threads takes its time). */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        idle();
        // Up to 300 extra rounds, roughly 30 seconds of real time, before the final assertion
        // reports the condition as never met.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View root, int id) {
        // Throws a ClassCastException if the id is not a TextView and a NullPointerException if
        // the id is absent from the tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static MusicRepository library() {
        return LibraryManager.getInstance().getMusicRepository();
    }

    /** The launcher after its first scan has found the library (Evening, Morning). */
    private List<Song> start() throws Exception {
        homeScreen = Robolectric.buildActivity(MainHomeActivity.class).setup();
        home = homeScreen.get();
        // The scan runs off the main thread; the wait ends once both files are in the repository.
        waitFor(() -> library().getSongs(SongSort.NAME, true).size() == 2);
        // Sorted by name, index 0 is Evening and index 1 is Morning, the positions the tests rely
        // on; the copy decouples the returned list from the repository's.
        return new ArrayList<>(library().getSongs(SongSort.NAME, true));
    }

    /** The player screen, as a tap on the mini player's cover opens it while the library plays from Evening. */
    private PlayerInsideActivity openPlayer() throws Exception {
        // Starts the queue at position 0, so Evening is the playing song before the player opens.
        MusicPlayerManager.playListAt(home, start(), 0, true);
        idle();
        tap(home.findViewById(R.id.mp_iv_cover_playing_song));
        // Robolectric only records started activities, so the player is built by hand from the
        // intent the tap produced; getNextStartedActivity also removes it from the shadow's
        // record.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerInsideActivity.class.getName(), next.getComponent().getClassName());
        playerScreen = Robolectric.buildActivity(PlayerInsideActivity.class, next).setup();
        idle();
        return playerScreen.get();
    }

    /** A tap on an item of the player's "more" popup. */
    private void moreMenu(PlayerInsideActivity player, int item) throws Exception {
        tap(player.findViewById(R.id.mp_ib_player_more));
        // The popup is not in the activity's view tree, so its items are reached through the
        // application shadow's latest popup window.
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /** The queue page's list, after a tap on the player's queue button. */
    private static RecyclerView queuePage(PlayerInsideActivity player) throws Exception {
        tap(player.findViewById(R.id.iv_queue_menu));
        // The list is looked up only after the tap, once the pager shows the queue page.
        return player.findViewById(R.id.rv_playing_queue);
    }

    /** The lyrics page, after a tap on the player's "lyrics" link. */
    private static View lyricsPage(PlayerInsideActivity player) throws Exception {
        tap(player.findViewById(R.id.ll_song_lyric));
        return player.findViewById(R.id.fl_fragment_lyrics);
    }

    @Test
    public void fullPlayerShowsThePlayingSongAndItsButtonsDriveTheService() throws Exception {
        PlayerInsideActivity player = openPlayer();
        View screen = player.getWindow().getDecorView();
        assertEquals("Evening", text(screen, R.id.song_title));
        // Playback started in openPlayer, so this toggle pauses it.
        tap(player.findViewById(R.id.play_pause_toggle));
        assertFalse(MusicPlayerManager.isPlaying());
        // Next moves from Evening at position 0 to Morning at position 1, and the title view
        // follows.
        tap(player.findViewById(R.id.next));
        assertEquals("Morning", text(screen, R.id.song_title));
        tap(player.findViewById(R.id.shuffle));
        assertTrue(MusicPlayerManager.isShuffleMode());
    }

    @Test
    public void queuePagePlaysAnotherEntry() throws Exception {
        RecyclerView queue = queuePage(openPlayer());
        // Position 1 of the queue is Morning, as ordered by start.
        tap(queue.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("Morning", MusicPlayerManager.getCurrentSong().title);
    }

    @Test
    public void moreMenuAddsThePlayingSongToANewPlaylist() throws Exception {
        PlayerInsideActivity player = openPlayer();
        moreMenu(player, R.id.vg_menu_item_add_to_playlist);
        // The first dialog is the playlist picker; its "new playlist" row opens a second dialog
        // for the name.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.vg_add_new_playlist));
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("Road");
        // The positive button creates the playlist "Road" and adds the current song, Evening, to
        // it.
        tap(name.getActionButton(DialogAction.POSITIVE));
        Playlist road = library().findPlaylistByName("Road");
        assertTrue(library().isSongInPlaylist(MusicPlayerManager.getCurrentSong().getId(), road.getId()));
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItRunsOut() throws Exception {
        PlayerInsideActivity player = openPlayer();
        moreMenu(player, R.id.vg_menu_item_sleep_timer);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.mp_tv_50)); // 15 minutes
        // After 14 of the 15 minutes the song is still playing; since Evening runs 20 minutes, the
        // stop checked below can only come from the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        idle();
        assertTrue(MusicPlayerManager.isPlaying());
        // The last minute reaches the deadline, and the idle after it lets the stop take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        idle();
        assertFalse(MusicPlayerManager.isPlaying());
    }

    @Test
    public void speedDialogSetsThePlayingSpeed() throws Exception {
        PlayerInsideActivity player = openPlayer();
        tap(player.findViewById(R.id.vg_change_speed));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.mp_rb_speed_15));
        // A float delta of 0.001 absorbs rounding in the stored speed.
        assertEquals(1.5f, MusicPlayerManager.getPlaybackSpeed(), 0.001f);
        assertEquals("1.5", text(player.getWindow().getDecorView(), R.id.mp_tv_change_speed));
    }

    @Test
    public void lyricsSavedInTheEditorShowInTheLyricsPage() throws Exception {
        PlayerInsideActivity player = openPlayer();
        View lyrics = lyricsPage(player);
        tap(lyrics.findViewById(R.id.tv_add_lyrics));
        Intent edit = shadowOf(player).getNextStartedActivity();
        // The player leaves the foreground while the editor is shown, as a device would do;
        // restarting it later makes it reload the lyrics.
        playerScreen.pause().stop();
        ChangeLyricsActivity editor = Robolectric.buildActivity(ChangeLyricsActivity.class, edit).setup().get();
        EditText text = editor.findViewById(R.id.mp_et_lyrics);
        // The editor enables its field only after its loading work finishes, so text set earlier
        // could be overwritten.
        waitFor(text::isEnabled);
        text.setText("la la la");
        tap(editor.findViewById(R.id.mp_tv_save));
        // The editor finishes itself once the save completes, so the test waits for that before
        // going back to the player.
        waitFor(editor::isFinishing);
        // Restarting and resuming the player triggers the reload that fills the lyrics page with
        // the saved text.
        playerScreen.restart().start().resume();
        waitFor(() -> "la la la".equals(text(lyrics, R.id.tv_lyrics_detail)));
    }

    @Test
    public void screenshotIsSharedThroughTheFileProvider() throws Exception {
        PlayerInsideActivity player = openPlayer();
        tap(player.findViewById(R.id.action_take_screen_shot));
        // The extra 100 ms of looper time lets the delayed capture run and show its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.action_share));
        // The started activity is a chooser; the send intent it wraps is stored under
        // EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("music.mp3.player.musicplayer.provider", image.getAuthority());
        // A non-null stream shows the content URI resolves through the provider to a written
        // image.
        assertNotNull(app.getContentResolver().openInputStream(image));
    }

    @Test
    public void viewIntentPlaysTheFileInTheOutsidePlayer() throws Exception {
        // the device's retriever reads the file's tags (the file is not in the app's library)
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(evening.getPath()),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Evening");
        // The metadata must be registered before openWith, because the outside player reads the
        // tags when it starts.
        PlayerOutsideActivity outside = openWith(evening);
        assertEquals(evening.getPath(), outsideService().getCurrentSong().data);
        assertEquals("Evening", text(outside.getWindow().getDecorView(), R.id.mp_tvTitle));
        // its own notification: a tap shows the player again with the song
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test waits for the notification with id 1005 to exist and carry a title, because the
        // title can be filled in after the notification is first posted.
        waitFor(() -> shadowOf(manager).getNotification(1005) != null
                && shadowOf(shadowOf(manager).getNotification(1005)).getContentTitle() != null);
        Notification notification = shadowOf(manager).getNotification(1005);
        assertEquals("float_player_noti", notification.getChannelId());
        assertEquals("Evening", shadowOf(notification).getContentTitle().toString());
        // Sending the content intent records an activity start on the application shadow, which is
        // then built like a user's tap would open it.
        notification.contentIntent.send();
        PlayerOutsideActivity shown = Robolectric.buildActivity(PlayerOutsideActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        // The reopened player stays open because its service still holds the song.
        assertFalse(shown.isFinishing());
        assertEquals("Evening", text(shown.getWindow().getDecorView(), R.id.mp_tvTitle));
    }

    @Test
    public void openInAppHandsTheSongToTheLauncher() throws Exception {
        start();
        PlayerOutsideActivity outside = openWith(evening);
        // The tap moves playback forward, and the launcher is expected to keep that position.
        tap(outside.findViewById(R.id.mp_action_next_10));
        // Handing the song over pauses the outside service and starts the launcher with an intent.
        tap(outside.findViewById(R.id.mp_tv_open_hint));
        assertFalse(outsideService().isPlaying());
        // newIntent delivers that intent to the launcher built by start, as an already-running
        // activity would receive it.
        homeScreen.newIntent(shadowOf(outside).getNextStartedActivity());
        idle();
        assertEquals("Evening", MusicPlayerManager.getCurrentSong().title);
        // Only the handed-over song is queued, at 10,000 ms or later after the forward tap.
        assertEquals(1, MusicPlayerManager.getPlayingQueue().size());
        assertTrue(MusicPlayerManager.getCurrentPosition() >= 10000);
    }

    // The rules the jobs rest on.

    @Test
    public void sleepTimerTakesCustomMinutesCountsDownAndTurnsOff() throws Exception {
        PlayerInsideActivity player = openPlayer();
        moreMenu(player, R.id.vg_menu_item_sleep_timer);
        Dialog timer = ShadowDialog.getLatestDialog();
        tap(timer.findViewById(R.id.mp_tv_custom));
        ((EditText) timer.findViewById(R.id.mp_input)).setText("2");
        tap(timer.findViewById(R.id.mp_done));
        long remaining = MusicPlayerManager.getSleepTimeRemaining();
        // 2 minutes is 120,000 ms; the lower bound of 119,000 ms leaves room for time spent since
        // the dialog was confirmed.
        assertTrue(remaining > 119000 && remaining <= 120000);
        // After 30 more seconds, about 90,000 ms remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        moreMenu(player, R.id.vg_menu_item_sleep_timer);
        timer = ShadowDialog.getLatestDialog();
        // With a timer running, the reopened dialog shows its countdown row instead of the
        // choices.
        assertEquals(View.VISIBLE, timer.findViewById(R.id.mp_rl_turn).getVisibility());
        // Since some milliseconds have already elapsed, the countdown reads just below 1:30, so
        // "01:2" followed by the seconds digit.
        assertTrue(text(timer.getWindow().getDecorView(), R.id.mp_tv_count_down).startsWith("01:2")); // 1.5 min left
        tap(timer.findViewById(R.id.mp_tv_turn_off));
        // Two minutes outlast the cancelled deadline, so continued playback shows the timer is
        // really off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        idle();
        assertTrue(MusicPlayerManager.isPlaying());
    }

    @Test
    public void miniPlayerShowsTheSleepTimersStopTimeOnlyWhileOneIsSet() throws Exception {
        MusicPlayerManager.playListAt(home, start(), 0, true);
        idle();
        View timerRow = home.findViewById(R.id.ll_timer_end_home_player);
        // With no sleep timer set, the stop-time row is hidden.
        assertEquals(View.GONE, timerRow.getVisibility());
        tap(home.findViewById(R.id.mp_ib_player_timer));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.mp_tv_50)); // 15 minutes
        assertEquals(View.VISIBLE, timerRow.getVisibility());
        // The shown stop time is the formatted stored timer value.
        assertEquals(StatusBarUtils.formatTimerTime(MusicPlayerManager.getSleepTimerValue()),
                text(timerRow, R.id.mp_tv_time_end_home_player));
        tap(home.findViewById(R.id.mp_ib_player_timer));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.mp_tv_turn_off));
        assertEquals(View.GONE, timerRow.getVisibility());
    }

    @Test
    public void queueEntryMenuRemovesTheSongFromTheQueue() throws Exception {
        PlayerInsideActivity player = openPlayer();
        RecyclerView queue = queuePage(player);
        // Opens the entry menu of Morning's row, at position 1.
        tap(queue.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mp_ib_item_song_more));
        // The pager's adapter tags its fragments "android:switcher:<pager id>:<position>";
        // position 0 is the queue page that owns the menu.
        Fragment page = player.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pager_player + ":0");
        Dialog menu = ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("popup_playing_queue")).getDialog();
        tap(menu.findViewById(R.id.mp_pw_rm_song_f_queue));
        // Only Evening remains, and the adapter shrinks to one row.
        assertEquals(1, MusicPlayerManager.getPlayingQueue().size());
        assertEquals("Evening", MusicPlayerManager.getPlayingQueue().get(0).title);
        assertEquals(1, queue.getAdapter().getItemCount());
    }

    @Test
    public void backClosesLyricsThenTheQueuePageThenThePlayer() throws Exception {
        PlayerInsideActivity player = openPlayer();
        ViewPager pages = player.findViewById(R.id.vp_pager_player);
        View lyrics = lyricsPage(player);
        // The first Back only hides the lyrics page.
        player.onBackPressed();
        idle();
        assertEquals(View.GONE, lyrics.getVisibility());
        queuePage(player);
        // The second Back leaves the queue page for the song page at item 1 without finishing the
        // player.
        player.onBackPressed();
        assertEquals(1, pages.getCurrentItem());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // from the drawer's "now playing": the queue page, and Back leaves at once
        tap(home.findViewById(R.id.rl_layout_item_play_queue));
        PlayerInsideActivity queue = Robolectric.buildActivity(PlayerInsideActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        // Opened this way, the player starts on item 0, and one Back finishes it.
        assertEquals(0, ((ViewPager) queue.findViewById(R.id.vp_pager_player)).getCurrentItem());
        queue.onBackPressed();
        assertTrue(queue.isFinishing());
    }

    @Test
    public void lyricsTextSizeChosenInItsPopupIsAppliedAndKept() throws Exception {
        PlayerInsideActivity player = openPlayer();
        View lyrics = lyricsPage(player);
        tap(lyrics.findViewById(R.id.iv_set_font_size));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mp_rb_bigger));
        assertTrue(AppSettings.isTextSizeXXLarge(player));
        TextView shown = lyrics.findViewById(R.id.tv_lyrics_detail);
        // getTextSize returns pixels, so the stored size in sp is multiplied by scaledDensity
        // before the comparison.
        assertEquals(AppSettings.getLyricsTextSize(player) * player.getResources().getDisplayMetrics().scaledDensity,
                shown.getTextSize(), 0.01f);
    }

    @Test
    public void outsidePlayerClosesWhenItHasNoSong() throws Exception {
        // an "open with" that carries no file
        assertTrue(Robolectric.buildActivity(PlayerOutsideActivity.class, new Intent(Intent.ACTION_VIEW))
                .setup().get().isFinishing());
        // a reopen (the notification's "show") while its service holds no song
        PlayerOutsideActivity reopened = Robolectric.buildActivity(PlayerOutsideActivity.class,
                new Intent("FLOAT_PLAYER_ACTION_SHOW_ACTIVITY")).setup().get();
        // This finish happens only after looper work runs, which is why the test idles before
        // checking.
        idle();
        assertTrue(reopened.isFinishing());
    }

    /** Another app's "open with" of the file: the outside player, once its service plays. */
    private PlayerOutsideActivity openWith(File file) throws Exception {
        // A file URI with the audio/mpeg type, as another app's "open with" would send.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg");
        PlayerOutsideActivity outside = Robolectric.buildActivity(PlayerOutsideActivity.class, view).setup().get();
        // Returns only once the service is playing, so callers can tap its controls right away.
        waitFor(() -> outsideService().isPlaying());
        return outside;
    }

    /** The outside player's service, reached as its activity binds it. */
    private OutsidePlayingMusicService outsideService() {
        // A one-element array lets the anonymous connection store the binder's service in a final
        // local.
        final OutsidePlayingMusicService[] bound = new OutsidePlayingMusicService[1];
        // BIND_AUTO_CREATE creates the service if it is not running; otherwise the call binds to
        // the existing instance that the activity started.
        app.bindService(new Intent(app, OutsidePlayingMusicService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((OutsidePlayingMusicService.LocalBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Robolectric delivers onServiceConnected through the main looper, so idling is needed
        // before reading; without a connection the result stays null.
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }
}
