/*
 * Glide FileLoader whose Factory uses the registry's Uri-to-ParcelFileDescriptor loader as its
 * delegate. A File model is turned into a Uri by the superclass and then opened as a file
 * descriptor. The factory keeps no state, so teardown does nothing.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.FileLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

public class UriFileLoader extends FileLoader {

    public UriFileLoader(ModelLoader delegate) {
        super(delegate);
    }

    public static class Factory implements ModelLoaderFactory {

        @Override
        public ModelLoader build( Context context, GenericLoaderFactory multiFactory) {
            return new UriFileLoader(multiFactory.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {

        }
    }
}
