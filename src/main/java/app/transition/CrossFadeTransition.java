/*
 * Cross-fades from the drawable currently shown to a new one over duration milliseconds, or hands
 * the new drawable to a fallback transition when nothing is shown yet.
 */
package app.transition;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition implements ImageTransition {
    private final int duration;
    private final ImageTransition target;

    public CrossFadeTransition(ImageTransition target, int duration){
        this.target = target;
        this.duration = duration;
    }


    @Override
    public boolean transition(Object resource, TransitionViewCallback callback) {
        return crossFade((Drawable) resource, callback);
    }

    public boolean crossFade(Drawable drawable, TransitionViewCallback callback) {
        Drawable previous = callback.getCurrentDrawable();
        // With a previous image, a two-layer TransitionDrawable fades it out while the new one
        // fades in, and true is returned because the drawable was set here; otherwise the target's
        // result is ignored and false is returned.
        if (previous != null) {
            TransitionDrawable transitionDrawable = new TransitionDrawable( new Drawable[]{
                    previous,
                    drawable
            });
            transitionDrawable.setCrossFadeEnabled(true);
            transitionDrawable.startTransition(duration);
            callback.setDrawable(transitionDrawable);
            return true;
        } else {
            target.transition(drawable, callback);
            return false;
        }
    }
}
