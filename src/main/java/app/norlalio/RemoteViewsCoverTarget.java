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

    private void buildNotification(final Bitmap obj, final int i) {
        final RemoteViews remoteViews = new RemoteViews(task.owner.service.getPackageName(), R.layout.view_notification_playing_outside);
        final RemoteViews remoteViews1 = new RemoteViews(task.owner.service.getPackageName(), R.layout.view_notification_playing_outside_big);
        // Compact layout hides titles only when title and artist are both empty; the big one also
        // checks the album.
        if (TextUtils.isEmpty(task.song.title) && TextUtils.isEmpty(task.song.artistName)) {
            remoteViews.setViewVisibility(R.id.vg_media_titles, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.vg_media_titles, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tv_title1, task.song.title);
            remoteViews.setTextViewText(R.id.mp_text, task.owner.service.getString(R.string.msg_float_note_play));
        }

        if (TextUtils.isEmpty(task.song.title) && TextUtils.isEmpty(task.song.artistName) &&
                TextUtils.isEmpty(task.song.albumName)) {
            remoteViews1.setViewVisibility(R.id.vg_media_titles, View.INVISIBLE);
        } else {
            remoteViews1.setViewVisibility(R.id.vg_media_titles, View.VISIBLE);
            remoteViews1.setTextViewText(R.id.tv_title1, task.song.title);
            remoteViews1.setTextViewText(R.id.mp_text, task.owner.service.getString(R.string.msg_float_note_play));
        }

        task.owner.bindClickIntents(remoteViews, remoteViews1);

        if (obj != null) {
            remoteViews.setImageViewBitmap(R.id.iv_image_cover, obj);
            remoteViews1.setImageViewBitmap(R.id.iv_image_cover, obj);
        } else {
            remoteViews.setImageViewResource(R.id.iv_image_cover, R.drawable.ic_song_cover_default_big);
            remoteViews1.setImageViewResource(R.id.iv_image_cover, R.drawable.ic_song_cover_default_big);
        }
        // Callers always pass -1, so the background is -1 whether or not colored notifications are
        // on.
        int i2 = i;
        if (!PlayerSettings.getInstance(task.owner.service).isColoredNotification()) {
            i2 = -1;
        }
        remoteViews.setInt(R.id.vg_root, "setBackgroundColor", i2);
        remoteViews1.setInt(R.id.vg_root, "setBackgroundColor", i2);
        final boolean fg = ColorUtils.isColorLight(i2);
        final int textPrimaryColor = ColorPalette.getPrimaryTextColor(task.owner.service, fg);
        final int textSecondColor = ColorPalette.getSecondaryTextColor(task.owner.service, fg);
        final Bitmap playPauseIcon = RemoteViewNotification.drawableToBitmap(TintedDrawables.getTintedDrawable(task.owner.service,
                task.playing ? R.drawable.ic_vec_pause_white_24dp : R.drawable.ic_vec_play_arrow_white_24dp, textPrimaryColor), 1.5f);
        final Bitmap revIcon = RemoteViewNotification.drawableToBitmap(TintedDrawables.getTintedDrawable(task.owner.service,
                R.drawable.ic_vec_rewind_24dp, textPrimaryColor), 1.5f);
        final Bitmap diuclose = RemoteViewNotification.drawableToBitmap(TintedDrawables.getTintedDrawable(task.owner.service,
                R.drawable.ic_vec_close_black_24dp, textPrimaryColor), 1.5f);
        remoteViews.setTextColor(R.id.tv_title1, textPrimaryColor);
        remoteViews.setTextColor(R.id.mp_text, textSecondColor);

        remoteViews.setImageViewBitmap(R.id.ib_action_play_pause, playPauseIcon);
        remoteViews.setImageViewBitmap(R.id.ib_action_close, diuclose);

        remoteViews1.setTextColor(R.id.tv_title1, textPrimaryColor);
        remoteViews1.setTextColor(R.id.mp_text, textSecondColor);

        remoteViews1.setImageViewBitmap(R.id.ib_action_play_pause, playPauseIcon);
        remoteViews1.setImageViewBitmap(R.id.ib_action_pre_10s, revIcon);
        remoteViews1.setImageViewBitmap(R.id.ib_action_close, diuclose);

        NotificationCompat.Builder addAction = new NotificationCompat.Builder(task.owner.service, "float_player_noti")
                .setSmallIcon(R.drawable.ic_notification_small).setContentIntent(task.contentIntent).setCategory("service")
                .setPriority(NotificationCompat.PRIORITY_MAX).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContent(remoteViews)
                .setCustomBigContentView(remoteViews1)
                .setOngoing(task.playing);

        final Notification notification = addAction.build();
        // Checked after building, so a cancel during the image load leaves nothing on screen.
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
        super.onLoadFailed(exc, drawable);
        // A failed load still shows a notification with the default cover.
        buildNotification(null, -1);
    }

    public void onResourceReady(final Bitmap obj, final GlideAnimation imageTransition) {
        buildNotification(obj, -1);
    }
}
