/*
 * Keeps the registered LifecycleListener views in the order they were added, and calls the method
 * that matches each event on every one of them in that order.
 */
package lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the host activity's lifecycle events to the view components registered with it.
 */
public class LifecycleDispatcher {

    private final List<LifecycleListener> listeners = new ArrayList<>();

    public void addListener(LifecycleListener listener) {
        // Null and an already-added listener (compared by equals) are ignored, so a listener is
        // never called twice for one event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LifecycleListener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

    public void dispatch(LifecycleEvent event) {
        // A copy, so a listener may unregister itself while being notified.
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            switch (event) {
                case ON_START:
                    listener.onStart();
                    break;
                case ON_RESUME:
                    listener.onResume();
                    break;
                case ON_PAUSE:
                    listener.onPause();
                    break;
                case ON_STOP:
                    listener.onStop();
                    break;
                case ON_DESTROY:
                    listener.onDestroy();
                    break;
            }
        }
        // After the host is destroyed nothing is left to notify.
        if (event == LifecycleEvent.ON_DESTROY) {
            // The clear comes after the loop, so every listener still receives onDestroy first.
            listeners.clear();
        }
    }
}
