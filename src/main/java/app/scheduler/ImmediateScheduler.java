/*
 * Runs RxJava work on the calling thread instead of on a thread pool. scheduleDirect runs the task
 * at once, or first sleeps the caller for the delay. A Worker puts its tasks in a priority queue
 * ordered by due time and then by sequence number. Only the outermost schedule call drains that
 * queue, so a task scheduled from inside a running task is queued and runs after the running one
 * returns instead of recursing. Delayed worker tasks sleep until they are due when drained, and
 * disposing the worker stops the drain and empties the queue.
 */
package app.scheduler;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class ImmediateScheduler extends Scheduler {

	/**
	 * Shared instance; the package-private constructor lets code in this package create others.
	 */
	private static final ImmediateScheduler INSTANCE = new ImmediateScheduler();

	ImmediateScheduler() {
	}

	public static ImmediateScheduler getInstance() {
		return INSTANCE;
	}

	@Override
	public Scheduler.Worker createWorker() {
		return new Worker();
	}

	@Override
	public Disposable scheduleDirect(Runnable task) {
		// The task has already finished by the time the disposable is returned.
		RxJavaPlugins.onSchedule(task).run();
		return EmptyDisposable.INSTANCE;
	}

	@Override
	public Disposable scheduleDirect(Runnable task, long delay, TimeUnit unit) {
		try {
			// Blocks the caller for the whole delay; an interrupt skips the task, restores the
			// interrupt flag and reports to the global RxJava error handler.
			unit.sleep(delay);
			RxJavaPlugins.onSchedule(task).run();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			RxJavaPlugins.onError(e);
		}
		return EmptyDisposable.INSTANCE;
	}

	/**
	 * Holds a worker task until execTime (milliseconds on the worker's clock), sleeping on the
	 * draining thread if it is polled early. Disposal is checked before and after the sleep, so a
	 * worker disposed during the wait never runs it.
	 */
	static final class DelayedTask implements Runnable {
		private final Runnable task;
		private final Worker worker;
		private final long execTime;

		DelayedTask(Runnable task, Worker w, long execTime) {
			this.task = task;
			this.worker = w;
			this.execTime = execTime;
		}

		@Override
		public void run() {
			if (!worker.disposed) {
				long now = worker.now(TimeUnit.MILLISECONDS);
				if (execTime > now) {
					try {
						Thread.sleep(execTime - now);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						RxJavaPlugins.onError(e);
						return;
					}
				}
				if (!worker.disposed) {
					task.run();
				}
			}
		}
	}

	/**
	 * Ordered by due time, then by sequence, so tasks due in the same millisecond run in enqueue
	 * order: (100, 3) and (100, 1) give (100, 1) first.
	 */
	static final class TimedTask implements Comparable<TimedTask> {
		final Runnable run;
		final long execTime;
		final int sequence;

		volatile boolean disposed;

		TimedTask(Runnable run, Long execTime, int sequence) {
			this.run = run;
			this.execTime = execTime;
			this.sequence = sequence;
		}

		@Override
		public int compareTo(TimedTask o) {
			int timecompare = ObjectHelper.compare(execTime, o.execTime);
			if (timecompare == 0) {
				return ObjectHelper.compare(sequence, o.sequence);
			}
			return timecompare;
		}
	}

	static final class Worker extends Scheduler.Worker {

		/**
		 * Shared by every enqueue call on this worker and read by whichever call is draining.
		 */
		final PriorityBlockingQueue<TimedTask> queue = new PriorityBlockingQueue();

		/**
		 * Counts enqueue calls not yet accounted for by the drain; it is nonzero while a drain is
		 * running.
		 */
		private final AtomicInteger wip = new AtomicInteger();

		final AtomicInteger counter = new AtomicInteger();

		volatile boolean disposed;

		@Override
		public Disposable schedule(Runnable task) {
			return enqueue(task, now(TimeUnit.MILLISECONDS));
		}

		@Override
		public void dispose() {
			disposed = true;
		}

		public boolean isDisposed() {
			return disposed;
		}

		@Override
		public Disposable schedule(Runnable task, long delay, TimeUnit unit) {
			// Absolute due time, e.g. a 2 s delay at now 1000 gives 3000, which also places the
			// task in the queue.
			long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);

			return enqueue(new DelayedTask(task, this, execTime), execTime);
		}

		Disposable enqueue(Runnable run, long execTime) {
			if (disposed) {
				return EmptyDisposable.INSTANCE;
			}

			TimedTask timedTask = new TimedTask(run, execTime, counter.incrementAndGet());
			queue.add(timedTask);

			// Only the first caller drains the queue; nested calls just enqueue their task.
			if (wip.getAndIncrement() == 0) {
				// missed is the number of enqueue calls this drain has covered. Subtracting it
				// from wip gives zero only if no call arrived meanwhile. If a running task
				// enqueues once, wip goes 1 to 2; at the empty queue addAndGet(-1) returns 1, so
				// the loop polls that task, and the next empty poll returns 0 and exits.
				int missed = 1;
				for (; ; ) {

					// Checked before each poll; pending tasks are dropped once the worker is
					// disposed.
					if (disposed) {
						queue.clear();
						return EmptyDisposable.INSTANCE;
					}

					TimedTask polled = queue.poll();
					if (polled == null) {
						missed = wip.addAndGet(-missed);
						if (missed == 0) {
							return EmptyDisposable.INSTANCE;
						}
						continue;
					}

					if (!polled.disposed) {
						polled.run.run();
					}
				}
			}

			// Reached by calls whose task is left to the active drain. Disposing marks the task so
			// the drain skips it, and removes it from the queue.
			return Disposables.fromRunnable(new DisposeTask(timedTask));
		}

		final class DisposeTask implements Runnable {

			final TimedTask timedTask;

			DisposeTask(TimedTask timedTask) {
				this.timedTask = timedTask;
			}

			@Override
			public void run() {
				timedTask.disposed = true;
				queue.remove(timedTask);
			}
		}
	}
}
