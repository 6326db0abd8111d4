package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.MusicUtils;

import com.google.gson.Gson;

import theme.ThemeColors;

public abstract class ThemePrefs {
    /**
     * Once loaded, the cache is returned on every call without rereading preferences. Only
     * setTheme replaces it. A null result is not cached, so that case is reread each time.
     */
    private static ThemeColors cachedTheme;

    public static ThemeColors getTheme(Context context) {
        if (cachedTheme != null) {
            return cachedTheme;
        }
        // An empty value means no theme has been saved, and null is returned.
        String s = getThemePrefs(context).getString("KEY_CUR_THEME", "");
        if (s != null && !s.isEmpty()) {
            Gson gson = new Gson();
            try {
                cachedTheme = gson.fromJson(s, ThemeColors.class);
                // A preset image is filled from the preset table by index; an image file resolves
                // its stored image.
                if (cachedTheme.getBackgroundType() == ThemeColors.TYPE_IMAGE_PRESET) {
                    // An index outside PRESETS throws, and the catch below turns that into a null
                    // result.
                    cachedTheme.setBackgroundResId(ThemeColors.PRESETS[cachedTheme.getPresetIndex()]);
                } else if (cachedTheme.getBackgroundType() == ThemeColors.TYPE_IMAGE_FILE) {
                    cachedTheme.setImagePath(MusicUtils.getCustomImagePath(context, cachedTheme.getImageName()));
                }
            } catch (Exception e) {
                // Any parse or lookup failure, including a stored JSON null, gives null. The
                // stored text is left in place, so the same failure repeats on later calls.
                cachedTheme = null;
                return null;
            }
            return cachedTheme;
        }
        cachedTheme = null;
        return null;
    }

    private static SharedPreferences getThemePrefs(Context context) {
        return context.getSharedPreferences("theme_pref", Context.MODE_PRIVATE);
    }

    public static void setTheme(Context context, ThemeColors customTheme) {
        Gson gson = new Gson();
        String s = gson.toJson(customTheme);
        SharedPreferences.Editor edit = getThemePrefs(context).edit();
        edit.putString("KEY_CUR_THEME", s);
        edit.apply();
        // Caches a clone, so later changes to the caller's object do not show through getTheme.
        // The clone skips the preset image and image file steps that getTheme applies after a
        // reload.
        cachedTheme = customTheme.clone();
    }
}
