/*
 * Glide model loader that turns a CoverModel into an InputStream of the picture embedded in its
 * audio file. Factory builds a new loader, and getResourceFetcher creates one CoverFetcher per
 * request. Glide calls the fetcher's loadData off the main thread and uses getId as the cache key.
 * The fetcher keeps no resources open after loadData returns.
 */
package cover;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Loads the picture embedded in the audio file of a CoverModel. A file without one fails the load,
 * so the request shows its error image.
 */
public class CoverLoader implements StreamModelLoader<CoverModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(CoverModel model, int width, int height) {
        return new CoverFetcher(model);
    }

    static class CoverFetcher implements DataFetcher<InputStream> {
        private final CoverModel model;

        CoverFetcher(CoverModel model) {
            this.model = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // setDataSource throws for a missing or unreadable path, which fails the load the
                // same way a missing cover does.
                retriever.setDataSource(model.filePath);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture == null) {
                    // Throwing rather than returning null makes Glide report a failed load.
                    throw new FileNotFoundException("No embedded cover in " + model.filePath);
                }
                // The whole picture is held in memory, so cleanup has nothing to close.
                return new ByteArrayInputStream(picture);
            } finally {
                // Released in finally so the retriever is freed whether or not a picture was
                // found.
                retriever.release();
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public String getId() {
            // The path is the cache key; callers add a signature when the file may change.
            return model.filePath;
        }

        @Override
        public void cancel() {
        }
    }

    public static class Factory implements ModelLoaderFactory<CoverModel, InputStream> {

        @Override
        public ModelLoader<CoverModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            // The loader holds no state, so a new instance per build is enough.
            return new CoverLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
