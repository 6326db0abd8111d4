/*
 * Combines Indexed with Disposable, so one object is both an indexed queue and a disposable
 * resource.
 */
package app.base;

import io.reactivex.disposables.Disposable;

public interface IndexedSource extends Indexed, Disposable {}
