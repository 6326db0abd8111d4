/*
 * Holds the semaphore segment size and a shared TAKEN marker, both exposed to this package. The
 * size is read once at class load from kotlinx.coroutines.semaphore.segmentSize, with a default of
 * 16 and bounds of 1 to Integer.MAX_VALUE.
 */
package sync;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.SystemPropsKt;

/**
 * Minimal stand-in for the private SEGMENT_SIZE and TAKEN values of kotlinx.coroutines.sync.SemaphoreKt
 * (the library keeps them private, reachable only through synthetic accessors).
 */
final class SemaphoreKt {
  private static final int SEGMENT_SIZE = SystemPropsKt.systemProp("kotlinx.coroutines.semaphore.segmentSize", 16, 1, Integer.MAX_VALUE);
  private static final Symbol TAKEN = new Symbol("TAKEN");

  static int getMaxSlots() {
    return SEGMENT_SIZE;
  }

  static Symbol getTakenMarker() {
    return TAKEN;
  }
}
