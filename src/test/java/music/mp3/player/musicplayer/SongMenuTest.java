/*
 * Robolectric tests that start the home screen over a small library of four generated MP3 songs,
 * one of them under the SD card, and drive each song, album and trash job through the real menus.
 * setUp creates the files and registers their 12000 ms duration; start runs a media scan, waits
 * for it, then builds MainHomeActivity and waits until every title has a row. The helpers pump the
 * main looper with short sleeps so background work can post back. They find rows by their shown
 * text, open the song or album menu, and press dialog buttons. Each test then checks files on
 * disk, the library's song records, toasts or the intents started.
 */
package music.mp3.player.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.actions.MediaScanTask;
import app.settings.AppSettings;
import app.util.MusicUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.utility.SharedPreference;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import library.LibraryManager;
import music.mp3.player.musicplayer.host.DeviceHost;
import music.mp3.player.musicplayer.host.TestAudio;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.editor.TrimSongActivity;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.tageditor.ChangeCoverObjActivity;
import music.mp3.player.musicplayer.ui.trash.ManageTrashActivity;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The song menu ("⋮" of a song row) and the editing jobs it opens, each reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.Scanner.class, qualifiers = "w360dp-h800dp") // a phone screen: every row in sight
public class SongMenuTest {
    /**
     * Kept for checks on disk: morning sits in the music folder, dusk under the SD card's Music
     * folder.
     */
    private Application app;
    private MainHomeActivity home;
    private File morning;
    private File dusk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        File music = DeviceHost.musicDir();
        morning = TestAudio.mp3(music, "morning.mp3", "Morning", "The Larks", "First Light");
        File evening = TestAudio.mp3(music, "evening.mp3", "Evening", "The Larks", "First Light");
        File noon = TestAudio.mp3(music, "noon.mp3", "Noon", "Owls", "Day");
        dusk = TestAudio.mp3(new File(DeviceHost.sdCard(), "Music"), "dusk.mp3", "Dusk", "Bats", "Night");
        for (File f : new File[] {morning, evening, noon, dusk}) { // what the device's decoder finds in them
            // The player shadow learns a 12000 ms duration for each file, with no preparation
            // delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        }
        start("Dusk", "Evening", "Morning", "Noon");
    }

    /**
     * Starts the home screen over the library an earlier start left (the app's scan of the device's music has run:
     * the Songs tab loads the library once, at its start) and waits until it lists the songs.
     */
    private void start(String... titles) throws InterruptedException {
        // A one-element array lets the anonymous callback set the flag that the waiting loop
        // reads.
        final boolean[] done = {false};
        new MediaScanTask(app, new MediaScanTask.Callback() {
            public void onPathScanned(String path) { }
            public void onSongsReady(List<Song> songs) { }
            // Loading the songs or finishing the scan ends the wait, whichever is reported.
            public void onSongsLoaded(List<Song> songs) { done[0] = true; }
            public void onScanStart() { }
            public void onScanDone(boolean hasChanges) { done[0] = true; }
        }).startScan(true);
        // At most 200 rounds of idle(1), each sleeping 20 ms, so the wait gives up after a few
        // seconds; a library that is not ready then shows up as failed row lookups.
        for (int i = 0; i < 200 && !done[0]; i++) {
            idle(1);
        }
        // setup() takes the activity through create, start, resume and making it visible, so its
        // views are laid out for find.
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        for (int i = 0; i < 100 && !listsAll(titles); i++) {
            idle(1);
        }
    }

    private boolean listsAll(String... titles) {
        for (String title : titles) {
            if (row(home, title) == null) {
                return false;
            }
        }
        return true;
    }

    // ---- helpers: run the main looper, find rows, open the song menu, answer dialogs ----

