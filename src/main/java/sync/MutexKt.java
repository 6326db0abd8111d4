/*
 * Creates coroutine mutexes and holds the owner markers. createMutex$default replaces locked with
 * false when bit 0 of the mask is set, so createMutex$default(true, 1, null) returns an unlocked
 * mutex.
 */
package sync;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexImpl;

public abstract class MutexKt {
  private static final Symbol noOwnerMarker = new Symbol("NO_OWNER");
  private static final Symbol alreadyLockedMarker = new Symbol("ALREADY_LOCKED_BY_OWNER");

  public static final Mutex createMutex(boolean locked) {
    return new MutexImpl(locked);
  }

  public static Mutex createMutex$default(boolean locked, int i, Object obj) {
    if ((i & 1) != 0) {
      locked = false;
    }
    return createMutex(locked);
  }

  public static final Symbol getNoOwnerMarker() {
    return noOwnerMarker;
  }
}
