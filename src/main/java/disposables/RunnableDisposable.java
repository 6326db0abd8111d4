/*
 * Disposable that runs its Runnable on the first dispose only, since ReferenceDisposable
 * atomically swaps the stored value to null.
 */
package disposables;

final class RunnableDisposable extends ReferenceDisposable {

    RunnableDisposable(Runnable value) {
        super(value);
    }

    @Override
    protected void onDisposed(Object value) {
        Runnable r = (Runnable) value;
        invokeRunnable(r);
    }

    protected void invokeRunnable(Runnable r) {
        r.run();
    }

    @Override
    public String toString() {
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }
}
