/*
 * Runs the app under Robolectric the way a user would, one simulated process per test: a fresh
 * home screen, a wait for its first music scan, then taps on tabs, Settings rows, dialogs and
 * menus. Each test checks which screens or services were started, what settings were stored and
 * how many rows each list shows. setUp clears the process-wide singletons and installs the device
 * host before any activity is built. leaveNoState runs at the start of each test and again after
 * it, resetting the theme cache, the purchase flag and the ad gate's caches. Background work is
 * reached only by running the main looper in bounded loops (idle, waitFor), so assertions about
 * scans or lists always follow one of those loops.
 */
package music.mp3.player.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.actions.AdEligibility;
import app.actions.SongActionHandler;
import app.actions.SongMenuAction;
import app.billing.RemoveAdsPolicy;
import app.data.MusicRepository;
import app.settings.AppSettings;
import app.settings.ThemePrefs;
import app.util.AdHelper;
import app.util.AdHolder;
import appcontext.AppContextProvider;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import library.LibraryManager;
import music.mp3.player.musicplayer.host.DeviceHost;
import music.mp3.player.musicplayer.host.TestAudio;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.album.list.ListAlbumFragment;
import music.mp3.player.musicplayer.ui.artist.list.ListArtistFragment;
import music.mp3.player.musicplayer.ui.exclude.ShowHideFolderActivity;
import music.mp3.player.musicplayer.ui.exclude.item.include.VisibleFolderFragment;
import music.mp3.player.musicplayer.ui.folder.list.ListFolderFragment;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.player.PlayerInsideActivity;
import music.mp3.player.musicplayer.ui.settings.RemoveAdsActivity;
import music.mp3.player.musicplayer.ui.settings.SettingsFragment;
import music.mp3.player.musicplayer.ui.songs.SongsFragment;
import music.mp3.player.musicplayer.ui.theme.CustomImgEffActivity;
import music.mp3.player.musicplayer.ui.theme.SettingThemeActivity;
import music.mp3.player.musicplayer.ui.trash.ManageTrashActivity;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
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
import theme.ThemeColors;
import theme.ThemeManager;

