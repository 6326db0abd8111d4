/*
 * Immutable holder that pairs an album id with the cover bitmap to write for it. Both fields are
 * public and final.
 */
package music.mp3.player.musicplayer.models;

import android.graphics.Bitmap;

/**
 * Cover to write with a tag edit: the album it belongs to and the new bitmap (null removes it).
 */
public class ArtworkInfo {

    public final long albumId;
    public final Bitmap artwork;

    public ArtworkInfo(long albumId, Bitmap artwork) {
        this.albumId = albumId;
        this.artwork = artwork;
    }
}
