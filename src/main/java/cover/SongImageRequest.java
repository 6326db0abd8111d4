/*
 * Builds a bitmap Glide request for a song's cover through a builder chain:
 * ImageRequestBuilder.from, optionally ignoreMediaStore, then asBitmap and build.
 * createBaseRequest picks the source in a fixed order: the user's photo path, then the embedded
 * picture through CoverModel, then the media store album art row for the song's album. The built
 * request skips the disk cache and is keyed by the song's modification date.
 */
package cover;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;

import app.util.MusicUtils;

import music.mp3.player.musicplayer.models.Song;

/**
 * Builds the Glide request for a song's cover: the user's own photo when the song has one,
 * otherwise the picture embedded in the file (ignoring the MediaStore) or the MediaStore album art.
 * The signature carries the file's modification time, so a changed file is loaded again.
 */
public class SongImageRequest {

    static DrawableTypeRequest createBaseRequest(RequestManager requestManager, Song song, boolean ignoreMediaStore) {
        // The user's own photo wins over both other sources, whatever ignoreMediaStore says.
        if (song.getCphoto()) {
            return requestManager.load(MusicUtils.resolveCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()));
        }
        if (ignoreMediaStore) {
            return requestManager.load(new CoverModel(song.data));
        }
        // Album art belongs to the album, so songs sharing an albumId load the same image.
        return requestManager.loadFromMediaStore(ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"), song.albumId));
    }

    public static class ImageRequestBuilder {
        final RequestManager requestManager;
        final Song song;
        /**
         * False unless ignoreMediaStore(true) is called, so the media store album art is the
         * default source.
         */
        boolean ignoreMediaStore;

        private ImageRequestBuilder(RequestManager requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        public static ImageRequestBuilder from(RequestManager requestManager, Song song) {
            return new ImageRequestBuilder(requestManager, song);
        }

        /**
         * True reads the cover from the audio file itself instead of the MediaStore album art.
         */
        public ImageRequestBuilder ignoreMediaStore(boolean ignoreMediaStore) {
            this.ignoreMediaStore = ignoreMediaStore;
            return this;
        }

        public BitmapBuilder asBitmap() {
            return new BitmapBuilder(this);
        }
    }

    public static class BitmapBuilder {
        private final ImageRequestBuilder builder;

        BitmapBuilder(ImageRequestBuilder builder) {
            this.builder = builder;
        }

        public BitmapRequestBuilder<?, Bitmap> build() {
            Song song = builder.song;
            return createBaseRequest(builder.requestManager, song, builder.ignoreMediaStore)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new MediaStoreSignature("", song.dateModified, 0));
        }
    }
}
