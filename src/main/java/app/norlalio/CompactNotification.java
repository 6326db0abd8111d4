/*
 * Refreshes the compact media notification. It gathers the current song, the play state and a tap
 * intent that opens PlayerOutsideActivity, then hands a cover load to the UI thread; the
 * CompactCoverTarget for that load posts the result.
 */
package app.norlalio;

import android.app.PendingIntent;
import android.content.Intent;

import app.actions.PendingIntentHelper;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.PlayerOutsideActivity;

import com.bumptech.glide.Glide;

import cover.SongImageRequest;

public class CompactNotification extends NorlaLioNotification {

    String playText = "";

    /**
     * The same size is used for width and height, so the cover is requested as a square.
     */
    private void loadCoverAndNotify(Song song, int size, int playIcon, PendingIntent contentIntent) {
        SongImageRequest.ImageRequestBuilder.from(Glide.with(service), song).ignoreMediaStore(true).asBitmap().build().into(new CompactCoverTarget(this, size, size, playIcon, contentIntent, song));
    }

    @Override
    public synchronized void updateNotification() {
        // Clearing the flag lets a cover target started by this call post its notification;
        // cancelNotification sets it again.
        cancelled = false;
        final Song song = service.getCurrentSong();
        final boolean playing = service.isPlaying();
        playText = service.getString(R.string.msg_float_note_play);
        int playIcon = playing ? R.drawable.ic_vec_pause_white_30dp : R.drawable.ic_vec_play_arrow_white_30dp;
        final Intent nowPlayingIntent = new Intent(service, PlayerOutsideActivity.class);
        nowPlayingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        nowPlayingIntent.setAction("FLOAT_PLAYER_ACTION_SHOW_ACTIVITY");

        final PendingIntent contentIntent = PendingIntentHelper.getActivity(service, 0, nowPlayingIntent, 0);
        final int imageSize = service.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);
        // Only the load is posted, because Glide's into() must run on the main thread. The values
        // the load needs are captured on the calling thread beforehand.
        service.postToUi(() -> {
            loadCoverAndNotify(song, imageSize, playIcon, contentIntent);
        });
    }
}
