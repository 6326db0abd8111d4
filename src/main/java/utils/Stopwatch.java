/*
 * Measures elapsed milliseconds across pauses: closed intervals are summed into accumulated, and
 * the running interval is added on each read, all under the instance lock.
 */
package utils;

public class Stopwatch {

	private long accumulated; // msec
	private long startTime;
	private boolean running;

	public final long getElapsedMillis() {
		synchronized (this) {
			// E.g. run 300 ms, pause, start again and read 200 ms later: 200 + 300 = 500.
			return (running ? (System.currentTimeMillis() - startTime) : 0) + accumulated;
		}
	}

	public void pause() {
		synchronized (this) {
			// Only a running interval is added; a stopwatch that is not running has none.
			if (running)
				accumulated += System.currentTimeMillis() - startTime;
			running = false;
		}
	}

	public  void reset() {
		synchronized (this) {
			startTime = 0;
			accumulated = 0;
			running = false;
		}
	}

	public void start() {
		synchronized (this) {
			startTime = System.currentTimeMillis();
			running = true;
		}
	}

	@Override
	public String toString() {
		return String.format("%d millis", getElapsedMillis());
	}
}
