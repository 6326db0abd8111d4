package app.flow.internal;

import app.flow.FlowOwner;

public abstract class AbortFlowUtils {

    /**
     * Rethrows the exception unless it was thrown for the given owner.
     */
    public static final void checkOwnership(AbortFlowException e, FlowOwner owner) {
        if (e.continuation != owner) throw e;
    }
}
