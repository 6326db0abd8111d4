/*
 * Turns media button intents into playback commands sent to OutsidePlayingMusicService. Stop,
 * play, pause and play/pause keys send their command at once on the first key-down. Headset hook
 * presses are instead counted and resolved later by a delayed handler message, while a partial
 * wake lock is held. The click count, last click time, wake lock and handler are all static, so
 * every call shares one counting state.
 */
package app.norlalio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import music.mp3.player.musicplayer.services.floatplayer.OutsidePlayingMusicService;

/**
 * Handles media button events
 */
abstract public class MediaButtonReceiver extends BroadcastReceiver {

    private static PowerManager.WakeLock wakeLock;

    private static int clickCount = 0;
    private static long lastClickTime = 0;

    /**
     * What 2 marks a pending headset hook decision, and msg.obj carries the Context used to send
     * the command.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Delayed headset hook click, arg1 holds the click count
                case 2:
                    // Only a single click toggles playback. Counts of 2 or 3 also arrive here but
                    // send nothing.
                    final String action = msg.arg1 == 1 ? "music.mp3.player.musicplayer.togglepause" : null;
                    if (action != null) {
                        sendPlaybackAction((Context) msg.obj, action);
                    }
                    break;
                default:
                    break;
            }
            // Runs after every message, so the wake lock taken for a delayed click is released
            // once no click message is still pending.
            afterMessage();
        }
    };

    static void afterMessage() {
        releaseWakeLock();
    }

    /**
     * The lock is not reference counted, so repeated presses keep a single lock. acquire(10000)
     * also lets the lock lapse after 10 seconds if no message releases it.
     */
    private static void acquireAndSendDelayed(final Context context, final Message msg, final long delay) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "norlalio:wakelock");
            wakeLock.setReferenceCounted(false);
        }

        wakeLock.acquire(10000);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Returns true only when the first key-down of a recognised key was handled. Repeats, key-ups,
     * other keys and other intent actions return false.
     */
    public static boolean handleMediaButton(final Context context, final Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return false;
            }

            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventtime = event.getEventTime();
            String command = null;

            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "music.mp3.player.musicplayer.stop";
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    switch (keycode) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            command = "music.mp3.player.musicplayer.togglepause";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            command = "music.mp3.player.musicplayer.play";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            // The "state" extra picks pause when true or missing and play when
                            // false.
                            command = intent.getBooleanExtra("state", true)
                                    ? "music.mp3.player.musicplayer.pause"
                                    : "music.mp3.player.musicplayer.play";
                            break;
                    }
                    break;
            }
            if (command != null) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        // Only consider the first event in a sequence, not the repeat events
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Presses 400 ms or more apart start a new count. For example,
                            // key-downs at 1000, 1200 and 1350 ms give counts 1, 2 and 3. Each
                            // press removes the pending message. The first two are delayed 400 ms,
                            // and the third is sent at once with arg1 of 3 and the count reset to
                            // 0.
                            if (eventtime - lastClickTime >= 400) {
                                clickCount = 0;
                            }

                            clickCount = clickCount + 1;
                            handler.removeMessages(2);
                            Message msg = handler.obtainMessage(2, clickCount, 0, context);
                            long delay = clickCount < 3 ? 400 : 0;
                            if (clickCount >= 3) {
                                clickCount = 0;
                            }
                            lastClickTime = eventtime;
                            acquireAndSendDelayed(context, msg, delay);
                        } else {
                            sendPlaybackAction(context, command);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    private static void releaseWakeLock() {
        // A newer click message is still waiting, so the lock stays held until that message is
        // handled.
        if (handler.hasMessages(2)) {
            return;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private static void sendPlaybackAction(Context context, String action) {
        final Intent intent = new Intent(context, OutsidePlayingMusicService.class);
        intent.setAction(action);
        // From API 26 the service is started as a foreground service, posted to the main looper;
        // older versions use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new Handler(Looper.getMainLooper()).post(() -> {
                startForegroundService(context, intent);
            });
        } else {
            context.startService(intent);
        }
    }
}
