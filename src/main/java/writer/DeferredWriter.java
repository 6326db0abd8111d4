package writer;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.DaoLog;
import org.greenrobot.greendao.async.AsyncOperation;

/**
 * Takes queued operations off a blocking queue on a background thread.
 */
class DeferredWriter implements Handler.Callback, Runnable {
	private static ExecutorService executor = Executors.newCachedThreadPool();

	private volatile boolean running;

	private final BlockingQueue<Runnable> queue;

	private volatile int writeDelay = 50;

	private volatile int flushDelay = 50;

	public DeferredWriter() {
		this.queue = new LinkedBlockingQueue<>();
	}

	@Override
	public boolean handleMessage(Message message) {
		// Returning false leaves every message to the Handler's own handleMessage.
		return false;
	}

	/**
	 * Waits up to a second for a queued operation, passes it on together
	 * with the next queued one and clears the running flag.
	 */
	@Override
	public void run() {
		try {
			// poll returns null if nothing arrives within one second, and that null is passed on
			// as it is.
			AsyncOperation operation = (AsyncOperation) queue.poll(1L, TimeUnit.SECONDS);
			synchronized (this) {
				// This poll does not wait. It yields null when the queue is empty, and runs under
				// the lock together with clearing running.
				operation = (AsyncOperation) queue.poll();
				running = false;
			}
		} catch (InterruptedException e) {
			DaoLog.w(Thread.currentThread().getName() + " was interruppted", e);
			return;
		} finally {
			// Clears running on every exit, including after an interrupt.
			running = false;
		}
	}
}
