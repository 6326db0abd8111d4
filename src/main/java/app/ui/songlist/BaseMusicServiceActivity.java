/*
 * Base activity that binds the music player service, turns its broadcasts into PlayerEventListener
 * callbacks, and fans each callback out to the listeners registered with it. The playback receiver
 * is registered when the service connects and unregistered on disconnect or destroy; each
 * broadcast action maps to one callback, which then loops over the listener list. A shared
 * progress view is counted by integer keys in pendingLoaders: key 2 covers a service restart after
 * resume, key 3 covers a queue restore, and the view hides only when the set becomes empty. Key 2
 * clears once a service connection and a queue callback have both arrived while loading shows, or
 * after a 3-second timeout.
 */
package app.ui.songlist;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import app.callback.PlayerEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.base.BaseActivity;

public abstract class BaseMusicServiceActivity extends BaseActivity
        implements PlayerEventListener {
    /**
     * Raw list of PlayerEventListener objects that keeps duplicates, so a listener added twice
     * gets each event twice, and removeListener drops only one occurrence.
     */
    private final ArrayList listeners = new ArrayList();
    private PlaybackStateReceiver playStateReceiver;
    private RestoreQueueReceiver restoreQueueReceiver;
    private boolean paused = false;
    /**
     * Set from bindMusicService and passed to onBindingDone in onDestroy; it stays null if binding
     * threw in onCreate.
     */
    private MusicPlayerManager.ServiceBinding serviceToken;
    private boolean serviceConnectedWhileLoading = false;
    private boolean queueChangedWhileLoading = false;
    /**
     * Tracks the last setViewVisible call on a non-null view. It gates the key 2 pairing in the
     * queue and connection callbacks, and the delayed hide.
     */
    private boolean loadingVisible = false;
    /**
     * Integer keys of the loaders that currently hold the progress view up: 2 for a service
     * restart, 3 for a queue restore. A key added twice is stored once.
     */
    protected HashSet pendingLoaders = new HashSet();
    /**
     * True while playStateReceiver is registered, so the receiver is never registered twice or
     * unregistered when absent.
     */
    private boolean receiverRegistered;
    /**
     * Set when bindMusicService throws in onCreate, so the next onResume recreates the service
     * even when no pause came first.
     */
    private boolean serviceFailed = false;

    /**
     * A null view changes nothing, and loadingVisible keeps its old value.
     */
    private void setViewVisible(View v, boolean value) {
        if (v != null) {
            int vis = View.VISIBLE;
            if (value) {
                v.setVisibility(vis);
                loadingVisible = true;
            } else {
                v.setVisibility(View.GONE);
                loadingVisible = false;
            }
        }
    }

    /**
     * Ends the queue-restore loader (key 3). The view stays up while key 2 is still pending.
     */
    private void hideLoading() {
        View v = this.findViewById(R.id.mp_progress_loading);
        hideProgress(v, 3);
    }

    private void showLoading() {
        // While the service-restart loader (key 2) holds the view, a restore start is not
        // recorded, so the matching end broadcast later removes nothing.
        if (!this.pendingLoaders.contains(2)) {
            View v = this.findViewById(R.id.mp_progress_loading);
            this.showProgress(v, 3);
        }
    }

    @Override
    public void onPlayingPositionChanged() {
        // Listeners are called in the order they were added, and null entries are skipped. The
        // same loop is used by every dispatch method below.
        final Iterator i = listeners.iterator();

        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());

            if (listener != null) {
                listener.onPlayingPositionChanged();
            }
        }

    }

    public void addListener(PlayerEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }

    }

    @Override
    public void onShuffleModeChanged() {
        final Iterator i = listeners.iterator();

        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());

            if (listener != null) {
                listener.onShuffleModeChanged();
            }
        }

    }

    /**
     * Removes the key from the pending loaders and hides the view once none are left.
     */
    protected void hideProgress(final View progressView, final int key) {
        if (progressView == null) {
            return;
        }
        // The view hides only when this removal empties the set. For example, with {2, 3}, hiding
        // 3 leaves {2} and the view stays; hiding 2 afterwards empties the set and hides it. A key
        // that isn't pending changes nothing.
        if (pendingLoaders.remove(key) && pendingLoaders.size() == 0) {
            setViewVisible(progressView, false);
        }
    }

    public void removeListener(PlayerEventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }

    }

    /**
     * Shows the view and records the key as a pending loader.
     */
    protected void showProgress(final View progressView, final int key) {
        // A null view returns before the key is recorded, so the key is never added to
        // pendingLoaders.
        if (progressView == null) {
            return;
        }
        setViewVisible(progressView, true);
        pendingLoaders.add(key);
    }

    @Override
    public void onQueueChangedEmpty() {
        final Iterator i = listeners.iterator();
        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());
            if (listener != null) {
                listener.onQueueChangedEmpty();
            }
        }
        // Key 2 is hidden once both onMusicServiceConnected and onQueueChangedEmpty or
        // onQueueChanged have run while loading is shown, in either order. This side sets
        // queueChangedWhileLoading, and onMusicServiceConnected sets
        // serviceConnectedWhileLoading.
        if (loadingVisible) {
            queueChangedWhileLoading = true;
            // Example: if the service connected first, serviceConnectedWhileLoading is already
            // true, so this queue event completes the pair and removes key 2 at once.
            if (serviceConnectedWhileLoading) {
                View v = findViewById(R.id.mp_progress_loading);
                hideProgress(v, 2);
            }
        }
    }

    @Override
    public void onMusicServiceConnected() {
        // Registers the playback receiver only once. onMusicServiceDisconnected clears the flag so
        // the next connection registers again.
        if (!receiverRegistered) {
            // The receiver holds this activity only through a weak reference.
            playStateReceiver = new PlaybackStateReceiver(BaseMusicServiceActivity.this);
            final IntentFilter filter = new IntentFilter();
            filter.addAction("music.mp3.player.musicplayer.playstatechanged");
            filter.addAction("music.mp3.player.musicplayer.playstatechangedseekto");
            filter.addAction("music.mp3.player.musicplayer.shufflemodechanged");
            filter.addAction("music.mp3.player.musicplayer.autonextmodechanged");
            filter.addAction("music.mp3.player.musicplayer.repeatmodechanged");
            filter.addAction("music.mp3.player.musicplayer.metachanged");
            filter.addAction("music.mp3.player.musicplayer.queuechanged");
            filter.addAction("music.mp3.player.musicplayer.queuechangedempty");
            filter.addAction("music.mp3.player.musicplayer.mediastorechanged");
            filter.addAction("music.mp3.player.musicplayer.playingchangedpos");
            registerReceiver(playStateReceiver, filter);
            receiverRegistered = true;
        }
        final Iterator i = listeners.iterator();
        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());
            if (listener != null) {
                listener.onMusicServiceConnected();
            }
        }
        // This is the other half of the pairing with onQueueChangedEmpty and onQueueChanged.
        if (loadingVisible) {
            serviceConnectedWhileLoading = true;
            if (queueChangedWhileLoading) {
                View v = findViewById(R.id.mp_progress_loading);
                hideProgress(v, 2);
            }
        }
    }

    @Override
    public void onPlayStateChanged() {
        final Iterator i = listeners.iterator();
        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());
            if (listener != null) {
                listener.onPlayStateChanged();
            }
        }
    }

    @Override
    public void onRepeatModeChanged() {
        final Iterator i = listeners.iterator();
        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());
            if (listener != null) {
                listener.onRepeatModeChanged();
            }
        }
    }

    @Override
    public void onSeekPositionChanged() {
        final Iterator i = listeners.iterator();
        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());
            if (listener != null) {
                listener.onSeekPositionChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This receiver stays registered from onCreate until onDestroy, while playStateReceiver
        // follows the service connection.
        restoreQueueReceiver = new RestoreQueueReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("music.mp3.player.musicplayer.startrestorequeue");
        intentFilter.addAction("music.mp3.player.musicplayer.endrestorequeue");
        registerReceiver(restoreQueueReceiver, intentFilter);
        try {
            // Both service callbacks go through the activity's own connect and disconnect
            // handlers.
            serviceToken = MusicPlayerManager.bindMusicService(this, new ServiceConnection() {
                @Override
                public void onServiceConnected(final ComponentName classname, final IBinder obj) {
                    // Connection and disconnection reuse onMusicServiceConnected and
                    // onMusicServiceDisconnected to register and unregister the playback receiver.
                    onMusicServiceConnected();
                }
                @Override
                public void onServiceDisconnected(final ComponentName classname) {
                    onMusicServiceDisconnected();
                }
            });
        } catch (Exception ex) {
            // serviceToken stays null, and onResume sees this flag and recreates the service.
            serviceFailed = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the service binding before the receivers are unregistered.
        MusicPlayerManager.onBindingDone(serviceToken);
        if (receiverRegistered) {
            unregisterReceiver(playStateReceiver);
            receiverRegistered = false;
        }
        unregisterReceiver(restoreQueueReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing clears this flag, so every resume after the first pause takes the recreate
        // branch.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on any resume after a pause, or after a failed bind. Clearing serviceFailed here
        // means a single bind failure triggers only one recreation by itself.
        if (paused || serviceFailed) {
            serviceFailed = false;
            MusicPlayerManager.recreateService(this, new MusicPlayerManager.ServiceReadyListener() {
                @Override
                public void onServiceReady() {
                    View v = findViewById(R.id.mp_progress_loading);
                    // Shows key 2 and resets both flags, so a fresh onMusicServiceConnected plus
                    // onQueueChangedEmpty or onQueueChanged pair is needed to hide it.
                    showProgress(v, 2);
                    queueChangedWhileLoading = false;
                    serviceConnectedWhileLoading = false;
                    // Schedule delayed cleanup
                    Handler handler = new Handler();
                    // Fallback: after 3000 ms key 2 is removed even if the pair never completed.
                    // If key 2 was already removed, hideProgress finds nothing and leaves key 3
                    // alone.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            if (loadingVisible) {
                                View v = findViewById(R.id.mp_progress_loading);
                                hideProgress(v, 2);
                            }
                        }
                    };
                    handler.postDelayed(runnable, 3000);
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Uses the normal connect path, so the playback receiver gets registered if
                    // needed and the key 2 pair can complete.
                    onMusicServiceConnected();
                }

                // Disconnects reported through this listener are ignored, so the playback receiver
                // stays registered until onDestroy or another onMusicServiceDisconnected call.
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            });
        }
    }

    @Override
    public void onQueueChanged() {
        final Iterator i = listeners.iterator();
        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());
            if (listener != null) {
                listener.onQueueChanged();
            }
        }
        // Same pairing as onQueueChangedEmpty. When key 2 isn't pending, this removes nothing, so
        // a view held up only by key 3 stays visible.
        if (loadingVisible) {
            queueChangedWhileLoading = true;
            if (serviceConnectedWhileLoading) {
                View v = findViewById(R.id.mp_progress_loading);
                hideProgress(v, 2);
            }
        }
    }

    @Override
    public void onMusicServiceDisconnected() {
        // Unregistering here lets onMusicServiceConnected register the receiver again after a
        // reconnect.
        if (receiverRegistered) {
            unregisterReceiver(playStateReceiver);
            receiverRegistered = false;
        }
        final Iterator i = listeners.iterator();
        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());
            if (listener != null) {
                listener.onMusicServiceDisconnected();
            }
        }
    }

    @Override
    public void onMetaChanged() {
        final Iterator i = listeners.iterator();
        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());
            if (listener != null) {
                listener.onMetaChanged();
            }
        }
    }

    @Override
    public void onMediaStoreChanged() {
        final Iterator i = listeners.iterator();
        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());
            if (listener != null) {
                listener.onMediaStoreChanged();
            }
        }
    }

    @Override
    public void onAutoNextModeChanged() {
        final Iterator i = listeners.iterator();
        while (i.hasNext()) {
            PlayerEventListener listener = ((PlayerEventListener) i.next());
            if (listener != null) {
                listener.onAutoNextModeChanged();
            }
        }
    }

    private static final class PlaybackStateReceiver extends BroadcastReceiver {
        /**
         * The receiver does not keep the activity alive. Once the activity is collected, get
         * returns null and broadcasts are dropped.
         */
        private final WeakReference contextWrapper;

        public PlaybackStateReceiver(final BaseMusicServiceActivity activity) {
            contextWrapper = new WeakReference(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final BaseMusicServiceActivity activity = (BaseMusicServiceActivity) contextWrapper.get();
            if (activity != null) {
                // Only the actions registered in onMusicServiceConnected reach here, so action is
                // non-null. Each action maps to exactly one callback.
                switch (action) {
                    case "music.mp3.player.musicplayer.metachanged": {
                        activity.onMetaChanged();
                        break;
                    }
                    case "music.mp3.player.musicplayer.playstatechanged": {
                        activity.onPlayStateChanged();
                        break;
                    }
                    case "music.mp3.player.musicplayer.shufflemodechanged": {
                        activity.onShuffleModeChanged();
                        break;
                    }
                    case "music.mp3.player.musicplayer.autonextmodechanged": {
                        activity.onAutoNextModeChanged();
                        break;
                    }
                    case "music.mp3.player.musicplayer.repeatmodechanged": {
                        activity.onRepeatModeChanged();
                        break;
                    }
                    case "music.mp3.player.musicplayer.queuechanged": {
                        activity.onQueueChanged();
                        break;
                    }
                    case "music.mp3.player.musicplayer.playstatechangedseekto": {
                        activity.onSeekPositionChanged();
                        break;
                    }
                    case "music.mp3.player.musicplayer.queuechangedempty": {
                        activity.onQueueChangedEmpty();
                        break;
                    }
                    case "music.mp3.player.musicplayer.mediastorechanged": {
                        activity.onMediaStoreChanged();
                        break;
                    }
                    case "music.mp3.player.musicplayer.playingchangedpos": {
                        activity.onPlayingPositionChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Inner class, so it calls the activity's showLoading and hideLoading directly. Actions other
     * than the two registered ones match no case and do nothing.
     */
    public class RestoreQueueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "music.mp3.player.musicplayer.startrestorequeue":
                    showLoading();
                    break;
                case "music.mp3.player.musicplayer.endrestorequeue":
                    hideLoading();
                    break;
            }
        }
    }
}
