package disposables;

import java.util.ArrayList;
import java.util.List;

import internaldisposables.DisposableContainer;
import functions.ObjectHelper;
import helpers.DisposableSet;
import helpers.ExceptionHelper;
import exceptions.CompositeException;
import exceptions.ErrorReporter;

/**
 * Holds a set of Countable items and disposes them all at once. After dispose(), it keeps nothing,
 * and anything added later is disposed immediately.
 */
public final class CompositeDisposable implements Countable, DisposableContainer {

    DisposableSet resources;

    volatile boolean disposed;

    @Override
    public boolean add(Countable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposable is null");
        // The unlocked volatile read skips the lock once disposed. The check is repeated under the
        // lock because dispose() may have run in between.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    DisposableSet set = resources;
                    if (set == null) {
                        set = new DisposableSet();
                        resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached only when already disposed. The caller's item is disposed here and false is
        // returned.
        disposable.dispose();
        return false;
    }

    /**
     * Takes the item out of the set without disposing it. Returns true only if it was present and
     * the container is not disposed.
     */
    @Override
    public boolean contains(Countable disposables) {
        ObjectHelper.requireNonNull(disposables, "disposables is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            DisposableSet set = resources;
            if (set != null && set.remove(disposables)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        DisposableSet set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // The flag and the set change together under the lock, so a concurrent add() either
            // lands in this set or disposes its own item.
            disposed = true;
            set = resources;
            resources = null;
        }

        // Runs outside the lock, so dispose callbacks never execute while this monitor is held.
        disposeAll(set);
    }

    @Override
    public boolean remove(Countable disposable) {
        // Disposes the item only if it was detached from this container.
        if (contains(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    void disposeAll(DisposableSet set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        // Iterates over a snapshot. A failing item is reported and collected, and the rest are
        // still disposed.
        for (Object o : set.toArray()) {
            if (o instanceof Countable) {
                try {
                    ((Countable)o).dispose();
                } catch (Throwable ex) {
                    ErrorReporter.report(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }

        // One failure is rethrown through wrapOrThrow. Two or more are wrapped in a
        // CompositeException.
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
    
    public boolean isDisposed() {
        return disposed;
    }
}
