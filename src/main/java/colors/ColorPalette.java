/*
 * Picks primary or secondary text colour resources: dark=true picks the on-light variants and
 * false the on-dark ones, resolved through ContextCompat.getColor against the context.
 */
package colors;

import android.content.Context;

import androidx.core.content.ContextCompat;

import music.mp3.player.musicplayer.R;

/**
 * Text colours for content drawn on a plain background. "dark" asks for dark text, which is what
 * a light background needs (see ColorUtils.isColorLight).
 */
public final class ColorPalette {

    private ColorPalette() {
    }

    public static int getPrimaryTextColor(Context context, boolean dark) {
        return ContextCompat.getColor(context, dark ? R.color.text_primary_on_light : R.color.text_primary_on_dark);
    }

    public static int getSecondaryTextColor(Context context, boolean dark) {
        return ContextCompat.getColor(context, dark ? R.color.text_secondary_on_light : R.color.text_secondary_on_dark);
    }
}
