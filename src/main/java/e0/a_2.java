package e0;

import y4.d_2;

public final class a_2 implements d0.b_2 {
    @Override
    public Object a(d0.a_2 fault, d_2 params) {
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
