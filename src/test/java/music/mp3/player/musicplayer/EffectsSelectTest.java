/*
 * Drives the app on Robolectric from its launcher to the equalizer, the sound effects screen and
 * the multiple-selection screens. It checks the results on the audio effects made on the player's
 * session, on broadcasts, on the music repository and on the play queue. Each test writes its
 * songs into the device's music folder, waits for the scan, then moves from screen to screen. Each
 * screen is built from the intent the previous one started. Work that finishes on other threads is
 * waited for by polling with the main looper idled, and each tap is followed by idling so the next
 * tap counts.
 */
package music.mp3.player.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.net.Uri;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.data.MusicRepository;
import app.util.MusicUtils;
import audio.effects.AudioEffectsManager;
import audio.effects.EqualizerPreset;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import library.LibraryManager;
import music.mp3.player.musicplayer.host.DeviceHost;
import music.mp3.player.musicplayer.host.TestAudio;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.album.list.ListAlbumFragment;
import music.mp3.player.musicplayer.ui.equalizer.AnalogController;
import music.mp3.player.musicplayer.ui.equalizer.EqualizerSeekBar;
import music.mp3.player.musicplayer.ui.equalizer.SoundEffectActivity;
import music.mp3.player.musicplayer.ui.main.CommonListSongActivity;
import music.mp3.player.musicplayer.ui.main.CommonListSongSelectActivity;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.selector.SelectMultipleObjActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The equalizer and effects, and multiple selection, each reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.Scanner.class, DeviceHost.Effect.class, DeviceHost.EqualizerEffect.class,
        DeviceHost.BassBoostEffect.class, DeviceHost.VirtualizerEffect.class, DeviceHost.ReverbEffect.class})
