package app.rx.observers;

import app.base.IndexedSource;

/** Base queue that rejects offer calls. */
public abstract class AbstractNoOfferQueue implements IndexedSource {

    /**
     * Final, so no subclass can accept pushed values; callers may only drain.
     */
    @Override
    public final boolean offer( Object o ) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
