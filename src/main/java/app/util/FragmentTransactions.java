package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class FragmentTransactions {

    public static void addFragment(FragmentManager fragmentManager, String tag, Fragment fragment, int container) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(container, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Because getBackStackEntryCount() is re-read on every pass while popBackStack() runs, the
     * loop may stop early. The popBackStack call with flag 1 then handles any entries that remain.
     */
    public static void popAllBackStack(FragmentManager fragmentManager) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, 1);
        }
    }

    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fragmentManager, int container) {
        // Does nothing when isStateSaved() is true.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(container, fragment, tag);
        // Without a back-stack entry, the existing back stack is cleared first.
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        } else {
            popAllBackStack(fragmentManager);
        }
        transaction.commit();
    }
}
