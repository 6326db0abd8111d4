package disposables;

import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.disposables.Disposable;

public abstract class Disposables {
    /**
     * Constructs an empty Disposable that doesn't do anything on cancel.
     * @return the new Disposable instance
     */
    public static Disposable empty() {
        // Every call returns a new instance.
        return fromRunnable(new Runnable() { @Override public void run() { } });
    }

    /**
     * Constructs a Disposable that invokes the given Runnable when disposed.
     * @param run the Runnable instance to invoke
     * @return the new Disposable instance
     */
    public static Disposable fromRunnable(Runnable run) {
        // Fails at the call site for null, not later when disposed.
        ObjectHelper.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }
}
