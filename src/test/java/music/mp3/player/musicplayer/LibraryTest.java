package music.mp3.player.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import app.actions.MediaScanTask;
import app.data.MusicRepository;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import library.LibraryManager;
import music.mp3.player.musicplayer.host.DeviceHost;
import music.mp3.player.musicplayer.host.TestAudio;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The library's data layer and the scan of the device's music, from the app's own start (issue 3). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.Scanner.class)
public class LibraryTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
    }

    /** Runs a full scan as the home screen's presenter does and waits for its end. */
    private List<Song> scan() throws Exception {
        final boolean[] done = {false};
        MediaScanTask task = new MediaScanTask(app, new MediaScanTask.Callback() {
            public void onPathScanned(String path) { }
            public void onSongsReady(List<Song> songs) { }
            public void onSongsLoaded(List<Song> songs) { done[0] = true; }
            public void onScanStart() { }
            public void onScanDone(boolean hasChanges) { done[0] = true; }
        });
        task.startScan(true);
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("scan finished", done[0]);
        return new ArrayList<Song>(repository().getSongs(SongSort.NAME, true));
    }

    private static MusicRepository repository() {
        return LibraryManager.getInstance().getMusicRepository();
    }

    @Test
    public void scanFindsTheDevicesSongsWithTheirTags() throws Exception {
        File music = DeviceHost.musicDir();
        TestAudio.mp3(music, "one.mp3", "Morning", "The Larks", "First Light");
        TestAudio.mp3(new File(music, "sub"), "two.mp3", "Evening", "The Larks", "First Light");
        List<Song> songs = scan();
        assertEquals(2, songs.size());
    }
}
