/*
 * Applies a visual effect when a loaded resource reaches a view, reading and replacing the view's
 * drawable through the callback.
 */
package app.transition;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ImageTransition {
    boolean transition(Object resource, TransitionViewCallback callback);

    interface TransitionViewCallback {
        Drawable getCurrentDrawable();

        void setDrawable(Drawable drawable);

        View getView();
    }
}
