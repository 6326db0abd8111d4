/*
 * Shows the songs of one album, artist, genre, playlist or folder, and adds a selection mode whose
 * action panel plays, deletes, adds to a playlist or opens more options for the songs. onCreate
 * picks the source from the intent extras in a fixed order: a Parcelable item first, then a
 * playlist id, then a folder path. It adds the matching detail fragment to
 * ll_root_container_wrapper. The actions reach that fragment through getDetailFragment and act on
 * the list its getSongs returns. setSelectMode alone switches the panel, the count text, the
 * bottom player and the fragment's loading flag, and every action that finishes calls it to leave
 * selection mode. The bottom player view is built on the first music service connection and hidden
 * when the service disconnects.
 */
package music.mp3.player.musicplayer.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import app.util.MusicUtils;

import com.utility.DebugLog;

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
import music.mp3.player.musicplayer.ui.folder.details.DetailFolderFragment;
import music.mp3.player.musicplayer.ui.genre.details.DetailGenreFragment;
import music.mp3.player.musicplayer.ui.playlist.details.DetailPlaylistFragment;

import app.settings.AppSettings;

import app.ui.songlist.BaseMusicServiceActivity;
import app.ui.songlist.SongActionListener;

public class CommonListSongActivity extends BaseMusicServiceActivity {

    /**
     * Set to this activity in onCreate; every MusicUtils call and dialog below uses it.
     */
    private Context context;
    @BindView(R.id.fl_player_controls_container)
    FrameLayout frPlayerControls;
    @BindView(R.id.iv_type)
    ImageView ibSongListTitle;
    @BindView(R.id.ll_quick_more_option)
    View idMoreOption;
    @BindView(R.id.root_root_container)
    ViewGroup mainContainer;
    private Parcelable selectedItem;
    /**
     * Null until the music service first connects, so setSelectMode checks it before hiding or
     * showing it.
     */
    private PlayerHomeBottomView playerView;
    private String playlistName;
    @BindView(R.id.tv_num_selected)
    TextView tvNumSel;
    @BindView(R.id.tv_list_subtitle)
    TextView txtSongListSubtitle;
    @BindView(R.id.tv_list_title)
    TextView txtSongListTitle;
    @BindView(R.id.pnl_quick_more_option)
    ViewGroup vgLayoutMulActions;

    /**
     * Cache of the hosted fragment, filled on the first successful lookup in getDetailFragment.
     */
    private SongActionListener detailFragment;

    /**
     * Filled by the assignment inside onCreate's else-if condition; -10 means the intent carried
     * no playlist id.
     */
    private long playlistId;
    private String folderPath;
    /**
     * Set in onCreate to 1 for album, 2 for artist, 3 for playlist, 4 for folder and 5 for genre;
     * it stays 0 when the Parcelable is of another type.
     */
    private int listType = 0;
    private boolean selectMode = false;

