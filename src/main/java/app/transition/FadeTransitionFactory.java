/*
 * Chooses fade effects for image loads: none for memory-cache hits, and otherwise a cross-fade
 * that, when no image is showing yet, falls back to an alpha fade-in for the first resource and to
 * no animation for later ones. The default duration is 300 ms, and each of the two cross-fade
 * transitions is created lazily once and then reused.
 */
package app.transition;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeTransitionFactory implements TransitionFactory {
    private final AnimationTransitionFactory animationFactory;
    private final int duration;
    private CrossFadeTransition memoryCacheTransition;
    private CrossFadeTransition directTransition;

    public FadeTransitionFactory() {
        this(300);
    }

    public FadeTransitionFactory(int duration) {
        this(new AnimationTransitionFactory(new AlphaAnimationBuilder(duration)), duration);
    }

    FadeTransitionFactory(AnimationTransitionFactory animationFactory, int duration) {
        this.animationFactory = animationFactory;
        this.duration = duration;
    }

    private ImageTransition getMemoryCacheTransition() {
        if (memoryCacheTransition == null) {
            // With flags false and true the wrapped factory returns its AnimationTransition, so an
            // empty view fades in from fully transparent.
            ImageTransition transition = animationFactory.transition(false, true);
            memoryCacheTransition = new CrossFadeTransition(transition, duration);
        }
        return memoryCacheTransition;
    }

    private ImageTransition getDirectTransition() {
        if (directTransition == null) {
            // With isFirstResource false the wrapped factory returns NoTransition, so without a
            // previous image the new one simply appears.
            ImageTransition transition = animationFactory.transition(false, false);
            directTransition = new CrossFadeTransition(transition, duration);
        }
        return directTransition;
    }

    @Override
    public ImageTransition transition(boolean isMemoryCache, boolean isFirstResource) {
        if (isMemoryCache) {
            return NoTransition.getInstance();
        } else if (isFirstResource) {
            return getMemoryCacheTransition();
        } else {
            return getDirectTransition();
        }
    }

    private static class AlphaAnimationBuilder implements AnimationTransition.AnimationBuilder {
        private final int duration;

        AlphaAnimationBuilder(int duration) {
            this.duration = duration;
        }
        @Override
        public Animation build() {
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(duration);
            return animation;
        }
    }
}
