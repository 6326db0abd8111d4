/*
 * Glide model loader that reuses ResourceLoader's descriptor fetchers for asset paths and local
 * Uris. Its Factory differs from ResourceLoader's only in the delegate: the registry's
 * Uri-to-ParcelFileDescriptor loader instead of a GlideUrl one. teardown is empty because the
 * factory holds no resources.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

public class ContextUriLoader extends ResourceLoader {

    public ContextUriLoader(Context context, ModelLoader uriLoader) {
        super(context, uriLoader);
    }

    public static class Factory implements ModelLoaderFactory {

        @Override
        public ModelLoader build( Context context, GenericLoaderFactory multiFactory) {
            return new ContextUriLoader(context, multiFactory.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {

        }
    }
}
