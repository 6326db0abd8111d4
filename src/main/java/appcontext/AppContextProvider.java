/*
 * Reads the app language from SharedPrefs under MP_APP_LANGUAGE and turns it into a Locale, then
 * applies it by building configuration contexts. wrap and updateLocale also set the JVM default
 * locale. "auto", empty or null fall back to the device locale read from the system resources.
 * updateLocale additionally rewrites the given context's resources in place.
 */
package appcontext;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import app.settings.SharedPrefs;

import java.util.Locale;

/**
 * Applies the language chosen in the settings ("auto" = the device language) to contexts. The
 * choice is kept in the app's preferences.
 */
public abstract class AppContextProvider {
    private static final String KEY_LANGUAGE = "MP_APP_LANGUAGE";
    public static final String LANGUAGE_AUTO = "auto";

    public static String getLanguage(Context context) {
        return SharedPrefs.getString(context, KEY_LANGUAGE, LANGUAGE_AUTO);
    }

    /** Stores the language code ("en", "pt-BR", ...) or "auto"; it applies to contexts made later. */
    public static void setLanguage(Context context, String language) {
        SharedPrefs.setString(context, KEY_LANGUAGE, language);
    }

    /** The chosen locale, or null for "auto". Codes with a region are written "lang-REGION". */
    private static Locale getChosenLocale(Context context) {
        String language = getLanguage(context);
        // The comparison ignores case, so "AUTO" also means the device language.
        if (language == null || language.isEmpty() || LANGUAGE_AUTO.equalsIgnoreCase(language)) {
            return null;
        }
        // "pt-BR" splits into language pt and region BR, while "en" has no dash and becomes a
        // language-only locale. Anything after a second dash is dropped.
        String[] code = language.split("-");
        return code.length > 1 ? new Locale(code[0], code[1]) : new Locale(language);
    }

    private static Locale getSystemLocale() {
        // Resources.getSystem gives the device configuration, which no locale set on app contexts
        // here affects.
        Configuration config = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 there is a locale list, and its first entry is the user's preferred
            // locale.
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    /** A context whose resources use the chosen language; the context itself for "auto". */
    public static Context getLocalizedContext(Context context) {
        Locale locale = getChosenLocale(context);
        if (locale == null) {
            return context;
        }
        // The configuration is copied, so the original context's resources stay unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /**
     * Makes the chosen language the default locale of the process and returns a context that
     * uses it (for attachBaseContext).
     */
    public static Context wrap(Context context) {
        Locale locale = getChosenLocale(context);
        // The default is reset even for "auto", so a language chosen earlier does not stay the
        // default for formatting.
        Locale.setDefault(locale != null ? locale : getSystemLocale());
        return getLocalizedContext(context);
    }

    /**
     * Like wrap, and also updates the resources of the given context in place, so a running
     * activity keeps the chosen language after a configuration change.
     */
    public static Context updateLocale(Context context) {
        Locale locale = getChosenLocale(context);
        if (locale == null) {
            locale = getSystemLocale();
        }
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // Changes the given context's own resources, which the context returned below would not
        // do.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
