/*
 * Registers CoverLoader.Factory with Glide so CoverModel objects can be loaded as InputStream
 * data; it sets no builder options.
 */
package music.mp3.player.musicplayer.custom.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import cover.CoverModel;
import cover.CoverLoader;

import java.io.InputStream;

public class MyGlideModule implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(CoverModel.class, InputStream.class, new CoverLoader.Factory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }
}