    private static void idle(int rounds) throws InterruptedException {
        // The looper is run, then the thread sleeps so background threads can post; the last call
        // runs whatever they posted during the final sleep.
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order for a shown TextView whose text equals the given text
     * exactly; the first match wins.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The list row (a child of the RecyclerView) showing this text on the activity's screen, or null. */
    private static View row(Activity activity, String text) {
        View v = find(screen(activity), text);
        // Climbs from the matched TextView to the ancestor whose parent is the RecyclerView, i.e.
        // the row itself.
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Opens the song menu from the "⋮" of the song's row on the home screen and picks the item. */
    private void choose(String title, int item) throws InterruptedException {
        View row = row(home, title);
        assertNotNull(title + " listed", row);
        // The menu opens as a dialog, so the item is looked up in the latest dialog shown.
        row.findViewById(R.id.mp_ib_item_song_more).performClick();
        idle(2);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        idle(5);
    }

    /** The song menu's "Rename file" with the new name typed and confirmed. */
    private void rename(String title, String newName) throws InterruptedException {
        choose(title, R.id.vg_item_rename_file);
        MaterialDialog rename = dialog();
        rename.getInputEditText().setText(newName);
        press(rename, DialogAction.POSITIVE);
    }

    /**
     * The latest dialog is assumed to be a MaterialDialog; callers use it only after a step that
     * shows one.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(MaterialDialog dialog, DialogAction button) throws InterruptedException {
        dialog.getActionButton(button).performClick();
        idle(10);
    }

    private static Song song(String title) {
        // getAllSongs is searched, so songs moved to the trash are still found here, as the delete
        // tests need.
        for (Song s : (List<Song>) LibraryManager.getInstance().getMusicRepository().getAllSongs()) {
            if (title.equals(s.getTitle())) {
                return s;
            }
        }
        return null;
    }

    /** Whether the library's lists (all read MusicRepository.getSongs) hold the song. */
    private static boolean listed(String title) {
        for (Song s : (List<Song>) LibraryManager.getInstance().getMusicRepository().getSongs(SongSort.NAME, true)) {
            if (title.equals(s.getTitle())) {
                return true;
            }
        }
        return false;
    }

    private static String toast() {
        // Null when no toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    private void tab(String title) throws InterruptedException {
        // The tab is found by its title inside the tab strip only, so a row with the same text
        // elsewhere cannot match.
        find(screen(home).findViewById(R.id.mp_pager_tab), title).performClick();
        idle(20);
    }

    // ---- one test per job ----

    @Test
    public void playNextPutsTheSongAfterThePlayingOneButThePlayingSongIsNotQueued() throws Exception {
        // Tapping the row starts playback of Evening, which the next check relies on.
        row(home, "Evening").performClick();
        idle(10);
        assertEquals("Evening", MusicPlayerManager.getCurrentSong().getTitle());
        choose("Evening", R.id.vg_item_add_song_to_queue);
        assertEquals(app.getString(R.string.msg_cannot_enqueue_the_current_song), toast());
        choose("Noon", R.id.vg_item_add_song_to_play_next);
        List<String> queue = new ArrayList<>();
        for (Song s : MusicPlayerManager.getPlayingQueue()) {
            queue.add(s.getTitle());
        }
        // Noon must sit right after the playing song, and the queue must hold four entries after
        // play next.
        assertEquals(queue.indexOf("Evening") + 1, queue.indexOf("Noon"));
        assertEquals(4, queue.size());
    }

    @Test
    public void editTagsWritesTitleAndAlbumIntoTheFileAndTheLibrary() throws Exception {
        choose("Morning", R.id.vg_item_edit_tag);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.mp_title1)).setText("Dawn");
        ((EditText) editor.findViewById(R.id.mp_title2)).setText("Early Hours");
        editor.findViewById(R.id.mp_btn_ok).performClick();
        idle(30);
        Tag tag = AudioFileIO.read(morning).getTag();
        assertEquals("Dawn", tag.getFirst(FieldKey.TITLE));
        assertEquals("Early Hours", tag.getFirst(FieldKey.ALBUM));
        // The library no longer has a song titled Morning: the record now carries the new title
        // and album.
        assertNull(song("Morning"));
        assertEquals("Early Hours", song("Dawn").getAlbumName());
    }

