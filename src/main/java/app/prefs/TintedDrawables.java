/*
 * Small UI helpers: tinted copies of drawable resources and the pixel size of the default display.
 */
package app.prefs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

public abstract class TintedDrawables {

    /**
     * The drawable resource (vector drawables included) tinted with the colour; a mutated copy,
     * so other users of the same resource keep their colour. Null when the resource is missing.
     */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        // wrap lets DrawableCompat tint older drawable types, and mutate gives this drawable its
        // own state, so the tint does not spread to other drawables loaded from the same resource.
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * Size of the default display in pixels (x = width, y = height).
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(size);
        } else {
            // Without a window manager service, the size comes from the resources' display metrics
            // instead.
            size.x = context.getResources().getDisplayMetrics().widthPixels;
            size.y = context.getResources().getDisplayMetrics().heightPixels;
        }
        return size;
    }
}