/**
 * From the app's start: the Settings tab and the screens its rows open, themes, hidden folders and short
 * songs, and the ad and remove-ads gates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.Scanner.class)
public class SettingsTest {
    /**
     * Positions of titles in the home's tab strip, counted from zero and passed to tab(). SETTINGS
     * = 6 is the seventh title; the positions not named here are never tapped.
     */
    private static final int SONGS = 0, FOLDERS = 2, ALBUMS = 3, ARTISTS = 4, SETTINGS = 6;
    /**
     * Set again in every setUp, so it is always the Application of the current test.
     */
    private Application app;
    /**
     * The folder DeviceHost serves as the device's music folder; TestAudio writes files here
     * before home() so the first scan finds them, or after it so only a rescan does.
     */
    private File music;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singletons are cleared and re-initialised before DeviceHost.install; music is read
        // only after install, so it names the installed host's folder.
        newProcess();
        DeviceHost.install(app);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device: unbinding is no disconnect
        music = DeviceHost.musicDir();
    }

    /** Each test is a new run of the app's process: the process-wide singletons of the test before are dropped. */
    private void newProcess() throws Exception {
        // Cleared so that getInstance() below starts from no manager and the previous test's
        // library cannot leak into this one.
        setStatic(LibraryManager.class, "instance", null);
        // With the default bus gone, subscribers left registered by the previous test's activities
        // are not on the bus this test's code reaches.
        setStatic(EventBus.class, "defaultInstance", null);
        // No test starts with a player service left from the previous one.
        MusicPlayerManager.service = null;
        // ButterKnife's clicks stay disabled until a queued message of the last run's main loop enables them again
        setStatic(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
        // Initialised only after the clears, and with this test's Application.
        LibraryManager.getInstance().init(app);
        // The @After reset is also run here, so the theme, purchase and ad-gate state is clean
        // before the first activity is built, not just after the last.
        leaveNoState();
    }

    /** What these tests change in the process-wide state (theme, purchase, ad gate) is undone for the next test. */
    @After
    public void leaveNoState() throws Exception {
        // Queued main-loop work is run first, so anything a test posted finishes before the state
        // it might touch is reset.
        shadowOf(Looper.getMainLooper()).idle();
        // The cached theme is cleared so the next getCurrentTheme reads what is stored.
        setStatic(ThemePrefs.class, "cachedTheme", null);
        RemoveAdsPolicy.setAdsRemovedForTests(false);
        // Ad-gate caches are cleared last, after the purchase flag, so no cached answer reflects
        // the old flag.
        restartAdGate();
    }

    /**
     * Writes a private static field by reflection. A misspelled name throws NoSuchFieldException,
     * which fails setUp instead of silently skipping the reset.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // The receiver is null because only static fields are written.
        f.set(null, value);
    }

    // ---------------------------------------------------------------- the device's main loop and the screens

    private static void idle() throws Exception {
        // Five rounds of idle plus 10 ms sleeps: the sleep lets background threads post their
        // results, and the next idle runs them. A single idle would miss results posted after it
        // returned.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main loop (and lets the background work of Rx run) until the condition holds. */
    private static void waitFor(String what, BooleanSupplier done) throws Exception {
        // At most 250 rounds of 20 ms, about 5 s of sleeping, before giving up. The condition is
        // checked before each round, so one that already holds costs no wait.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the loop runs what the last result posted, for example a list
        // update. The assert then fails with the given text if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, done.getAsBoolean());
    }

    /** The launcher, started as the system starts it, after its first scan of the device's music. */
    private MainHomeActivity home(int songs) throws Exception {
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // The scan runs in the background, so this waits for the exact song count. With 0 the
        // condition may already hold at once.
        waitFor("first scan", () -> LibraryManager.getInstance().getMusicRepository().getAllSongs().size() == songs);
        return home;
    }

    /** A tap on the home's tab title. */
    private static <T extends Fragment> T tab(MainHomeActivity home, int index, Class<T> type) throws Exception {
        // The strip's first child holds one view per title; the title at index is clicked as a
        // finger would.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.mp_pager_tab)).getChildAt(0);
        strip.getChildAt(index).performClick();
        // Idle so the page switch and the fragment's view creation run before the lookup.
        idle();
        return fragment(home, type);
    }

    /**
     * Returns the first fragment of the type among the activity's top-level fragments only; child
     * fragments are not searched. AssertionError is thrown instead of returning null.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The rows a list shows on a 1080x1920 screen. */
    private static RecyclerView list(View root, int id) {
        // An id of 0 means root is the list itself, used to lay out again a list already found.
        RecyclerView rv = id == 0 ? (RecyclerView) root : root.findViewById(id);
        // A RecyclerView makes row views only when laid out. Measuring exactly 1080 by 1920 makes
        // getChildCount and getChildAt reflect the rows that fit; the adapter's item count is not
        // affected.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static int rows(Fragment f, int id) {
        // Counts adapter items, not laid-out rows, so rows beyond the screen are counted too.
        return list(f.getView(), id).getAdapter().getItemCount();
    }

    /** How many rows the Songs, Folders, Albums and Artists tabs show, each after a tap on its title. */
    private static String lists(MainHomeActivity home) throws Exception {
        // Each tab is tapped in turn so its fragment is the current one. The result reads like "2
        // songs, 2 folders, 2 albums, 2 artists", so one assertEquals checks all four lists.
        return rows(tab(home, SONGS, SongsFragment.class), R.id.mp_rv_list) + " songs, "
                + rows(tab(home, FOLDERS, ListFolderFragment.class), R.id.mp_rv_folders) + " folders, "
                + rows(tab(home, ALBUMS, ListAlbumFragment.class), R.id.mp_rv_list) + " albums, "
                + rows(tab(home, ARTISTS, ListArtistFragment.class), R.id.mp_rv_list) + " artists";
    }

    private static View settingsRow(MainHomeActivity home, int id) throws Exception {
        // The Settings tab is tapped on every call, since a previous step may have switched tabs
        // or restarted the home.
        return tab(home, SETTINGS, SettingsFragment.class).getView().findViewById(id);
    }

    private static MusicRepository repository() {
        return LibraryManager.getInstance().getMusicRepository();
    }

    private static Intent started(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start. A second call with no new start returns null and fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("something was started", intent);
        return intent;
    }

    /** The screen that the last startActivity asked for, started as the system starts it. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Pops the started intent like started(), checks its class, then builds that activity from
        // the same intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    // ---------------------------------------------------------------- the Settings tab (its rows, language, autoplay, rescan)

    @Test
    public void eachSettingsRowStartsItsScreen() throws Exception {
        // A matching activity for a plain-text ACTION_SEND is registered, so the share row has a
        // target. Its package then shows up in the chooser's inner intent.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        // No music files exist, so the first scan ends at 0 songs.
        MainHomeActivity home = home(0);

        settingsRow(home, R.id.mp_ll_settings_change_theme).performClick();
        // Every row tap is followed by exactly one started() call, which pops the intent that row
        // started.
        assertEquals(SettingThemeActivity.class.getName(), started(home).getComponent().getClassName());
        settingsRow(home, R.id.mp_ll_settings_exclude_songs).performClick();
        assertEquals(ShowHideFolderActivity.class.getName(), started(home).getComponent().getClassName());
        settingsRow(home, R.id.mp_ll_settings_manage_trash).performClick();
        assertEquals(ManageTrashActivity.class.getName(), started(home).getComponent().getClassName());
        settingsRow(home, R.id.vg_setting_item_share).performClick();
        // The share and feedback rows start a chooser; the intent actually chosen is its
        // EXTRA_INTENT.
        Intent share = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", share.getPackage());
        settingsRow(home, R.id.vg_item_feedback).performClick();
        Intent mail = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@player.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settingsRow(home, R.id.vg_item_rate).performClick();
        // The rate row opens a market URI built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), started(home).getDataString());
        // This row first shows a MaterialDialog; only its positive button starts the system
        // battery screen.
        settingsRow(home, R.id.mp_ll_ignore_bat_opt).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started(home).getAction());
    }

    @Test
    public void languageRowSetsTheLanguageAndRestartsTheHomeInIt() throws Exception {
        // The controller is kept because after a recreate controller.get() returns the new
        // instance, while home still points to the old one.
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        MainHomeActivity home = controller.get();
        idle();
        settingsRow(home, R.id.mp_ll_settings_language).performClick();
        // The wait needs both a MaterialDialog and its items, so it cannot pass on a dialog shown
        // before its list.
        waitFor("the language list", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The list's second entry is English; the entry at 0 is not checked.
        assertEquals("English", languages.getItems().get(1).toString());
        languages.setSelectedIndex(languages.getItems().indexOf("Deutsch"));
        languages.getActionButton(DialogAction.POSITIVE).performClick();
        // The language is stored as soon as the positive button is clicked, before any restart.
        assertEquals("de", AppContextProvider.getLanguage(app));
        // Advances the main looper's clock by 3 s, so messages posted with delays up to then run.
        // The restart assertions below follow this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idle();
        // A recreated home is a new object, so identity shows the restart happened.
        assertTrue("the home restarted", controller.get() != home);
        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.mp_pager_tab)).getChildAt(0);
        // The first tab title now comes from the German resources.
        assertEquals("Titel", ((TextView) tabs.getChildAt(0)).getText().toString());
    }

    /** A Bluetooth headset connects, then sends "play" at once, as many do. */
    private Intent playRightAfterBluetoothConnects() throws Exception {
        // Empties the shadow's queue of services started earlier, so the value returned below is
        // only what these broadcasts started. The loop body is empty on purpose.
        while (shadowOf(app).getNextStartedService() != null) {
            // what was started before
        }
        // The connect broadcast is sent before the media button, the order a headset uses.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // Media-button intents are sent ordered, with no receiver permission.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)), null);
        idle();
        // Null when the broadcasts started no service.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void autoplayRowDecidesWhetherAHeadsetStartsPlaybackOnConnect() throws Exception {
        // With the permission granted, the toggle starts on.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        MainHomeActivity home = home(0);
        View row = settingsRow(home, R.id.mp_ll_settings_allow_autoplay);
        SwitchCompat toggle = row.findViewById(R.id.mp_tg_play_allow_autoplay);
        assertTrue(toggle.isChecked());

        // One click on the row flips the shown switch and the stored setting together.
        row.performClick();
        assertFalse(toggle.isChecked());
        assertFalse(AppSettings.isAutoplayAllowed(app));
        // With autoplay off, the play key after connecting starts nothing.
        assertEquals(null, playRightAfterBluetoothConnects());

        row.performClick();
        assertTrue(AppSettings.isAutoplayAllowed(app));
        // With autoplay on, the same broadcasts start a service with the app's play action.
        assertEquals("music.mp3.player.musicplayer.play", playRightAfterBluetoothConnects().getAction());
    }

    @Test
    public void withoutTheBluetoothPermissionAutoplayCannotStayOn() throws Exception {
        // Without the Bluetooth permission, autoplay is shown and stored off from the start.
        MainHomeActivity home = home(0);
        View row = settingsRow(home, R.id.mp_ll_settings_allow_autoplay);
        SwitchCompat toggle = row.findViewById(R.id.mp_tg_play_allow_autoplay);
        assertFalse("shown off and stored off", toggle.isChecked() || AppSettings.isAutoplayAllowed(app));
        row.performClick();
        // The tap stores on first; only then is the permission asked for.
        assertTrue(AppSettings.isAutoplayAllowed(app));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, request.requestedPermissions[0]);
        // Denial is delivered straight to the activity, as the system would after the prompt.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // After the denial, a guide dialog offers the app's system settings page.
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(home).getAction());
        assertFalse(guide.isShowing());
        // Having been denied, both the switch and the stored value go back to off.
        assertFalse(toggle.isChecked() || AppSettings.isAutoplayAllowed(app));
    }

    @Test
    public void rescanRowPicksUpANewFile() throws Exception {
        // One file in the music folder's root, so the first scan ends at 1 song.
        TestAudio.mp3(music, "one.mp3", "Morning", "Larks", "First");
        MainHomeActivity home = home(1);
        SongsFragment songs = tab(home, SONGS, SongsFragment.class);
        assertEquals(1, rows(songs, R.id.mp_rv_list));
        // Written in a new subfolder after the first scan, so only the rescan can find it.
        TestAudio.mp3(new File(music, "new"), "two.mp3", "Evening", "Owls", "Night");
        settingsRow(home, R.id.mp_ll_settings_rescan_music).performClick();
        // A progress dialog shows as soon as the row is clicked.
        assertTrue("progress shown", ShadowDialog.getLatestDialog().isShowing());
        // Done once the latest dialog is a MaterialDialog titled with the rescan-done text; the
        // progress dialog does not match.
        waitFor("Rescan done", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && app.getString(R.string.msg_rescan_done).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        // The Songs tab is tapped again so its list is read after the rescan.
        assertEquals(2, rows(tab(home, SONGS, SongsFragment.class), R.id.mp_rv_list));
    }

    @Test
    public void aRescanKeepsAHiddenFolderHiddenEvenForItsNewFiles() throws Exception {
        // Two folders, each with one song of its own title, artist and album, so every list starts
        // at 2.
        TestAudio.mp3(new File(music, "Keep"), "one.mp3", "Morning", "Larks", "First");
        TestAudio.mp3(new File(music, "Hide"), "two.mp3", "Evening", "Owls", "Night");
        MainHomeActivity home = home(2);
        hideFolderFromItsMenu(home, "Hide");
        // Added to the hidden folder after it was hidden, so the rescan meets a new file there.
        TestAudio.mp3(new File(music, "Hide"), "three.mp3", "Night", "Owls", "Night");
        settingsRow(home, R.id.mp_ll_settings_rescan_music).performClick();
        waitFor("Rescan done", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && app.getString(R.string.msg_rescan_done).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        // The repository holds all three files, hidden ones included; only the lists leave them
        // out.
        assertEquals(3, repository().getAllSongs().size());
        assertEquals("1 songs, 1 folders, 1 albums, 1 artists", lists(home));
    }

    // ---------------------------------------------------------------- themes

    /** A horizontal list laid out wide enough to show all its items. */
    private static RecyclerView strip(Activity activity, int id) {
        // 20000 px wide, so every item of the horizontal list gets a child view and getChildAt(i)
        // matches adapter position i.
        RecyclerView rv = activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 20000, 400);
        return rv;
    }

    @Test
    public void choosingAThemeAndAnAccentRecolorsTheHome() throws Exception {
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        MainHomeActivity home = controller.get();
        idle();
        settingsRow(home, R.id.mp_ll_settings_change_theme).performClick();
        SettingThemeActivity themes = next(home, SettingThemeActivity.class).get();
        // The second preset accent colour from resources.
        int accent = app.getResources().getIntArray(R.array.list_preset_accent_color)[1];

        RecyclerView backgrounds = strip(themes, R.id.rv_themes);
        // Child 0 is the add-your-own tile and the presets follow, so 1 + PRESETS.length is the
        // first plain colour.
        backgrounds.getChildAt(1 + ThemeColors.PRESETS.length).performClick(); // the first plain colour
        RecyclerView accents = strip(themes, R.id.rv_colors);
        // Accent tiles carry a SRC_ATOP filter of their own colour. PorterDuffColorFilter equality
        // compares colour and mode, so the tile showing the accent is the one clicked.
        for (int i = 1; i < accents.getChildCount(); i++) { // 0 opens the colour picker
            if (new PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_ATOP).equals(((ImageView) accents.getChildAt(i)).getColorFilter())) {
                accents.getChildAt(i).performClick();
            }
        }
        // Accept stores the choice and finishes the theme screen.
        themes.findViewById(R.id.mp_iv_bt_accept).performClick();
        assertTrue(themes.isFinishing());
        ThemeColors stored = ThemeManager.getCurrentTheme(app);
        assertEquals(ThemeColors.TYPE_COLOR, stored.getBackgroundType());
        assertEquals(accent, stored.getAccentColor());

        // Idle lets the home react to the stored theme by recreating itself.
        idle();
        MainHomeActivity recolored = controller.get();
        assertTrue("the home restarted", recolored != home);
        // The stored background colour must be the one the restarted home paints.
        assertEquals(stored.getBackgroundColor(),
                ((ColorDrawable) recolored.findViewById(R.id.mp_main_screen).getBackground()).getColor());
        ImageView shuffle = tab(recolored, SONGS, SongsFragment.class).getView().findViewById(R.id.iv_play_shuffle);
        // The accent reaches a tab's view as the shuffle icon's SRC_ATOP filter.
        assertEquals(new PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_ATOP), shuffle.getColorFilter());
    }

    @Test
    public void accentFromTheColourPickerIsStored() throws Exception {
        MainHomeActivity home = home(0);
        settingsRow(home, R.id.mp_ll_settings_change_theme).performClick();
        SettingThemeActivity themes = next(home, SettingThemeActivity.class).get();
        // Child 0 of the accent strip opens the colour picker, a fragment tagged
        // "color-picker-dialog".
        strip(themes, R.id.rv_colors).getChildAt(0).performClick(); // the colour picker
        idle();
        ColorPickerDialog picker = (ColorPickerDialog) themes.getSupportFragmentManager().findFragmentByTag("color-picker-dialog");
        ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        themes.findViewById(R.id.mp_iv_bt_accept).performClick();
        // The picker's positive button with no change gives this opaque colour, and accept stores
        // it.
        assertEquals(0xFF000000, ThemeManager.getCurrentTheme(app).getAccentColor());
    }

    @Test
    public void customImageThemeIsCroppedBlurredSavedAndApplied() throws Exception {
        MainHomeActivity home = home(0);
        settingsRow(home, R.id.mp_ll_settings_change_theme).performClick();
        SettingThemeActivity themes = next(home, SettingThemeActivity.class).get();
        // Child 0 of the background strip is the add-your-own tile, which asks for a picture for a
        // result.
        strip(themes, R.id.rv_themes).getChildAt(0).performClick(); // the "add your own" tile
        ShadowActivity.IntentForResult pick = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The picture is placed beside the music folder, under Pictures.
        File photo = new File(DeviceHost.musicDir().getParentFile(), "Pictures/beach.png");
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            // A blank 90 by 160 bitmap saved as PNG is enough for the crop and blur steps.
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering the picked picture makes the theme screen start the cropper for a result.
        shadowOf(themes).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop screen never runs here, so the test writes the output file itself by copying
        // the picture to the URI the cropper was given.
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath()); // what uCrop's screen writes
        // The cropper's result carries the same output URI; the theme screen then starts the
        // effects screen.
        shadowOf(themes).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        ShadowActivity.IntentForResult effects = shadowOf(themes).getNextStartedActivityForResult();
        CustomImgEffActivity effect = Robolectric.buildActivity(CustomImgEffActivity.class, effects.intent).setup().get();
        ImageView preview = effect.findViewById(R.id.mp_preview_img_bg);
        // The blurred preview is made off the main thread, so the wait polls for its drawable.
        waitFor("the blurred picture", () -> preview.getDrawable() != null);
        ((SeekBar) effect.findViewById(R.id.sb_alpha)).setProgress(60);
        effect.findViewById(R.id.mp_iv_bt_accept).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(effect).getResultCode());
        // The effects screen returns the saved file's path under THEME_FILE_PATH.
        File saved = new File(shadowOf(effect).getResultIntent().getStringExtra("THEME_FILE_PATH"));
        assertTrue(saved.length() > 0);

        // The effects result is fed back to the theme screen, so accept there stores the new image
        // theme.
        shadowOf(themes).receiveResult(effects.intent, Activity.RESULT_OK, shadowOf(effect).getResultIntent());
        themes.findViewById(R.id.mp_iv_bt_accept).performClick();
        ThemeColors stored = ThemeManager.getCurrentTheme(app);
        assertEquals(ThemeColors.TYPE_IMAGE_FILE, stored.getBackgroundType());
        // The stored theme keeps only the file's name, not its full path.
        assertEquals(saved.getName(), stored.getImageName());
    }

    @Test
    public void customThemeThatIsNotInUseCanBeRemoved() throws Exception {
        // A custom theme file exists before the screen opens, as if saved earlier.
        File saved = new File(ThemeManager.getThemeFilePath(app, "1700000000000")); // made on an earlier visit
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        MainHomeActivity home = home(0);
        settingsRow(home, R.id.mp_ll_settings_change_theme).performClick();
        SettingThemeActivity themes = next(home, SettingThemeActivity.class).get();
        RecyclerView backgrounds = strip(themes, R.id.rv_themes);
        int count = backgrounds.getAdapter().getItemCount();
        // Child 1, the first after the add tile, is the custom theme, and only custom themes show
        // a remove button.
        View remove = backgrounds.getChildAt(1).findViewById(R.id.iv_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(View.GONE, backgrounds.getChildAt(2).findViewById(R.id.iv_remove).getVisibility()); // a bundled one
        // Remove asks for confirmation; the file is deleted only after the positive button.
        remove.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(saved.exists());
        // The adapter loses exactly one item.
        assertEquals(count - 1, backgrounds.getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- hidden folders and excluded songs

    /** The Folders tab: the folder's "more" button, then "hide" in its menu. */
    private static void hideFolderFromItsMenu(MainHomeActivity home, String name) throws Exception {
        ListFolderFragment folders = tab(home, FOLDERS, ListFolderFragment.class);
        // Rows are laid out first, since only laid-out rows can be found and clicked.
        RecyclerView rv = list(folders.getView(), R.id.mp_rv_folders);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // contentEquals compares the title's text whatever CharSequence type it is.
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_folder_title)).getText())) {
                row.findViewById(R.id.ib_folder_more).performClick();
            }
        }
        idle();
        // The folder menu is a child fragment of the Folders tab. If no row matched, nothing
        // opened and get(0) fails.
        folders.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.mp_pw_add_blacklist).performClick();
        idle();
    }

    @Test
    public void folderHiddenFromItsMenuLeavesEveryListAndReturnsWhenUnhidden() throws Exception {
        TestAudio.mp3(new File(music, "Keep"), "one.mp3", "Morning", "Larks", "First");
        TestAudio.mp3(new File(music, "Hide"), "two.mp3", "Evening", "Owls", "Night");
        MainHomeActivity home = home(2);
        // Each folder has one song of its own album and artist, so every list starts at 2.
        assertEquals("2 songs, 2 folders, 2 albums, 2 artists", lists(home));

        hideFolderFromItsMenu(home, "Hide");
        assertEquals("1 songs, 1 folders, 1 albums, 1 artists", lists(home));

        settingsRow(home, R.id.mp_ll_settings_exclude_songs).performClick();
        ActivityController<ShowHideFolderActivity> screen = next(home, ShowHideFolderActivity.class);
        // The hidden-folders page of the screen, whose list is loaded in the background.
        RecyclerView hidden = list(screen.get().findViewById(R.id.mp_fr_exclude_folder), R.id.mp_rv_ex_in_songs);
        // list(hidden, 0) lays the list out again on every check, so the child count follows the
        // adapter.
        waitFor("the hidden folder listed", () -> list(hidden, 0).getChildCount() == 1);
        // On the hidden list, the show button brings the folder back.
        hidden.getChildAt(0).findViewById(R.id.mp_btn_show).performClick();
        waitFor("unhidden", () -> hidden.getAdapter().getItemCount() == 0);
        // The screen is destroyed the way going back does, then the home's lists are read again.
        screen.pause().stop().destroy();
        idle();
        assertEquals("2 songs, 2 folders, 2 albums, 2 artists", lists(home));
    }

    @Test
    public void showHideFoldersScreenHidesAFolderFoundByItsTag() throws Exception {
        // Two folders of one song each; Ringtones is the one the tag should find.
        TestAudio.mp3(new File(music, "Ringtones"), "ring.mp3", "Bell", "Phone", "Tones");
        TestAudio.mp3(new File(music, "Albums"), "song.mp3", "Morning", "Larks", "First");
        MainHomeActivity home = home(2);
        settingsRow(home, R.id.mp_ll_settings_exclude_songs).performClick();
        ActivityController<ShowHideFolderActivity> screen = next(home, ShowHideFolderActivity.class);
        ShowHideFolderActivity folders = screen.get();
        RecyclerView hidden = list(folders.findViewById(R.id.mp_fr_exclude_folder), R.id.mp_rv_ex_in_songs);
        // The add button opens the page of visible folders.
        folders.findViewById(R.id.mp_fab_add_exclude_folder).performClick();
        idle();
        View visible = folders.findViewById(R.id.mp_fr_normal_folder);
        RecyclerView rv = list(visible, R.id.mp_rv_ex_in_songs);
        waitFor("visible folders listed", () -> rv.getAdapter().getItemCount() == 2);
        // The ringtone tag narrows the visible list to matching folders.
        visible.findViewById(R.id.mp_tv_tag_ringtone).performClick();
        waitFor("the tag narrows the list", () -> list(rv, 0).getChildCount() == 1);
        // The info button opens a dialog listing the folder's songs, a child fragment tagged
        // "dialog".
        rv.getChildAt(0).findViewById(R.id.mp_btn_info).performClick();
        idle();
        Fragment inFolder = fragment(folders, VisibleFolderFragment.class).getChildFragmentManager().findFragmentByTag("dialog");
        assertEquals("the folder's songs", 1, rows(inFolder, R.id.mp_rv_songs));
        inFolder.getView().findViewById(R.id.iv_close).performClick();
        idle();
        // On the visible list, the same button id hides the folder.
        rv.getChildAt(0).findViewById(R.id.mp_btn_show).performClick();
        waitFor("hidden", () -> rv.getAdapter().getItemCount() == 0);
        // Back returns to the hidden list, which now shows the folder.
        folders.onBackPressed();
        waitFor("the hidden list shows it", () -> list(hidden, 0).getChildCount() == 1);
        assertEquals("Ringtones", ((TextView) hidden.getChildAt(0).findViewById(R.id.tv_folder_title)).getText().toString());
        screen.pause().stop().destroy();
        idle();
        assertEquals("1 songs, 1 folders, 1 albums, 1 artists", lists(home));
    }

    @Test
    public void excludeActionTakesTheAlbumsSongsOutOfTheLibrary() throws Exception {
        // Both files sit in the root, so there is one folder but two albums and two artists.
        TestAudio.mp3(music, "one.mp3", "Morning", "Larks", "First");
        TestAudio.mp3(music, "two.mp3", "Evening", "Owls", "Night");
        MainHomeActivity home = home(2);
        assertEquals("2 songs, 1 folders, 2 albums, 2 artists", lists(home));
        // The action is given an Album built in the test with the second song's album and artist.
        new SongActionHandler(home).handleAction(new Album(0, "Night", "Owls", 1, null), SongMenuAction.EXCLUDE);
        // Waits on the repository, since exclusion runs in the background.
        waitFor("excluded", () -> repository().getSongs(SongSort.NAME, true).size() == 1);
        assertEquals("1 songs, 1 folders, 1 albums, 1 artists", lists(home));
    }

    // ---------------------------------------------------------------- short songs

    /** Lengthens a test MP3 (12 s) by more frames of the same kind after its last one. */
    private static File longer(File mp3, int seconds) throws Exception {
        // A fixed frame: four header bytes set below, the rest left as zeros.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        // Opened in append mode, so the file keeps its original frames and gains new ones.
        try (OutputStream out = new FileOutputStream(mp3, true)) {
            // Integer division: 30 seconds appends 30000 / 26 = 1153 frames of 417 bytes.
            for (int i = 0; i < seconds * 1000 / 26; i++) {
                out.write(frame);
            }
        }
        return mp3;
    }

    /** Opens the Songs tab's sort menu and returns it. */
    private View sortMenu(SongsFragment songs) throws Exception {
        // The sort button shows a popup window; the latest popup's content view is the menu.
        songs.getView().findViewById(R.id.mp_btn_sort_list).performClick();
        idle();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /**
     * A down and an up dispatched to the view itself, the path a finger takes, instead of
     * performClick.
     */
    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void durationDialogButton(SongsFragment songs, int button) throws Exception {
        idle();
        // The duration dialog is a child fragment tagged "choose_duration"; idle on both sides so
        // it exists first and its effect runs after.
        songs.getChildFragmentManager().findFragmentByTag("choose_duration").getView().findViewById(button).performClick();
        idle();
    }

    @Test
    public void minimumDurationFromTheSortMenuHidesShorterSongs() throws Exception {
        TestAudio.mp3(music, "short.mp3", "Short", "Larks", "First");
        // long.mp3 gets 30 s more, so only short.mp3 falls below the limit set below.
        longer(TestAudio.mp3(music, "long.mp3", "Long", "Owls", "Night"), 30);
        MainHomeActivity home = home(2);
        SongsFragment songs = tab(home, SONGS, SongsFragment.class);
        assertEquals(2, rows(songs, R.id.mp_rv_list));

        sortMenu(songs).findViewById(R.id.mp_ll_settings_hide_song).performClick();
        idle();
        View dialog = songs.getChildFragmentManager().findFragmentByTag("choose_duration").getView();
        ((SeekBar) dialog.findViewById(R.id.mp_sb_min_duration)).setProgress(19); // 20 s
        dialog.findViewById(R.id.mp_btn_ok).performClick();
        // The 12 s song is shorter than 20 s and leaves the list.
        waitFor("the 12 s song hidden", () -> rows(songs, R.id.mp_rv_list) == 1);
        // The limit is stored in milliseconds: 20 s is 20000.
        assertEquals(20000L, AppSettings.getHideSongDuration(app));
    }

    @Test
    public void shortSongSwitchTurnsHidingOffAtOnceAndTheDialogsButtonsDecide() throws Exception {
        // Stored before the home is built, so the first list already hides the short song.
        AppSettings.setHideSongDuration(app, 20000L); // chosen on an earlier visit; hiding is on by default
        TestAudio.mp3(music, "short.mp3", "Short", "Larks", "First");
        longer(TestAudio.mp3(music, "long.mp3", "Long", "Owls", "Night"), 30);
        MainHomeActivity home = home(2);
        SongsFragment songs = tab(home, SONGS, SongsFragment.class);
        // Only the lengthened song is listed at first.
        assertEquals(1, rows(songs, R.id.mp_rv_list));

        touch(sortMenu(songs).findViewById(R.id.mp_sw_hide_song)); // on: off at once
        waitFor("off at once", () -> rows(songs, R.id.mp_rv_list) == 2);
        touch(sortMenu(songs).findViewById(R.id.mp_sw_hide_song)); // off: asks for the length
        // The dialog opens with the stored 20 s, and OK keeps it.
        durationDialogButton(songs, R.id.mp_btn_ok); // the saved 20 s
        waitFor("on again", () -> rows(songs, R.id.mp_rv_list) == 1);
        sortMenu(songs).findViewById(R.id.mp_ll_settings_hide_song).performClick();
        // Cancel also turns hiding off.
        durationDialogButton(songs, R.id.mp_btn_cancel);
        waitFor("cancel turns it off", () -> rows(songs, R.id.mp_rv_list) == 2);
        sortMenu(songs).findViewById(R.id.mp_ll_settings_hide_song).performClick();
        // Close leaves the off state unchanged.
        durationDialogButton(songs, R.id.mp_btn_close);
        assertFalse("close leaves it off", AppSettings.isHideSong(app));
        assertEquals(2, rows(songs, R.id.mp_rv_list));
    }

    // ---------------------------------------------------------------- the ad gate, remove ads, the placements

    /** The gate's answers kept for the process (installer, device, network, the last 5 s) start empty, as after a restart. */
    private static void restartAdGate() throws Exception {
        // 0 as the last check time means no answer from the last 5 s is reused.
        setStatic(AdHelper.class, "lastCheckTime", 0L);
        setStatic(AdHelper.class, "installerChecked", false);
        setStatic(AdHelper.class, "emulatorCache", null);
        setStatic(AdHelper.class, "networkCache", null);
        setStatic(AdEligibility.class, "eligible", null);
        // The home's banner slot starts empty, so a non-null value shows that this home requested
        // one.
        AdHolder.bannerAdSecondary = null;
    }

    /** The install record says Google Play (as the store writes it). */
    private void installedFromTheStore() {
        // Robolectric's PackageManager lets the test set the installer record directly.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    @Test
    public void adGateSaysNoWhenNotInstalledFromTheStoreOrWhenPaid() throws Exception {
        // With no installer set, the gate says no.
        assertFalse("sideloaded, unpaid", AdHelper.canShowAds(app));
        installedFromTheStore();
        restartAdGate();
        assertTrue("from the store, unpaid", AdHelper.canShowAds(app));
        // The gate is reset after each change, otherwise its cached answer would hide the new one.
        RemoveAdsPolicy.setAdsRemovedForTests(true);
        restartAdGate();
        assertFalse("from the store, paid", AdHelper.canShowAds(app));
        RemoveAdsPolicy.setAdsRemovedForTests(false);
        // The gate also says no when this system setting reads true.
        Settings.System.putString(app.getContentResolver(), "firebase.test.lab", "true");
        restartAdGate();
        assertFalse("from the store, unpaid, on a Test Lab device", AdHelper.canShowAds(app));
    }

    @Test
    public void removeAdsRowOpensTheRemoveAdsScreenWhichLeavesAdsOn() throws Exception {
        installedFromTheStore();
        MainHomeActivity home = home(0);
        // The row is visible while ads are on.
        View row = settingsRow(home, R.id.vg_item_remove_ads);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        RemoveAdsActivity screen = next(home, RemoveAdsActivity.class).get();
        idle();
        // Closing without buying finishes the screen and leaves both the purchase flag and the
        // gate unchanged.
        screen.findViewById(R.id.mp_btn_remove_ads_close).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(RemoveAdsPolicy.isAdsRemoved(app));
        assertTrue(AdHelper.canShowAds(app));
    }

    @Test
    public void placementsShowWhileUnpaidAndAllHideOncePaid() throws Exception {
        installedFromTheStore();
        MainHomeActivity home = home(0);
        // An unpaid home requests its banner while it is built.
        assertNotNull("home banner requested", AdHolder.bannerAdSecondary);
        assertEquals(View.VISIBLE, settingsRow(home, R.id.vg_item_remove_ads).getVisibility());
        // Back on the home opens the exit dialog fragment instead of finishing.
        home.onBackPressed();
        idle();
        assertNotNull("exit dialog with its ad box", home.getSupportFragmentManager().findFragmentByTag("dialogExitApp"));
        assertFalse(home.isFinishing());

        // With the purchase set and the gate reset, a new home must skip every placement.
        RemoveAdsPolicy.setAdsRemovedForTests(true);
        restartAdGate();
        MainHomeActivity paid = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        idle();
        assertEquals(null, AdHolder.bannerAdSecondary);
        assertEquals(View.GONE, settingsRow(paid, R.id.vg_item_remove_ads).getVisibility());
        paid.onBackPressed();
        // With no exit dialog, back finishes the home at once.
        assertTrue("exit without the ad dialog", paid.isFinishing());
    }

    @Test
    public void leavingThePlayerIsNotHeldBackWithoutALoadedInterstitial() throws Exception {
        installedFromTheStore();
        TestAudio.mp3(music, "one.mp3", "Morning", "Larks", "First");
        MainHomeActivity home = home(1);
        // The player is built with an intent from the home, as a tap on a song would start it.
        PlayerInsideActivity player = Robolectric.buildActivity(PlayerInsideActivity.class,
                new Intent(home, PlayerInsideActivity.class)).setup().get();
        idle();
        assertTrue(AdHelper.canShowAds(app));
        player.onBackPressed(); // to the song page
        idle();
        player.onBackPressed();
        idle();
        assertTrue(player.isFinishing());
        // The preference file records interstitial times, so empty means none was shown.
        assertTrue("no interstitial shown", app.getSharedPreferences("INTERBACK_SHOW_TIME", 0).getAll().isEmpty());
    }
}
