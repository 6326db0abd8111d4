package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one private preference file, main_pref, which AppSettings uses for nearly all
 * its keys. Getters return the given default when a key is absent; setters open a fresh editor and
 * call apply, so each write is seen by later reads at once and reaches disk in the background.
 */
public abstract class SharedPrefs {

    private static SharedPreferences getPrefs( Context context ) {
        return context.getSharedPreferences("main_pref", Context.MODE_PRIVATE);
    }

    /**
     * Reading a key stored under another type, such as an int key read with getBoolean, throws
     * ClassCastException in the Android preference store.
     */
    public static boolean getBoolean( Context context, String key, boolean defaultValue ) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    /**
     * Each setter is its own edit, so two setter calls are not applied as one unit.
     */
    public static void setBoolean( Context context, String key, boolean value ) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt( Context context, String key, int defaultValue ) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void setInt( Context context, String key, int value ) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static long getLong( Context context, String key, long defaultValue ) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static void setLong( Context context, String key, long value ) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static String getString( Context context, String key, String defaultValue ) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void setString( Context context, String key, String value ) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
