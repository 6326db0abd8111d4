/*
 * Sets up process-wide state when the app starts: it turns debug logging off, publishes the
 * application as a static context, then initializes the library manager and the app settings in
 * that order. Configuration changes hand the application to AppContextProvider.wrap again.
 */
package music.mp3.player.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.utility.DebugLog;

import app.settings.AppSettings;

import appcontext.AppContextProvider;

import library.LibraryManager;

public class MusicPlayerApplication extends Application {
    public static Context instance;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppContextProvider.wrap(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.DEBUG = false;
        instance = this;
        LibraryManager.getInstance().init(getApplicationContext());

        AppSettings.init(this);
    }
}
