/*
 * Turns a video opened as a ParcelFileDescriptor into a Bitmap for Glide by reading a single frame
 * with MediaMetadataRetriever. decode gets a retriever from the factory and points it at the
 * descriptor. It reads either the frame at frameTimeUs or the retriever's own default frame, then
 * frees both the retriever and the descriptor before returning.
 */
package app.media2;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.BitmapDecoder;

public class VideoThumbnailDecoder implements BitmapDecoder<ParcelFileDescriptor> {
    private int frameTimeUs;

    private static final RetrieverFactory defaultFactory = new RetrieverFactory();
    private RetrieverFactory factory;

    public VideoThumbnailDecoder() {
        this(defaultFactory, -1);
    }

    /**
     * Package-private, so code in app.media2 can supply its own retriever factory and a fixed
     * frame time in microseconds.
     */
    VideoThumbnailDecoder(RetrieverFactory factory, int frameTimeUs) {
        this.factory = factory;
        this.frameTimeUs = frameTimeUs;
    }

    @Override
    public Bitmap decode(ParcelFileDescriptor descriptor, BitmapPool bitmapPool, int width, int height, DecodeFormat hint) throws IOException {
        MediaMetadataRetriever mmr = this.factory.create();
        Bitmap bitmap;
        try {
            mmr.setDataSource(descriptor.getFileDescriptor());
            int frame = this.frameTimeUs;
            // a negative time means no particular frame was requested
            bitmap = frame >= 0 ? mmr.getFrameAtTime(frame) : mmr.getFrameAtTime();
        } finally {
            // Runs even when setDataSource or frame extraction throws, so the descriptor is closed
            // on every path and the caller must not use it afterwards.
            mmr.release();
            descriptor.close();
        }
        return bitmap;
    }

    @Override
    public String getId() {
        return "VideoThumbnailDecoder.app.media2";
    }

    static class RetrieverFactory {
        public MediaMetadataRetriever create() {
            return new MediaMetadataRetriever();
        }
    }
}
