/*
 * Hands out an animation-based ImageTransition only for a first resource that did not come from
 * the memory cache, and NoTransition otherwise. The animation comes from an Android animation
 * resource or from a supplied builder, and a single AnimationTransition is created lazily and
 * reused across calls.
 */
package app.transition;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationTransitionFactory implements TransitionFactory {
    private final AnimationTransition.AnimationBuilder builder;
    private ImageTransition transition;

    public AnimationTransitionFactory(Context context, int animationId) {
        this(new ContextAnimationBuilder(context, animationId));
    }

    AnimationTransitionFactory(AnimationTransition.AnimationBuilder builder) {
        this.builder = builder;
    }

    @Override
    public ImageTransition transition(boolean isMemoryCache, boolean isFirstResource) {
        if (isMemoryCache || !isFirstResource) {
            return NoTransition.getInstance();
        }
        if (transition == null) {
            transition = new AnimationTransition(builder);
        }
        return transition;
    }

    private static class ContextAnimationBuilder implements AnimationTransition.AnimationBuilder {
        private final Context context;
        private final int animationId;

        public ContextAnimationBuilder(Context context, int animationId) {
            // Keeps the application context, so a long-lived factory does not keep a shorter-lived
            // context such as an activity reachable.
            this.context = context.getApplicationContext();
            this.animationId = animationId;
        }


        @Override
        public Animation build() {
            return AnimationUtils.loadAnimation(context, animationId);
        }
    }
}
