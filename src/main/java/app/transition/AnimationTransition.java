/*
 * Plays a freshly built view animation on the target view, cancelling any running one first, and
 * returns false because it never sets a drawable through the callback; a missing view is skipped.
 */
package app.transition;

import android.view.View;
import android.view.animation.Animation;

public class AnimationTransition implements ImageTransition {
    private final AnimationBuilder builder;

    AnimationTransition(AnimationBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean transition(Object resource, TransitionViewCallback callback) {
        View view = callback.getView();
        if (view != null) {
            view.clearAnimation();
            view.startAnimation(builder.build());
        }
        return false;
    }

    interface AnimationBuilder {
        Animation build();
    }
}
