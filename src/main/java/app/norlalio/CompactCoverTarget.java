/*
 * Turns the cover bitmap from a Glide load into a media-style notification that
 * CompactNotification posts as its foreground notification. A successful load and a failed load
 * both end in buildNotification. A failed load passes a null cover, which falls back to the
 * bundled default artwork. The target reads its owner's service, play text, pending intents and
 * cancelled flag, so the owner must already be attached to a service when the target is created.
 */
package app.norlalio;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;

import app.prefs.PlayerSettings;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.animation.GlideAnimation;

class CompactCoverTarget extends SimpleTarget {
    final CompactNotification owner;
    final int playPauseIcon;
    final Song song;
    final PendingIntent contentIntent;

    CompactCoverTarget(CompactNotification owner, int w, int h, int play, PendingIntent contentIntent, Song song) {
        super(w, h);
        this.owner = owner;
        this.playPauseIcon = play;
        this.contentIntent = contentIntent;
        this.song = song;
    }

    @Override
    public void onResourceReady(final Object obj, final GlideAnimation imageTransition) {
        // Glide calls this raw-typed overload. The cast relies on the request having been built
        // with asBitmap, and the call then goes to the Bitmap overload below.
        onResourceReady((Bitmap) obj, imageTransition);
    }

    @Override
    public void onLoadFailed(final Exception exc, final Drawable drawable) {
        // If building throws here, the exception is swallowed and this callback posts nothing, so
        // a failed cover load cannot crash the Glide callback.
        try {
            buildNotification(null, Color.TRANSPARENT);
        } catch (Exception ignore) {
        }
    }

    public void onResourceReady(final Bitmap obj, final GlideAnimation imageTransition) {
        buildNotification(obj, Color.TRANSPARENT);
    }

    void buildNotification(final Bitmap bitmap, final int i) {
        Bitmap cover = bitmap;
        if (cover == null) {
            cover = BitmapFactory.decodeResource(owner.service.getResources(), R.drawable.ic_song_cover_default_big);
        }
        // The actions are added in the order rewind, play/pause, close. That order is what lets
        // compact-view indices 0, 1 and 2 at the setStyle call show all three buttons.
        final NotificationCompat.Action playPauseAction = new NotificationCompat.Action(playPauseIcon, owner.service.getString(R.string.lb_action_play_pause), owner.getTogglePauseIntent());
        final NotificationCompat.Action rewindAction = new NotificationCompat.Action(R.drawable.ic_vec_rewind_30dp, owner.service.getString(R.string.lb_action_skip_previous), owner.getPre10sIntent());
        final NotificationCompat.Action closeAction = new NotificationCompat.Action(R.drawable.ic_vec_close_black_24dp, owner.service.getString(R.string.lb_trim_close), owner.getQuitIntent());
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(owner.service, "float_player_noti").setSmallIcon(R.drawable.ic_notification_small).setLargeIcon(cover).setContentIntent(contentIntent)
                .setContentTitle(song.title).setContentText(owner.playText).setShowWhen(false).addAction(rewindAction).addAction(playPauseAction).addAction(closeAction);

        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(owner.service.getMediaSession().getSessionToken()).setShowActionsInCompactView(0, 1, 2)).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Tinting applies only up to API 26 with the colored-notification setting on. Both callers
        // in this class pass Color.TRANSPARENT as the color.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            if (PlayerSettings.getInstance(owner.service).isColoredNotification()) {
                builder.setColor(i);
            }
        }
        // This is checked after building, so a cover load that completes after cancelNotification
        // does not bring the notification back.
        if (owner.cancelled) {
            return;
        }
        owner.showForeground(builder.build());
    }
}
