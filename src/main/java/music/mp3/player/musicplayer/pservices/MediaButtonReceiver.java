/*
 * Turns media button broadcasts into playback actions sent to PlayingMusicService.
 * handleMediaButton checks the intent and maps the key to an action string. It then starts the
 * service at once, or, for the headset and play/pause keys, counts quick presses and posts a
 * delayed message whose handler picks toggle, skip or rewind. A partial wake lock, kept in static
 * fields alongside the press counter, keeps the device awake until that message runs, and is
 * released only once no such message is pending.
 */
package music.mp3.player.musicplayer.pservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import app.settings.AppSettings;

public class MediaButtonReceiver extends BroadcastReceiver {
    public static final String TAG = "MediaButtonReceiver";

    /**
     * Event time of the previous counted press, compared with the next one to decide whether it
     * belongs to the same burst.
     */
    private static long lastEventTime;
    /**
     * Presses in the current burst; reset after a gap of 400 ms or more and after the third press.
     */
    private static int clickCount;
    private static PowerManager.WakeLock wakeLock;

    /**
     * Package-visible way to drop the wake lock; it does nothing while a press message is still
     * queued.
     */
    static void releaseIdleWakeLock() {
        releaseWakeLockIfIdle();
    }

    /**
     * Lazily creates one wake lock that is not reference counted, so each acquire just renews its
     * 10 second timeout and a single release frees it, then posts the message.
     */
    private static void sendDelayedWithWakeLock(Context context, Message message, long delay) {
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "media.music.mp3player.musicplayer:HeadsetButton");
            wakeLock.setReferenceCounted(false);
        }

        wakeLock.acquire(10_000);
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Built without a Looper argument, so it uses the looper of the thread that first initializes
     * this class. A message with what 2 carries the press count in arg1 and the Context in obj.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                String command = null;
                // arg1 is at most 3 because clickCount is reset on the third press.
                switch (msg.arg1) {
                    case 1:
                        command = "music.mp3.player.musicplayer.togglepause";
                        break;
                    case 2:
                        command = "music.mp3.player.musicplayer.skip";
                        break;
                    case 3:
                        command = "music.mp3.player.musicplayer.rewindhandset";
                        break;
                }
                if (command != null) {
                    sendServiceAction((Context) msg.obj, command);
                }
            }

            // Runs after every message, so the lock is dropped once the last pending press has
            // been handled.
            releaseIdleWakeLock();
        }
    };

    /**
     * Returns true when the event was consumed; queued decides whether STOP is handled, and is
     * returned as-is when autoplay after a connect is blocked.
     */
    public static boolean handleMediaButton(Context context, Intent intent, boolean queued) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return false;
        }

        PlayingMusicService service = MusicPlayerManager.service;
        // Within the first four minutes after boot, a missing or destroyed service leaves the
        // button unhandled.
        if ((service == null || service.isDestroyed()) && SystemClock.elapsedRealtime() < 4 * 60 * 1000) {
            return false;
        }

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // Within 3 seconds of a Bluetooth connect with autoplay off, no action is sent and queued
        // is returned unchanged.
        if (System.currentTimeMillis() - BluetoothEventsReceiver.getLastConnectTime() < 3 * 1000 &&
                !AppSettings.isAutoplayAllowed(context)) {
            Log.d(TAG, "auto play after connect if OFF. return: " + queued);
            return queued;
        }

        if (keyEvent == null) {
            return false;
        }

        int keyCode = keyEvent.getKeyCode();
        int keyAction = keyEvent.getAction();
        // A zero event time falls back to the current wall-clock time.
        long eventTime = keyEvent.getEventTime() != 0 ? keyEvent.getEventTime()
                : System.currentTimeMillis();

        String command = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = "music.mp3.player.musicplayer.togglepause";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (queued) {
                    command = "music.mp3.player.musicplayer.stop";
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "music.mp3.player.musicplayer.skip";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "music.mp3.player.musicplayer.rewind";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // A true or absent state extra sends pause. A false one sends play.
                command = intent.getBooleanExtra("state", true)
                        ? "music.mp3.player.musicplayer.pause"
                        : "music.mp3.player.musicplayer.play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "music.mp3.player.musicplayer.play";
                break;
        }

        // Only the first down event acts; key-up and auto-repeat events return false.
        if (command != null
                && keyAction == KeyEvent.ACTION_DOWN
                && keyEvent.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                // Count quick presses: one toggles pause, two skip, three rewind
                if (eventTime - lastEventTime >= 400) {
                    clickCount = 0;
                }

                clickCount += 1;

                // Removing the pending message means only the latest count in a burst is acted on.
                // Example: presses at 0, 250 and 500 ms give counts 1, 2 and 3, and the first two
                // messages are dropped. The third is sent with no delay and arg1 3, so it rewinds.
                handler.removeMessages(2);

                Message message = handler.obtainMessage(2, clickCount, 0, context);

                // Counts 1 and 2 wait 400 ms for a further press; count 3 fires at once and starts
                // a new burst.
                long delayMs = clickCount < 3 ? 400 : 0;
                if (clickCount >= 3) {
                    clickCount = 0;
                }
                lastEventTime = eventTime;
                sendDelayedWithWakeLock(context, message, delayMs);
            } else {
                sendServiceAction(context, command);
            }
            return true;
        }
        return false;
    }

    private static void startForeground(Context context, Intent intent) {
            context.startForegroundService(intent);

    }

    /**
     * Keeps the lock while a press message is pending, so the handler can still run before the
     * device sleeps.
     */
    private static void releaseWakeLockIfIdle() {
        if (handler.hasMessages(2)) {
            return;
        }
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null) {
            lock.release();
            wakeLock = null;
        }
    }

    /**
     * From Android 12 the service is started in the foreground directly, with any exception
     * ignored. On Android 8 through 11 the start is posted to the main thread. Older versions use
     * startService.
     */
    private static void sendServiceAction(Context context, String action) {
        Intent intent = new Intent(context, PlayingMusicService.class);
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    context.startForegroundService(intent);
                } catch (Exception ignored) {

                }
            } else {
                try {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        startForeground(context, intent);
                    });
                } catch (Exception e) {
                }
            }

        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stops lower-priority receivers only when the press was consumed and the broadcast is
        // ordered, since abortBroadcast applies only to ordered broadcasts.
        if (handleMediaButton(context, intent, false) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
