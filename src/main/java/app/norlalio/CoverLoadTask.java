/*
 * Runs on the UI thread to start a cover load for RemoteViewNotification. It cancels the previous
 * load first, then passes itself to the new RemoteViewsCoverTarget so that target can read the
 * song, play state and tap intent.
 */
package app.norlalio;

import android.app.PendingIntent;

import music.mp3.player.musicplayer.models.Song;

import com.bumptech.glide.Glide;

import cover.SongImageRequest;

class CoverLoadTask implements Runnable {
    final RemoteViewNotification owner;
    final Song song;
    final int imageSize;
    final boolean playing;
    final PendingIntent contentIntent;

    CoverLoadTask(RemoteViewNotification owner, Song song, int imageSize, boolean playing, PendingIntent contentIntent) {
        this.owner = owner;
        this.song = song;
        this.imageSize = imageSize;
        this.playing = playing;
        this.contentIntent = contentIntent;
    }

    @Override
    public void run() {
        // Clearing the old target stops a slower, earlier load from posting a notification for an
        // older song after this one.
        if (owner.imageTarget != null) {
            Glide.clear(owner.imageTarget);
        }
        owner.imageTarget = SongImageRequest.ImageRequestBuilder.from(Glide.with(owner.service), song).
                ignoreMediaStore(true).asBitmap().build().into(new RemoteViewsCoverTarget(this, imageSize, imageSize));
    }
}
