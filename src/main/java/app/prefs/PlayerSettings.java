/*
 * Reads and writes player preferences kept in the app's default SharedPreferences, through one
 * shared instance. Boolean getters return stored flags with fixed defaults. The two interval
 * settings hold day counts, which are turned into epoch-second cutoffs, labels and equality
 * checks. Changing the last-added interval also posts OPTION_TIME_CUTOFF_UPDATED on the default
 * EventBus. Callers can watch any key through the register and unregister listener pair.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.event.AppEvent;
import app.event.EventType;

import org.greenrobot.eventbus.EventBus;

import music.mp3.player.musicplayer.R;

public final class PlayerSettings {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static PlayerSettings instance = null;

    private final SharedPreferences prefs;

    private PlayerSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PlayerSettings getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold on to the
            // Activity or Service that first asked for it.
            instance = new PlayerSettings(context.getApplicationContext());
        }
        return instance;
    }


    public final boolean isAlbumArtOnLockscreen() {
        return prefs.getBoolean("album_art_on_lockscreen", true);
    }



    public final boolean isAudioDucking() {
        return prefs.getBoolean("audio_ducking", true);
    }

    public final boolean isBlurredAlbumArt() {
        return prefs.getBoolean("blurred_album_art", false);
    }


    public final boolean isClassicNotification() {
        return prefs.getBoolean("classic_notification", false);
    }

    public final boolean isColoredNotification() {
        return prefs.getBoolean("colored_notification", true);
    }


    // Start of the selected "last added" period, in epoch seconds.
    public long getLastAddedThreshold() {
        long timeInSeconds;
        TimeOfDay today = new TimeOfDay();
        // Stored values are day counts, and any value other than 1, 7, 30 or 180 falls into the
        // 90-day branch, matching the 90 default. Each branch adds the seconds elapsed since local
        // midnight to N whole days, so the cutoff lands on a midnight. Example at 06:00 with 7:
        // 21600 + 604800 = 626400 seconds are subtracted from now, giving midnight seven days
        // before today.
        switch (prefs.getInt("last_added_interval", 90)) {
            case 1:
                timeInSeconds = today.getMillisOfDay() / 1000;
                // 1 day
                break;
            case 7:
                timeInSeconds = (today.getMillisOfDay() / 1000) + (86400 * 7);
                // 1 week
                break;
            case 30:
                timeInSeconds = (today.getMillisOfDay() / 1000) + (86400 * 30);
                // 1 month
                break;
            case 90:
            default:
                timeInSeconds = (today.getMillisOfDay() / 1000) + (86400 * 90);
                // 3 month
                break;
            case 180:
                timeInSeconds = (today.getMillisOfDay() / 1000) + (86400 * 180);
                // 6 month
                break;
        }

        return (System.currentTimeMillis() / 1000) - timeInSeconds;
    }

    public String getLastAddedLabel(Context context) {
        // Unknown values get the 90-day label, the same fallback getLastAddedThreshold uses, so
        // the label and the cutoff stay in step.
        switch (prefs.getInt("last_added_interval", 90)) {
            case 1:
                return context.getString(R.string.value_threshold_date_added_today); // 1 day
            case 7:
                return context.getString(R.string.value_threshold_date_added_last_7day); // 1 week
            case 30:
                return context.getString(R.string.value_threshold_date_added_last_30day); // 1 month
            case 90:
                return context.getString(R.string.value_threshold_date_added_last_90day); // 3 months
            case 180:
                return context.getString(R.string.value_threshold_date_added_last_180day); // 6 months
            default:
                return context.getString(R.string.value_threshold_date_added_last_90day); // 3 months
        }
    }

    // Start of the selected "last deleted" period, in epoch seconds; 0 for any other setting.
    public long getLastDeletedThreshold() {
        long timeInSeconds;
        TimeOfDay today = new TimeOfDay();
        // 9999 is the read default and, per isLastDeletedDisabled, means disabled. For 2 at 06:00
        // the subtraction is 21600 + 172800 = 194400 seconds, which is midnight two days ago.
        switch (prefs.getInt("last_deleted_interval", 9999)) {
            case 1:
                timeInSeconds = today.getMillisOfDay() / 1000;
                // 1 day
                break;
            case 2:
                timeInSeconds = (today.getMillisOfDay() / 1000) + (86400 * 2);
                // 2 days

                break;
            case 7:
                timeInSeconds = (today.getMillisOfDay() / 1000) + (86400 * 7);
                // 1 week
                break;
            default:
                return 0;
        }

        return (System.currentTimeMillis() / 1000) - timeInSeconds;
    }

    /**
     * These checks use the same key and 90 default as the threshold, so with nothing stored only
     * isLastAdded90Days is true.
     */
    public boolean isLastAdded180Days() {
        return 180 == prefs.getInt("last_added_interval", 90);
    }

    public boolean isLastAdded30Days() {
        return 30 == prefs.getInt("last_added_interval", 90);
    }

    public boolean isLastAdded7Days() {
        return 7 == prefs.getInt("last_added_interval", 90);
    }

    public boolean isLastAdded90Days() {
        return 90 == prefs.getInt("last_added_interval", 90);
    }

    public boolean isLastAddedToday() {
        return 1 == prefs.getInt("last_added_interval", 90);
    }

    public boolean isLastDeleted2Days() {
        return 2 == prefs.getInt("last_deleted_interval", 9999);
    }

    public boolean isLastDeleted7Days() {
        return 7 == prefs.getInt("last_deleted_interval", 9999);
    }

    public boolean isLastDeletedDisabled() {
        return 9999 == prefs.getInt("last_deleted_interval", 9999);
    }

    public boolean isLastDeletedToday() {
        return 1 == prefs.getInt("last_deleted_interval", 9999);
    }

    /**
     * SharedPreferences keeps only a weak reference to registered listeners, so callers must hold
     * their own reference for callbacks to keep arriving.
     */
    public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void setLastAddedInterval(int interval) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_added_interval", interval);
        // apply updates the in-memory value at once, so a subscriber that reads
        // getLastAddedThreshold after the event below already gets the new interval.
        editor.apply();

        EventBus.getDefault().post(new AppEvent(EventType.OPTION_TIME_CUTOFF_UPDATED));
    }

    /**
     * Posts no event, unlike setLastAddedInterval; only listeners registered through
     * registerPreferenceListener see this change.
     */
    public void setLastDeletedInterval(int interval) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_deleted_interval", interval);
        editor.apply();
    }

    public void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

}
