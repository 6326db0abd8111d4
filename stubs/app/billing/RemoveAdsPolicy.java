// Stand-in for app.billing.RemoveAdsPolicy, the "remove ads" purchase check of a billing library
// that is not part of this project. This is a stand-in written for this build: there is no
// billing service, so the answer is always "not purchased" unless a test says otherwise.
package app.billing;

import android.content.Context;

public final class RemoveAdsPolicy {

    /** Whether the remove-ads purchase is owned. Nothing in the app sets it. */
    private static volatile boolean adsRemoved = false;

    private RemoveAdsPolicy() {
    }

    /**
     * Whether ads may be shown: only when the app's own ads switch is on and the remove-ads
     * purchase is not owned.
     */
    public static boolean shouldShowAds(Context context, boolean adsEnabled) {
        return adsEnabled && !isAdsRemoved(context);
    }

    /** Whether the remove-ads purchase is owned (always false outside tests). */
    public static boolean isAdsRemoved(Context context) {
        return adsRemoved;
    }

    /** For tests only: marks the remove-ads purchase as owned (true) or not owned (false). */
    public static void setAdsRemovedForTests(boolean removed) {
        adsRemoved = removed;
    }
}
