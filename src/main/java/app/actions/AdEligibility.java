/*
 * Works out once per process whether ads may be shown and caches the answer in a static field.
 * check refreshes it when the main screen is created, and isEligible computes it on first use if
 * check never ran.
 */
package app.actions;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

/**
 * Whether this device may get ads at all: not while an automated test drives the app (the UI
 * exerciser "monkey", or a Firebase Test Lab device), so test runs make no ad traffic. The result
 * is worked out once per process and then read cheaply.
 */
public abstract class AdEligibility {
    /**
     * Null means the answer has not been worked out yet; a Boolean is used so that state differs
     * from false.
     */
    private static Boolean eligible = null;

    /** Works out the eligibility when the main screen is created. */
    public static void check(Activity activity) {
        eligible = evaluate(activity);
    }

    public static boolean isEligible(Context context) {
        if (eligible == null) {
            eligible = evaluate(context);
        }
        return eligible;
    }

    private static boolean evaluate(Context context) {
        if (ActivityManager.isUserAMonkey()) {
            return false;
        }
        // Without a context the Test Lab setting cannot be read, so only the monkey check decides
        // and the device counts as eligible.
        if (context == null) {
            return true;
        }
        String testLab = Settings.System.getString(context.getContentResolver(), "firebase.test.lab");
        return !"true".equals(testLab);
    }
}
