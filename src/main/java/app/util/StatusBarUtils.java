/*
 * Screen measurement and time formatting helpers: the status bar height from the framework's
 * dimension resource, the activity's display height, and HH:mm clock strings.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class StatusBarUtils {

    /**
     * Height of the system status bar in pixels, from the framework dimension; 0 when the
     * platform does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks the framework dimension up by name; getIdentifier returns 0 when no such resource
        // exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Clock time of the given moment (milliseconds since the epoch), e.g. "22:30", as shown for
     * the time a sleep timer stops the music.
     */
    public static String formatTimerTime(long timeMillis) {
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared across threads. HH is a 24-hour clock, so a time in the late evening shows as
        // 22:30, not 10:30.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }
}
