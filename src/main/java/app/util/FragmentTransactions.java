package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m_2;
import androidx.fragment.app.v_2;

public abstract class FragmentTransactions {

    public static void addFragment(m_2 fragmentManager, String tag, Fragment fragment, int container) {
        v_2 transaction = fragmentManager.n();
        transaction.c(container, fragment, tag);
        transaction.j();
    }

    /**
     * Because m0() is re-read on every pass while a1() runs, the loop may stop early. The Z0 call
     * with flag 1 then handles any entries that remain.
     */
    public static void popAllBackStack(m_2 fragmentManager) {
        for (int i = 0; i < fragmentManager.m0(); i++) {
            fragmentManager.a1();
        }
        if (fragmentManager.m0() > 0) {
            fragmentManager.Z0(null, 1);
        }
    }

    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag, m_2 fragmentManager, int container) {
        // Does nothing when L0() is true.
        if (fragmentManager.L0()) {
            return;
        }
        v_2 transaction = fragmentManager.n();
        transaction.r(container, fragment, tag);
        // Without a back-stack entry, the existing back stack is cleared first.
        if (addToBackStack) {
            transaction.h(tag);
        } else {
            popAllBackStack(fragmentManager);
        }
        transaction.i();
    }
}