    @Test
    public void propertiesShowTheFilesNamePathAndSize() throws Exception {
        choose("Morning", R.id.btn_ic_info);
        View properties = dialog().getCustomView();
        assertEquals("Morning", ((TextView) properties.findViewById(R.id.mp_tv_song_name)).getText().toString());
        assertEquals(morning.getPath(), ((TextView) properties.findViewById(R.id.mp_tv_location)).getText().toString());
        // Only presence of a size text is checked, not its format.
        assertFalse(((TextView) properties.findViewById(R.id.mp_tv_file_size)).getText().toString().isEmpty());
    }

    @Test
    public void shareSendsTheFileThroughTheAppsContentUri() throws Exception {
        choose("Morning", R.id.vg_item_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content Uri under the app's provider, not as a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("music.mp3.player.musicplayer.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("morning.mp3"));
    }

    @Test
    public void deleteMovesTheSongToTheTrashAndOutOfTheList() throws Exception {
        choose("Morning", R.id.vg_item_delete);
        press(dialog(), DialogAction.POSITIVE);
        assertFalse("gone from the lists", listed("Morning"));
        // Deleting only moves the song to the trash: the file stays and the record is flagged.
        assertTrue(morning.exists());
        assertTrue(song("Morning").getTrash());
    }

    @Test
    public void renameOfThePlayingSongIsRefused() throws Exception {
        row(home, "Morning").performClick();
        idle(10);
        choose("Morning", R.id.vg_item_rename_file);
        // Renaming the playing song stops at a toast and leaves the file in place.
        assertEquals(app.getString(R.string.msg_cant_rename_playing_song), toast());
        assertTrue(morning.exists());
    }

    @Test
    public void renameRenamesTheFileOnceTheUserAllowsIt() throws Exception {
        rename("Morning", "sunrise");
        // Renaming waits for the system's permission to write the file; answering yes lets it go
        // ahead.
        DeviceHost.answerMediaRequest(home, true);
        idle(10);
        File renamed = new File(morning.getParentFile(), "sunrise.mp3");
        assertTrue(renamed.exists());
        assertFalse(morning.exists());
        // The record keeps its tag title, Morning, and now points at the new path.
        assertEquals(renamed.getPath(), song("Morning").getData());
    }

    /** "Set as ringtone", then OK in the guide: the system's screen where the user allows changing settings. */
    private ShadowActivity.IntentForResult ringtoneUpToTheSettingsScreen() throws InterruptedException {
        choose("Morning", R.id.vg_item_set_as_ringtone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        return request;
    }

    @Test
    public void ringtoneBecomesTheSystemDefaultOnceWritingSettingsIsAllowed() throws Exception {
        ShadowActivity.IntentForResult request = ringtoneUpToTheSettingsScreen();
        // The write-settings permission is granted through the app ops shadow before the result
        // comes back, as if the user had allowed it there.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(5);
        String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
        assertNotNull(ringtone);
        // The ringtone setting is a Uri whose last segment is the song's media store id.
        assertEquals(String.valueOf(song("Morning").getCursorId()), Uri.parse(ringtone).getLastPathSegment());
    }

    // ---- album menu: change cover, rename ----

    /** Opens the Albums tab and the menu of the album's row. */
    private void albumMenu(String album, int item) throws InterruptedException {
        tab("Albums");
        View row = row(home, album);
        assertNotNull(album + " listed", row);
        // Album rows have their own more button, different from the song rows'.
        row.findViewById(R.id.mp_ib_item_album_more_list).performClick();
        idle(5);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        idle(10);
    }

    /** A 100 x 100 PNG in the device's Pictures folder, as the gallery would hand it over. */
    private static File picture() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File png = new File(dir, "sky.png");
        // A new RGB image starts all black; only its length is compared later.
        ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    @Test
    public void coverPickedForAnAlbumIsCroppedSavedAndUsedForTheAlbum() throws Exception {
        albumMenu("First Light", R.id.mp_pw_changecover);
        ChangeCoverObjActivity cover = Robolectric.buildActivity(ChangeCoverObjActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        cover.findViewById(R.id.mp_tv_use_phone_photo).performClick();
        // "Use phone photo" asks the gallery for a picture with a result.
        ShadowActivity.IntentForResult pick = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = picture();
        shadowOf(cover).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked picture goes straight on to the crop screen.
        ShadowActivity.IntentForResult crop = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // uCrop's own screen is left out (its matrix math needs native graphics): the crop lands in the output file
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(picture.toPath(), new File(output.getPath()).toPath());
        shadowOf(cover).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        cover.findViewById(R.id.mp_tv_save).performClick();
        idle(10);
        // The saved path is stored per album name and points to the cover file the album list
        // shows.
        String key = AppSettings.getAlbumCoverPath(app, "First Light"); // where the album list takes its cover from
        assertNotNull(key);
        // The crop output was a plain copy, so the saved cover must have the picture's length.
        assertEquals(picture.length(), new File(MusicUtils.getUserAlbumCoverPath(key)).length());
    }

    @Test
    public void renamingAnAlbumRenamesItForAllItsSongs() throws Exception {
        albumMenu("First Light", R.id.mp_pw_rename);
        MaterialDialog rename = dialog();
        rename.getInputEditText().setText("Last Light");
        press(rename, DialogAction.POSITIVE);
        idle(20);
        assertEquals("Last Light", song("Morning").getAlbumName());
        assertEquals("Last Light", song("Evening").getAlbumName());
        // Noon belongs to another album and keeps its album name.
        assertEquals("Day", song("Noon").getAlbumName());
    }

    @Test
    public void sharingAnAlbumSendsAllItsSongs() throws Exception {
        albumMenu("First Light", R.id.mp_pw_share);
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both songs of First Light are sent, each as a content Uri.
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
    }

    // ---- trash ----

    private void delete(String title) throws InterruptedException {
        choose(title, R.id.vg_item_delete);
        press(dialog(), DialogAction.POSITIVE);
        idle(10);
    }

    /** Settings tab, "Manage trash". */
    private ManageTrashActivity openTrash() throws InterruptedException {
        tab("Settings");
        // The trash is opened from the Settings tab and built from the intent the home screen
        // started.
        screen(home).findViewById(R.id.mp_ll_settings_manage_trash).performClick();
        ManageTrashActivity trash = Robolectric.buildActivity(ManageTrashActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle(20);
        return trash;
    }

    /** The titles the trash list shows, top to bottom. */
    private static List<String> titles(ManageTrashActivity trash) {
        // Only rows attached to the RecyclerView are read, so all titles count only when they fit
        // on the screen set in @Config.
        RecyclerView list = trash.findViewById(R.id.mp_rv_song_to_pl_data);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.mp_tv_item_song_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void trashRestoresASongAndDeletesTheOthersForGood() throws Exception {
        delete("Morning");
        delete("Noon");
        ManageTrashActivity trash = openTrash();
        assertEquals(2, titles(trash).size());
        row(trash, "Morning").performClick();
        // Restore acts on the rows picked by tapping and asks for confirmation in a dialog.
        trash.findViewById(R.id.mp_tv_restore_action).performClick();
        idle(2);
        press(dialog(), DialogAction.POSITIVE);
        idle(20);
        assertTrue("back in the lists", listed("Morning"));
        assertEquals(Collections.singletonList("Noon"), titles(trash));

        ((CheckBox) trash.findViewById(R.id.mp_cb_check_all)).setChecked(true);
        trash.findViewById(R.id.mp_tv_delper_action).performClick();
        // Deleting for good also waits for the system's permission to remove the file.
        DeviceHost.answerMediaRequest(trash, true);
        idle(20);
        // After a permanent delete the song is gone from the library altogether, not just flagged.
        assertNull(song("Noon"));
        assertTrue(titles(trash).isEmpty());
    }

    /** Picks an entry of the trash's sort and filter popup. */
    private static void sortOrFilter(ManageTrashActivity trash, int entry) throws InterruptedException {
        trash.findViewById(R.id.mp_btn_sort_list).performClick();
        idle(2);
        // The sort and filter entries live in a popup window, reached through the application
        // shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
                .performClick();
        idle(20);
    }

    @Test
    public void trashFiltersByTimeTrashedSortsAndSearches() throws Exception {
        delete("Morning");
        delete("Evening");
        delete("Noon");
        Song noon = song("Noon"); // trashed three days ago
        // The trash time is in seconds; three days back puts Noon outside the two-day filter and
        // inside the seven-day one.
        noon.setTimeGoTrash(System.currentTimeMillis() / 1000 - 3 * 86400);
        LibraryManager.getInstance().getMusicRepository().updateSongs(Collections.singletonList(noon));
        ManageTrashActivity trash = openTrash();
        sortOrFilter(trash, R.id.rb_sort_song_title); // the trash starts in descending order
        assertEquals(Arrays.asList("Noon", "Morning", "Evening"), titles(trash));
        sortOrFilter(trash, R.id.mp_chk_ascending);
        assertEquals(Arrays.asList("Evening", "Morning", "Noon"), titles(trash));
        sortOrFilter(trash, R.id.mp_chk_filter_2days);
        // With the two-day filter, Noon is hidden and the ascending title order stays.
        assertEquals(Arrays.asList("Evening", "Morning"), titles(trash));
        sortOrFilter(trash, R.id.mp_chk_filter_7days);
        assertEquals(3, titles(trash).size());

        ((EditText) trash.findViewById(R.id.mp_actv_song_search_track)).setText("eve");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the search waits for typing to pause
        idle(20);
        assertEquals(Collections.singletonList("Evening"), titles(trash));
    }

    @Test
    public void trimCutsAPartOfTheSongIntoANewFile() throws Exception {
        // what the device's decoder reports for the file
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(morning.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        Thread.sleep(1000); // the user's moment over the cut: the library's scans count whole seconds
        choose("Morning", R.id.vg_item_trim_song);
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        // The request code is part of the menu's contract with the trim screen.
        assertEquals(1234, edit.requestCode);
        TrimSongActivity trim = Robolectric.buildActivity(TrimSongActivity.class, edit.intent).setup().get();
        ((SeekBar) trim.findViewById(R.id.mp_sb_trim_start)).setProgress(10); // 1 s to 12 s: the Songs tab hides songs of 10 s or less
        trim.findViewById(R.id.mp_btn_trim_save).performClick();
        // The cut runs in an AsyncTask; the loop waits up to 100 rounds for the screen to finish
        // after success.
        for (int i = 0; i < 100 && !trim.isFinishing(); i++) {
            idle(1);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        // The name comes from the song's file name plus "_cut", keeping the .mp3 extension.
        File cut = new File(morning.getParentFile(), "morning_cut.mp3");
        assertTrue(cut.exists());
        // The cut holds only part of the audio bytes and no tags, so it is non-empty and smaller
        // than the song.
        assertTrue(cut.length() > 0 && cut.length() < morning.length());
        // Passing RESULT_OK back to the home screen makes it pick up the new file.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, null);
        for (int i = 0; i < 100 && row(home, "morning_cut") == null; i++) {
            idle(1);
        }
        // Since the cut carries no tags, its row shows the file's base name as its title.
        assertNotNull("the Songs tab lists the new song", row(home, "morning_cut"));
    }

    /**
     * The song on the SD card renamed from its menu, up to the system's folder picker that the guide to the card's
     * access leads to (three pages, then "done").
     */
    private ShadowActivity.IntentForResult renameOnTheSdCardUpToThePicker() throws Exception {
        rename("Dusk", "nightfall");
        // The guide to the card's access has three pages: two "next" clicks, then "done".
        screen(home).findViewById(R.id.mp_btn_next_intro).performClick();
        screen(home).findViewById(R.id.mp_btn_next_intro).performClick();
        idle(2);
        screen(home).findViewById(R.id.mp_btn_done_intro).performClick();
        assertNull("the guide closes", screen(home).findViewById(R.id.mp_btn_done_intro));
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        return picker;
    }

    @Test
    public void renameOnTheSdCardAsksForTheCardsAccessThenRenames() throws Exception {
        ShadowActivity.IntentForResult picker = renameOnTheSdCardUpToThePicker();
        Uri card = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3A");
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(card));
        idle(5);
        // The chosen tree Uri is stored in preferences under MP_TREE_URI.
        assertEquals(card.toString(), SharedPreference.getString(app, "MP_TREE_URI", null));
        DeviceHost.answerMediaRequest(home, true); // the pending rename runs: the system asks to allow the write
        idle(10);
        // With the card's access stored, the pending rename completes on the SD card.
        assertTrue(new File(dusk.getParentFile(), "nightfall.mp3").exists());
        assertFalse(dusk.exists());
    }

    // ---- the rules and error paths these jobs rest on ----

    @Test
    public void renameToTheNameOfAnotherFileIsRefused() throws Exception {
        // "evening" matches the existing evening.mp3, so the rename stops at a toast before any
        // write request.
        rename("Morning", "evening");
        assertEquals(app.getString(R.string.msg_song_name_exist), toast());
        assertNull("no write request", shadowOf(home).getLastIntentSenderRequest());
        assertTrue(morning.exists());
    }

    @Test
    public void ringtoneStaysUnsetWhenTheUserDoesNotAllowWritingSettings() throws Exception {
        ShadowActivity.IntentForResult request = ringtoneUpToTheSettingsScreen();
        // The settings screen returns without the permission granted, so no ringtone is set.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle(5);
        assertEquals(app.getString(R.string.msg_alert_write_settings_has_been_denied), toast());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void trimIsRefusedForAFileThatIsGone() throws Exception {
        assertTrue(morning.delete()); // removed by another app after the scan
        choose("Morning", R.id.vg_item_trim_song);
        // The menu refuses the trim with a toast and starts no trim screen.
        assertEquals(app.getString(R.string.msg_not_support_trim_audio_file), toast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void aCutThatEndsAfterItsScreenIsLeftIsStillAnnounced() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(morning.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        choose("Morning", R.id.vg_item_trim_song);
        ActivityController<TrimSongActivity> trim = Robolectric.buildActivity(TrimSongActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup();
        trim.get().findViewById(R.id.mp_btn_trim_save).performClick();
        // Destroying the screen before the task reports exercises onTrimDone's path for a finished
        // screen; the saved toast is still shown.
        trim.pause().stop().destroy(); // the user leaves while the cut runs
        File cut = new File(morning.getParentFile(), "morning_cut.mp3");
        for (int i = 0; i < 100 && toast() == null; i++) {
            idle(1);
        }
        // The toast names the full path of the new file.
        assertEquals(app.getString(R.string.msg_trim_saved, cut.getAbsolutePath()), toast());
    }

    @Test
    public void deleteForGoodKeepsTheSongsWhenTheUserRefuses() throws Exception {
        delete("Morning");
        ManageTrashActivity trash = openTrash();
        ((CheckBox) trash.findViewById(R.id.mp_cb_check_all)).setChecked(true);
        trash.findViewById(R.id.mp_tv_delper_action).performClick();
        // Refusing the system's permission keeps the song trashed, its file on disk and its row in
        // the list.
        DeviceHost.answerMediaRequest(trash, false);
        idle(20);
        assertEquals(app.getString(R.string.msg_permission_denied), toast());
        assertTrue(song("Morning").getTrash());
        assertTrue(morning.exists());
        assertEquals(Collections.singletonList("Morning"), titles(trash));
    }

    @Test
    public void renameOnTheSdCardIsDroppedWhenTheCardsAccessIsNotGiven() throws Exception {
        ShadowActivity.IntentForResult picker = renameOnTheSdCardUpToThePicker();
        // Without the card's access the rename is dropped: the file stays and no write request is
        // made.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        idle(5);
        assertEquals(app.getString(R.string.msg_rename_song_failed), toast());
        assertTrue(dusk.exists());
        assertNull(shadowOf(home).getLastIntentSenderRequest());
    }
}
