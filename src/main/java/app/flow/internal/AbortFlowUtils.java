package app.flow.internal;

import kotlinx.coroutines.flow.FlowCollector;

public abstract class AbortFlowUtils {

    /**
     * Rethrows the exception unless it was thrown for the given owner.
     */
    public static final void checkOwnership(AbortFlowException e, FlowCollector owner) {
        if (e.continuation != owner) throw e;
    }
}
