// Stand-in for com.utility.AppUtils from the vendor's private utility library (no public artifact).
// This is a stand-in written for this build: rate flag, exit flag, feedback mail and store page.
package com.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

public class AppUtils {

    private static final String KEY_RATED = "com.utility.APP_RATED";

    /** Set when the app may close its main screen (polled by the main activity). */
    private static volatile boolean readyToExit = false;

    /** Whether the user has already gone to rate the app. */
    public static boolean isRated(Context context) {
        if (context == null) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_RATED, false);
    }

    /** Remembers that the user has gone to rate the app. */
    public static void setRated(Context context) {
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_RATED, true).apply();
    }

    public static boolean isReadyToExit() {
        return readyToExit;
    }

    public static void setReadyToExit(boolean ready) {
        readyToExit = ready;
    }

    /**
     * Opens a mail app with a new message to the given address, the given text as subject and
     * the device information as body; the chooser is started for the given request code.
     */
    public static void sendMail(Activity activity, int requestCode, String email, String subject) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, UtilsLib.getInfoDevices(activity) + "\n\n");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, subject), requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Opens the app's page in the store (the market app, else the web page). */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (!(context instanceof Activity)) {
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
