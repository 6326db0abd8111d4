/*
 * Feeds the guide pager exactly three pages, each a new GuideFragment built for its index, 0 to 2.
 */
package guide;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
       return GuideFragment.newInstance(position);
    }

}
