/*
 * Handles DataStore corruption by rethrowing the given CorruptionException unchanged instead of
 * returning replacement data. Because the generic cast is erased, the checked exception escapes
 * without a throws clause.
 */
package e0;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;
import kotlin.coroutines.Continuation;

public final class a_2 implements CorruptionHandler {
    @Override
    public Object handleCorruption(CorruptionException fault, Continuation params) {
        try {
            throw fault;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
