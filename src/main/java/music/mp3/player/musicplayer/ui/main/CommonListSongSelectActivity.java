/*
 * A selection-only variant of the song list screen: the action panel is visible from the start,
 * and the actions never leave a mode. After play, add to playlist, delete or more options it
 * refreshes the fragment's adapter instead. onCreate reads the same intent extras in the same
 * order as the list screen, builds a "Select - type: name" title, and adds the fragment through
 * FragmentTransactions with a fixed tag. It stores the fragment in listFragment so later lookups
 * do not need a scan. On large screens, when AdHelper allows it, a native ad is loaded after
 * onCreate returns.
 */
package music.mp3.player.musicplayer.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.AdHelper;
import app.util.FragmentTransactions;
import app.util.MusicUtils;

import library.LibraryManager;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.PlaylistPickerDialog;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Genre;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.album.details.DetailAlbumFragment;
import music.mp3.player.musicplayer.ui.artist.details.DetailArtistFragment;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment;
import music.mp3.player.musicplayer.ui.folder.details.DetailFolderFragment;
import music.mp3.player.musicplayer.ui.genre.details.DetailGenreFragment;
import music.mp3.player.musicplayer.ui.playlist.details.DetailPlaylistFragment;

import app.settings.AppSettings;

public class CommonListSongSelectActivity extends BaseActivity {

    private Context context;
    @BindView(R.id.fl_player_controls_container)
    FrameLayout frPlayerControls;
    @BindView(R.id.iv_type)
    ImageView ibSongListTitle;
    @BindView(R.id.ll_quick_more_option)
    View idMoreOption;
    @BindView(R.id.ll_selected_number)
    View llSelectedNumber;
    @BindView(R.id.root_root_container)
    ViewGroup mainContainer;
    /**
     * Set directly in onCreate. It stays null when no branch adds a fragment, for example with an
     * unknown Parcelable type or a missing folder path.
     */
    private BaseListSongFragment listFragment;

    @BindView(R.id.tv_num_selected)
    TextView txtSelectedNumber;
    @BindView(R.id.tv_list_subtitle)
    TextView txtSongListSubtitle;
    @BindView(R.id.tv_list_title)
    TextView txtSongListTitle;
    @BindView(R.id.pnl_quick_more_option)
    ViewGroup vgLayoutMulActions;

    /**
     * Calls refreshAdapter on the fragment without a null check, so it expects a fragment to be
     * present.
     */
    private void refreshSongList() {
        getListFragment().refreshAdapter();
    }

