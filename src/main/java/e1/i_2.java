/*
 * A Closeable that takes byte arrays, Strings, longs or doubles at int positions.
 */
package e1;

import java.io.Closeable;

public interface i_2 extends Closeable {
    void I(int index, byte[] value);

    void X(int index);

    void c(int index, String value);

    void f(int index, long value);

    void w(int index, double value);
}
