/*
 * Applies no effect: the single shared instance returns false, and its factory returns that same
 * instance for every flag combination, so callers can use it wherever a transition or factory is
 * required.
 */
package app.transition;

public class NoTransition implements ImageTransition {
    private static final NoTransition instance = new NoTransition();
    private static final TransitionFactory factory = new NoTransitionFactory();

    public static ImageTransition getInstance() {
        return instance;
    }

    public static TransitionFactory getFactory() {
        return factory;
    }

    @Override
    public boolean transition(Object resource, TransitionViewCallback callback) {
        return false;
    }

    public static class NoTransitionFactory implements TransitionFactory {

        @Override
        public ImageTransition transition(boolean isMemoryCache, boolean isFirstResource) {
            return instance;
        }
    }
}
