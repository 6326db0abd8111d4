/*
 * Declares, as a Closeable, operations that take SQL strings with Object[] bind arguments, a table
 * name with an int, ContentValues and a where clause, or j_2 queries with an optional
 * CancellationSignal, and several of them return Android Cursors.
 */
package e1;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface g_2 extends Closeable {
    Cursor E(j_2 query, CancellationSignal signal);

    void G();

    int H(String table, int mode, ContentValues values, String where, Object[] args);

    Cursor N(String sql);

    void a();

    void b(String sql);

    boolean c0();

    k_2 d(String sql);

    void g();

    boolean g0();

    String getPath();

    void h(String sql, Object[] args);

    void i();

    boolean isOpen();

    Cursor o0(j_2 query);

    List q();
}
