package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import data.AssetPathFetcher;
import data.DataFetcher;
import data.LocalUriFetcher;

import model.LoaderRegistry;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.UriLoader;
import model.UrlModel;

/**
 * Loader that opens asset paths and local Uris as file descriptors.
 */
public class ResourceLoader extends UriLoader {

    public ResourceLoader(Context context, ModelLoader uriLoader) {
        super(context, uriLoader);
    }

    @Override
    protected DataFetcher getAssetPathFetcher( Context context, String string) {
        // Only the application context's AssetManager is passed on, not the given context itself.
        return new AssetPathFetcher(context.getApplicationContext().getAssets(), string);
    }

    @Override
    protected DataFetcher getLocalUriFetcher( Context context, Uri uri) {
        // Local Uris get the Context exactly as passed, not the application context.
        return new LocalUriFetcher(context, uri);
    }

    public static class Factory implements ModelLoaderFactory {


        @Override
        public ModelLoader build( Context context, LoaderRegistry multiFactory) {
            // The wrapped loader is built for UrlModel input, not Uri, with ParcelFileDescriptor
            // output.
            return new ResourceLoader(context, multiFactory.buildModelLoader(UrlModel.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {

        }
    }
}
