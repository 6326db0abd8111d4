/*
 * Glide UriLoader that yields ParcelFileDescriptor data. The UriLoader superclass chooses a
 * fetcher from the model Uri; these overrides supply descriptor-based fetchers for asset paths and
 * local Uris, and other Uris go to the delegate passed to the constructor. The Factory builds that
 * delegate as the registry's GlideUrl-to-ParcelFileDescriptor loader, so remote Uris are opened by
 * whatever that registry entry provides.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.FileDescriptorAssetPathFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.UriLoader;
import com.bumptech.glide.load.model.GlideUrl;

/**
 * Loader that opens asset paths and local Uris as file descriptors.
 */
public class ResourceLoader extends UriLoader {

    public ResourceLoader(Context context, ModelLoader uriLoader) {
        super(context, uriLoader);
    }

    @Override
    protected DataFetcher getAssetPathFetcher( Context context, String string) {
        // The AssetManager comes from the application context, so the fetcher keeps no reference
        // to the context passed in, which may be short-lived.
        return new FileDescriptorAssetPathFetcher(context.getApplicationContext().getAssets(), string);
    }

    @Override
    protected DataFetcher getLocalUriFetcher( Context context, Uri uri) {
        return new FileDescriptorLocalUriFetcher(context, uri);
    }

    public static class Factory implements ModelLoaderFactory {


        @Override
        public ModelLoader build( Context context, GenericLoaderFactory multiFactory) {
            return new ResourceLoader(context, multiFactory.buildModelLoader(GlideUrl.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {

        }
    }
}
