package disposables;

import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The held value is non-null until disposal, and null afterwards. isDisposed() relies on that.
 */
abstract class ReferenceDisposable extends AtomicReference<Object> implements Disposable {

    /**
     * Constructor that sets the contained value to the given non-null instance.
     * @param value the value to set initially, not null
     */
    ReferenceDisposable(Object value) {
        super(ObjectHelper.requireNonNull(value, "value is null"));
    }

    public final boolean isDisposed() {
        return get() == null;
    }

    protected abstract void onDisposed(Object value);

    @Override
    public final void dispose() {
        // The plain get() avoids an atomic write when already disposed. getAndSet makes onDisposed
        // run at most once under concurrent calls.
        if (get() != null) {
            Object o = getAndSet(null);
            if (o != null) {
                onDisposed(o);
            }
        }
    }
}
