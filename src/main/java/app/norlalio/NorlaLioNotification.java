/*
 * Base class for the player's notifications. It holds the attached service and NotificationManager
 * and builds the service PendingIntents for play/pause, rewind and quit. It also moves the service
 * into and out of the foreground under notification id 1005. Subclasses build a notification in
 * updateNotification and post it through showForeground, which records it for later reuse.
 * attachService must run before any other method, because every path reads service and
 * notificationManager.
 */
package app.norlalio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.actions.PendingIntentHelper;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.services.floatplayer.OutsidePlayingMusicService;

public abstract class NorlaLioNotification {
    protected OutsidePlayingMusicService service;
    private NotificationManager notificationManager;

    private boolean foreground = false;
    private Notification notification ;
    /**
     * Set by cancelNotification and cleared at the start of a subclass's updateNotification. Cover
     * targets check it before posting, so a late load cannot show a cancelled notification again.
     */
    protected boolean cancelled;


    private void createNotificationChannel() {
        // The channel is created only when absent, so repeated attaches do not recreate it.
        if (notificationManager.getNotificationChannel("float_player_noti") == null) {
            NotificationChannel channel = new NotificationChannel("float_player_noti",
                    "float_player_noti", NotificationManager.IMPORTANCE_LOW);

            channel.setDescription(service.getString(R.string.msg_playing_notification_description));
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Before any notification has been built, a minimal placeholder on a minimum-importance
     * channel satisfies startForeground. After that, the last posted notification is reused. Below
     * API 26 nothing happens and the foreground flag is left as it was.
     */
    public void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notification == null){
                NotificationChannel channel = new NotificationChannel("ForegroundService",
                        "ForegroundService", NotificationManager.IMPORTANCE_MIN);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(service, "ForegroundService");
                builder.setSmallIcon(R.mipmap.ic_launcher);
                service.startForeground(1005, builder.build());
                foreground = true;
            }else{
                service.startForeground(1005, notification);
                foreground = true;
            }
        }
    }

    /**
     * The explicit component sends the intent straight to the player service. Each action has its
     * own action string and its own request code (1, 5, 6).
     */
    protected PendingIntent createServiceIntent(String action, int requestCode) {
        ComponentName component = new ComponentName(service, OutsidePlayingMusicService.class);
        Intent intent = new Intent(action);
        intent.setComponent(component);
        intent.putExtra("KEY_CALL_START_FORGROUNDSERVICE", false);
        return PendingIntentHelper.getService(service, requestCode, intent, 0);
    }

    protected PendingIntent getPre10sIntent() {
        return createServiceIntent("music.mp3.player.musicplayer.pre10s", 6);
    }

    protected PendingIntent getQuitIntent() {
        return createServiceIntent("music.mp3.player.musicplayer.quitorpause", 5);
    }


    protected PendingIntent getTogglePauseIntent() {
        return createServiceIntent("music.mp3.player.musicplayer.togglepause", 1);
    }

    public abstract void updateNotification();

    public void attachService(final OutsidePlayingMusicService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    public boolean isForegroundShowing() {
        return foreground;
    }

    public void stopForegroundNotification() {
        // stopForeground(true) also removes the notification. The foreground field is only a local
        // flag and is never read back from the system.
        service.stopForeground(true);
        foreground = false;
    }

    public void cancelNotification() {
        cancelled = true;
        service.stopForeground(true);
        notificationManager.cancel(1005);
        foreground = false;
    }

    /**
     * Every posted notification goes through startForeground with the same id, which replaces the
     * one on screen. The notification is also stored here for startForegroundNotification.
     */
    protected void showForeground(final Notification noti) {
        this.notification = noti;
        service.startForeground(1005, noti);
        foreground = true;
    }
}
