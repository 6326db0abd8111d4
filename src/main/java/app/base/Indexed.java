/*
 * Extends RxJava's SimpleQueue of Object with one method that maps an int index to another int.
 */
package app.base;

import io.reactivex.internal.fuseable.SimpleQueue;

public interface Indexed extends SimpleQueue<Object> {

    int resolveIndex(int index);
}
