/*
 * Glide bitmap transformation set up through its Builder with a blur radius and a sampling factor,
 * both fixed at construction. The blurring itself is delegated to BitmapBlurTask.blurBitmap.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import app.ui2.BitmapBlurTask;

/**
 * Glide transformation that blurs a cover (used for the lock screen art). The bitmap is scaled
 * down by the sampling factor before the stack blur, which keeps the blur cheap.
 */
public class BlurTransformation extends BitmapTransformation {
    /**
     * Rounded to a whole number in transform before use.
     */
    public static final float DEFAULT_BLUR_RADIUS = 5f;
    public static final float DEFAULT_SAMPLING = 0.5f;

    private final float blurRadius;
    private final float sampling;

    private BlurTransformation(Builder builder) {
        super(builder.context);
        this.blurRadius = builder.blurRadius;
        this.sampling = builder.sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The radius is rounded and kept at 1 or more. The default 5f gives 5, while 0.4f would
        // round to 0 and become 1.
        Bitmap blurred = BitmapBlurTask.blurBitmap(toTransform, sampling, Math.max(1, Math.round(blurRadius)));
        // blurBitmap gives null for a radius below 1; the source is then kept as it is.
        return blurred != null ? blurred : toTransform;
    }

    @Override
    public String getId() {
        // Both settings are part of the id, so transformations with different settings are not
        // taken for one another in Glide's cache.
        return "BlurTransformation(radius=" + blurRadius + ", sampling=" + sampling + ")";
    }

    public static class Builder {
        private final Context context;
        /**
         * Builds start from the class defaults: radius 5 and sampling 0.5.
         */
        private float blurRadius = DEFAULT_BLUR_RADIUS;
        private float sampling = DEFAULT_SAMPLING;

        public Builder(Context context) {
            this.context = context;
        }

        public BlurTransformation build() {
            return new BlurTransformation(this);
        }
    }
}
