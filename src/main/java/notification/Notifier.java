/*
 * Keeps the playback service's one foreground notification in step with the player. attach stores
 * the service and registers the channel. setPausedState captures the current song, loads its cover
 * through Glide on the UI thread and has the subclass build a notification; post stores it and
 * calls show to put the service in the foreground. dismiss leaves the foreground and raises a flag
 * that makes post drop any cover result still on its way, until the next setPausedState clears it.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import app.actions.PendingIntentHelper;
import cover.SongImageRequest;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.PlayingMusicService;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;

/**
 * The playback service's foreground notification, on a channel and id of its own: the playing song
 * with its cover, buttons for previous, play/pause, next and close, and a tap that opens the app.
 * attach must run before any other method.
 */
public abstract class Notifier {
    /**
     * The same channel is used by attach when creating it and by every builder, including the
     * subclass's.
     */
    static final String CHANNEL_ID = "playing_notification";
    /**
     * One id serves startForeground and cancel, so showing again replaces this notification and
     * dismiss removes this one.
     */
    static final int NOTIFICATION_ID = 1;

    protected PlayingMusicService service;
    private NotificationManager notificationManager;
    /**
     * Last built notification; null before the first cover arrives and again after dismiss, which
     * is what refresh tests.
     */
    private Notification notification;
    /**
     * Glide target of the newest cover request, kept only so the next request can clear it.
     */
    private Target coverTarget;
    private boolean showing;
    /**
     * Raised by dismiss and lowered by setPausedState; while raised, post discards what a pending
     * cover load builds.
     */
    private boolean dismissed;

    /**
     * Builds the notification for the song, its playing state and its cover.
     */
    abstract Notification build(Song song, boolean playing, Bitmap cover);

    public void attach(final PlayingMusicService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; a channel already registered is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.msg_playing_notification_description), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Puts the service in the foreground with the notification last built, or a bare one before
     * the first song is shown.
     */
    public void show() {
        // startForeground needs a notification, so before the first build a bare one with only the
        // small icon is used in its place.
        service.startForeground(NOTIFICATION_ID, notification != null ? notification
                : new NotificationCompat.Builder(service, CHANNEL_ID).setSmallIcon(R.drawable.ic_notification_small).build());
        showing = true;
    }

    /**
     * Shows the notification last built again; nothing before the first one or after dismiss.
     */
    public void refresh() {
        // After dismiss the notification is null, so a refresh cannot bring the service back to
        // the foreground.
        if (notification != null) {
            show();
        }
    }

    /**
     * Rebuilds the notification for the current song and playing state.
     */
    public void update() {
        setPausedState(service.isPlaying());
    }

    /**
     * Rebuilds the notification for the current song, showing the given playing state before the
     * player reports it. The cover is loaded first, on the main thread as Glide requires; a dismiss
     * before it arrives wins.
     */
    public void setPausedState(final boolean playing) {
        dismissed = false;
        // Song and size are read on the calling thread, so the texts and cover belong to the song
        // current at the call, even if the player moves on before the posted work runs.
        final Song song = service.getCurrentSong();
        final int size = service.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);
        service.postToUi(() -> {
            // The previous load is cleared so a slower earlier cover cannot overwrite a newer one.
            if (coverTarget != null) {
                Glide.clear(coverTarget);
            }
            coverTarget = SongImageRequest.ImageRequestBuilder.from(Glide.with(service), song).ignoreMediaStore(true)
                    .asBitmap().build().into(new SimpleTarget(size, size) {
                        @Override
                        public void onResourceReady(Object cover, GlideAnimation animation) {
                            post(build(song, playing, (Bitmap) cover));
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed load still yields a notification, with the bundled default
                            // cover.
                            post(build(song, playing, BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_song_cover_default_big)));
                        }
                    });
        });
    }

    /**
     * Resumes playback from the notification; the notification follows the new playing state.
     */
    public void resume() {
        service.play();
    }

    public void dismiss() {
        // Set first, so a cover callback arriving after this point is discarded by post rather
        // than showing the notification again.
        dismissed = true;
        notification = null;
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
        showing = false;
    }

    private void post(Notification built) {
        if (dismissed) {
            return;
        }
        notification = built;
        show();
    }

    /**
     * Opens the app, as the widget does.
     */
    PendingIntent getOpenAppIntent() {
        Intent intent = new Intent(service, MainHomeActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP reuses a
        // running MainHomeActivity and closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntentHelper.getActivity(service, 0, intent, 0);
    }

    /**
     * One of the service's own actions; distinct request codes keep the intents apart.
     */
    PendingIntent getServiceIntent(String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(service, PlayingMusicService.class));
        return PendingIntentHelper.getService(service, requestCode, intent, 0);
    }

    PendingIntent getPreviousIntent() {
        return getServiceIntent("music.mp3.player.musicplayer.rewind", 1);
    }

    PendingIntent getTogglePauseIntent() {
        return getServiceIntent("music.mp3.player.musicplayer.togglepause", 2);
    }

    PendingIntent getNextIntent() {
        return getServiceIntent("music.mp3.player.musicplayer.skip", 3);
    }

    PendingIntent getCloseIntent() {
        return getServiceIntent("music.mp3.player.musicplayer.quitorpause", 4);
    }
}
