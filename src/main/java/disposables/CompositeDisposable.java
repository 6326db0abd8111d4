/*
 * Holds a set of Disposable resources that are disposed together. After dispose runs, the
 * container stays disposed, and any later add disposes its argument at once and returns false. The
 * volatile disposed flag is read before taking the lock and checked again inside it, so a disposed
 * container answers without locking, while changes to the set happen under the monitor.
 */
package disposables;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.OpenHashSet;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;

import io.reactivex.disposables.Disposable;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created on the first add and set to null by dispose.
     */
    OpenHashSet<Disposable> resources;

    volatile boolean disposed;

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = resources;
                    if (set == null) {
                        set = new OpenHashSet<Disposable>();
                        resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        disposable.dispose();
        return false;
    }

    /**
     * Takes the disposable out of the set and returns true when it was present, without disposing
     * it. It returns false when the container is disposed or the item is absent.
     */
    public boolean contains(Disposable disposables) {
        ObjectHelper.requireNonNull(disposables, "disposables is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            OpenHashSet<Disposable> set = resources;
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
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            resources = null;
        }

        // The detached set is disposed after the lock is released.
        disposeAll(set);
    }

    @Override
    public boolean remove(Disposable disposable) {
        if (contains(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    /**
     * Disposes every entry and collects non-fatal throwables so one failure doesn't stop the rest.
     * A single error is rethrown through wrapOrThrow, and two or more are thrown as a
     * CompositeException.
     */
    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        // keys() is the hash table itself, so empty slots are null and the instanceof check skips
        // them.
        for (Object o : set.keys()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }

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

    /**
     * Same as contains: it removes the disposable without disposing it.
     */
    public boolean delete(Disposable disposable) {
        return contains(disposable);
    }
}
