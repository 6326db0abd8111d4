/*
 * Option values where each index maps to the equal value, 0 through 4.
 */
package app.util;

/**
 * Option values offered by the player screen, in the order of the stored option index
 * (AppSettings.getDefaultBackgroundPlayingPlayer gives the index, 4 by default).
 */
public abstract class SortValues {
    public static int[] values = {0, 1, 2, 3, 4};
}
