/*
 * Glide StringLoader for ParcelFileDescriptor data. The superclass parses each String model into a
 * Uri and passes it to the delegate, which the Factory takes from the registry's
 * Uri-to-ParcelFileDescriptor loader. teardown is empty because the factory holds nothing.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.StringLoader;

public class UriStreamLoader extends StringLoader {

    public UriStreamLoader(ModelLoader concreteLoader) {
        super(concreteLoader);
    }

    public static class Factory implements ModelLoaderFactory {

        @Override
        public ModelLoader build( Context context, GenericLoaderFactory multiFactory) {
            return new UriStreamLoader(multiFactory.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {

        }
    }
}
