package app.ui.songlist;

/**
 * Ticker that adds 250ms to its elapsed counter on each run.
 * Fires a timeout callback each time the counter reaches one second.
 * Subclasses implement the ticker control methods and action callbacks.
 */
public abstract class ProgressTicker implements Runnable {
    /**
     * Starts at 1000, so the first active run reaches 1250 and fires onTimeout at once.
     */
    private long elapsedMs = 1000L;

    /**
     * Checks if the ticker is still active.
     * If not active, fires the timeout callback and resets the elapsed counter.
     *
     * @return true if the ticker should continue ticking, false to reset
     */
    protected abstract boolean isActive();

    /**
     * Called once the elapsed counter reaches one second, or when the ticker is inactive.
     */
    protected abstract void onTimeout();

    /**
     * Called on every run while the ticker is active.
     */
    protected abstract void onTick();

    /**
     * Advances the ticker by one step.
     * Accumulates elapsed time and fires timeout at 1-second boundaries.
     * Fires onTick every time the ticker is active.
     */
    @Override
    public void run() {
        // When inactive, onTimeout fires, the counter resets to 0, and onTick is skipped.
        if (!isActive()) {
            fireAndReset();
            return;
        }

        // Counts 250 per run, whatever the real interval. After a reset, runs reach 250, 500 and
        // 750, and the fourth reaches 1000 and fires.
        elapsedMs += 250L;
        if (elapsedMs >= 1000L) {
            fireAndReset();
        }

        // Runs after any timeout fired in the same step.
        onTick();
    }

    /**
     * Fires the timeout callback and resets the elapsed counter.
     */
    private void fireAndReset() {
        onTimeout();
        elapsedMs = 0L;
    }
}
