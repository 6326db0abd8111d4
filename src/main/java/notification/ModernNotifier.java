/*
 * Supplies Notifier's build step. Notifier.setPausedState hands it the song, the playing state to
 * show and a cover, and it returns a notification whose buttons are the pending intents the base
 * class makes for the service. The media session token comes from the service, so attach must have
 * run first. The close action is fourth and stays out of the compact view.
 */
package notification;

import android.app.Notification;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;

/**
 * The notification in the system's MediaStyle layout, tied to the service's media session.
 */
public class ModernNotifier extends Notifier {

    @Override
    Notification build(Song song, boolean playing, Bitmap cover) {
        // While playing, the middle button shows pause, otherwise play; both send the same toggle
        // intent, so only the icon follows the state.
        int playIcon = playing ? R.drawable.ic_vec_pause_white_30dp : R.drawable.ic_vec_play_arrow_white_30dp;
        // Compact view indices 0, 1, 2 follow the addAction order: previous, play/pause, next.
        return new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_small).setLargeIcon(cover).setContentIntent(getOpenAppIntent())
                .setContentTitle(song.title).setContentText(song.artistName).setSubText(song.albumName)
                .setShowWhen(false).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_vec_rewind_24dp, service.getString(R.string.lb_action_skip_previous), getPreviousIntent())
                .addAction(playIcon, service.getString(R.string.lb_action_play_pause), getTogglePauseIntent())
                .addAction(R.drawable.ic_widget_skip_next, service.getString(R.string.lb_action_skip_next), getNextIntent())
                .addAction(R.drawable.ic_vec_close_black_24dp, service.getString(R.string.lb_trim_close), getCloseIntent())
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(service.getMediaSession().getSessionToken()).setShowActionsInCompactView(0, 1, 2))
                .build();
    }
}
