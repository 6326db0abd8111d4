/*
 * Serves as the shared parent activity for screens, layering locale, theme, dialogs, native ad
 * loading, lifecycle fan-out and storage request results over the billing activity. Lifecycle
 * callbacks forward start, resume, pause, stop and destroy events to listeners added through
 * addLifecycleListener. onResume and onPause attach and detach a broadcast receiver, so toasts are
 * shown only while the screen is in the foreground. The static pending fields and the pending
 * operation are filled before a system request, then read back in onActivityResult to finish a
 * rename, a delete or a folder-access grant. Two dialogs are reused across calls and released in
 * onDestroy together with any native ad.
 */
package music.mp3.player.musicplayer.ui.base;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.actions.PendingAction;
import app.billing.BillingActivity;
import app.media.StorageUtils;
import app.util.AdHelper;
import app.util.MusicUtils;
import app.util.StatusBarUtils;

import attrs.FeatureFlags;

import butterknife.BindView;

import library.LibraryManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import app.event.AppEvent;
import app.event.EventType;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.MusicPlayerApplication;
import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;

import com.afollestad.materialdialogs.MaterialDialog;

import appcontext.AppContextProvider;

import app.ui.songlist.BaseView;

import lifecycle.LifecycleDispatcher;
import lifecycle.LifecycleEvent;
import lifecycle.LifecycleListener;

import theme.ThemeColors;
import theme.ThemeManager;

public abstract class BaseActivity extends BillingActivity implements BaseView {

    /**
     * Static, so it is shared by every BaseActivity instance. The rename branch of
     * onActivityResult reads and updates this song, so it must be set before that result arrives.
     */
    public static Song currentSong;
    /**
     * Holds the target file name and content Uri for the rename result branch, which writes this
     * name as the display name of that Uri.
     */
    public static String pendingFileName;
    public static Uri pendingFileUri;
    /**
     * Holds the songs removed from the repository when the trash-delete result comes back OK; the
     * toast reports its size.
     */
    public static List pendingSongs;

