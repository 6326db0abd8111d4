package player;

import android.content.Context;
import android.content.SharedPreferences;

// Remembers per path whether playback should go straight to IjkPlayer (stored value 2).
public class PlayerChooserPrefs {

	private SharedPreferences prefs;

	public PlayerChooserPrefs(Context context) {
		prefs = context.getSharedPreferences("default_player_chooser", Context.MODE_PRIVATE);
	}

	public boolean isPlayerChosen(String filename) {
		// Any value other than 2, including the default 1 for an unknown path, means the platform
		// player is tried first.
		return prefs.getInt(filename, 1) == 2;
	}

	public void clearChoice(String filename) {
		prefs.edit().remove(filename).apply();
	}

	public void markChosen(String filename) {
		prefs.edit().putInt(filename, 2).apply();
	}
}
