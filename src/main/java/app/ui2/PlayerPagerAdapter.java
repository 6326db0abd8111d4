/*
 * Supplies the two pages of the player screen: the playing queue at position 0 and the main player
 * at position 1.
 */
package app.ui2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import music.mp3.player.musicplayer.ui.player.fragments.player.PlayerMainFragment;
import music.mp3.player.musicplayer.ui.player.fragments.playing.PlayingQueueFragment;

public class PlayerPagerAdapter extends FragmentPagerAdapter {
    public PlayerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return PlayingQueueFragment.newInstance();
            case 1:
                return PlayerMainFragment.newInstance();
        }
        // Reached only for positions other than 0 and 1, which getCount keeps the pager from
        // requesting.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
