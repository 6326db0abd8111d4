package app.scheduler;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs every task on the thread that submits it. A delayed task blocks that thread for the full
 * delay.
 */
public final class ImmediateScheduler extends v3.j_2 {

	private static final ImmediateScheduler INSTANCE = new ImmediateScheduler();

	ImmediateScheduler() {
	}

	public static ImmediateScheduler getInstance() {
		return INSTANCE;
	}

	@Override
	public v3.j_2.b_2 b() {
		return new Worker();
	}

	@Override
	public y3.b_2 c(Runnable task) {
		// The task has finished before this returns, so the returned handle has nothing left to
		// cancel.
		o4.a_2.p(task).run();
		return b4.c_2.INSTANCE;
	}

	@Override
	public y3.b_2 d(Runnable task, long delay, TimeUnit unit) {
		try {
			// If the thread is interrupted, the task is skipped and the interrupt flag is set
			// again for the caller.
			unit.sleep(delay);
			o4.a_2.p(task).run();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			o4.a_2.n(e);
		}
		return b4.c_2.INSTANCE;
	}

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
			// Disposal is checked both before and after the sleep, so disposing during the wait
			// still drops the task.
			if (!worker.disposed) {
				long now = worker.a(TimeUnit.MILLISECONDS);
				if (execTime > now) {
					try {
						Thread.sleep(execTime - now);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						o4.a_2.n(e);
						return;
					}
				}
				if (!worker.disposed) {
					task.run();
				}
			}
		}
	}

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
			// When two tasks share an execTime, the lower sequence runs first, so tasks due in the
			// same millisecond keep submission order.
			int timecompare = c4.b_2.b(execTime, o.execTime);
			if (timecompare == 0) {
				return c4.b_2.a(sequence, o.sequence);
			}
			return timecompare;
		}
	}

	static final class Worker extends v3.j_2.b_2 {

		final PriorityBlockingQueue<TimedTask> queue = new PriorityBlockingQueue();

		private final AtomicInteger wip = new AtomicInteger();

		final AtomicInteger counter = new AtomicInteger();

		volatile boolean disposed;

		@Override
		public y3.b_2 b(Runnable task) {
			return enqueue(task, a(TimeUnit.MILLISECONDS));
		}

		@Override
		public void c() {
			disposed = true;
		}

		@Override
		public y3.b_2 d(Runnable task, long delay, TimeUnit unit) {
			long execTime = a(TimeUnit.MILLISECONDS) + unit.toMillis(delay);

			return enqueue(new DelayedTask(task, this, execTime), execTime);
		}

		y3.b_2 enqueue(Runnable run, long execTime) {
			if (disposed) {
				return b4.c_2.INSTANCE;
			}

			// The counter supplies the tie-breaking sequence, so equal execTimes run first-in,
			// first-out.
			TimedTask timedTask = new TimedTask(run, execTime, counter.incrementAndGet());
			queue.add(timedTask);

			// Only the first caller drains the queue; nested calls just enqueue their task.
			if (wip.getAndIncrement() == 0) {
				// missed holds how many enqueue calls this drain has already counted. The loop
				// ends only when subtracting it brings wip to 0, which means no nested call
				// arrived after the last empty poll.
				int missed = 1;
				for (; ; ) {

					if (disposed) {
						// wip is left nonzero here, but later enqueue calls return at the disposed
						// check before they reach it.
						queue.clear();
						return b4.c_2.INSTANCE;
					}

					TimedTask polled = queue.poll();
					if (polled == null) {
						missed = wip.addAndGet(-missed);
						if (missed == 0) {
							return b4.c_2.INSTANCE;
						}
						continue;
					}

					if (!polled.disposed) {
						polled.run.run();
					}
				}
			}

			// Only nested calls get here, because the draining call always returns inside the
			// loop. The handle marks the task disposed and takes it out of the queue.
			return y3.c_2.b(new DisposeTask(timedTask));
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
