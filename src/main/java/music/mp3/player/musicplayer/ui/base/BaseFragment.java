/*
 * Gives fragments a shared base that tracks their BaseActivity host, forwards dialog requests to
 * it, loads native ads, and resolves back presses through nested child back stacks. onAttach
 * captures the host and notifies it, and onDestroy dismisses the host's dialogs and destroys any
 * native ad. hasVisibleChildFragment and handleChildBackStack call each other to walk visible
 * fragments depth-first, so the deepest visible fragment with a back stack is popped first.
 */
package music.mp3.player.musicplayer.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import attrs.FeatureFlags;

import butterknife.BindView;

import app.util.AdHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import music.mp3.player.musicplayer.MusicPlayerApplication;
import music.mp3.player.musicplayer.R;

import app.ui.songlist.BaseView;

public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * Null until onAttach runs with a BaseActivity context; methods that reach the host depend on
     * it.
     */
    private BaseActivity hostActivity;

    @Nullable
    @BindView(R.id.mp_ll_ads_root)
    LinearLayout llAdsRoot;

    private Handler handler = new Handler();
    protected boolean active = false;
    /**
     * Set through setUserVisible. The back-stack logic reads the framework's user-visible hint
     * instead of this flag.
     */
    protected boolean userVisible = false;

    protected NativeAd nativeAd = null;

    /**
     * @param fm fragment manager
     * @return true if we have a visible fragment child and it has child fragment to show
     */
    public static boolean hasVisibleChildFragment(FragmentManager fm) {
        // Each visible BaseFragment is asked in turn, and the first one that consumes the back
        // press stops the loop. Children that are not BaseFragment are skipped.
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != null && fragment.getUserVisibleHint() && fragment instanceof BaseFragment) {
                    if (((BaseFragment) fragment).handleChildBackStack())
                        return true;
                }
            }
        }
        return false;
    }

    public BaseActivity getHostActivity() {
        return hostActivity;
    }

    protected String getSearchHint() {
        return getString(getSearchHintRes());
    }

    protected int getSearchHintRes() {
        return R.string.lb_search_by_name;
    }

    /**
     * Only the message dialog is dismissed, and a null host makes this a no-op.
     */
    public void dismissDialogs() {
        if (hostActivity != null) {
            hostActivity.dismissMessageDialog();
        }
    }

    /**
     * hook for subclasses, does nothing by default
     */
    public void onFirstVisible() {

    }

    public boolean isActive() {
        return active;
    }

    public void onLeave() {
        // Doing nothing by default
    }

    /**
     * Prepares a native ad loader for the given container
     *
     * @param containerView unified ad container
     */
    protected void loadNativeAd(final int[] mAdvertiseIDs, final int index, final ViewGroup containerView) {

        // Uses the same early returns and unit id choice as the activity's loadNativeAd, with the
        // host activity as the context.
        nativeAd = null;
        if (mAdvertiseIDs.length <= 0) return;

        if (!AdHelper.canShowAds(getHostActivity()) || containerView == null) return;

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
            builder = new AdLoader.Builder(getHostActivity(), adUnitId);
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
     * Read by loadNativeAd: 0 selects the first ad id, and any other value selects the second when
     * present.
     */
    private int adVariant = 0;

    /**
     * Hook to force sub fragment back stack popping
     *
     * @return true if current fragment must not propagate
     * back button to Activity
     */
    protected boolean handleChildBackStack() {
        // Nested fragments get the back press first. For example, a visible child with entries on
        // its own stack is popped before this fragment's stack is touched.
        FragmentManager fm = getChildFragmentManager();
        if (hasVisibleChildFragment(fm)) {
            return true;
        }
        // if we have a back stack pop it now
        if (getUserVisibleHint() && fm.getBackStackEntryCount() > 0) {
            // When state is already saved, the pop is skipped but true is still returned, so the
            // back press is consumed without a change.
            if (!fm.isStateSaved()) {
                fm.popBackStackImmediate();
            }
            return true;
        }
        return false;
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    /**
     * Requires a host from onAttach. The message goes to the activity's reusable message dialog.
     */
    public void showMessage(String message) {
        hostActivity.showMessageDialog(message);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a BaseActivity leaves hostActivity null and skips the hook.
        if (context instanceof BaseActivity) {
            this.hostActivity = (BaseActivity) context;
            hostActivity.onHostAttached();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Mirrors the activity: the ad row is horizontal in landscape and vertical otherwise.
        // llAdsRoot is optional and may be null.
        if (llAdsRoot != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fragments add no options menu items unless a subclass turns that back on.
        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroy() {

        // Host dialogs are closed whenever any attached fragment is destroyed, whichever screen
        // opened them.
        if (hostActivity != null) {
            hostActivity.dismissProgressDialog();
        }

        if (hostActivity != null) {
            hostActivity.dismissMessageDialog();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the application-wide context if it is still unset; getContext() is non-null
        // while the fragment is resumed.
        if (MusicPlayerApplication.instance == null) {

            MusicPlayerApplication.instance = getContext().getApplicationContext();
        }
    }
}
