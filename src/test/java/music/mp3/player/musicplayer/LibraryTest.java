/*
 * Robolectric tests of the music library: each test writes tagged mp3 files with TestAudio into
 * the DeviceHost music folder, then runs a MediaScanTask directly or launches MainHomeActivity to
 * start a scan, and checks what the MusicRepository from the LibraryManager singleton returns
 * afterwards. The default EventBus delivers AppEvents to onEvent, which records their types in
 * events so tests can check that a change was announced. Work posted to the main thread runs only
 * when a test idles the main looper, so every wait loops: sleep 10 ms, idle, check a flag, up to
 * 400 times, then assert the flag.
 */
package music.mp3.player.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import app.actions.MediaLibraryLoader;
import app.actions.MediaScanTask;
import app.data.MusicRepository;
import app.event.AppEvent;
import app.event.EventType;
import app.settings.AppSettings;
import appcontext.AppContextProvider;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import library.LibraryManager;
import music.mp3.player.musicplayer.host.DeviceHost;
import music.mp3.player.musicplayer.host.TestAudio;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The library's data layer, the scan of the device's music and the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.Scanner.class)
public class LibraryTest {
    /**
     * The Robolectric application for this test; the scan task and the broadcast in the media
     * store test both use it.
     */
    private Application app;
    /**
     * Types of every AppEvent received since setUp, in arrival order; JUnit makes a new instance
     * per test, so the list starts empty each time.
     */
    private final List<EventType> events = new ArrayList<>();
    /**
     * Folder the scans read; tests put their mp3 files here, in subfolders where the test needs
     * folders.
     */
    private File music;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        // Registered here and unregistered in tearDown, because the default bus is process-wide
        // and would otherwise keep a finished test's instance as a subscriber.
        EventBus.getDefault().register(this);
        music = DeviceHost.musicDir();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(AppEvent event) {
        // Only the type is kept, which is all the tests compare.
        events.add(event.getType());
    }

    private static MusicRepository repository() {
        return LibraryManager.getInstance().getMusicRepository();
    }

    private static List<Song> songs() {
        // Songs sorted by title ascending, copied into an ArrayList so tests can index into them;
        // for titles "Morning" and "Evening", index 0 is "Evening".
        return new ArrayList<Song>(repository().getSongs(SongSort.NAME, true));
    }

