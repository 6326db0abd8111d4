/*
 * Wraps a coroutine context together with a throwable, so code that holds the context can also
 * read the cause. Every context operation is forwarded to the wrapped context, and plus and
 * minusKey return the wrapped context's results, which no longer carry the cause.
 */
package app.flow.internal;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;

public final class ContextWithCause implements CoroutineContext {
    public final Throwable cause;
    private final CoroutineContext context;

    public ContextWithCause(Throwable cause, CoroutineContext context) {
        this.cause = cause;
        this.context = context;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return context.fold(initial, operation);
    }

    @Override
    public Element get(Key key) {
        return context.get(key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return context.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return this.context.plus(context);
    }
}