    /**
     * The stored field is normally set already. The scan for the first BaseListSongFragment among
     * the attached fragments runs only while the field is null.
     */
    private BaseListSongFragment getListFragment() {
        if (this.listFragment != null) {
            return this.listFragment;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseListSongFragment) {
                listFragment = (BaseListSongFragment) fragment;
                return listFragment;
            }
        }
        return null;
    }

    private List getSelectedSongs() {
        if (getListFragment() != null) {
            return getListFragment().getSongs();
        }
        return new ArrayList();
    }

    /**
     * Used as the callback passed to deleteSongsWithCallback.
     */
    private void refreshAfterDelete() {
        refreshSongList();
    }

    /**
     * Used as the callback passed to the songs popup menu.
     */
    private void refreshAfterMore() {
        refreshSongList();
    }

    /**
     * Loads a native ad with two ad unit string ids and the song-list ad layout into the banner
     * container of this screen.
     */
    private void showBannerAd() {
        loadNativeAdDefault(new int[]{R.string.native_detail_0, R.string.native_detail_1}, R.layout.view_ads_in_song_list, (ViewGroup) findViewById(R.id.mp_ll_banner_detail_select));
    }

    /**
     * For a count of 3 the label reads "3" and its container is shown. For 0 the container is
     * hidden, which is also the state onCreate sets before anything is selected.
     */
    public void setSelectedCount(int count) {
        txtSelectedNumber.setText("" + count);
        llSelectedNumber.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the user to pick a playlist. Choosing an existing one adds the songs and refreshes at
     * once, while creating a new one refreshes only through the dialog's callback.
     */
    @OnClick({R.id.ll_quick_more_addplaylist})
    void addSelectedSongs() {
        final List songs = getSelectedSongs();
        if (songs.size() > 0) {
            PlaylistPickerDialog dialog = PlaylistPickerDialog.newInstance(LibraryManager.getInstance().getMusicRepository().getFavoritePlaylists(AppSettings.getPlaylistSort(context), AppSettings.isPlaylistAscending(context), false));
            dialog.setListener(new PlaylistPickerDialog.PlaylistPickerListener() {
                private void refreshAfterAdd() {
                    refreshSongList();
                }

                @Override
                public void onPlaylistSelected(Playlist playlist) {
                    String playlistName = playlist.getPlaylistName();
                    MusicUtils.addSongsToPlaylist(context, songs, playlistName);
                    refreshSongList();
                }

                @Override
                public void onAddNewPlaylist() {
                    // Refreshing here is left to the dialog, which calls refreshAfterAdd when it
                    // is done.
                    MusicUtils.showAddToPlaylistDialog(context, songs, ()->refreshAfterAdd());
                }
            });
            dialog.show(getSupportFragmentManager(), "pick_playlist");
        } else {
            MusicUtils.showNoSelectionDialog(context);
        }
    }

    @OnClick({R.id.ll_quick_more_delete})
    void deleteSelectedSongs() {
        List list = getSelectedSongs();
        if (list.size() > 0) {
            // The list is refreshed through the callback passed to deleteSongsWithCallback rather
            // than right after the call.
            MusicUtils.deleteSongsWithCallback(context, list, ()->refreshAfterDelete());
        } else {
            MusicUtils.showNoSelectionDialog(context);
        }
    }

    @OnClick({R.id.ll_quick_more_option})
    void moreSelectedSongs() {
        final List list = getSelectedSongs();
        if (list.size() > 0) {
            // The popup is anchored on the more-option view and calls refreshAfterMore back when
            // it is done.
            MusicUtils.showSongsPopupMenu(context, ()->refreshAfterMore(), list, idMoreOption);
        } else {
            MusicUtils.showNoSelectionDialog(context);
        }
    }

    @OnClick({R.id.iv_back})
    void onBack() {
        onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_common_song_list);
        ButterKnife.bind(this);
        context = getActivityContext();
        applyBackground(mainContainer);
        // The count stays hidden until setSelectedCount receives a positive number. The action
        // panel is shown at once because this screen is always selecting.
        llSelectedNumber.setVisibility(View.GONE);
        txtSelectedNumber.setVisibility(View.VISIBLE);
        vgLayoutMulActions.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        txtSongListSubtitle.setVisibility(View.GONE);
        ibSongListTitle.setVisibility(View.GONE);
        Parcelable selectedItem = intent.getParcelableExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DETAILS");
        // The title starts with the localized "select" label followed by " - ". Each branch
        // appends the type label, ": " and the name.
        StringBuilder builder = new StringBuilder(getResources().getString(R.string.lb_action_select));
        builder.append(" - ");
        if (selectedItem != null) {
            new Bundle().putParcelable("data", selectedItem);
            if (selectedItem instanceof Album) {
                builder.append(getResources().getString(R.string.title_home_tab_album)).append(": ");
                txtSongListTitle.setText(builder.append(((Album) selectedItem).getAlbumName()).toString());
                // Unlike the list screen, the fragment is built here and stored first, then added
                // under the tag "ALBUM_DETAILS".
                listFragment = DetailAlbumFragment.newInstance((Album) selectedItem, 1);
                FragmentTransactions.addFragment(getSupportFragmentManager(), "ALBUM_DETAILS", listFragment, R.id.ll_root_container_wrapper);
            } else if (selectedItem instanceof Artist) {
                builder.append(getResources().getString(R.string.title_home_tab_artist)).append(": ");
                txtSongListTitle.setText(builder.append(((Artist) selectedItem).getArtistName()).toString());
                listFragment = DetailArtistFragment.newInstance((Artist) selectedItem, 1);
                FragmentTransactions.addFragment(getSupportFragmentManager(), "ARTIST_DETAILS", listFragment, R.id.ll_root_container_wrapper);
            } else if (selectedItem instanceof Genre) {
                builder.append(getResources().getString(R.string.title_home_tab_genre)).append(": ");
                txtSongListTitle.setText(builder.append(((Genre) selectedItem).getGenreName()).toString());
                listFragment = DetailGenreFragment.newInstance((Genre) selectedItem, 1);
                FragmentTransactions.addFragment(getSupportFragmentManager(), "GENRE_DETAILS", listFragment, R.id.ll_root_container_wrapper);
            }
        } else {
            long playlistId = intent.getLongExtra("PLAYLIST_DETAILS", -10);
            // -10 is the default that marks a missing playlist id, the same check the list screen
            // uses.
            if (playlistId != -10) {
                String playlistName = intent.getStringExtra("PLAYLIST_DETAILS_NAME");
                builder.append(getResources().getString(R.string.title_home__tab_playlist)).append(": ").append(playlistName);
                txtSongListTitle.setText(builder.toString());
                new Bundle().putLong("playlistId", playlistId);
                listFragment = DetailPlaylistFragment.newInstance(playlistId, 1);
                FragmentTransactions.addFragment(getSupportFragmentManager(), "PLAYLIST_DETAILS", listFragment, R.id.ll_root_container_wrapper);
            } else {
                String folderPath = intent.getStringExtra("FOLDER_DETAILS");
                if (folderPath != null) {
                    // The title falls back to the whole path. For "/storage/Music/Rock" it becomes
                    // "Rock", with "/storage/Music/" shown as the subtitle.
                    String title = folderPath;
                    if (folderPath.contains("/")) {
                        txtSongListSubtitle.setVisibility(View.VISIBLE);
                        String[] folderArray = folderPath.split("/");
                        title = folderArray[folderArray.length - 1];
                        // Parent path: everything before the last path segment
                        String subTitle = folderPath.substring(0, folderPath.lastIndexOf(title));
                        txtSongListSubtitle.setText(subTitle);
                    }
                    builder.append(getResources().getString(R.string.title_home_tab_folders)).append(": ").append(title);
                    txtSongListTitle.setText(builder.toString());
                    new Bundle().putString("folderPath", folderPath);
                    listFragment = DetailFolderFragment.newInstance(folderPath, 1);
                    FragmentTransactions.addFragment(getSupportFragmentManager(), "FOLDER_DETAILS", listFragment, R.id.ll_root_container_wrapper);
                }
            }
        }
        // Posting to a Handler defers the ad load until after onCreate returns. It runs only on
        // large screens when AdHelper.canShowAds allows it.
        if (MainHomeActivity.isLargeScreen && AdHelper.canShowAds(this)) {
            new Handler().post(()->showBannerAd());
        }
    }

    @OnClick({R.id.ll_quick_more_play})
    void playSelectedSongs() {
        List list = getSelectedSongs();
        if (list.size() > 0) {
            // Plays the list from index 0, then refreshes the fragment while the screen stays
            // open.
            MusicPlayerManager.playListAt(context, list, 0, true);
            refreshSongList();
        } else {
            MusicUtils.showNoSelectionDialog(context);
        }
    }
}
