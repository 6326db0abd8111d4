/*
 * Backs the settings screen: it binds the screen's rows, opens the theme, folder-exclusion, trash
 * and remove-ads screens, and runs the share, rate, feedback, battery-optimization and rescan
 * actions. The autoplay switch keeps three things in step: the stored AppSettings flag, the switch
 * itself and, on Android 12 and up, the Bluetooth connect permission. Turning it on stores true at
 * once. A denied request, a permission missing at setup, or a closed go-to-settings dialog sets
 * both the flag and the switch back to false. Changing the language first resolves a country code
 * off the main thread (SIM, then network, else "US"), then shows a single-choice list, stores the
 * chosen code and recreates the host activity after a three-second notice. A rescan runs through
 * MediaScanTask callbacks that drive the host's progress dialog and post SONG_LIST_CHANGED on the
 * EventBus, which the fragment is registered with while its view exists.
 */
package music.mp3.player.musicplayer.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import app.util.AdHelper;
import app.util.MusicUtils;
import app.util.ShareHelper;

import app.actions.MediaScanTask;

import app.billing.BillingActivity;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import app.settings.AppSettings;

import app.event.AppEvent;
import app.event.EventType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import music.mp3.player.musicplayer.ui.exclude.ShowHideFolderActivity;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.theme.SettingThemeActivity;
import music.mp3.player.musicplayer.ui.trash.ManageTrashActivity;

import org.greenrobot.eventbus.ThreadMode;

import com.utility.AppUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import appcontext.AppContextProvider;

import app.ui.songlist.AbstractListFragment;

import theme.ThemeManager;

public class SettingsFragment extends AbstractListFragment implements MediaScanTask.Callback {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code go to the superclass.
     */
    private static final int PERM_BLUETOOTH = 123;

    @BindView(R.id.vg_item_remove_ads)
    ViewGroup llGetProVersion;
    @BindView(R.id.tv_settings_version)
    TextView tvSettingsVersion;
    @BindView(R.id.mp_tv_settings_language)
    TextView tvSettingLanauge;
    @BindView(R.id.mp_tg_play_allow_autoplay)
    SwitchCompat swAllowAutoplay;
    @BindView(R.id.mp_ll_ignore_bat_opt)
    LinearLayout ll_ignore_bat_opt;
    @BindView(R.id.mp_ll_settings_display_controls)
    LinearLayout llSettingsDisplayControls;
    @BindView(R.id.mp_ll_settings_audio_controls)
    LinearLayout llSettingsAudioControls;
    @BindView(R.id.vg_item_rate)
    ViewGroup vgItemRate;
    /**
     * Cached in onCreate and used throughout. It is also cast to BaseActivity for the restart, so
     * the host must be one.
     */
    private Context context;


    private Unbinder unbinder;
    private int languageIndex = 0;
    private int unusedCounter = 0;
    private long scanStartTime = 0;
    private List pendingItems = new ArrayList();
    /**
     * Set once a Bluetooth request is denied and no rationale is due; from then on
     * showBluetoothPermissionDialog sends the user to system settings instead of asking again.
     * Nothing in this class resets it, so it lasts for this fragment instance.
     */
    private boolean bluetoothPermissionDenied = false;

    /**
     * The arguments bundle is empty; the fragment never reads its arguments.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The dialog argument is ignored; the result arrives in onRequestPermissionsResult under
     * PERM_BLUETOOTH.
     */
    private void requestBluetoothPermission(DialogInterface dialog) {
        requestPermissions(new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, PERM_BLUETOOTH);
    }

    /**
     * Runs when the go-to-settings dialog closes by any path, including its own button, so
     * autoplay ends up off until the user turns it on again. The null check covers a switch that
     * has already been unbound.
     */
    private void onManualPermissionDismissed(DialogInterface dialog) {
        boolean allowAutoplay = false;
        AppSettings.setAutoplayAllowed(context, allowAutoplay);
        if (swAllowAutoplay != null) {
            swAllowAutoplay.setChecked(allowAutoplay);
        }
    }