    @BindView(R.id.mp_ll_ads_root)
    LinearLayout llAdsRoot;
    protected int adState = 0;
    /**
     * Reset to null at the start of each load and destroyed in onDestroy.
     */
    protected NativeAd nativeAd;
    private int lastAdIndex = 0;
    /**
     * Emptied by clearAdContainer, and dropped in onDestroy only when a native ad was held.
     */
    private ViewGroup adContainer;
    /**
     * Created lazily by the first addLifecycleListener call, so events raised before that are
     * dropped.
     */
    private LifecycleDispatcher lifecycleDispatcher;
    /**
     * Handles SHOW_TOAST broadcasts that carry a string resource id and an event tag, and passes
     * both to MusicUtils.showToast.
     */
    private BroadcastReceiver toastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) return;

            if ("music.mp3.player.musicplayer.SHOW_TOAST".equals(intent.getAction())) {
                // Skips toasts while the screen is not in the foreground. A missing resource id
                // extra defaults to 0 and is ignored.
                if (resumed) {
                    int resId = intent.getIntExtra("BROADCAST_PARAM_RSID", 0);
                    String fbevent = intent.getStringExtra("BROADCAST_PARAM_FBEVT");
                    if (resId != 0) {
                        MusicUtils.showToast(BaseActivity.this, resId, fbevent);
                    }
                }
            }
        }
    };
    /**
     * True from onResume until onPause.
     */
    protected boolean resumed = false;
    /**
     * Run after the user grants folder access in the 1006 result. On refusal, its type and first
     * argument choose the failure toast instead.
     */
    private PendingAction pendingOperation;
    private int adIndex;
    // selects which of the given ad unit ids is used
    private int adVariant = 0;
    private MaterialDialog progressDialog;
    private MaterialDialog messageDialog;

    private void closeActivity() {
        finish();
    }

    /**
     * applies the slide-in transition
     */
    private void applySlideTransition() {

        // The new screen slides in from the right while the previous one fades out.
        overridePendingTransition(
                R.anim.slide_in_from_right,
                R.anim.fade_out);
    }

    private void dispatchLifecycleEvent(LifecycleEvent event) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.dispatch(event);
        }
    }

    /**
     * Listeners receive ON_START, ON_RESUME, ON_PAUSE, ON_STOP and ON_DESTROY from this activity's
     * own callbacks.
     */
    public void addLifecycleListener(LifecycleListener lifecycleListener) {
        if (lifecycleDispatcher == null) {
            lifecycleDispatcher = new LifecycleDispatcher();
        }
        lifecycleDispatcher.addListener(lifecycleListener);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup of this activity goes through the context returned by
        // AppContextProvider.updateLocale.
        super.attachBaseContext(AppContextProvider.updateLocale(newBase));
    }

    public void finishDelayed() {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the main thread. The activity finishes 250 ms later.
        new Handler().postDelayed(() -> closeActivity(), 250);
    }

    public Context getActivityContext() {
        return BaseActivity.this;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard when a touch ends outside the EditText that had focus before the
        // event was dispatched.
        boolean ret = false;
        try {
            // Focus is read before dispatch, so the check applies to the field that was focused
            // when the touch arrived, even if the touch moves focus.
            View view = getCurrentFocus();
            ret = super.dispatchTouchEvent(ev);

            if (view instanceof EditText) {
                // After dispatch, focus may have moved; w is whatever view holds focus now.
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into the coordinates of w's parent. For example, w
                // placed on screen at x 100 with left 20 and a touch at raw x 50 gives 50 + 20 -
                // 100 = -30, which is left of the view.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                // Only ACTION_UP counts. The right edge is exclusive, but the bottom edge is
                // inclusive.
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight()
                        || y < w.getTop() || y > w.getBottom())) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // Failures while hiding the keyboard are swallowed so the dispatch result
                        // is still returned.
                        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                                .getWindowToken(), 0);
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception ex) {
            // Any other exception in this path is printed, and the touch is reported as not
            // consumed.
            ex.printStackTrace();
            return false;
        }
        return ret;
    }

    /**
     * Subclasses change the hint by overriding getSearchHintRes.
     */
    protected String getSearchHint() {
        return getString(getSearchHintRes());
    }

    protected int getSearchHintRes() {
        return R.string.lb_search_by_name;
    }

    /**
     * dismiss progress dialog
     */
    public void dismissProgressDialog() {
        // Does nothing when no dialog was built or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * dismiss message dialog
     */
    public void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    public void clearAdContainer() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    public boolean isMessageDialogShowing() {
        if (messageDialog != null) {
            return messageDialog.isShowing();
        }
        return false;
    }

    protected boolean isFinishingOrDestroyed() {
        return (isFinishing() || isDestroyed());
    }

    /**
     * Prepares a native ad loader for the given container
     *
     * @param containerView unified ad container
     */
    protected void loadNativeAd(final int[] mAdvertiseIDs, final int index, final ViewGroup containerView, final EventType eventType) {

        // Drops the previous ad reference before any early return, so a skipped load leaves
        // nativeAd null.
        nativeAd = null;

        // An empty id array, ads refused by AdHelper, or a null container ends the call here.
        if (mAdvertiseIDs.length <= 0) return;

        if (!AdHelper.canShowAds(this) || containerView == null) return;

        String adUnitId = null;

        // With flagFourth set, the test unit id is used whatever ids are given. Otherwise
        // adVariant 0 picks the first id, and any other value picks the second, falling back to
        // the first when only one id exists; for example, {A} with adVariant 1 yields A.
        if (FeatureFlags.flagFourth) {
            adUnitId = getString(R.string.mp_native_test_id);
        } else {
            if (adVariant == 0) {
                adUnitId = getString(mAdvertiseIDs[0]);
            } else {
                adUnitId = (mAdvertiseIDs.length > 1) ? getString(mAdvertiseIDs[1]) : getString(mAdvertiseIDs[0]);
            }
        }

        AdLoader.Builder builder = null;
        // If the builder cannot be created for this unit id, the load is abandoned without any
        // notice.
        try {
            builder = new AdLoader.Builder(this, adUnitId);
        } catch (Exception e) {
            return;
        }

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
            }
        }).withAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
            }
        }).build();
        AdRequest adRequest = new AdRequest.Builder().build();

    }

    /**
     * Prepares a native ad loader for the given container
     *
     * @param containerView unified ad container
     */
    protected void loadNativeAdDefault(final int[] mAdvertiseIDs, final int index, final ViewGroup containerView) {

        // Applies the same early returns and unit id choice as loadNativeAd, without the event
        // type, with this activity as the loader context.
        nativeAd = null;

        if (mAdvertiseIDs.length <= 0) return;

        if (!AdHelper.canShowAds(this) || containerView == null) return;

        String adUnitId = null;

        if (FeatureFlags.flagFourth) {
            adUnitId = getString(R.string.mp_native_test_id);
        } else {
            if (adVariant == 0) {
                adUnitId = getString(mAdvertiseIDs[0]);
            } else {
                adUnitId = (mAdvertiseIDs.length > 1) ? getString(mAdvertiseIDs[1]) : getString(mAdvertiseIDs[0]);
            }
        }

        AdLoader.Builder builder = null;
        try {
            builder = new AdLoader.Builder(BaseActivity.this, adUnitId);
        } catch (Exception e) {
            return;
        }

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
            }
        }).withAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
            }
        }).build();
        AdRequest adRequest = new AdRequest.Builder().build();

    }

    /**
     * Hook called when a fragment attaches to this activity
     */
    public void onHostAttached() {

    }


    /**
     * Request 1006 persists a document tree permission and resumes or reports the pending
     * operation. 2233 completes a file rename through MediaStore, and 2255 removes the pending
     * songs from the repository. The last two return without calling super, while 1006 falls
     * through to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        if (requestCode == 1006) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK, both data and its Uri are dereferenced, so the result must carry
                // the chosen tree Uri.
                Uri treeUri = data.getData();

                DebugLog.loge("Handle treeUri : " + treeUri.toString());

                // Persist access permissions.

                if (StorageUtils.isTreeUriRoot(treeUri.toString())) {

                    // Both branches grant and persist read and write access. Only a root tree also
                    // has its Uri string stored under MP_TREE_URI in shared preferences.
                    getActivityContext().grantUriPermission(getActivityContext().getPackageName(),
                            treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getActivityContext().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    SharedPreference.setString(getActivityContext(), "MP_TREE_URI", treeUri.toString());

                    // The pending operation runs only after the permission has been taken, with
                    // this activity passed to it.
                    if (pendingOperation != null) {
                        pendingOperation.execute(this);
                    }

                } else {
                    getActivityContext().grantUriPermission(getActivityContext().getPackageName(),
                            treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getActivityContext().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    if (pendingOperation != null) {
                        pendingOperation.execute(this);
                    }
                }

            } else {
                // On refusal no operation runs. A toast chosen by the operation type and the class
                // of its first argument reports the failure, and types not listed here show
                // nothing.
                if (pendingOperation != null) {
                    switch (pendingOperation.type) {

                        case RENAME:
                            // args[0] must exist. Argument classes other than those checked
                            // produce no toast.
                            Object path = pendingOperation.args[0];
                            if (path instanceof Song) {
                                MusicUtils.showToast(this, R.string.msg_rename_song_failed, "rn_songnot");
                            } else if (path instanceof Album) {
                                MusicUtils.showToast(this, R.string.msg_rename_album_failed, "rn_abnot");
                            } else if (path instanceof Artist) {
                                MusicUtils.showToast(this, R.string.msg_rename_artist_failed, "rn_arnot");
                            } else if (path instanceof Playlist) {
                                MusicUtils.showToast(this, R.string.msg_rename_playlist_failed, "rn_plnot");

                            } else if (path instanceof Folder) {
                                MusicUtils.showToast(this, R.string.msg_rename_folder_failed, "rn_fdnot");

                            }

                            break;

                        case DELETE:
                            Object path2 = pendingOperation.args[0];
                            if (path2 instanceof Song) {
                                MusicUtils.showToast(this, R.string.msg_delete_song_failed, "de_songnot");
                            } else if (path2 instanceof Song) {
                                MusicUtils.showToast(this, R.string.msg_delete_song_failed, "de_songnot2");
                            } else if (path2 instanceof Album) {
                                MusicUtils.showToast(this, R.string.msg_delete_album_failed, "de_abnot");
                            } else if (path2 instanceof Artist) {
                                MusicUtils.showToast(this, R.string.msg_delete_artist_failed, "de_arnot");
                            } else if (path2 instanceof Playlist) {
                                MusicUtils.showToast(this, R.string.msg_delete_playlist_failed, "de_plnot");

                            } else if (path2 instanceof Folder) {
                                MusicUtils.showToast(this, R.string.msg_delete_folder_failed, "de_fdnot");
                            }

                            break;

                        case EDITAG:
                            MusicUtils.showToast(this, R.string.msg_edit_tag_fail, "edit_tagnot");
                            break;
                    }

                }
            }
        }

        if (requestCode == 2233) {
            if (resultCode == RESULT_OK) {

                // Only the display name and a generic audio MIME type are written. The rename
                // counts as done when update reports at least one row changed.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, pendingFileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

                try {
                    int read = getContentResolver().update(pendingFileUri, values, null, null);
                    if (read > 0) {

                        // Keeps the folder of the old path and swaps in the new file name; for
                        // example, /music/a.mp3 with b.mp3 becomes /music/b.mp3.
                        String newPath = currentSong.getData().substring(0, currentSong.getData().lastIndexOf("/")) + File.separator + pendingFileName;

                        currentSong.setNameFile(pendingFileName);
                        currentSong.setData(newPath);

                        // The updated song is saved to the repository first. It is then handed to
                        // MusicPlayerManager.notifyQueueChanged as a one-item list.
                        LibraryManager.getInstance().getMusicRepository().updateSongs(java.util.Collections.singletonList(currentSong));

                        List songs = new ArrayList<>();
                        songs.add(currentSong);

                        MusicPlayerManager.notifyQueueChanged(getActivityContext(), songs);

                        MusicUtils.showToast(this, R.string.msg_rename_file_success_2, "edit_filesuc2");

                    } else {
                        MusicUtils.showToast(this, R.string.msg_rename_file_failed, "edit_filefail4");
                    }
                } catch (Exception e) {
                    MusicUtils.showToast(this, R.string.msg_rename_file_failed, "edit_filefail5");
                }

            } else {
                MusicUtils.showToast(this, R.string.msg_permission_denied, "edit_filefail3");
            }

            return;
        }

        // request from track song delete from trash
        if (requestCode == 2255) {
            if (resultCode == RESULT_OK) {

                // On approval, the songs are removed from the repository and the toast reports
                // their count; pendingSongs must be non-null here.
                LibraryManager.getInstance().getMusicRepository().deleteSongs(pendingSongs);
                MusicUtils.showThrottledToast(BaseActivity.this, getString(R.string.msg_del_result) + " " + pendingSongs.size(), "DelFromTrashEx5");

                EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));

            } else {
                // A refusal still posts SONG_LIST_CHANGED, so subscribers are notified either way.
                MusicUtils.showToast(this, R.string.msg_permission_denied, "del_filefail3");
                EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
            }

            return;
        }

        // Reached for request 1006 and for any request code not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AppContextProvider.updateLocale(this);

        // Lays the ad row side by side in landscape and stacked otherwise. This is skipped when
        // the layout has no ad root.
        if (llAdsRoot != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the application-wide context only if nothing has set it yet.
        if (MusicPlayerApplication.instance == null) {

            MusicPlayerApplication.instance = getApplicationContext();
        }

        // applyTheme runs after super.onCreate, and the slide transition is applied to this
        // activity's entry.
        applyTheme();
        applySlideTransition();
    }

    @Override
    protected void onDestroy() {

        // Dialogs are dismissed before their references are dropped. Listeners get ON_DESTROY
        // before the native ad and its container are released and super runs.
        dismissMessageDialog();
        dismissProgressDialog();
        progressDialog = null;
        messageDialog = null;

        dispatchLifecycleEvent(LifecycleEvent.ON_DESTROY);

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
            adContainer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        dispatchLifecycleEvent(LifecycleEvent.ON_PAUSE);

        // From here until the next onResume, the toast receiver is detached and toasts are
        // skipped.
        this.resumed = false;
        try {
            unregisterReceiver(toastReceiver);
        } catch (Exception e) {
            // not registered
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        dispatchLifecycleEvent(LifecycleEvent.ON_RESUME);

        this.resumed = true;
        try {
            // Registration errors are ignored; onPause's unregister then fails quietly as well.
            registerReceiver(toastReceiver, new IntentFilter("music.mp3.player.musicplayer.SHOW_TOAST"));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatchLifecycleEvent(LifecycleEvent.ON_START);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchLifecycleEvent(LifecycleEvent.ON_STOP);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back handling first, then returns the support library's own result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Stored until replaced, so a later folder-access result acts on whichever operation was set
     * last.
     */
    public void setPendingOperation(PendingAction pendingOperation) {
        this.pendingOperation = pendingOperation;
    }

    /**
     * Subclasses override this to choose another style; it is called from onCreate after
     * super.onCreate.
     */
    protected void applyTheme() {

        setTheme(R.style.AppTheme_NoBackground_Common);

    }

    /**
     * show progress dialog
     *
     * @param message
     */
    public void showProgressDialog(String message) {

        // Null or blank messages are ignored. A dialog already on screen just has its text
        // replaced.
        if (message == null || message.trim().isEmpty()) return;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setContent(message);
        } else {
            try {
                // Built without content so that setContent fills it; it closes through the
                // positive button or a touch outside.
                progressDialog = new MaterialDialog.Builder(this)
                        .canceledOnTouchOutside(true)
                        .positiveText(getString(R.string.lb_trim_close))
                        .build();
                progressDialog.setContent(message);
                progressDialog.show();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * show progress dialog
     *
     * @param message
     */
    public void showMessageDialog(String message) {

        // Reuses a showing dialog by replacing its text. Otherwise it builds an indeterminate
        // spinner dialog tinted with the accent widget color.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.setContent(message);
        } else {
            try {
                messageDialog = new MaterialDialog.Builder(this)
                        .content(message)
                        .progress(true, 0)
                        .widgetColor(ContextCompat.getColor(this, R.color.other_accent_common))
                        .show();
                // Caps the message at two lines.
                messageDialog.getContentView().setMaxLines(2);
            } catch (Exception e) {
                // Build or show failures are only logged.
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Setup status bar and pad the given view below it
     *
     * @param paddingView to avoid content from status bar
     */
    protected void setupStatusBar(View paddingView) {

        // Keep reference to window and view for following operations
        final int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        Window window = getWindow();

        // Let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // With a known status bar height draw under a transparent status bar,
        // otherwise tint the status bar
        if (statusBarHeight > 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // The layout now extends under the status bar, so paddingView gets a top padding equal
            // to the bar height. For example, a 24 px bar gives 24 px top padding, while left,
            // right and bottom padding are set to 0.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // Add height to padding to avoid content flowing into status bar
            paddingView.setPadding(0, statusBarHeight, 0, 0);
        } else {
            // Without a known height, content stays below the bar, which is tinted with the accent
            // color instead.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
    }

    protected void applyBackground(View rooView) {

        // The theme is read even when rooView is null, but nothing is applied then, including the
        // status bar setup.
        ThemeColors currentTheme = ThemeManager.getCurrentTheme(this);

        if (rooView != null) {

            // A plain color, a gradient of two colors, an image file from storage, and any other
            // type a bundled image.
            if (currentTheme.getBackgroundType() == ThemeColors.TYPE_COLOR) {
                rooView.setBackgroundColor(currentTheme.getBackgroundColor());
            } else if (currentTheme.getBackgroundType() == ThemeColors.TYPE_GRADIENT) {
                rooView.setBackground(MusicUtils.createGradientBackground(this, currentTheme.getBackgroundColor(), currentTheme.getBackgroundColorEnd()));
            } else if (currentTheme.getBackgroundType() == ThemeColors.TYPE_IMAGE_FILE) {
                // Image backgrounds load into the iv_root_root_bg view rather than rooView, with a
                // placeholder color. Nothing is loaded if the layout lacks that view.
                ImageView backgroundView = findViewById(R.id.iv_root_root_bg);
                if (backgroundView != null) {
                    MusicUtils.loadFileImage(this, currentTheme.getBackgroundImagePath(), R.color.bg_main_holder_glide, backgroundView);
                }
            } else {
                ImageView backgroundView = findViewById(R.id.iv_root_root_bg);
                if (backgroundView != null) {
                    MusicUtils.loadResourceImage(this, currentTheme.getBackgroundResId(), R.color.bg_main_holder_glide, backgroundView);
                }
            }


            // Status bar handling runs only when the layout has a toolbar container, which then
            // receives the top padding.
            View toolbarContainer = findViewById(R.id.ll_toolbar_container);
            if (toolbarContainer != null) {
                setupStatusBar(toolbarContainer);
            }

        }
    }


    public enum LifecycleState {
        ONRESUME, ONPAUSE, ONDESTROY
    }
}
