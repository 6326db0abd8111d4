/*
 * Receives a cover bitmap for RemoteViewNotification and builds the custom notification from two
 * layouts, a compact one and a big one. Titles, cover image, background color, tinted button icons
 * and click intents are set on both. The notification is then built with the collapsed and
 * expanded views and posted through the owner's showForeground. A successful load passes the
 * bitmap; a failed load passes null, which falls back to the default cover resource.
 */
package app.norlalio;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import music.mp3.player.musicplayer.R;

import app.prefs.PlayerSettings;
import app.prefs.TintedDrawables;

import colors.ColorUtils;
import colors.ColorPalette;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.animation.GlideAnimation;

class RemoteViewsCoverTarget extends SimpleTarget {
    final CoverLoadTask task;

    RemoteViewsCoverTarget(CoverLoadTask task, int width, int height) {
        super(width, height);
        this.task = task;
    }

    private void buildNotification(final Bitmap cover, final int backgroundColor) {
        final RemoteViews compactViews = new RemoteViews(task.owner.service.getPackageName(), R.layout.view_notification_playing_outside);
        final RemoteViews bigViews = new RemoteViews(task.owner.service.getPackageName(), R.layout.view_notification_playing_outside_big);
        // The compact title block is hidden only when title and artist are both empty; the big one
        // also needs the album to be empty. When shown, each gets the song title and a fixed play
        // message, never the artist or album text.
        if (TextUtils.isEmpty(task.song.title) && TextUtils.isEmpty(task.song.artistName)) {
            compactViews.setViewVisibility(R.id.vg_media_titles, View.INVISIBLE);
        } else {
            compactViews.setViewVisibility(R.id.vg_media_titles, View.VISIBLE);
            compactViews.setTextViewText(R.id.tv_title1, task.song.title);
            compactViews.setTextViewText(R.id.mp_text, task.owner.service.getString(R.string.msg_float_note_play));
        }

        if (TextUtils.isEmpty(task.song.title) && TextUtils.isEmpty(task.song.artistName) &&
                TextUtils.isEmpty(task.song.albumName)) {
            bigViews.setViewVisibility(R.id.vg_media_titles, View.INVISIBLE);
        } else {
            bigViews.setViewVisibility(R.id.vg_media_titles, View.VISIBLE);
            bigViews.setTextViewText(R.id.tv_title1, task.song.title);
            bigViews.setTextViewText(R.id.mp_text, task.owner.service.getString(R.string.msg_float_note_play));
        }

        // Wired before the notification is built, so both layouts carry the play/pause and close
        // intents, and the big one also carries rewind.
        task.owner.bindClickIntents(compactViews, bigViews);

        if (cover != null) {
            compactViews.setImageViewBitmap(R.id.iv_image_cover, cover);
            bigViews.setImageViewBitmap(R.id.iv_image_cover, cover);
        } else {
            compactViews.setImageViewResource(R.id.iv_image_cover, R.drawable.ic_song_cover_default_big);
            bigViews.setImageViewResource(R.id.iv_image_cover, R.drawable.ic_song_cover_default_big);
        }
        int color = backgroundColor;
        // Both callers pass -1, which is opaque white as an ARGB int. The preference-off path also
        // uses -1, so the background here is white either way.
        if (!PlayerSettings.getInstance(task.owner.service).isColoredNotification()) {
            color = -1;
        }
        compactViews.setInt(R.id.vg_root, "setBackgroundColor", color);
        bigViews.setInt(R.id.vg_root, "setBackgroundColor", color);
        // The lightness of the background selects which primary and secondary text colors
        // ColorPalette returns. The icons are tinted with the primary color so they match the
        // title text.
        final boolean fg = ColorUtils.isColorLight(color);
        final int textPrimaryColor = ColorPalette.getPrimaryTextColor(task.owner.service, fg);
        final int textSecondColor = ColorPalette.getSecondaryTextColor(task.owner.service, fg);
        // The tinted vector icons are rasterized at 1.5x, because these RemoteViews receive
        // bitmaps rather than drawables.
        final Bitmap playPauseIcon = RemoteViewNotification.drawableToBitmap(TintedDrawables.getTintedDrawable(task.owner.service,
                task.playing ? R.drawable.ic_vec_pause_white_24dp : R.drawable.ic_vec_play_arrow_white_24dp, textPrimaryColor), 1.5f);
        final Bitmap revIcon = RemoteViewNotification.drawableToBitmap(TintedDrawables.getTintedDrawable(task.owner.service,
                R.drawable.ic_vec_rewind_24dp, textPrimaryColor), 1.5f);
        final Bitmap closeIcon = RemoteViewNotification.drawableToBitmap(TintedDrawables.getTintedDrawable(task.owner.service,
                R.drawable.ic_vec_close_black_24dp, textPrimaryColor), 1.5f);
        compactViews.setTextColor(R.id.tv_title1, textPrimaryColor);
        compactViews.setTextColor(R.id.mp_text, textSecondColor);

        // The compact layout shows only play/pause and close; the rewind icon is set only on the
        // big layout below.
        compactViews.setImageViewBitmap(R.id.ib_action_play_pause, playPauseIcon);
        compactViews.setImageViewBitmap(R.id.ib_action_close, closeIcon);

        bigViews.setTextColor(R.id.tv_title1, textPrimaryColor);
        bigViews.setTextColor(R.id.mp_text, textSecondColor);

        bigViews.setImageViewBitmap(R.id.ib_action_play_pause, playPauseIcon);
        bigViews.setImageViewBitmap(R.id.ib_action_pre_10s, revIcon);
        bigViews.setImageViewBitmap(R.id.ib_action_close, closeIcon);

        // setOngoing follows the play state, so while paused the notification is not marked
        // ongoing. setContent supplies the collapsed view and setCustomBigContentView the expanded
        // one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(task.owner.service, "float_player_noti")
                .setSmallIcon(R.drawable.ic_notification_small).setContentIntent(task.contentIntent).setCategory("service")
                .setPriority(NotificationCompat.PRIORITY_MAX).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContent(compactViews)
                .setCustomBigContentView(bigViews)
                .setOngoing(task.playing);

        final Notification notification = builder.build();
        // This is checked after building, so a load that completes after cancelNotification does
        // not post the notification again.
        if (task.owner.cancelled) {
            return;
        }
        task.owner.showForeground(notification);
    }

    @Override
    public void onResourceReady(final Object obj, final GlideAnimation transition) {
        onResourceReady((Bitmap) obj, transition);
    }

    @Override
    public void onLoadFailed(final Exception exc, final Drawable drawable) {
        // After the base handling, a failed load still posts a notification, using the default
        // cover.
        super.onLoadFailed(exc, drawable);
        buildNotification(null, -1);
    }

    public void onResourceReady(final Bitmap obj, final GlideAnimation imageTransition) {
        buildNotification(obj, -1);
    }
}
