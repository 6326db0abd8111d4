package app.flow.internal;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Thrown to stop a flow early once no more elements are wanted; the owner field lets the catching
 * side tell its own abort from one meant for another flow.
 */
public final class AbortFlowException extends CancellationException {

    /**
     * The owner this exception was thrown for. It is compared by reference
     * to tell this exception apart from others.
     */
    public transient final FlowCollector continuation;

    public AbortFlowException(FlowCollector continuation) {
        super("Flow was aborted, no more elements needed");
        this.continuation = continuation;
    }

    /**
     * Skipping the stack trace keeps each throw cheap, since this exception is used for control
     * flow rather than error reporting.
     */
    @Override
    public Throwable fillInStackTrace() {
        // Do not fill in the stack trace
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
