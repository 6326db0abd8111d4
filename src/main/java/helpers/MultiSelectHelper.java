/*
 * Shared handling for song lists whose rows can be checked and dragged.
 */
package helpers;

import androidx.fragment.app.Fragment;

import com.utility.DebugLog;

/**
 * Helpers for song lists whose rows can be checked and dragged.
 */
public class MultiSelectHelper {

    /**
     * Default handling of a row dragged in a song list. The adapter has already moved the song
     * inside the list it shares with the fragment, and a plain song list keeps no stored order, so
     * nothing else is saved here; lists with a stored order (a playlist, the playing queue)
     * override onItemMoved and save it themselves.
     */
    public static void moveItem(Fragment fragment, int fromPos, int toPos) {
        // Only logs the move with both positions and the fragment's class name. It changes no list
        // and stores nothing.
        DebugLog.logd("moveItem " + fromPos + " -> " + toPos + " in " + fragment.getClass().getSimpleName());
    }
}
