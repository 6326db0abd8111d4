/*
 * Builds the player notification for a song. A RemoteViews layout gets the cover, title, artist
 * and album, a play or pause icon chosen by the playing flag, and the Notifier's pending intents
 * for previous, toggle, next and close.
 */
package notification;

import android.app.Notification;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;

/**
 * The classic notification: one custom view with the cover, the song's titles and the buttons.
 */
public class LegacyNotifier extends Notifier {

    @Override
    Notification build(Song song, boolean playing, Bitmap cover) {
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.view_notification_playing);
        views.setImageViewBitmap(R.id.iv_image_cover, cover);
        views.setTextViewText(R.id.tv_title, song.title);
        views.setTextViewText(R.id.tv_artist, song.artistName);
        views.setTextViewText(R.id.tv_album, song.albumName);
        // The icon shows what a tap will do: pause while playing, play otherwise.
        views.setImageViewResource(R.id.iv_play_pause,
                playing ? R.drawable.ic_vec_pause_white_24dp : R.drawable.ic_vec_play_arrow_white_24dp);
        views.setOnClickPendingIntent(R.id.iv_skip_pre, getPreviousIntent());
        views.setOnClickPendingIntent(R.id.iv_play_pause, getTogglePauseIntent());
        views.setOnClickPendingIntent(R.id.iv_skip_next, getNextIntent());
        views.setOnClickPendingIntent(R.id.ib_action_close, getCloseIntent());
        // setShowWhen(false) hides the time stamp, and VISIBILITY_PUBLIC shows the full
        // notification on the lock screen.
        return new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_small).setContentIntent(getOpenAppIntent())
                .setContentTitle(song.title).setCustomContentView(views)
                .setShowWhen(false).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
    }
}
