/*
 * Converts dp and sp sizes to whole pixels using the display metrics of the given resources, and
 * reports whether their configuration lays out right to left.
 */
package music.mp3.player.musicplayer.ui.alphabetfastscroll;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

/**
 * Unit conversion and layout direction helpers for the fast scroller.
 */
public class ViewUtils {

    public static int dpToPx(Resources res, float dp) {
        // The float result is truncated, so 3 dp at density 1.5 gives 4 px rather than 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    public static int spToPx(Resources res, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
    }

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
