/*
 * The check comes before the tick, so once shouldContinue returns false the chain ends with
 * neither a tick nor a reschedule; scheduleNext runs only after onTick finishes.
 */
package tasks;

/**
 * A Runnable that, each time it runs, does one tick and schedules itself again, for as long as
 * shouldContinue() allows. Subclasses decide what a tick does and how the next run is posted.
 */
public abstract class RepeatingTask implements Runnable {

    @Override
    public void run() {
        if (!shouldContinue()) {
            return;
        }
        onTick();
        scheduleNext();
    }

    protected abstract void onTick();

    protected abstract boolean shouldContinue();

    protected abstract void scheduleNext();
}
