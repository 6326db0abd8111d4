/*
 * The events LifecycleDispatcher.dispatch understands. ON_DESTROY also empties its listener list.
 */
package lifecycle;

/**
 * Lifecycle steps of a host activity, passed on to its {@link LifecycleListener}s.
 */
public enum LifecycleEvent {
    ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
}
