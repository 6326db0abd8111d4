/*
 * Builds the player notification from custom RemoteViews layouts. updateNotification collects the
 * song, play state and tap intent, then posts a CoverLoadTask to the UI thread. That task loads
 * the cover into a RemoteViewsCoverTarget, which lays out and posts both views. The helper methods
 * here are used by that target to wire the buttons and rasterize tinted icons.
 */
package app.norlalio;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import app.actions.PendingIntentHelper;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.PlayerOutsideActivity;

import com.bumptech.glide.request.target.Target;

public class RemoteViewNotification extends NorlaLioNotification {

    /**
     * Holds the latest pending cover load. CoverLoadTask writes and clears it, so only one load is
     * live at a time.
     */
    Target imageTarget;

    /**
     * Draws the drawable, scaled, into a new ARGB bitmap. A 24x24 px drawable at scale 1.5 becomes
     * a 36x36 bitmap, and fractional sizes are truncated by the int cast.
     */
    static Bitmap drawableToBitmap(Drawable drawable, float scale) {
        Bitmap bitmap = Bitmap.createBitmap((int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Both layouts share the play/pause and close intents. Only the second, big layout also gets
     * the rewind button.
     */
    final void bindClickIntents(final RemoteViews remoteViews, final RemoteViews remoteViews1) {

        final PendingIntent pendingIntent = getTogglePauseIntent();
        remoteViews.setOnClickPendingIntent(R.id.ib_action_play_pause, pendingIntent);
        remoteViews1.setOnClickPendingIntent(R.id.ib_action_play_pause, pendingIntent);

        final PendingIntent pendingIntentReverse = getQuitIntent();
        remoteViews.setOnClickPendingIntent(R.id.ib_action_close, pendingIntentReverse);
        remoteViews1.setOnClickPendingIntent(R.id.ib_action_close, pendingIntentReverse);
        remoteViews1.setOnClickPendingIntent(R.id.ib_action_pre_10s, getPre10sIntent());

    }

    @Override
    public synchronized void updateNotification() {
        // Clearing the flag lets the cover target started below post its notification;
        // cancelNotification sets it again.
        cancelled = false;
        final Song song = service.getCurrentSong();
        final boolean playing = service.isPlaying();
        final Intent intent = new Intent(service, PlayerOutsideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("FLOAT_PLAYER_ACTION_SHOW_ACTIVITY");

        final PendingIntent contentIntent = PendingIntentHelper.getActivity(service, 0, intent, 0);
        final int imageSize = service.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);

        // The task runs on the UI thread, where Glide's into() must be called; everything it needs
        // is captured here first.
        service.postToUi(new CoverLoadTask(this, song, imageSize, playing, contentIntent));
    }
}
