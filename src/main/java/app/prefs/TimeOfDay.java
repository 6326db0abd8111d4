package app.prefs;

import java.util.Calendar;

/**
 * Describe a time of day in hours, minutes and seconds.
 *
 */
public class TimeOfDay {

    /**
     * Captured once at construction, so every call reports that same moment, in the default time
     * zone.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Get the time of day elapsed since 00:00:00:000.
     *
     * @return Elapsed milliseconds since 00:00:00:000.
     */
    public long getMillisOfDay() {
        // Example: 01:02:03.004 gives 62 minutes, then 3,720,000 + 3,004 = 3,723,004 ms.
        long millis = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);
        millis *= 60 * 1000L;
        millis += (calendar.get(Calendar.SECOND) * 1000) + calendar.get(Calendar.MILLISECOND);

        return millis;
    }
}
