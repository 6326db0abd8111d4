/*
 * Picks a transition from the memory-cache and first-resource flags.
 */
package app.transition;

public interface TransitionFactory {
    ImageTransition transition(boolean isMemoryCache, boolean isFirstResource);
}
