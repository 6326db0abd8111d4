/*
 * Gives subclasses an AtomicInteger counter and the IndexedSource type, while offer always throws
 * UnsupportedOperationException.
 */
package app.rx.observers;

import java.util.concurrent.atomic.AtomicInteger;

import app.base.IndexedSource;

public abstract class AbstractWipQueue extends AtomicInteger implements IndexedSource {

    @Override
    public final boolean offer( Object o ) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
