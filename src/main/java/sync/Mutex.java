/*
 * Mutex contract whose lock takes an owner and a continuation. DefaultImpls.unlock uses a null
 * owner when bit 0 of the mask is set.
 */
package sync;

import kotlin.coroutines.Continuation;

public interface Mutex {

  boolean isLocked();

  Object lock(Object obj, Continuation params);

  void unlock(Object obj);

  public abstract class DefaultImpls {
    public static void unlock(Mutex mutex, Object obj, int i, Object obj2) {
      if (obj2 != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
      }
      if ((i & 1) != 0) {
        obj = null;
      }
      mutex.unlock(obj);
    }
  }
}
