/*
 * Robolectric tests of playback through the static MusicPlayerManager and PlayingMusicService,
 * with DeviceHost shadows for scanning, the media session, decoding and metadata retrieval. setUp
 * writes three songs that sort by title as Alpha and Bravo (Ann, album One) then Charlie (Bob,
 * album Two), and registers a receiver that records the service's metachanged and
 * repeatmodechanged broadcasts. Most tests first launch MainHomeActivity, wait for the service to
 * bind and the three songs to load, then act through the manager, service intents, media keys, the
 * notification, the widget or a media browser posing as Android Auto. Waits idle the main looper
 * and run started services in a polling loop; settle also moves the looper clock with real time so
 * the player's timed events fire.
 */
package music.mp3.player.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadata;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.settings.AppSettings;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import library.LibraryManager;
import music.mp3.player.musicplayer.host.DeviceHost;
import music.mp3.player.musicplayer.host.TestAudio;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.pservices.PlayingMusicService;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.widget.WidgetType1;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Playback: the music service reached from the app's start through the song list, the player manager, service
 * intents, media keys, the notification, the widget and Android Auto's media browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.Scanner.class, DeviceHost.Session.class, DeviceHost.Decoder.class,
        DeviceHost.Retriever.class})
public class PlaybackTest {
    // Prefix of the app's own actions; broadcasts and command add it, so tests pass only the short
    // name.
    private static final String P = "music.mp3.player.musicplayer.";
    // Package name the car browser claims; connectCar sets it both on its context and as the
    // package of this process's uid.
    private static final String GEARHEAD = "com.google.android.projection.gearhead";
    // Actions of the recorded broadcasts in arrival order; tests count them before and after a
    // step to see a new announcement.
    private final List<String> announced = new ArrayList<>();
    private Application app;
    private MainHomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File music = DeviceHost.musicDir();
        // Sorted by title these are at indices 0, 1 and 2, the indices playAt and the queue checks
        // use.
        TestAudio.mp3(music, "a.mp3", "Alpha", "Ann", "One");
        TestAudio.mp3(music, "b.mp3", "Bravo", "Ann", "One");
        TestAudio.mp3(music, "c.mp3", "Charlie", "Bob", "Two");
        DeviceHost.install(app);
        // Only these two actions are recorded, and RECEIVER_NOT_EXPORTED keeps the receiver to
        // this app.
        IntentFilter filter = new IntentFilter(P + "metachanged");
        filter.addAction(P + "repeatmodechanged");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        DeviceHost.stopServices();
    }

    /** The app's start: the launcher binds the service and scans the device's music. */
    private void start() {
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // The manager's static service field is set once binding completes; both it and the three
        // loaded songs are needed before any test acts.
        await(() -> MusicPlayerManager.service != null && songs().size() == 3);
    }

    private static List<Song> songs() {
        return new ArrayList<>(LibraryManager.getInstance().getMusicRepository().getSongs(SongSort.NAME, true));
    }

    // Each round idles the main looper, delivers intents given to startService through DeviceHost
    // and sleeps 10 ms; after 200 rounds, about two seconds, the condition is checked a last time
    // by the assertion.
    private void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DeviceHost.runStartedServices(app);
            sleep(10);
        }
        assertTrue("condition reached", condition.getAsBoolean());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turning the interruption into an AssertionError lets the helpers and lambdas that
            // sleep declare no checked exception.
            throw new AssertionError(e);
        }
    }

    /** Device time passes: the uptime clock (the player's, the handlers') follows the wall clock for ms. */
    private void settle(long ms) {
        // Each round idles the looper for exactly the wall time that passed, so device time keeps
        // step with real time; settle(800) moves the looper about 800 ms forward in steps of
        // roughly 10 ms and stops once at least 800 ms have passed.
        long start = System.currentTimeMillis();
        for (long last = start, now; last - start < ms; last = now) {
            sleep(10);
            now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            DeviceHost.runStartedServices(app);
        }
    }

    private PlayingMusicService service() {
        return MusicPlayerManager.service;
    }

    private String current() {
        return MusicPlayerManager.getCurrentSong().getTitle();
    }

    private List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (Song song : MusicPlayerManager.getPlayingQueue()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /** How many of the service's broadcasts of the action the app got so far. */
    private int broadcasts(String action) {
        // Idling first delivers broadcasts still queued on the main thread before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        return Collections.frequency(announced, P + action);
    }

    /** Waits until the service has announced a song after the given count of metachanged broadcasts and plays it. */
    private void awaitPlaying(String title, int announced) {
        // All three must hold together: a new metachanged since the count, the expected title and
        // playing, so the song that was playing before cannot satisfy the wait.
        await(() -> broadcasts("metachanged") > announced && title.equals(current()) && MusicPlayerManager.isPlaying());
    }

    private void playAt(int index) {
        // The count is taken before playing, so only an announcement made after the call ends the
        // wait; playAt(2) waits for Charlie to play.
        int announced = broadcasts("metachanged");
        MusicPlayerManager.playListAt(home, songs(), index, true);
        awaitPlaying(songs().get(index).getTitle(), announced);
    }

    /** A component sends the service one of its actions (the way the widget, the notification and the keys do). */
    private void command(String action) {
        // An explicit intent to the service with the prefixed action; the started services run
        // right away, so the next line can already assert the command's effect.
        app.startService(new Intent(P + action).setClass(app, PlayingMusicService.class));
        DeviceHost.runStartedServices(app);
    }

    private static Intent key(int keyCode) {
        // A key-down event with its down and event times both set to the current uptime and a
        // repeat count of 0.
        long now = SystemClock.uptimeMillis();
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
    }

    /** A media key the system broadcasts to the app's receiver. */
    private void press(int keyCode) {
        app.sendBroadcast(key(keyCode));
    }

    /** Android Auto: its own package, browsing the service the way a car does. */
    private MediaBrowserCompat connectCar() {
        // Browsing must come from the car's package; a browser built on the plain application is
        // left unconnected, as theBrowserAnswersOnlyTheCarAndPlaysAllOrShuffled shows.
        Context car = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return GEARHEAD;
            }
        };
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), GEARHEAD);
        MediaBrowserCompat browser = new MediaBrowserCompat(car, new ComponentName(app, PlayingMusicService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        await(browser::isConnected);
        return browser;
    }

    private List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String parentId) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // The callback collects children; the wait ends at the first non-empty load and the
        // subscription is dropped after, so a parent without children fails the wait.
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parent, List<MediaBrowserCompat.MediaItem> children) {
                items.addAll(children);
            }
        });
        await(() -> !items.isEmpty());
        browser.unsubscribe(parentId);
        return items;
    }

    private long playCount(Song song) {
        // Reads the app's database directly, read-only: the play count of the song's row in
        // HISTORY, keyed by cursor id, or 0 when it has no row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("music_player.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("SELECT PLAY_COUNT FROM HISTORY WHERE SONG_ID = ?",
                new String[]{String.valueOf(song.getCursorId())})) {
            return row.moveToFirst() ? row.getLong(0) : 0;
        } finally {
            db.close();
        }
    }

    // ---- the jobs ----

    @Test
    public void tappingASongPlaysTheListFromIt() {
        start();
        RecyclerView list = home.findViewById(R.id.mp_rv_list);
        // The second row on screen; its title is read from the view, so the test does not depend
        // on which song is there.
        View row = list.getChildAt(1);
        String title = ((TextView) row.findViewById(R.id.mp_tv_item_song_title)).getText().toString();
        row.performClick();
        await(MusicPlayerManager::isPlaying);
        assertEquals(title, current());
        // Tapping a row queues the whole list of three, not only the tapped song.
        assertEquals(3, MusicPlayerManager.getPlayingQueue().size());
        assertTrue(broadcasts("metachanged") > 0);
    }

    @Test
    public void transportMovesThroughTheQueuePausesAndResumes() {
        start();
        playAt(0);
        int announced = broadcasts("metachanged");
        MusicPlayerManager.skipToNext();
        awaitPlaying("Bravo", announced);
        announced = broadcasts("metachanged");
        MusicPlayerManager.playPrevious();
        awaitPlaying("Alpha", announced);
        MusicPlayerManager.pausePlayback();
        // Pausing takes effect at once, with no wait.
        assertFalse(MusicPlayerManager.isPlaying());
        // Seeking while paused must land exactly on 5000 ms before play resumes.
        MusicPlayerManager.seekTo(5000);
        await(() -> MusicPlayerManager.getCurrentPosition() == 5000);
        MusicPlayerManager.togglePlayback();
        await(MusicPlayerManager::isPlaying);
    }

    @Test
    public void shuffleAndRepeatModesAreKeptAndAnnounced() {
        start();
        // The shuffle mode becomes 1, the original queue stays the name-sorted list, and the mode
        // is saved under SAVED_SHUFFLE_MODE.
        MusicPlayerManager.shuffleAndPlay(home, songs(), true);
        await(MusicPlayerManager::isPlaying);
        assertEquals(1, service().getShuffleMode());
        assertEquals(songs(), MusicPlayerManager.getOriginalQueue());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("SAVED_SHUFFLE_MODE", 0));
        // Mode 2 repeats the current song, which the end of this test relies on.
        MusicPlayerManager.setRepeatMode(2);
        assertTrue(broadcasts("repeatmodechanged") > 0);
        String song = current();
        // Seeking close to the end lets the song finish within the settle below.
        MusicPlayerManager.seekTo(11500);
        settle(800); // the song ends and, repeated, starts again
        await(() -> MusicPlayerManager.isPlaying() && song.equals(current()));
    }

    @Test
    public void playNextAndAddToQueuePlaceTheSongs() {
        start();
        List<Song> all = songs();
        // The queue starts with Alpha alone; an added song goes to the end, a play-next song right
        // after the playing one, giving Alpha, Charlie, Bravo.
        MusicPlayerManager.playListAt(home, new ArrayList<>(all.subList(0, 1)), 0, true);
        await(MusicPlayerManager::isPlaying);
        MusicPlayerManager.addSongsToQueue(new ArrayList<>(all.subList(1, 2)));
        MusicPlayerManager.addSongsToPlayNext(new ArrayList<>(all.subList(2, 3)));
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), queueTitles());
        assertFalse("the playing song is refused", MusicPlayerManager.addSongsToQueue(new ArrayList<>(all.subList(0, 1))));
    }

    @Test
    public void theQueueIsEditedAroundThePlayingSong() {
        start();
        playAt(0);
        // Moving Charlie from index 2 to 0 shifts Alpha, still playing, to position 1.
        MusicPlayerManager.moveQueueItem(2, 0);
        await(() -> queueTitles().equals(Arrays.asList("Charlie", "Alpha", "Bravo")));
        assertEquals(1, MusicPlayerManager.getPlayingPosition());
        // songs().get(1) is Bravo, leaving Charlie and Alpha.
        MusicPlayerManager.removeSongFromQueue(songs().get(1));
        assertEquals(Arrays.asList("Charlie", "Alpha"), queueTitles());
        MusicPlayerManager.playAtIndex(0);
        await(() -> "Charlie".equals(current()) && MusicPlayerManager.isPlaying());
    }

    @Test
    public void theQueueIsRestoredWhenTheServiceIsCreatedAgain() {
        start();
        playAt(1);
        // Bravo is left paused at 4000 ms, and settle gives the service a second of device time
        // before it is created again.
        MusicPlayerManager.seekTo(4000);
        MusicPlayerManager.pausePlayback();
        settle(1000);
        DeviceHost.restartService(app, PlayingMusicService.class);
        PlayingMusicService restarted = DeviceHost.service(PlayingMusicService.class);
        // The new instance must bring back the queue of three, the position and the song.
        await(() -> restarted.getQueueSize() == 3 && restarted.getPosition() == 4000);
        assertEquals("Bravo", restarted.getCurrentSong().getTitle());
    }

    @Test
    public void theSleepTimerPausesAtItsDeadline() {
        start();
        playAt(0);
        // After 300 ms the 1500 ms timer has not fired; a further 1500 ms puts it past its
        // deadline, and the player then pauses.
        MusicPlayerManager.setSleepTimer(1500);
        settle(300);
        assertTrue(MusicPlayerManager.isPlaying());
        settle(1500);
        await(() -> !MusicPlayerManager.isPlaying());
        assertTrue(MusicPlayerManager.isSleepTimerFired());
    }

    @Test
    public void theSpeedIsSetAndKeptForTheNextSong() {
        start();
        playAt(0);
        // The speed is expected to hold through the skip to the next song.
        MusicPlayerManager.setPlaybackSpeed(1.5f);
        assertEquals(1.5f, MusicPlayerManager.getPlaybackSpeed(), 0);
        int announced = broadcasts("metachanged");
        MusicPlayerManager.skipToNext();
        awaitPlaying("Bravo", announced);
        await(() -> MusicPlayerManager.getPlaybackSpeed() == 1.5f);
    }

    @Test
    public void unpluggingTheHeadphonesPauses() {
        start();
        playAt(0);
        // The system's audio-becoming-noisy broadcast, sent on headphone removal.
        app.sendBroadcast(new Intent("android.media.AUDIO_BECOMING_NOISY"));
        await(() -> !MusicPlayerManager.isPlaying());
    }

    @Test
    public void serviceCommandsSkipJumpAndPause() {
        start();
        playAt(0);
        int announced = broadcasts("metachanged");
        command("skip");
        awaitPlaying("Bravo", announced);
        // next10s jumps ten seconds forward from near the start of Bravo, hence the wait for at
        // least 10000 ms.
        command("next10s");
        await(() -> MusicPlayerManager.getCurrentPosition() >= 10000);
        command("togglepause");
        await(() -> !MusicPlayerManager.isPlaying());
    }

    @Test
    public void theNotificationShowsTheSongWithItsActionsAndOpensTheApp() throws Exception {
        start();
        playAt(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 is posted before its content is filled in, so the wait also
        // covers the title.
        await(() -> shadowOf(manager).getNotification(1) != null
                && shadowOf(shadowOf(manager).getNotification(1)).getContentTitle() != null);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Alpha", shadowOf(notification).getContentTitle().toString());
        assertEquals("Ann", shadowOf(notification).getContentText().toString());
        assertEquals("playing_notification", notification.getChannelId());
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            actions.add(shadowOf(action.actionIntent).getSavedIntent().getAction());
        }
        // The action order is fixed; actions[2], the skip action, is sent below and moves to
        // Bravo.
        assertEquals(Arrays.asList(P + "rewind", P + "togglepause", P + "skip", P + "quitorpause"), actions);
        notification.actions[2].actionIntent.send();
        DeviceHost.runStartedServices(app);
        await(() -> "Bravo".equals(current()));
        notification.contentIntent.send();
        assertEquals(MainHomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the classic style: the song in the notification's own view
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("classic_notification", true).apply();
        await(() -> shadowOf(manager).getNotification(1).contentView != null);
        View classic = shadowOf(manager).getNotification(1).contentView.apply(app, null);
        assertEquals("Bravo", ((TextView) classic.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aHeadsetPressTogglesPlay() {
        start();
        playAt(0);
        // A single press, left alone for 500 ms so no further press can join it, toggles playback.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        settle(500);
        await(() -> !MusicPlayerManager.isPlaying());
    }

    @Test
    public void aMediaKeyRightAfterABluetoothConnectIsIgnoredUnlessAutoplayIsAllowed() {
        start();
        playAt(0);
        MusicPlayerManager.pausePlayback();
        AppSettings.setAutoplayAllowed(app, false);
        // With autoplay disallowed, a play key right after the Bluetooth connect broadcast leaves
        // the player paused; once allowed, the same key plays.
        app.sendBroadcast(new Intent("android.bluetooth.device.action.ACL_CONNECTED"));
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        settle(500);
        assertFalse(MusicPlayerManager.isPlaying());
        AppSettings.setAutoplayAllowed(app, true);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        await(MusicPlayerManager::isPlaying);
    }

    @Test
    public void theWidgetShowsTheSongAndItsButtonsDriveTheService() {
        start();
        playAt(0);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // A widget added after playback began shows the current song once updated; its next button
        // drives the service.
        int id = shadowOf(widgets).createWidget(WidgetType1.class, R.layout.widget_type1);
        settle(300);
        View view = shadowOf(widgets).getViewFor(id);
        assertEquals("Alpha", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        view.findViewById(R.id.iv_skip_next).performClick();
        await(() -> "Bravo".equals(current()));
    }

    @Test
    public void theCarBrowsesAlbumsAndPlaysASongOfOne() {
        start();
        MediaBrowserCompat browser = connectCar();
        // The first album under "album" is One, holding Alpha and Bravo; playing its second item
        // leaves a queue of the album's two songs.
        List<MediaBrowserCompat.MediaItem> albums = children(browser, "album");
        assertEquals("One", albums.get(0).getDescription().getTitle().toString());
        List<MediaBrowserCompat.MediaItem> songs = children(browser, albums.get(0).getMediaId());
        assertEquals(2, songs.size());
        DeviceHost.sessionCommand(service().getMediaSession(), GEARHEAD, "onPlayFromMediaId", songs.get(1).getMediaId(), null);
        await(() -> MusicPlayerManager.isPlaying() && "Bravo".equals(current()));
        assertEquals(2, MusicPlayerManager.getPlayingQueue().size());
    }

    /** Puts a picture (size x size) into the tags of one of the device's audio files. */
    private static void embedCover(String fileName, int size) throws Exception {
        // A black size x size PNG is written into the file's tag and committed to disk; tests call
        // this before start so the scan finds the file with its picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
        AudioFile file = AudioFileIO.read(new File(DeviceHost.musicDir(), fileName));
        Artwork artwork = ArtworkFactory.getNew();
        artwork.setBinaryData(png.toByteArray());
        artwork.setMimeType("image/png");
        file.getTag().setField(artwork);
        file.commit();
    }

    @Test
    public void theSessionPublishesTheSongItsBlurredCoverAndTheCarsActions() throws Exception {
        embedCover("c.mp3", 40);
        // commit stores the setting at once, before the service starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("blurred_album_art", true).commit();
        start();
        MediaBrowserCompat browser = connectCar();
        playAt(2);
        await(() -> DeviceHost.Session.metadata != null);
        assertEquals("Charlie", DeviceHost.Session.metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        // the file's own picture, blurred (sampled down to half its size)
        assertEquals(20, DeviceHost.Session.metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART).getWidth());
        // The custom actions come from the session's playback state as a controller on the
        // browser's token sees it, in this order.
        PlaybackStateCompat state = new MediaControllerCompat(app, browser.getSessionToken()).getPlaybackState();
        List<String> actions = new ArrayList<>();
        for (PlaybackStateCompat.CustomAction action : state.getCustomActions()) {
            actions.add(action.getAction());
        }
        assertEquals(Arrays.asList("aa_action_pre10", "aa_action_favorit", "aa_action_repeat", "aa_action_shuffle"), actions);
        // The car's shuffle action sets the shuffle mode to 1.
        DeviceHost.sessionCommand(service().getMediaSession(), GEARHEAD, "onCustomAction", "aa_action_shuffle", null);
        await(() -> service().getShuffleMode() == 1);
    }

    // ---- the rules they rest on ----

    @Test
    public void whenASongEndsTheRepeatModeDecidesWhatFollows() {
        start();
        playAt(2);
        MusicPlayerManager.setRepeatMode(0); // to the end of the queue: the last song stops there
        // Seeking to 11500 ms and settling 800 ms lets the song end; the same step is used under
        // each repeat mode.
        MusicPlayerManager.seekTo(11500);
        settle(800);
        await(() -> !MusicPlayerManager.isPlaying() && "Charlie".equals(current()));
        MusicPlayerManager.setRepeatMode(1); // all: the queue starts again
        MusicPlayerManager.togglePlayback();
        MusicPlayerManager.seekTo(11500);
        settle(800);
        await(() -> MusicPlayerManager.isPlaying() && "Alpha".equals(current()));
        MusicPlayerManager.setRepeatMode(3); // stop after the current song
        MusicPlayerManager.seekTo(11500);
        settle(800);
        await(() -> !MusicPlayerManager.isPlaying() && "Alpha".equals(current()));
    }

    @Test
    public void aShuffledQueueIsRestoredInItsShuffledOrder() {
        start();
        MusicPlayerManager.shuffleAndPlay(home, songs(), true);
        await(MusicPlayerManager::isPlaying);
        // The order shuffleAndPlay produced; the service is paused and given device time before it
        // is created again.
        List<String> shuffled = queueTitles();
        MusicPlayerManager.pausePlayback();
        settle(700);
        DeviceHost.restartService(app, PlayingMusicService.class);
        PlayingMusicService restarted = DeviceHost.service(PlayingMusicService.class);
        await(() -> restarted.getQueueSize() == 3 && restarted.getShuffleMode() == 1);
        List<String> restored = new ArrayList<>();
        for (Object song : restarted.getQueue()) {
            restored.add(((Song) song).getTitle());
        }
        assertEquals(shuffled, restored);
        // The restored current song is the first of the shuffled queue, where playback began.
        assertEquals(shuffled.get(0), restarted.getCurrentSong().getTitle());
    }

    @Test
    public void aSongSkippedSoonAfterItStartedIsNotCountedAsPlayed() {
        start();
        List<Song> all = songs();
        playAt(0);
        int announced = broadcasts("metachanged");
        // Removing the playing Alpha opens Bravo; Bravo is skipped right away, so HISTORY holds no
        // plays for it.
        MusicPlayerManager.removeSongFromQueue(all.get(0)); // the next song opens, then plays
        awaitPlaying("Bravo", announced);
        announced = broadcasts("metachanged");
        MusicPlayerManager.skipToNext();
        awaitPlaying("Charlie", announced);
        assertEquals(0, playCount(all.get(1)));
    }

    @Test
    public void songsTakenOutOfThePlayingQueueLeaveItPlaying() {
        start();
        List<Song> all = songs();
        playAt(0);
        // Charlie is removed while Alpha plays; playback continues and the queue shrinks to Alpha,
        // Bravo.
        MusicPlayerManager.removeSongs(new ArrayList<>(all.subList(2, 3))); // e.g. moved to the trash
        settle(200);
        assertTrue(MusicPlayerManager.isPlaying());
        assertEquals(Arrays.asList("Alpha", "Bravo"), queueTitles());
        int announced = broadcasts("metachanged");
        MusicPlayerManager.removeSongs(new ArrayList<>(all.subList(0, 1))); // the playing one: the next plays
        awaitPlaying("Bravo", announced);
    }

    @Test
    public void commandsKeepFavouritesAndModesAndQuit() {
        start();
        playAt(0);
        command("addremovefav");
        await(() -> LibraryManager.getInstance().getMusicRepository().isSongInFavorites(MusicPlayerManager.getCurrentSong().getId()));
        command("repeat"); // all -> stop after the song
        // The change is asserted right after the command, which command already delivered.
        assertEquals(3, service().getRepeatMode());
        // Turning shuffle on keeps Alpha as the current song.
        command("shuffle");
        assertEquals(1, service().getShuffleMode());
        assertEquals("Alpha", current());
        int announced = broadcasts("metachanged");
        command("rewindhandset"); // the previous song even at the start of one, wrapping in shuffle
        await(() -> broadcasts("metachanged") > announced && MusicPlayerManager.getPlayingPosition() == 2
                && MusicPlayerManager.isPlaying());
        command("quitorpause"); // pauses while playing, then has the notifier resume
        await(() -> !MusicPlayerManager.isPlaying());
        command("quitorpause");
        await(MusicPlayerManager::isPlaying);
        // After the second quitorpause the service's notifier is active again; quitservice then
        // makes the service stop itself.
        assertTrue(service().isNotifierActive());
        command("quitservice");
        assertTrue(shadowOf(service()).isStoppedBySelf());
    }

    @Test
    public void headsetPressesCountedWithinTheirWindowSkipOrGoBack() {
        start();
        playAt(1);
        // Two presses within the window skip from Bravo to Charlie; three go back from Charlie to
        // Bravo.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        settle(500);
        await(() -> "Charlie".equals(current()));
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        await(() -> "Bravo".equals(current()));
        int announced = broadcasts("metachanged");
        // Media keys not sent to the session reach the app through its broadcast receiver.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        awaitPlaying("Charlie", announced);
        // while its session is active, the system hands the keys to the session first
        DeviceHost.sessionCommand(service().getMediaSession(), "com.android.systemui", "onMediaButton",
                key(KeyEvent.KEYCODE_MEDIA_PAUSE), 0, null);
        await(() -> !MusicPlayerManager.isPlaying());
    }

    @Test
    public void aPauseKeyFromTheSystemPauses() {
        start();
        playAt(1);
        // A pause key sent by broadcast, not through the session.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        await(() -> !MusicPlayerManager.isPlaying());
    }

    @Test
    public void theBrowserAnswersOnlyTheCarAndPlaysAllOrShuffled() {
        start();
        // The app's own package, without the car's, gets no connection within 100 ms.
        MediaBrowserCompat other = new MediaBrowserCompat(app, new ComponentName(app, PlayingMusicService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        other.connect();
        settle(100);
        assertFalse(other.isConnected());
        connectCar();
        // play_all starts the name-sorted list at Alpha; a search for "char" plays Charlie;
        // shuffle_all sets shuffle while the original queue stays the full sorted list.
        DeviceHost.sessionCommand(service().getMediaSession(), GEARHEAD, "onPlayFromMediaId", "play_all", null);
        await(() -> MusicPlayerManager.isPlaying() && "Alpha".equals(current()));
        DeviceHost.sessionCommand(service().getMediaSession(), GEARHEAD, "onPlayFromSearch", "char", null);
        await(() -> "Charlie".equals(current()));
        DeviceHost.sessionCommand(service().getMediaSession(), GEARHEAD, "onPlayFromMediaId", "shuffle_all", null);
        await(() -> service().getShuffleMode() == 1 && MusicPlayerManager.isPlaying());
        assertEquals(songs(), MusicPlayerManager.getOriginalQueue());
    }

    @Test
    public void aWidgetPlacedBeforeAnythingPlaysSaysSoAndOpensTheApp() {
        // No start here: the widget is placed before the service exists, shows the no-song
        // message, and a tap on its root opens the home screen.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(WidgetType1.class, R.layout.widget_type1);
        View view = shadowOf(widgets).getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_msg_no_selected_song).getVisibility());
        view.findViewById(R.id.vg_root).performClick();
        assertEquals(MainHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