    /**
     * True on every release before Android 12, where BLUETOOTH_CONNECT is not a runtime
     * permission, so the autoplay permission checks only take effect on API 31 and up.
     */
    private boolean hasBluetoothConnectPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                androidx.core.content.ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Must run after binding, since it touches the switch and the version label. A stored
     * "allowed" flag is trusted only while the permission is still held. For example, stored true
     * on API 33 with the permission revoked gives a switch that is off and a stored value of
     * false.
     */
    private void setupAutoplayState() {
        tintAutoplaySwitch();
        tvSettingsVersion.setText("1.5");
        AppSettings.init(context);

        RuntimePermissions.checkOverlayPermission(context);
        if (!AppSettings.isAutoplayAllowed(context)) {
            swAllowAutoplay.setChecked(false);
        } else if (hasBluetoothConnectPermission()) {
            swAllowAutoplay.setChecked(true);
        } else {
            swAllowAutoplay.setChecked(false);
            AppSettings.setAutoplayAllowed(context, false);
        }
    }

    /**
     * Called only from setupViews, so after tapping Rate the row stays visible until the view is
     * rebuilt.
     */
    private void updateRateVisibility() {
        if (AppUtils.isRated(getContext())) {
            vgItemRate.setVisibility(View.GONE);
        } else {
            vgItemRate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the language list in this order: "auto" at index 0, English at 1, then the language
     * for currentCountry at 2 when it is supported and not English, then the other supported
     * non-English languages sorted by name. Each name is the locale's display name in its own
     * language, e.g. "fr" gives "français".
     */
    private void showLanguageDialog(String currentCountry) {
        String[] supportLang = context.getResources().getStringArray(R.array.key_language_support);
        List<String> languageNames = new ArrayList<>();
        // Keeps the "auto" label when the stored language matches no supported code, so index 0 is
        // preselected.
        String currentLangName = context.getString(R.string.lb_auto);

        String countryLang = MusicUtils.findLanguageCode(context, currentCountry);
        boolean added = false;
        // Create a new localization and add to the language drop down list
        for (int i = 0; i < supportLang.length; i++) {
            String iCode = supportLang[i];
            String[] code = iCode.split("-");
            // A code with a hyphen, such as "pt-BR", becomes a language-plus-region locale; a
            // plain code such as "fr" becomes a language-only locale.
            Locale locale = code.length > 1 ? new Locale(code[0], code[1]) : new Locale(iCode);
            // The stored code is compared ignoring case to find the current language's name for
            // preselection.
            if (iCode.equalsIgnoreCase(AppContextProvider.getLanguage(context))) {
                currentLangName = locale.getDisplayName(locale);
            }
            // English is skipped here because it is inserted at a fixed position below.
            if (!iCode.equalsIgnoreCase("en")) {
                if (iCode.equalsIgnoreCase(countryLang)) {
                    added = true;
                }
                languageNames.add(MusicUtils.capitalizeWords(locale.getDisplayName(locale)));
            }
        }
        // The sort runs before the fixed entries are inserted at the front, so those entries stay
        // on top.
        Collections.sort(languageNames);
        if (countryLang != null && !countryLang.equalsIgnoreCase("en") && added) {
            languageNames.add(0, MusicUtils.capitalizeWords(new Locale(countryLang).getDisplayName(new Locale(countryLang))));
        }
        // Each add(0, …) pushes earlier entries down, so this line and the next run in reverse of
        // their final order: auto, English, country language.
        languageNames.add(0, MusicUtils.capitalizeWords(new Locale("en").getDisplayName(new Locale("en"))));
        languageNames.add(0, MusicUtils.capitalizeWords(context.getString(R.string.lb_auto)));
        int currentIdx = 0;
        // Finds the preselected row by name, ignoring case; only the first match counts.
        for (int i = 0; i < languageNames.size(); i++) {
            if (languageNames.get(i).equalsIgnoreCase(currentLangName)) {
                currentIdx = i;
                break;
            }

        }
        AppContextProvider.getLanguage(context);
        int selectedIdx = currentIdx;
        // Returning true from the choice callback lets the radio selection move; nothing is
        // applied until OK is pressed.
        new MaterialDialog.Builder(context).title(R.string.lb_action_change_lang)
                .items(languageNames)
                .itemsCallbackSingleChoice(selectedIdx, (dialog, view1, which, text) -> true)
                .positiveText(R.string.lb_ok)
                .onPositive((dialog, which) -> {
                    // Confirming the row that was already selected does nothing, so no restart
                    // happens.
                    if (dialog.getSelectedIndex() != selectedIdx) {
                        // Row 0 is the "auto" entry and stores the literal "auto" rather than a
                        // language code.
                        if (dialog.getSelectedIndex() == 0) {
                            AppContextProvider.setLanguage(context, "auto");
                            showRestartPrompt();
                        } else {
                            String val = languageNames.get(dialog.getSelectedIndex());

                            // Maps the chosen name back to its code by rebuilding each locale the
                            // same way as above and comparing names, ignoring case. If none
                            // matches, nothing is stored and no restart prompt appears.
                            for (int i = 0; i < supportLang.length; i++) {
                                String iCode = supportLang[i];
                                String[] code = iCode.split("-");
                                Locale locale = code.length > 1 ? new Locale(code[0], code[1]) : new Locale(iCode);
                                if (val.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                    AppContextProvider.setLanguage(context, iCode);
                                    showRestartPrompt();
                                    break;
                                }
                            }

                        }
                    }
                })
                .show();

    }

    private static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Emits the SIM country in lowercase when it is exactly two characters long. Otherwise, on
     * non-CDMA phones, it tries the network country under the same rule. If neither qualifies it
     * completes without emitting. Any exception emits an empty string, which the filter in
     * onChangeLanague drops.
     */
    private void emitSimCountry(ObservableEmitter<String> emitter) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            String simCountryISO = tm.getSimCountryIso();
            if (simCountryISO != null && simCountryISO.length() == 2) {
                emitter.onNext(simCountryISO.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountryISO = tm.getNetworkCountryIso();
                if (networkCountryISO != null && networkCountryISO.length() == 2) {
                    emitter.onNext(networkCountryISO.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
            emitter.onNext("");
        }
        // Completing lets concat move on to the fallback source.
        emitter.onComplete();
    }

    /**
     * Always emits an empty string and then completes, so after the non-empty filter it adds
     * nothing and the stream falls back to the "US" default of first().
     */
    private void emitFallbackCountry(ObservableEmitter<String> emitter) {
        try {
            throw new Exception("");
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * The off color is a fixed grey and the on color is the current theme's accent, so the switch
     * picks up theme changes each time the view is set up.
     */
    private void tintAutoplaySwitch() {
        MusicUtils.tintSwitchColors(swAllowAutoplay, androidx.core.content.ContextCompat.getColor(context, R.color.grey_b2), ThemeManager.getCurrentTheme(context).getAccentColor());
    }

    /**
     * Does nothing below Android 12. If a rationale is due, closing the guide dialog re-requests
     * the permission. Otherwise the permission is requested directly, unless a request was already
     * denied without a rationale; then the user is sent to the app's system settings page and
     * autoplay is turned off on dismiss.
     */
    private void showBluetoothPermissionDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.BLUETOOTH_CONNECT)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setMessage(R.string.msg_disallow_autoplay_perm_guide);
                alertDialogBuilder.setPositiveButton(R.string.lb_ok, null);
                alertDialogBuilder.setOnDismissListener(dialog -> {
                    requestBluetoothPermission(dialog);
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                // Tapping outside is disabled, so the dialog closes only through its button or
                // back, and both paths reach the dismiss listener.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            } else if (!bluetoothPermissionDenied) {
                requestBluetoothPermission(null);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setMessage(R.string.msg_disallow_autoplay_perm_manual_new);
                alertDialogBuilder.setPositiveButton(R.string.lb_action_go_setting_page, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        // Leaves the app for its system details page. When the user returns,
                        // nothing here re-checks the permission, so autoplay stays off.
                        startActivity(settingsIntent);
                    }
                });
                alertDialogBuilder.setOnDismissListener(dialog -> {
                    onManualPermissionDismissed(dialog);
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
    }

    /**
     * Called at the end of onViewInflated, after binding. The language label shows the device
     * default locale's own name, not the value stored through AppContextProvider.
     */
    public void setupViews(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupAutoplayState();
        updateRateVisibility();
        tvSettingLanauge.setText(context.getString(R.string.title_language) + " - " + Locale.getDefault().getDisplayName(Locale.getDefault()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onViewInflated(View mBaseRoot, Bundle savedInstanceState) {
        // Binding must come first, because every later call in this method reads the bound views.
        // The Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, mBaseRoot);
        updateGetProVersion();
        updateBatteryOptimizationVisibility();
        // Registered each time the view is inflated and unregistered in onDestroyView, so the two
        // calls stay paired.
        EventBus.getDefault().register(this);
        setupViews(mBaseRoot, savedInstanceState);
    }

    /**
     * Shows the remove-ads row only while AdHelper reports that ads can be shown.
     */
    private void updateGetProVersion() {
        if (AdHelper.canShowAds(getContext())) {
            llGetProVersion.setVisibility(View.VISIBLE);
        } else {
            llGetProVersion.setVisibility(View.GONE);
        }
    }

    /**
     * The null check guards calls made while the views are unbound. Before API 23 there is no
     * battery-optimization exemption, so the row is hidden.
     */
    private void updateBatteryOptimizationVisibility() {
        if (ll_ignore_bat_opt != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                String packageName = context.getPackageName();
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    ll_ignore_bat_opt.setVisibility(View.VISIBLE);
                } else {
                    ll_ignore_bat_opt.setVisibility(View.GONE);
                }
            } else {
                ll_ignore_bat_opt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the switch's touch handler and the row's click handler. Enabling stores true right
     * away and asks for the permission only if it is missing; a later denial in
     * onRequestPermissionsResult undoes it.
     */
    public void setAutoplayEnabled(boolean enable) {
        if (enable) {
            swAllowAutoplay.setChecked(true);
            AppSettings.setAutoplayAllowed(context, true);
            if (!hasBluetoothConnectPermission()) {
                // Ask the user to grant the Bluetooth connect permission
                showBluetoothPermissionDialog();
            }
        } else {
            swAllowAutoplay.setChecked(false);
            AppSettings.setAutoplayAllowed(context, false);
        }
    }


    /**
     * Returning true consumes every touch, so the switch never toggles itself; the state flips
     * once, on ACTION_DOWN, through setAutoplayEnabled.
     */
    @OnTouch(R.id.mp_tg_play_allow_autoplay)
    public boolean onSwitchAllowAutoplay(SwitchCompat sw, MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            // Reads the state before any change, so a checked switch leads to
            // setAutoplayEnabled(false).
            boolean enabled = !swAllowAutoplay.isChecked();
            setAutoplayEnabled(enabled);
        }
        return true;
    }

    @OnClick(R.id.mp_ll_settings_change_theme)
    void onChangeThemes() {
        Intent i = new Intent(context, SettingThemeActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.mp_ll_settings_language)
    void onChangeLanague() {
        // Runs the SIM source first and the fallback second, drops empty strings, and takes the
        // first remaining value or "US". The lookup runs on the io scheduler and the dialog opens
        // on the main thread.
        Observable
                .concat(createSimCountrySource(), createFallbackSource())
                .filter(SettingsFragment::isNotEmpty)
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onLanguageFetched, this::onLanguageFetchFailed);
    }

    private void onLanguageFetched(String cc) {
        showLanguageDialog(cc);
    }

    /**
     * Uses "US" on a stream error, and only logs if building the dialog fails as well.
     */
    private void onLanguageFetchFailed(Throwable error) {
        try {
            showLanguageDialog("US");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Used as the OK handler of the scan-done dialog.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
    }

    @OnClick(R.id.vg_setting_item_share)
    void onShareApp() {
        ShareHelper.shareApp(context);
    }

    @OnClick(R.id.vg_item_rate)
    void onRateUs() {
        ShareHelper.launchHelperUi(context);
        // The app is marked rated as soon as the helper UI is launched, whatever the user does
        // there.
        AppUtils.setRated(context);

    }

    @OnClick(R.id.vg_item_feedback)
    void onFeedback() {
        ShareHelper.sendFeedbackEmail(context);

    }

    /**
     * Starts the rescan. The progress dialog opens here, and the Callback methods below update or
     * close it through the host activity.
     */
    @OnClick(R.id.mp_ll_settings_rescan_music)
    void onScanMusic() {
        getHostActivity().showProgressDialog(context.getString(R.string.msg_update_all_hint));
        MediaScanTask task = new MediaScanTask(context, this);
        task.startCleanup();
    }

    @Override
    public void onSongsReady(List songs) {
        getHostActivity().dismissProgressDialog();
        // Each phase uses a fresh MediaScanTask; this one loads and scans after the cleanup
        // progress is closed.
        MediaScanTask scanTask = new MediaScanTask(context, this);
        scanTask.loadAndScan();
    }

    @Override
    public void onSongsLoaded(List songs) {
        showScanDoneDialog(songs);
    }

    @Override
    public void onPathScanned(String txt) {
        // The scanning label is followed directly by the current path text.
        getHostActivity().showProgressDialog(context.getString(R.string.msg_scanning) + txt);
    }

    /**
     * OK only dismisses the dialog. SONG_LIST_CHANGED is posted on the default EventBus whether or
     * not the dialog is closed.
     */
    private void showScanDoneDialog(List songs) {
        getHostActivity().dismissProgressDialog();
        new MaterialDialog.Builder(context)
                .title(R.string.msg_rescan_done)
                .content(R.string.msg_scan_done)
                .positiveText(getString(R.string.lb_trim_close))
                .onPositive(SettingsFragment::dismissDialog).build().show();
        DebugLog.logd("doneScan: MessageEvent(Event.SONG_LIST_CHANGED\n");
        EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
    }

    @OnClick(R.id.mp_ll_settings_exclude_songs)
    void onExcludeSongs() {
        Intent i = new Intent(context, ShowHideFolderActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.mp_ll_settings_manage_trash)
    void onManageTrash() {
        Intent i = new Intent(context, ManageTrashActivity.class);
        startActivity(i);
    }

    public Observable<String> createFallbackSource() {
        return Observable.create(this::emitFallbackCountry);
    }

    private Observable<String> createSimCountrySource() {
        return Observable.create(this::emitSimCountry);
    }

    /**
     * Reverses onViewInflated: it releases the bindings, which nulls the view fields, and
     * unregisters from EventBus.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * The user cannot dismiss the notice. After 3000 ms it is closed and the activity is recreated
     * so the stored language takes effect.
     */
    private void showRestartPrompt() {
        MaterialDialog rescanDlg = new MaterialDialog.Builder(context)
                .content(R.string.msg_restart_to_apply_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        // Handler() binds to the calling thread's looper; here that is the main thread, because
        // this runs from the dialog's OK callback.
        new Handler().postDelayed(() -> {
            dismissAndRestart(rescanDlg);
        }, 3000);
    }

    /**
     * Errors from dismiss are swallowed so that the restart still happens.
     */
    private void dismissAndRestart(MaterialDialog rescanDlg) {
        try {
            rescanDlg.dismiss();
        } catch (Exception e) {
        }
        // The static flag is set before recreate, so it is already in place when the activity is
        // rebuilt.
        MainHomeActivity.skipRestore = true;
        ((BaseActivity) context).recreate();
    }

    /**
     * Handles only PERM_BLUETOOTH and returns without calling super for it. A grant changes
     * nothing, because the flag was already stored as true when the switch was turned on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERM_BLUETOOTH) {
            for (int i = 0; i < permissions.length; i++) {
                String perm = permissions[i];
                if (android.Manifest.permission.BLUETOOTH_CONNECT.equals(perm)) {
                    // A denial reverts both the stored flag and the switch.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        AppSettings.setAutoplayAllowed(context, false);
                        if (swAllowAutoplay != null) {
                            swAllowAutoplay.setChecked(false);
                        }
                        // A denial with no rationale due is treated as permanent: the flag flips,
                        // so the dialog opens straight in its go-to-settings branch.
                        if (!shouldShowRequestPermissionRationale(android.Manifest.permission.BLUETOOTH_CONNECT)) {
                            bluetoothPermissionDenied = true;
                            showBluetoothPermissionDialog();
                        }
                    }
                }
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick(R.id.mp_ll_ignore_bat_opt)
    public void OnClickIgnoreBat(View v) {
        MusicUtils.showAvoidStopDialog(context);
    }

    @Override
    public void onScanStart() {
        // Skips the progress dialog when the host is finishing or destroyed, so no window is shown
        // on a closing activity.
        if (getHostActivity().isFinishing() || getHostActivity().isDestroyed()) {
            return;
        }
        getHostActivity().showProgressDialog(context.getString(R.string.msg_scanning));
        scanStartTime = System.currentTimeMillis();
    }

    @Override
    public void onScanDone(boolean completed) {
        // Progress closes either way; the song list event is posted only for a completed scan.
        getHostActivity().dismissProgressDialog();
        if (completed) {
            EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the exemption so the row hides after the user grants it in system settings and
        // comes back.
        updateBatteryOptimizationVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
    }

    @OnClick(R.id.vg_item_remove_ads)
    void onGetProVersion() {
        BillingActivity.start(getContext(), RemoveAdsActivity.class);
    }

    @OnClick(R.id.mp_ll_settings_allow_autoplay)
    public void onClickAllowAutoplay() {
        // Flips the switch first and then applies its new state, which gives the same result as a
        // touch on the switch.
        swAllowAutoplay.setChecked(!swAllowAutoplay.isChecked());
        setAutoplayEnabled(swAllowAutoplay.isChecked());
    }
}
