package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import model.LoaderRegistry;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.StreamLoader;

public class UriStreamLoader extends StreamLoader {

    public UriStreamLoader(ModelLoader concreteLoader) {
        super(concreteLoader);
    }

    public static class Factory implements ModelLoaderFactory {

        @Override
        public ModelLoader build( Context context, LoaderRegistry multiFactory) {
            // Wraps the registry's Uri-to-ParcelFileDescriptor loader to produce streams.
            return new UriStreamLoader(multiFactory.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {

        }
    }
}
