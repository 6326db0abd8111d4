// Stand-in for com.utility.UtilsLib from the vendor's private utility library (no public artifact).
// This is a stand-in written for this build: keyboard, text, device-info, date and unit helpers.
package com.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class UtilsLib {

    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /** Hides the soft keyboard that is open for the given view's window. */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows (show == true) or hides the soft keyboard of the activity, working on the focused
     * view, or on the window's decor view when nothing has focus.
     */
    public static void showOrHideKeyboard(Activity activity, boolean show) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        if (view == null) {
            return;
        }
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the text without diacritics (e.g. "Café Đà" becomes "Cafe Da"): the text is
     * decomposed (NFD), the combining marks are dropped, and the stroked d, which has no
     * decomposition, is mapped to d. A null text gives "".
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        String stripped = COMBINING_MARKS.matcher(decomposed).replaceAll("");
        stripped = stripped.replace('\u0111', 'd').replace('\u0110', 'D');
        return Normalizer.normalize(stripped, Normalizer.Form.NFC);
    }

    /**
     * A one-line description of the device and the app build: manufacturer, brand, model,
     * device, product, Android release and API level, screen, and app version.
     */
    public static String getInfoDevices(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("Manufacturer: ").append(Build.MANUFACTURER)
                .append(", Brand: ").append(Build.BRAND)
                .append(", Model: ").append(Build.MODEL)
                .append(", Device: ").append(Build.DEVICE)
                .append(", Product: ").append(Build.PRODUCT)
                .append(", Android: ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")");
        if (context != null) {
            try {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                sb.append(", Screen: ").append(dm.widthPixels).append("x").append(dm.heightPixels)
                        .append(" @").append(dm.densityDpi).append("dpi");
            } catch (Exception ignored) {
            }
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sb.append(", App: ").append(context.getPackageName())
                        .append(" ").append(info.versionName)
                        .append(" (").append(info.versionCode).append(")");
            } catch (Exception ignored) {
            }
        }
        return sb.toString();
    }

    /** Formats a time in milliseconds since the epoch with the given SimpleDateFormat pattern. */
    public static String getDateTime(long timeMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(timeMillis));
    }

    /** Converts density-independent pixels to whole pixels for the context's display. */
    public static int convertDPtoPixel(Context context, int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        return Math.round(px);
    }
}