    /**
     * The flag is a one-element array so an anonymous callback can set it; the limit of 400 rounds
     * of 10 ms gives about four seconds before the assertion fails.
     */
    private static void idleUntil(boolean[] flag) throws InterruptedException {
        for (int i = 0; i < 400 && !flag[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("finished in time", flag[0]);
    }

    /** A full scan as the home screen starts it (startScan), or the settings' rescan walk (loadAndScan). */
    private void scan(boolean rescan) throws Exception {
        // The wait ends on whichever callback comes first, onSongsLoaded or onScanDone, since the
        // two entry points may finish through different callbacks.
        final boolean[] done = {false};
        MediaScanTask task = new MediaScanTask(app, new MediaScanTask.Callback() {
            public void onPathScanned(String path) { }
            public void onSongsReady(List<Song> songs) { }
            public void onSongsLoaded(List<Song> songs) { done[0] = true; }
            public void onScanStart() { }
            public void onScanDone(boolean hasChanges) { done[0] = true; }
        });
        if (rescan) {
            task.loadAndScan();
        } else {
            task.startScan(true);
        }
        idleUntil(done);
    }

    @Test
    public void appStartOpensTheLibraryLoadsSettingsAndAppliesTheLanguage() {
        assertSame(app, MusicPlayerApplication.instance);
        assertTrue(LibraryManager.getInstance().isInitialized());
        assertTrue(AppSettings.isInitialized(app));
        assertTrue(repository().isSongDatabaseEmpty());

        // Setting the language alone is not checked; the configuration change on the application
        // is what is expected to make French the default locale.
        AppContextProvider.setLanguage(app, "fr");
        app.onConfigurationChanged(new Configuration());
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void theLauncherScansTheDevicesMusicAndAnnouncesTheNewList() throws Exception {
        TestAudio.mp3(music, "one.mp3", "Morning", "The Larks", "First Light");
        // The second file sits in the subfolder "live" so its folder name can be checked against
        // the repository.
        TestAudio.mp3(new File(music, "live"), "two.mp3", "Evening", "Clouds", "Weather");

        // Launching the home screen is the only trigger here; the loop below waits for
        // SONG_LIST_CHANGED to appear among the recorded events rather than for a scan callback.
        Robolectric.buildActivity(MainHomeActivity.class).setup();
        boolean[] announced = {false};
        for (int i = 0; i < 400 && !announced[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            announced[0] = events.contains(EventType.SONG_LIST_CHANGED);
        }
        assertTrue(announced[0]);
        // Sorted by title, "Evening" (in live) comes before "Morning" (at the top of the music
        // folder), which fixes the indices used below.
        List<Song> songs = songs();
        assertEquals(2, songs.size());
        assertEquals("Evening", songs.get(0).getTitle());
        assertEquals("Clouds", songs.get(0).getArtistName());
        assertEquals("Weather", songs.get(0).getAlbumName());
        assertEquals("Morning", songs.get(1).getTitle());
        assertEquals(new File(music, "one.mp3").getPath(), songs.get(1).getData());
        assertEquals("live", repository().getFolderOfSong(songs.get(0)).getName());
    }

    @Test
    public void songsUnderNomediaAreHiddenAndGoneFilesDropOutOnTheNextScan() throws Exception {
        // Four files: two at the top of the music folder, one in secret, which gets a .nomedia
        // marker, and one in the dot-named folder .dot.
        File kept = TestAudio.mp3(music, "kept.mp3", "Kept", "A", "B");
        File gone = TestAudio.mp3(music, "gone.mp3", "Gone", "A", "B");
        File secret = new File(music, "secret");
        TestAudio.mp3(secret, "hidden.mp3", "Hidden", "A", "B");
        new File(secret, ".nomedia").createNewFile();
        TestAudio.mp3(new File(music, ".dot"), "dot.mp3", "Dot", "A", "B");

        // A first scan followed by the rescan walk, so both entry points have run over the same
        // files before the repository is read.
        scan(false);
        scan(true);
        List<Song> all = new ArrayList<Song>(repository().getAllSongs());
        // getAllSongs holds three of the four files, and isOutStore is true exactly for a path
        // inside secret; the path is the assertion message, so a failure names the song.
        assertEquals(3, all.size());
        for (Song song : all) {
            assertEquals(song.getData(), song.getData().contains("/secret/"), song.isOutStore());
        }

        // Deleting a file the repository already holds and scanning again must drop that song,
        // leaving two in the sorted list.
        assertTrue(gone.delete());
        scan(false);
        List<Song> left = songs();
        assertEquals(2, left.size());
        // Checked through the list's string form, so the deleted path must not appear anywhere in
        // it.
        assertFalse(left.toString().contains(gone.getPath()));
        assertTrue(kept.exists());
    }

    @Test
    public void albumsArtistsAndFoldersGroupTheSongs() throws Exception {
        // Two songs of Ann's album Alpha at the top level and one of Bob's album Beta in folder b,
        // giving two albums, two artists and two folders.
        TestAudio.mp3(music, "a1.mp3", "A1", "Ann", "Alpha");
        TestAudio.mp3(music, "a2.mp3", "A2", "Ann", "Alpha");
        TestAudio.mp3(new File(music, "b"), "b1.mp3", "B1", "Bob", "Beta");
        scan(false);

        List<Album> albums = MediaLibraryLoader.queryAlbums(app);
        assertEquals(2, albums.size());
        // The order of queryAlbums is not relied on; whichever entry is Alpha is picked by name.
        Album alpha = albums.get(0).getAlbumName().equals("Alpha") ? albums.get(0) : albums.get(1);
        assertEquals(2, alpha.getNoOfTracks());
        assertEquals(2, repository().getAlbumSongs("Alpha", SongSort.NAME, true).size());

        List<Artist> artists = MediaLibraryLoader.queryArtists(app);
        assertEquals(2, artists.size());
        assertEquals(1, repository().getArtistSongs("Bob", SongSort.NAME, true).size());

        List<Folder> folders = new ArrayList<Folder>(repository().getFolders());
        assertEquals(2, folders.size());
        // As with the albums, folder b is found by name, not by position.
        Folder b = folders.get(0).getName().equals("b") ? folders.get(0) : folders.get(1);
        assertEquals(1, repository().getSongsByFolder(b.getId(), SongSort.NAME, true).size());
    }

    @Test
    public void favouritesHistoryTrashAndExcludedFoldersComeFromTheDatabase() throws Exception {
        // X sits at the top level and Y in folder skip; sorted by title, X is at index 0 and Y at
        // index 1.
        TestAudio.mp3(music, "x.mp3", "X", "Ann", "Alpha");
        TestAudio.mp3(new File(music, "skip"), "y.mp3", "Y", "Ann", "Alpha");
        scan(false);
        Song x = songs().get(0);
        Song y = songs().get(1);

        repository().addSongToFavorites(x);
        assertEquals(1, repository().getPlaylistSongs(repository().getFavoritePlaylist().getId(), SongSort.NAME, true).size());

        // Recent plays are recorded by cursor id, and recording one is expected to post
        // RECENT_PLAYED_LIST_CHANGED on the bus.
        repository().recordRecentPlayed(x.getCursorId());
        assertEquals("X", ((Song) repository().getRecentlyPlayedSongs(SongSort.NAME, true).get(0)).getTitle());
        assertTrue(events.contains(EventType.RECENT_PLAYED_LIST_CHANGED));

        List<Song> trash = new ArrayList<>();
        trash.add(x);
        // A trashed song shows in the trash list and leaves the name-sorted song list, so one song
        // remains.
        repository().moveSongsToTrash(trash);
        assertEquals(1, repository().getTrashedSongs(SongSort.NAME, true, 0).size());
        assertEquals(1, songs().size());

        // Excluding Y's folder removes the last song from the sorted list, which then is empty.
        repository().setFolderExcluded(repository().getFolderOfSong(y), true);
        assertEquals("skip", ((Folder) repository().getExcludedFolders().get(0)).getName());
        assertTrue(songs().isEmpty());
    }

    @Test
    public void aMediaStoreChangeRefreshesTheSongsTab() throws Exception {
        TestAudio.mp3(music, "first.mp3", "First", "A", "B");
        scan(false);
        // The scan runs before the launch, so the list already holds the single song when the
        // observer is attached.
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.mp_rv_list);
        final boolean[] refreshed = {false};
        // Attached after the first fill, so only a later change of the adapter sets the flag.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        // The app's own media-store-changed action, limited to this package; the test expects it
        // to refresh the list, still with one song.
        app.sendBroadcast(new Intent("music.mp3.player.musicplayer.mediastorechanged").setPackage(app.getPackageName()));
        idleUntil(refreshed);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
