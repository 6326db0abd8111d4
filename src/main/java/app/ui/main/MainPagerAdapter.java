/*
 * Supplies the main screen's pager pages from a title list built from two string-array resources,
 * titles followed by primary_titles. getItem maps positions 0 to 5 to the songs, playlists,
 * folders, albums, artists and genres fragments, and a later position to settings when its title
 * equals the first primary title. Each fragment is cached in a field, so repeated calls return the
 * same instance. Tab-index fields start at -1 and are filled as getItem serves those pages, or all
 * at once by restoreFragments, which also re-adopts fragments the FragmentManager already holds.
 */
package app.ui.main;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.album.list.ListAlbumFragment;
import music.mp3.player.musicplayer.ui.artist.list.ListArtistFragment;
import music.mp3.player.musicplayer.ui.folder.list.ListFolderFragment;
import music.mp3.player.musicplayer.ui.genre.list.ListGenreFragment;
import music.mp3.player.musicplayer.ui.playlist.list.ListPlaylistFragment;
import music.mp3.player.musicplayer.ui.settings.SettingsFragment;
import music.mp3.player.musicplayer.ui.songs.SongsFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    /**
     * Page titles in pager order; its size is the page count.
     */
    private List pageTitles = new ArrayList();
    /**
     * Each tab index stays -1 until getItem or restoreFragments finds that page; the songs and
     * genres pages have no index field.
     */
    private int albumsTabIndex = -1;
    private int artistsTabIndex = -1;
    private int foldersTabIndex = -1;
    private int settingsTabIndex = -1;
    private int playlistsTabIndex = -1;

    /**
     * Cached page fragments, created lazily by getItem or re-bound by restoreFragments.
     */
    private SongsFragment songsFragment;
    private ListAlbumFragment albumsFragment;
    private ListArtistFragment artistsFragment;
    private ListGenreFragment genresFragment;
    private ListPlaylistFragment playlistsFragment;
    private ListFolderFragment foldersFragment;
    private SettingsFragment settingsFragment;

    private final String[] titles;
    private final String[] primaryTitles;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragmentManager = fm;
        this.titles = context.getResources()
            .getStringArray(R.array.titles);
        this.primaryTitles = context.getResources()
            .getStringArray(R.array.primary_titles);
        // Must run after both arrays are read, because loadTitles copies them into pageTitles.
        loadTitles(context);
    }


    @Override
    public int getCount() {
        // E.g. six titles and one primary title give seven pages.
        return this.pageTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are stored as Strings; a position outside 0 to getCount() - 1 throws from the
        // list.
        return (CharSequence) pageTitles.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Any exception from finishUpdate(null) is caught so the base destroyItem still runs.
            finishUpdate((ViewGroup) null);
        } catch (Exception ex) {
        }
        super.destroyItem(container, position, object);

    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 5 are fixed regardless of titles. Only the settings branch compares a
        // title, so a position past 5 with any other title returns null.
        if (position == 0) {
            if (songsFragment == null) {
                songsFragment = SongsFragment.newInstance();
            }
            return songsFragment;
        } else if (position == 3) {
            if (albumsFragment == null) {
                albumsFragment = ListAlbumFragment.newInstance();
            }
            albumsTabIndex = position;
            return albumsFragment;

        } else if (position == 4) {
            if (artistsFragment == null) {
                artistsFragment = ListArtistFragment.newInstance();
            }
            artistsTabIndex = position;
            return artistsFragment;
        } else if (position == 1) {

            if (playlistsFragment == null) {
                playlistsFragment = ListPlaylistFragment.newInstance();
            }
            playlistsTabIndex = position;
            return playlistsFragment;

        } else if (position == 2) {
            if (foldersFragment == null) {
                foldersFragment = ListFolderFragment.newInstance();
            }
            foldersTabIndex = position;
            return foldersFragment;
        } else if (position == 5) {
            if (genresFragment == null) {
                genresFragment = ListGenreFragment.newInstance();
            }
            return genresFragment;
        } else if (((String) pageTitles.get(position))
            .equals(primaryTitles[0])) {
            if (settingsFragment == null) {
                settingsFragment = SettingsFragment.newInstance();
            }
            settingsTabIndex = position;
            return settingsFragment;

        }
        return null;
    }

    /**
     * The tab-index getters return -1 until the matching page has been served or restored.
     */
    public int getAlbumsTabIndex() {
        return albumsTabIndex;
    }

    public int getArtistsTabIndex() {
        return artistsTabIndex;
    }

    public int getFoldersTabIndex() {
        return foldersTabIndex;
    }

    public int getPlaylistsTabIndex() {
        return playlistsTabIndex;
    }

    public int getSettingsTabIndex() {
        return settingsTabIndex;
    }

    public void restoreFragments() {
        // Re-binds the cached fields to fragments the FragmentManager already holds, so getItem
        // returns those instead of building new ones.
        List fragments = fragmentManager.getFragments();
        Iterator iterator = fragments.iterator();

        // The outer loop body runs once: the return after the index rebuild ends it.
        while (true) {
            while (iterator.hasNext()) {
                Fragment fragment = (Fragment) iterator.next();
                if (fragment instanceof SongsFragment) {
                    songsFragment = (SongsFragment) fragment;
                } else if (fragment instanceof ListAlbumFragment) {
                    albumsFragment = (ListAlbumFragment) fragment;
                } else if (fragment instanceof ListArtistFragment) {
                    artistsFragment = (ListArtistFragment) fragment;
                } else if (fragment instanceof ListGenreFragment) {
                    genresFragment = (ListGenreFragment) fragment;
                } else if (fragment instanceof ListPlaylistFragment) {
                    playlistsFragment = (ListPlaylistFragment) fragment;
                } else if (fragment instanceof ListFolderFragment) {
                    foldersFragment = (ListFolderFragment) fragment;
                } else if (fragment instanceof SettingsFragment) {
                    settingsFragment = (SettingsFragment) fragment;
                }
            }

            // Indexes are rebuilt from titles here: titles[3] gives albums, titles[4] gives
            // artists, titles[2] gives folders, titles[1] gives playlists and primaryTitles[0]
            // gives settings.
            for (int i = 0; i < pageTitles.size(); ++i) {
                // pageTitles begins with titles in order, so title k sits at position k; when the
                // titles are distinct, these matches reproduce getItem's fixed positions.
                if (((String) pageTitles.get(i)).equals(this.titles[3])) {
                    albumsTabIndex = i;
                } else if (((String) pageTitles.get(i))
                    .equals(this.titles[4])) {
                    artistsTabIndex = i;
                } else if (((String) pageTitles.get(i))
                    .equals(this.titles[2])) {
                    foldersTabIndex = i;
                } else if (((String) pageTitles.get(i))
                    .equals(this.titles[1])) {
                    playlistsTabIndex = i;
                } else if (((String) pageTitles.get(i))
                    .equals(this.primaryTitles[0])) {
                    settingsTabIndex = i;
                }
            }

            return;
        }
    }

    public void loadTitles(Context context) {
        // Clears first, so a repeated call rebuilds the list rather than appending; the count
        // becomes titles.length + primaryTitles.length.
        this.pageTitles.clear();

        int i;
        for (i = 0; i < this.titles.length; ++i) {
            this.pageTitles.add(this.titles[i]);
        }

        for (i = 0; i < this.primaryTitles.length; ++i) {
            this.pageTitles.add(this.primaryTitles[i]);
        }

    }


}