    /**
     * Returns the cached fragment, or scans the attached fragments for the first one that
     * implements SongActionListener and caches it. When none is attached yet (for example before
     * the add transaction from onCreate has run) it returns null and caches nothing, so the next
     * call scans again.
     */
    private SongActionListener getDetailFragment() {
        if (detailFragment != null)
            return detailFragment;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof SongActionListener) {
                detailFragment = (SongActionListener) fragment;
                return detailFragment;
            }
        }
        return null;
    }

    /**
     * With no fragment this returns a new empty list, so each action's size check shows the
     * no-selection dialog instead of failing.
     */
    private List getSelectedSongs()
    {
        if (getDetailFragment() != null) {
            return getDetailFragment().getSongs();
        }
        return new ArrayList();
    }

    private void exitSelectMode() {
        setSelectMode(false);
    }

    /**
     * Does nothing when the mode is unchanged, so repeated exits are harmless. Entering hides the
     * bottom player and shows the action panel and count, then calls setLoading(true) on the
     * fragment. Leaving reverses each of these steps.
     */
    private void setSelectMode(boolean selectMode) {
        if (this.selectMode != selectMode) {
            this.selectMode = selectMode;
            if (selectMode) {

                if (this.playerView != null)
                    this.playerView.setForceHide(true);
                this.vgLayoutMulActions.setVisibility(View.VISIBLE);
                this.tvNumSel.setVisibility(View.VISIBLE);
                if (getDetailFragment() != null) {
                    getDetailFragment().setLoading(true);
                }
            } else {

                if (this.playerView != null)
                    this.playerView.setForceHide(false);
                this.vgLayoutMulActions.setVisibility(View.GONE);
                this.tvNumSel.setVisibility(View.GONE);
                if (getDetailFragment() != null) {
                    getDetailFragment().setLoading(false);
                }
            }
        }
    }

    /**
     * The int is joined to an empty string first because TextView.setText(int) would treat the
     * number as a string resource id.
     */
    public void setSelectedCount(final int count) {
        tvNumSel.setText("" + count);
    }


    /**
     * playerView stays non-null once built, so a later reconnect neither builds a second view nor
     * adds it to the container again.
     */
    @Override
    public void onMusicServiceConnected() {
        super.onMusicServiceConnected();
        if (playerView == null) {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            playerView = new PlayerHomeBottomView(context);
            frPlayerControls.addView(playerView);
            addListener(playerView);
        }
    }

    /**
     * Captures the songs once in a final local, so both picker callbacks act on the same list.
     * Either choice then leaves selection mode.
     */
    @OnClick({R.id.ll_quick_more_addplaylist})
    void addSelectedSongs() {
        final List songs = getSelectedSongs();
        if (songs.size() > 0) {
            // The picker lists the repository's favorite playlists, ordered by the sort key and
            // direction saved in AppSettings.
            PlaylistPickerDialog dialog = PlaylistPickerDialog.newInstance(LibraryManager.getInstance().getMusicRepository().getFavoritePlaylists(AppSettings.getPlaylistSort(context), AppSettings.isPlaylistAscending(context), false));
            dialog.setListener(new PlaylistPickerDialog.PlaylistPickerListener() {
                @Override
                public void onPlaylistSelected(Playlist playlist) {
                    String playlistName = playlist.getPlaylistName();
                    MusicUtils.addSongsToPlaylist(context, songs, playlistName);
                    setSelectMode(false);
                }

                @Override
                public void onAddNewPlaylist() {
                    // The null argument means no callback runs after that dialog. Selection mode
                    // ends right away, before the user finishes naming the playlist.
                    MusicUtils.showAddToPlaylistDialog(context, songs, null);
                    setSelectMode(false);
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
            // Selection mode ends as soon as deleteSongs returns.
            MusicUtils.deleteSongs(context, list);
            setSelectMode(false);
        } else {
            MusicUtils.showNoSelectionDialog(context);
        }
    }

    @OnClick({R.id.ll_quick_more_option})
    void moreSelectedSongs() {
        final List list = getSelectedSongs();
        if (list.size() > 0) {
            // exitSelectMode is handed over as the callback, and the popup is anchored on the
            // more-option view.
            MusicUtils.showSongsPopupMenu(context, ()->exitSelectMode(), list, idMoreOption);
        } else {
            MusicUtils.showNoSelectionDialog(context);
        }
    }

    @OnClick({R.id.iv_back})
    void onBack() {
        onBackPressed();
    }

    /**
     * While selecting, the first back press only leaves selection mode. A second press reaches the
     * default handling and closes the activity.
     */
    @Override
    public void onBackPressed() {

        if (selectMode) {
            setSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_common_song_list);
        ButterKnife.bind(this);
        context = this;
        applyBackground(mainContainer);
        Intent intent = getIntent();
        // The Parcelable extra wins over the other extras. Its runtime type picks the header icon,
        // the title and the fragment class, and the fragment receives the item under the key
        // "data".
        selectedItem = intent.getParcelableExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DETAILS");
        if (selectedItem != null) {
            Bundle bundle1 = new Bundle();
            bundle1.putParcelable("data", selectedItem);
            Parcelable parcelable = selectedItem;
            if (parcelable instanceof Album) {
                listType = 1;
                ibSongListTitle.setImageResource(R.drawable.ic_cover_album_default);
                txtSongListTitle.setText(((Album) selectedItem).getAlbumName());
                getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.ll_root_container_wrapper, DetailAlbumFragment.class, bundle1).commit();
            } else if (parcelable instanceof Artist) {
                listType = 2;
                ibSongListTitle.setImageResource(R.drawable.ic_cover_artist_default);
                txtSongListTitle.setText(((Artist) selectedItem).getArtistName());
                getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.ll_root_container_wrapper, DetailArtistFragment.class, bundle1).commit();
            } else if (parcelable instanceof Genre) {
                listType = 5;
                ibSongListTitle.setImageResource(R.drawable.ic_genre_toolbar);
                txtSongListTitle.setText(((Genre) selectedItem).getGenreName());
                getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.ll_root_container_wrapper, DetailGenreFragment.class, bundle1).commit();
            }
        } else if ((playlistId = intent.getLongExtra("PLAYLIST_DETAILS", -10)) != -10) {
            listType = 3;
            ibSongListTitle.setImageResource(R.drawable.ic_playlist_toolbar);
            playlistName = intent.getStringExtra("PLAYLIST_DETAILS_NAME");
            txtSongListTitle.setText(playlistName);
            Bundle bundle1 = new Bundle();
            bundle1.putLong("playlistId", playlistId);
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.ll_root_container_wrapper, DetailPlaylistFragment.class, bundle1).commit();
        } else {
            // listType becomes 4 even when FOLDER_DETAILS is missing. In that case no title is set
            // and no fragment is added.
            listType = 4;
            folderPath = intent.getStringExtra("FOLDER_DETAILS");
            if (folderPath != null) {
                txtSongListTitle.setText(folderPath);
                // For "/storage/Music/Rock" the split gives ["", "storage", "Music", "Rock"]. The
                // title is "Rock" and the subtitle is "/storage/Music/". For "a/b/" split drops
                // the trailing empty string, so the title is "b" and the subtitle is "a/".
                if (folderPath.contains("/")) {
                    txtSongListSubtitle.setVisibility(View.VISIBLE);
                    String[] folderArray = folderPath.split("/");
                    String title = folderArray[folderArray.length - 1];
                    // Parent path: everything before the last path segment
                    String subTitle = folderPath.substring(0, folderPath.lastIndexOf(title));
                    txtSongListTitle.setText(title);
                    txtSongListSubtitle.setText(subTitle);
                }
                ibSongListTitle.setImageResource(R.drawable.ic_folder_toolbar);
                Bundle bundle1 = new Bundle();
                bundle1.putString("folderPath", this.folderPath);
                getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.ll_root_container_wrapper, DetailFolderFragment.class, bundle1).commit();
            }
        }
    }

    /**
     * The checkbox icon toggles selection mode both ways.
     */
    @OnClick({R.id.iv_checkbox})
    void onShowSelector() {
        setSelectMode(!selectMode);
    }

    @OnClick({R.id.ll_quick_more_play})
    void playSelectedSongs() {
        List list = getSelectedSongs();
        if (list.size() > 0) {
            // Plays the whole list from index 0, then leaves selection mode.
            MusicPlayerManager.playListAt(context, list, 0, true);
            setSelectMode(false);
        } else {
            MusicUtils.showNoSelectionDialog(context);
        }
    }

    /**
     * The view is hidden and no longer gets listener calls, but it is kept rather than released.
     */
    @Override
    public void onMusicServiceDisconnected() {
        super.onMusicServiceDisconnected();
        if (playerView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            playerView.setVisibility(View.GONE);
            removeListener(playerView);
        }
    }
}
