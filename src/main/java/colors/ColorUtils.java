/*
 * Holds one brightness test used to choose readable foreground colours.
 */
package colors;

import android.graphics.Color;

/**
 * Colour helpers for picking readable foregrounds.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * A colour counts as light when its perceived brightness (ITU-R BT.601 weights) is at least
     * 60%. White (-1) is light, black is not. Alpha is ignored.
     */
    public static boolean isColorLight(int color) {
        // Mid grey 0x808080 gives 1 - 128/255 ≈ 0.498, so it counts as dark. Pure green gives 1 -
        // 0.587 = 0.413, which also counts as dark.
        double darkness = 1 - (0.299 * Color.red(color)
                + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.4;
    }
}
