package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import model.ContextModelLoader;
import model.LoaderRegistry;
import model.ModelLoader;
import model.ModelLoaderFactory;

public class ContextUriLoader extends ContextModelLoader {

    public ContextUriLoader(Context context, ModelLoader uriLoader) {
        super(context, uriLoader);
    }

    public static class Factory implements ModelLoaderFactory {

        @Override
        public ModelLoader build( Context context, LoaderRegistry multiFactory) {
            // Keeps the given Context together with the registry's Uri-to-ParcelFileDescriptor
            // loader.
            return new ContextUriLoader(context, multiFactory.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {

        }
    }
}