public class EffectsSelectTest {
    // The Robolectric application, fetched again before every test; used for string lookups,
    // broadcast and popup inspection, and activity checking.
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installed before anything else, because home() writes into DeviceHost.musicDir() and
        // every screen reads from the device it sets up.
        DeviceHost.install(app);
    }

    // ---------------------------------------------------------------- helpers

    private static void idle() throws InterruptedException {
        // Five rounds of idling with a 20 ms sleep give background work about 100 ms to post its
        // results; the last idle then runs anything posted during the final sleep.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (idling the main looper: Rx work runs on Schedulers.io()) until the condition holds. */
    private static void until(String what, Callable<Boolean> condition) throws Exception {
        // Polls at most 500 times at 20 ms each, so it gives up after roughly ten seconds; an
        // exception thrown by the condition is not caught and ends the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is evaluated once more here, so a result that arrives on the last round
        // still passes and a timeout fails with the given message.
        assertTrue(what, condition.call());
    }

    private static MusicRepository repo() {
        return LibraryManager.getInstance().getMusicRepository();
    }

    private static List<Song> songs() {
        // A fresh list sorted by name ascending, so callers can index and take sub-lists without
        // changing the repository's own collection; for example Alpha, Bravo, Charlie come back in
        // that order.
        return new ArrayList<Song>(repo().getSongs(SongSort.NAME, true));
    }

    /** The launcher, with the given songs (title, album) on the device and scanned. */
    private static MainHomeActivity home(String... titleAlbum) throws Exception {
        File dir = DeviceHost.musicDir();
        // Arguments are read in pairs, so an odd count throws on the missing album; with no
        // arguments no file is written and the wait below expects zero songs.
        for (int i = 0; i < titleAlbum.length; i += 2) {
            String title = titleAlbum[i];
            String album = titleAlbum[i + 1];
            // Each song goes into a subfolder named after its album with the fixed artist "Band",
            // so songs of different albums also land in different folders; the folder tests depend
            // on this.
            TestAudio.mp3(new File(dir, album), title + ".mp3", title, "Band", album);
        }
        // setup() creates, starts, resumes and shows the launcher, which starts the scan that the
        // wait below observes.
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // With four pairs, for example, this waits until exactly four songs are in the repository.
        until("songs scanned", () -> songs().size() == titleAlbum.length / 2);
        idle();
        return home;
    }

    /** The activity the given one asked to start, created and shown. */
    private static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // for the same activity return successive starts; null means nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so its extras such as an album or list
        // type reach the new screen exactly as the caller sent them.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** A tap, then the frame after it (ButterKnife takes one click per frame). */
    private static void click(View view) throws InterruptedException {
        view.performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant and the meta state is 0; each event is a
        // single-pointer event at the given view-local point.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // Returned to the MotionEvent pool after dispatch, so the event must not be kept past this
        // line.
        e.recycle();
    }

    /** Lays a list out so that its rows exist as views. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Robolectric does not lay out views on its own; without an exact 1000 by 3000 measure and
        // layout the RecyclerView binds no rows and getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** The newest effect of the type made on the player's audio session. */
    private static <T extends AudioEffect> T sessionEffect(Class<T> type) {
        // Effects from earlier sessions or from before recreateAudioEffects stay in MADE, so the
        // list is walked from the end to return the most recently created match.
        List<DeviceHost.Effect> made = DeviceHost.Effect.MADE;
        for (int i = made.size() - 1; i >= 0; i--) {
            DeviceHost.Effect effect = made.get(i);
            // Only effects attached to the player's current session id count; an effect of the
            // right class on any other session is skipped.
            if (type.isInstance(effect.effect) && effect.session == MusicPlayerManager.getAudioSessionId()) {
                return type.cast(effect.effect);
            }
        }
        // Null when no matching effect was made; callers then fail with a NullPointerException
        // rather than an assertion message.
        return null;
    }

    private static TextView presetName(Activity eq) {
        return eq.findViewById(R.id.mp_tvPresetName);
    }

    /** Drawer "Equalizer", then the chooser's "app equalizer". */
    private static SoundEffectActivity appEqualizer(MainHomeActivity home) throws Exception {
        click(home.findViewById(R.id.layout_item_equalizer));
        // The chooser is taken as whatever dialog was shown last, so no other dialog may appear
        // between the drawer tap and this line.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.mp_tv_option_app));
        return started(home, SoundEffectActivity.class);
    }

    /** The on/off switch, answering the confirmation with the given button. */
    private static void switchOn(SoundEffectActivity eq, int button) throws Exception {
        click(eq.findViewById(R.id.mp_sw_onoff_eq));
        // The confirmation is expected to be a framework AlertDialog; BUTTON_POSITIVE confirms and
        // BUTTON_NEGATIVE cancels.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    /** Drags the band's slider up by a quarter of its height. */
    private static void raiseBand(SoundEffectActivity eq, int band) {
        ViewGroup bands = eq.findViewById(R.id.mp_ll_band_container);
        // Bands sit at even indexes of the container with other views between them, so band 2 is
        // child 4; five bands therefore give nine children.
        EqualizerSeekBar bar = bands.getChildAt(band * 2).findViewById(R.id.mp_eq_seekbar);
        float x = bar.getWidth() / 2f;
        // The drag starts at the thumb's current y, so the slider grabs the thumb rather than
        // jumping to a touched position.
        float y = bar.getCurrentCoordinate()[1];
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        // Screen y grows downward, so subtracting a quarter of the height moves the thumb up and
        // raises the level; the release happens at the same point so no further move is applied.
        touch(bar, MotionEvent.ACTION_MOVE, x, y - bar.getHeight() / 4f);
        touch(bar, MotionEvent.ACTION_UP, x, y - bar.getHeight() / 4f);
    }

    /** Opens the preset dropdown and picks the named preset. */
    private static void pickPreset(SoundEffectActivity eq, String name) throws Exception {
        click(eq.findViewById(R.id.mp_rlPreset));
        // The dropdown is a PopupWindow tracked by the application shadow, not a dialog, so it is
        // found through the latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = laidOut(popup.getContentView().findViewById(R.id.rv_menu_items));
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.mp_tvTitle);
            // Titles are matched exactly and case-sensitively, and only among rows that fit in the
            // laid-out 3000 px height.
            if (name.equals(title.getText().toString())) {
                click(rows.getChildAt(i));
                return;
            }
        }
        // Reaching here means no laid-out row carried that title.
        throw new AssertionError("no preset " + name);
    }

    /** Picks an item of the shown (AndroidX) popup menu. */
    private static void popupMenuItem(int position) throws InterruptedException {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a container whose first child is
        // the list, so both shapes are handled.
        View list = content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0);
        ListView items = (ListView) list;
        // performItemClick with a null view and the position as id fires the list's item listener
        // as a tap on that row would.
        items.performItemClick(null, position, position);
        idle();
    }

    private static MaterialDialog materialDialog() {
        // Throws ClassCastException when the latest dialog is some other kind, so callers use it
        // only right after an action that shows a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    // ---------------------------------------------------------------- open an equalizer

    /** The drawer's Equalizer offers a chooser; "device" opens the device's panel for the player's session. */
    @Test
    public void drawerEqualizerOffersTheDevicePanelForThePlayersSession() throws Exception {
        // No songs are written; the equalizer route does not need any.
        MainHomeActivity home = home();
        click(home.findViewById(R.id.layout_item_equalizer));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.mp_tv_option_device));

        // The device panel is started for a result, so it is read from the for-result queue rather
        // than with started().
        ShadowActivity.IntentForResult panel = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.intent.getAction());
        // The request code the app is expected to use for the panel; the session extra defaults to
        // 0 only when it is absent.
        assertEquals(11, panel.requestCode);
        int session = panel.intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0);
        assertEquals(MusicPlayerManager.getAudioSessionId(), session);
    }

    /** With the app's effects on there is no chooser; a device without a panel gets a toast. */
    @Test
    public void chooserIsSkippedWhenEffectsAreOnAndADeviceWithoutPanelIsTold() throws Exception {
        MainHomeActivity home = home();
        // With activity checking on, Robolectric's startActivity throws when nothing resolves the
        // intent, which is how a device without an effects panel is reproduced here.
        shadowOf(app).checkActivities(true);
        click(home.findViewById(R.id.layout_item_equalizer));
        Dialog chooser = ShadowDialog.getLatestDialog();
        click(chooser.findViewById(R.id.mp_tv_option_device));
        assertEquals(app.getString(R.string.msg_device_no_support_equalizer), ShadowToast.getTextOfLatestToast());
        assertTrue("the chooser stays", chooser.isShowing());
        // Turned back off so the app's own activities can be started again without being resolved.
        shadowOf(app).checkActivities(false);

        click(chooser.findViewById(R.id.mp_tv_option_app));
        switchOn(started(home, SoundEffectActivity.class), DialogInterface.BUTTON_POSITIVE);
        // The confirmation dialog is the latest dialog at this point; if it is still the latest
        // after the next drawer tap, no chooser was shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(home.findViewById(R.id.layout_item_equalizer));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SoundEffectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("no second chooser", ShadowDialog.getLatestDialog() == confirm);
    }

    // ---------------------------------------------------------------- the app's equalizer and effects

    /** The switch, confirmed, turns the effects on; a raised band raises the level of the player's equalizer. */
    @Test
    public void enablingTheEqualizerAndRaisingABandChangesTheSessionsEqualizer() throws Exception {
        SoundEffectActivity eq = appEqualizer(home());
        switchOn(eq, DialogInterface.BUTTON_POSITIVE);
        // Band 0 is raised from its starting level; the test expects that level to be 0, so any
        // positive value shows the drag reached the effect.
        raiseBand(eq, 0);

        Equalizer equalizer = sessionEffect(Equalizer.class);
        assertTrue("enabled", equalizer.getEnabled());
        assertTrue("band 0 raised", equalizer.getBandLevel((short) 0) > 0);
        // Band 1 stays at 0, so raising one band must not move its neighbours.
        assertEquals(0, equalizer.getBandLevel((short) 1));
    }

    /** The last broadcast of the action the app sent, or null. */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        // All broadcasts sent since the test began are scanned and the last matching one wins, so
        // an earlier open or close cannot hide a later one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                last = sent;
            }
        }
        // Null when the action was never broadcast; the callers then fail on getIntExtra.
        return last;
    }

    /** Cancel leaves the effects off; on opens the effect session, off releases the effects and closes it. */
    @Test
    public void cancelKeepsEffectsOffAndSwitchingOffClosesTheSession() throws Exception {
        SoundEffectActivity eq = appEqualizer(home());
        // Cancelling must reset the switch, leave the stored setting off and keep the effects area
        // hidden.
        switchOn(eq, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(((CompoundButton) eq.findViewById(R.id.mp_sw_onoff_eq)).isChecked());
        assertFalse(AudioEffectsManager.isEnabled(app));
        assertEquals(View.GONE, eq.findViewById(R.id.mp_fl_effect_area).getVisibility());

        // Captured before switching on, so the open and close broadcasts can be checked against
        // the session the player already had.
        int session = MusicPlayerManager.getAudioSessionId();
        switchOn(eq, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, eq.findViewById(R.id.mp_fl_effect_area).getVisibility());
        // Five bands plus the four views between them, matching the band * 2 indexing in
        // raiseBand.
        assertEquals(5 + 4, ((ViewGroup) eq.findViewById(R.id.mp_ll_band_container)).getChildCount());
        Intent opened = lastBroadcast("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
        assertEquals(session, opened.getIntExtra("android.media.extra.AUDIO_SESSION", 0));

        // Switching off is a plain tap with no confirmation, so no dialog has to be answered here.
        click(eq.findViewById(R.id.mp_sw_onoff_eq));
        assertFalse(AudioEffectsManager.isEnabled(app));
        assertEquals(View.GONE, eq.findViewById(R.id.mp_fl_effect_area).getVisibility());
        // Turning off must drop the player's effects object, not just disable it.
        assertEquals("effects released", null, MusicPlayerManager.getAudioEffects());
        Intent closed = lastBroadcast("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
        assertEquals(session, closed.getIntExtra("android.media.extra.AUDIO_SESSION", 0));
    }

    /** Presets: a moved device preset becomes Custom; a named save comes back after a restart and is deleted. */
    @Test
    public void savedCustomPresetComesBackAfterRestartAndCanBeDeleted() throws Exception {
        MainHomeActivity home = home();
        SoundEffectActivity eq = appEqualizer(home);
        switchOn(eq, DialogInterface.BUTTON_POSITIVE);
        raiseBand(eq, 2);
        assertEquals("a moved device preset becomes Custom", "Custom", presetName(eq).getText().toString());
        short raised = sessionEffect(Equalizer.class).getBandLevel((short) 2);

        click(eq.findViewById(R.id.mp_ivSave));
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = save.findViewById(R.id.mp_ed_new_name);
        TextView error = save.findViewById(R.id.mp_tv_msg_error);
        // The first OK has an empty name and must show the empty-name error without closing the
        // dialog.
        click(save.findViewById(R.id.mp_tv_bt_ok));
        assertEquals(app.getString(R.string.msg_save_eq_err_name_empty), error.getText().toString());
        // "rock" is expected to clash with an existing preset; pickPreset later finds a row titled
        // "Rock", so the name check is expected to ignore case.
        name.setText("rock");
        click(save.findViewById(R.id.mp_tv_bt_ok));
        assertEquals(app.getString(R.string.msg_save_eq_err_name_duplicate), error.getText().toString());
        // A new name closes the dialog and makes the delete icon visible, since the current preset
        // is now a user preset.
        name.setText("Evening");
        click(save.findViewById(R.id.mp_tv_bt_ok));
        assertFalse(save.isShowing());
        assertEquals(View.VISIBLE, eq.findViewById(R.id.mp_ivDelete).getVisibility());

        // restart: the screen and the effects (as for a new audio session) are made again
        eq.finish();
        // New effect objects are made as for a new session; sessionEffect then returns these newer
        // objects, so the checks below prove the preset is applied again rather than left over.
        MusicPlayerManager.recreateAudioEffects();
        click(home.findViewById(R.id.layout_item_equalizer));
        // Effects are on at this point, so the drawer tap opens the screen directly without a
        // chooser.
        SoundEffectActivity again = started(home, SoundEffectActivity.class);
        assertEquals("Evening", presetName(again).getText().toString());
        pickPreset(again, "Rock");
        // The level the Rock preset is expected to give band 2.
        assertEquals(300, sessionEffect(Equalizer.class).getBandLevel((short) 2));
        pickPreset(again, "Evening");
        // Choosing the saved preset must restore exactly the level read just after the drag, so
        // the stored preset keeps the band level unchanged.
        assertEquals(raised, sessionEffect(Equalizer.class).getBandLevel((short) 2));
        assertEquals(View.VISIBLE, again.findViewById(R.id.mp_ivDelete).getVisibility());

        // Delete asks for confirmation with an AlertDialog; the extra idle gives the removal time
        // to finish before the preset list is read.
        click(again.findViewById(R.id.mp_ivDelete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        List<String> names = new ArrayList<>();
        // getPresetList's elements are cast one by one, so the list is expected to contain only
        // EqualizerPreset objects.
        for (Object p : MusicPlayerManager.getAudioEffects().getPresetList()) {
            names.add(((EqualizerPreset) p).getName());
        }
        assertFalse(names.toString(), names.contains("Evening"));
    }

    /** The bass knob and the reverb dialog set the session's effects. */
    @Test
    public void bassKnobAndReverbPresetApplyToTheSession() throws Exception {
        MainHomeActivity home = home();
        SoundEffectActivity eq = appEqualizer(home);
        switchOn(eq, DialogInterface.BUTTON_POSITIVE);
        AnalogController bass = eq.findViewById(R.id.mp_controllerBass);
        // The knob is expected to accept input only once the effects are switched on.
        assertTrue(bass.isEnabled());
        // the top of the knob is the middle of its arc: step 10 of 0..19
        touch(bass, MotionEvent.ACTION_DOWN, bass.getWidth() / 2f, 1);
        touch(bass, MotionEvent.ACTION_UP, bass.getWidth() / 2f, 1);
        // Step 10 of 0..19 scales to a strength of 10 * 1000 / 19, which is 526 after integer
        // division.
        assertEquals(10 * 1000 / 19, sessionEffect(BassBoost.class).getRoundedStrength());
        click(home.findViewById(R.id.layout_item_equalizer)); // enabled: it opens at once
        // A second screen is started while the first stays open; its knob must read the stored
        // step back as 10 rather than its default.
        AnalogController reopened = started(home, SoundEffectActivity.class).findViewById(R.id.mp_controllerBass);
        assertEquals("the reopened screen shows the step that was set", 10, reopened.getProgress());

        // Back on the first screen, its popup menu is used for the reverb dialog.
        click(eq.findViewById(R.id.mp_system_equalizer_btn));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the reverb item instead of tapping a
        // row of the shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mp_popup_reverb));
        Dialog reverb = ShadowDialog.getLatestDialog();
        click(reverb.findViewById(R.id.mp_preset_large_hall));
        click(reverb.findViewById(R.id.mp_btn_sort_done));
        assertEquals(PresetReverb.PRESET_LARGEHALL, sessionEffect(PresetReverb.class).getPreset());
    }

    // ---------------------------------------------------------------- the select-multiple screen

    /** Home's select button opens the screen on the songs list; three ticked songs go into a playlist. */
    @Test
    public void threeSelectedSongsAreAddedToAPlaylist() throws Exception {
        // Four songs in albums A and B, so there are two folders and two albums.
        MainHomeActivity home = home("Alpha", "A", "Bravo", "A", "Charlie", "B", "Delta", "B");
        // The playlist exists before the selection screen opens, so the picker can list it.
        MusicUtils.createPlaylist("Road");
        click(home.findViewById(R.id.mp_ib_button_menu_select_multiple));
        FragmentActivity select = started(home, SelectMultipleObjActivity.class);
        RecyclerView list = select.findViewById(R.id.mp_rv_list);
        until("songs listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        laidOut(list);
        for (int i = 0; i < 3; i++) {
            // Only the checkbox of each row is tapped, so the rows are ticked without opening
            // anything.
            click(list.getChildAt(i).findViewById(R.id.cb_select));
        }
        // The counter shows how many items are ticked, here the first three rows.
        assertEquals("3", ((TextView) select.findViewById(R.id.tv_num_selected)).getText().toString());

        click(select.findViewById(R.id.ll_quick_more_addplaylist));
        DialogFragment picker = (DialogFragment) select.getSupportFragmentManager().findFragmentByTag("pick_playlist");
        // The first row of the picker dialog is taken to be "Road".
        click(laidOut(picker.getDialog().findViewById(R.id.recycler_view)).getChildAt(0));
        Playlist road = repo().findPlaylistByName("Road");
        // Songs are added off the main thread, so the playlist's size is polled until it reaches
        // three.
        until("added", () -> repo().getPlaylistSongs(road.getId(), SongSort.NAME, true).size() == 3);
        assertEquals("selection cleared", View.GONE, select.findViewById(R.id.ll_selected_number).getVisibility());
    }

    /** The folders list: ticking a folder selects all its songs; delete moves them to the trash. */
    @Test
    public void aTickedFolderSelectsAllItsSongsAndDeleteMovesThemToTheTrash() throws Exception {
        MainHomeActivity home = home("Alpha", "A", "Bravo", "A", "Charlie", "B");
        click(home.findViewById(R.id.mp_ib_button_menu_select_multiple));
        SelectMultipleObjActivity select = started(home, SelectMultipleObjActivity.class);
        // With nothing ticked, delete must not act and instead shows a message dialog.
        click(select.findViewById(R.id.ll_quick_more_delete));
        String told = materialDialog().getContentView().getText().toString();
        assertEquals(app.getString(R.string.msg_require_select_item), told);
        // Dismissed so that materialDialog() later returns the delete confirmation and not this
        // message.
        materialDialog().dismiss();

        click(select.findViewById(R.id.rl_dropdown_list_type));
        PopupWindow dropdown = shadowOf(app).getLatestPopupWindow();
        RecyclerView types = laidOut(dropdown.getContentView().findViewById(R.id.rv_menu_items));
        // The list type dropdown is a PopupWindow whose rows are laid out like any RecyclerView
        // before tapping.
        click(types.getChildAt(2)); // Folders
        assertEquals("Folders", ((TextView) select.findViewById(R.id.tv_list_type)).getText().toString());
        RecyclerView folders = select.findViewById(R.id.mp_rv_list);
        // Two folders, because home() wrote albums A and B into separate subfolders.
        until("folders listed", () -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 2);
        laidOut(folders);
        View folderA = null;
        for (int i = 0; i < folders.getChildCount(); i++) {
            TextView title = folders.getChildAt(i).findViewById(R.id.tv_folder_title);
            if ("A".equals(title.getText().toString())) {
                folderA = folders.getChildAt(i);
            }
        }
        // If no laid-out row is titled "A", folderA stays null and this line throws.
        click(folderA.findViewById(R.id.cb_select));

        click(select.findViewById(R.id.ll_quick_more_delete));
        click(materialDialog().getActionButton(DialogAction.POSITIVE));
        until("moved to the trash", () -> songs().size() == 1);
        // Both songs of folder A go to the trash, not out of the repository altogether, and only
        // Charlie of folder B stays.
        assertEquals(2, repo().getTrashedSongs(SongSort.NAME, true, 0).size());
        assertEquals("Charlie", songs().get(0).getTitle());
        // The folders list must refresh itself once the songs of folder A are trashed.
        until("folder A gone from the list", () -> folders.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, select.findViewById(R.id.ll_selected_number).getVisibility());
    }

    /** The playlists list: a ticked playlist selects its songs, which "play" puts in the queue. */
    @Test
    public void aTickedPlaylistSelectsItsSongsForPlay() throws Exception {
        MainHomeActivity home = home("Alpha", "A", "Bravo", "A", "Charlie", "B");
        MusicUtils.createPlaylist("Road");
        // Name order is Alpha, Bravo, Charlie, so sub-list 1 to 3 is Bravo and Charlie.
        List<Song> two = songs().subList(1, 3);
        MusicUtils.addSongsToPlaylist(app, two, "Road");
        Playlist road = repo().findPlaylistByName("Road");
        until("playlist filled", () -> repo().getPlaylistSongs(road.getId(), SongSort.NAME, true).size() == 2);
        click(home.findViewById(R.id.mp_ib_button_menu_select_multiple));
        SelectMultipleObjActivity select = started(home, SelectMultipleObjActivity.class);
        click(select.findViewById(R.id.rl_dropdown_list_type));
        click(laidOut(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_menu_items))
                .getChildAt(1)); // Playlists
        RecyclerView playlists = select.findViewById(R.id.mp_rv_list);
        until("playlists listed", () -> playlists.getAdapter() != null && playlists.getAdapter().getItemCount() == 1);
        // Ticking a playlist counts as one item even though it holds two songs.
        click(laidOut(playlists).getChildAt(0).findViewById(R.id.cb_select));
        assertEquals("1", ((TextView) select.findViewById(R.id.tv_num_selected)).getText().toString());

        click(select.findViewById(R.id.ll_quick_more_play));
        until("queued", () -> MusicPlayerManager.getPlayingQueue().size() == 2);
        List<String> queued = new ArrayList<>();
        for (Song song : MusicPlayerManager.getPlayingQueue()) {
            queued.add(song.getTitle());
        }
        // The queue holds the playlist's songs, in name order.
        assertEquals("[Bravo, Charlie]", queued.toString());
    }

    /** An album of the albums list opens its songs to tick; "more" queues or shares the ticked ones. */
    @Test
    public void anAlbumOpensItsSongsToTickAndMoreQueuesOrSharesThem() throws Exception {
        MainHomeActivity home = home("Alpha", "A", "Bravo", "A", "Charlie", "B");
        click(home.findViewById(R.id.mp_ib_button_menu_select_multiple));
        SelectMultipleObjActivity select = started(home, SelectMultipleObjActivity.class);
        click(select.findViewById(R.id.rl_dropdown_list_type));
        click(laidOut(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_menu_items))
                .getChildAt(3)); // Albums
        RecyclerView albums = select.findViewById(R.id.mp_rv_list);
        until("albums listed", () -> albums.getAdapter() != null && albums.getAdapter().getItemCount() == 2);
        // A tap on the row itself, not its checkbox, opens the album's songs in a separate
        // selectable list.
        click(laidOut(albums).getChildAt(0));
        CommonListSongSelectActivity songsOfAlbum = started(select, CommonListSongSelectActivity.class);
        RecyclerView list = songsOfAlbum.findViewById(R.id.mp_rv_list);
        until("album songs listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The title is read from the row rather than assumed, so the test does not depend on the
        // order of the album's songs.
        View row = laidOut(list).getChildAt(1);
        String ticked = ((TextView) row.findViewById(R.id.mp_tv_item_song_title)).getText().toString();
        click(row.findViewById(R.id.cb_select));
        click(songsOfAlbum.findViewById(R.id.ll_quick_more_option));
        popupMenuItem(1); // add to queue
        until("queued", () -> MusicPlayerManager.getPlayingQueue().size() == 1);
        assertEquals(ticked, MusicPlayerManager.getPlayingQueue().get(0).getTitle());

        // Only one stream is expected below, so the earlier tick is expected to have been cleared
        // by queueing and only row 0 is ticked now.
        click(laidOut(list).getChildAt(0).findViewById(R.id.cb_select));
        click(songsOfAlbum.findViewById(R.id.ll_quick_more_option));
        popupMenuItem(2); // share
        Intent chooser = shadowOf(songsOfAlbum).getNextStartedActivity();
        // The share is wrapped in a chooser; the actual send intent is its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        // Songs are shared as content Uris of the app's own provider rather than as file paths.
        assertEquals("music.mp3.player.musicplayer.provider", streams.get(0).getAuthority());
    }

    // ---------------------------------------------------------------- select mode in a detail list

    /** The album's checkbox turns on select mode; every song ticked, delete moves them to the trash. */
    @Test
    public void selectModeInAnAlbumMovesAllItsTickedSongsToTheTrash() throws Exception {
        MainHomeActivity home = home("Alpha", "A", "Bravo", "A", "Charlie", "B");
        ((ViewPager) home.findViewById(R.id.mp_pager_main)).setCurrentItem(3); // Albums
        idle();
        RecyclerView albums = null;
        // The launcher's album tab is found among its fragments; if none is a ListAlbumFragment,
        // albums stays null and the next step fails.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListAlbumFragment) {
                albums = f.getView().findViewById(R.id.mp_rv_list);
            }
        }
        // albums is reassigned in the loop and so is not effectively final; this copy lets the
        // lambdas below use it.
        RecyclerView albumList = albums;
        until("albums listed", () -> albumList.getAdapter() != null && albumList.getAdapter().getItemCount() == 2);
        click(laidOut(albumList).getChildAt(0));
        // Album rows in the launcher start the songs screen for a result.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        CommonListSongActivity album = Robolectric.buildActivity(CommonListSongActivity.class, open).setup().get();
        RecyclerView list = album.findViewById(R.id.mp_rv_list);
        until("album songs listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // The header checkbox turns on select mode, which shows the quick options panel.
        click(album.findViewById(R.id.iv_checkbox));
        assertEquals(View.VISIBLE, album.findViewById(R.id.pnl_quick_more_option).getVisibility());
        laidOut(list);
        for (int i = 0; i < 2; i++) {
            click(list.getChildAt(i).findViewById(R.id.cb_select));
        }
        assertEquals("2", ((TextView) album.findViewById(R.id.tv_num_selected)).getText().toString());
        click(album.findViewById(R.id.ll_quick_more_delete));
        click(materialDialog().getActionButton(DialogAction.POSITIVE));
        until("moved to the trash", () -> songs().size() == 1);
        assertEquals(View.GONE, album.findViewById(R.id.pnl_quick_more_option).getVisibility());
        // After both songs are trashed, the album's own list is expected to empty itself.
        until("the album's list emptied", () -> list.getAdapter().getItemCount() == 0);
    }
}
