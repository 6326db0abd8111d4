/*
 * Runs RxJava work on the thread of an Android Handler by posting each task as a Message,
 * optionally marked asynchronous so the looper's synchronization barriers do not hold it back.
 * Direct schedules and worker schedules both wrap the task in a HandlerRunnable that serves as its
 * Disposable. A worker also tags its messages with itself, so disposing the worker removes all of
 * its pending tasks at once.
 */
package app.threading;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

final class HandlerScheduler extends Scheduler {
    private final Handler handler;
    private final boolean async;

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(handler, async);
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        // Applies the global schedule hook before wrapping, so whatever the hook returns is what
        // runs.
        run = RxJavaPlugins.onSchedule(run);
        HandlerRunnable scheduled = new HandlerRunnable(handler, run);
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            message.setAsynchronous(true);
        }
        // The delay is truncated to whole milliseconds: 500 microseconds becomes 0, and the task
        // runs as soon as the looper reaches it.
        handler.sendMessageDelayed(message, unit.toMillis(delay));

        return scheduled;
    }

    private static final class HandlerWorker extends Scheduler.Worker {
        private final Handler _handler;
        private final boolean async;

        /**
         * Volatile because dispose and schedule may run on different threads.
         */
        private volatile boolean disposed;

        HandlerWorker(Handler handler, boolean async) {
            this._handler = handler;
            this.async = async;
        }


        @Override
        public void dispose() {
            disposed = true;
            // Removes every pending message whose obj is this worker, which is how schedule tags
            // its messages.
            _handler.removeCallbacksAndMessages(this);
        }

        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public Disposable schedule(Runnable runnable, long delay, TimeUnit unit) {
            if (runnable == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // A disposed worker accepts nothing and returns an already-disposed handle.
            if (disposed) {
                return Disposables.disposed();
            }

            runnable = RxJavaPlugins.onSchedule(runnable);

            HandlerRunnable scheduled = new HandlerRunnable(_handler, runnable);
            Message message = Message.obtain(_handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.

            if (async) {
                message.setAsynchronous(true);
            }

            _handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Checked again after sending because dispose may have run between the first check and
            // the send, which would leave this message queued.
            if (disposed) {
                // Closed while we were queueing the message. Remove it.
                _handler.removeCallbacks(scheduled);
                return Disposables.disposed();
            }

            return scheduled;
        }
    }

    private static final class HandlerRunnable implements Runnable, Disposable {
        private final Handler _handler;
        private final Runnable runnable;

        private volatile boolean disposed;

        HandlerRunnable(Handler handler, Runnable runnable) {
            this._handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void dispose() {
            // Removes the message if it has not run yet; a task that is already running is not
            // interrupted.
            _handler.removeCallbacks(this);
            disposed = true;
        }

        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                RxJavaPlugins.onError(t);
            }
        }
    }
}
