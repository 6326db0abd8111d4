/*
 * Lets the user pick an album whose songs will be added to a playlist or to the play queue.
 * onCreate binds the views and fetches the music repository. It then sets up the toolbar, reads
 * the intent extras to choose the mode and toolbar title, and on first creation adds the album
 * list fragment. openAlbumDetail relies on the playlistId and isPlayingQueue state that
 * handleArguments stored earlier. It opens the album detail screen with either the queue flag or
 * the playlist id, plus the album name.
 */
package music.mp3.player.musicplayer.ui.addfromalbum.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.data.MusicRepository;
import app.util.FragmentTransactions;

import library.LibraryManager;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.ui.addfromalbum.details.BrowseAlbumDetailActivity;
import music.mp3.player.musicplayer.ui.album.list.ListAlbumFragment;
import music.mp3.player.musicplayer.ui.base.BaseActivity;

public class BrowseAlbumListActivity extends BaseActivity{

    /**
     * Holds the activity itself once onCreate runs; it is used to resolve strings and to start the
     * detail activity.
     */
    private Context context;
    private MusicRepository dataManager;
    public Playlist selectedPlaylist;

    public boolean isAudiobooks = false;
    /**
     * Stays -1 when no PLAYLIST_ID extra arrives, and openAlbumDetail forwards that -1 unchanged
     * outside queue mode.
     */
    public long playlistId = -1L;
    private boolean isPlayingQueue = false;

    /**
     * Must run after ButterKnife.bind, since toolbar and container are injected fields and would
     * still be null before it.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyBackground(container);
    }

    private void showPlaylistTitle(Playlist playlist) {
        setToolbarTitle(context.getString(R.string.func_add_song_to_playlist) + " \"" + playlist.getShowedPlaylistName() + "\"");
    }

    private void showQueueTitle() {
        setToolbarTitle("" + context.getString(R.string.lb_action_add_song_to_queue));
    }

    private void showAudiobooksTitle() {
    }

    /**
     * Each key is checked on its own, so when several are present the later branch overwrites the
     * title; PLAYING_QUEUE wins over PLAYLIST_ID. The playlist returned by the repository goes
     * straight into showPlaylistTitle.
     */
    public void handleArguments(Bundle extras) {
        if (extras != null && extras.containsKey("PLAYLIST_ID")) {
            isAudiobooks = false;
            playlistId = extras.getLong("PLAYLIST_ID");
            selectedPlaylist = dataManager.getPlaylistById(playlistId);
            showPlaylistTitle(selectedPlaylist);
        }
        if (extras != null && extras.containsKey("AUDIOBOOKS_ID")) {
            isAudiobooks = true;
            showAudiobooksTitle();
        }
        if (extras != null && extras.containsKey("PLAYING_QUEUE")) {
            isPlayingQueue = true;
            showQueueTitle();
        }
    }

    /**
     * Queue mode takes priority, sending PLAYING_QUEUE=1 and no playlist id. Otherwise playlistId
     * is sent, for example -1 when the screen was opened without PLAYLIST_ID.
     */
    public void openAlbumDetail(Album album) {
        final Intent intent = new Intent(context, BrowseAlbumDetailActivity.class);
        if (isPlayingQueue)
            intent.putExtra("PLAYING_QUEUE", 1);
        else
            intent.putExtra("PLAYLIST_ID", playlistId);
        intent.putExtra("ALBUM_NAME", album.getAlbumName());
        context.startActivity(intent);
    }

    @BindView(R.id.root_root_container)
    View container;

    @BindView(R.id.toolbar_second)
    Toolbar toolbar;

    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_album_list);
        ButterKnife.bind(this);

        context = this;

        dataManager = LibraryManager.getInstance().getMusicRepository();

        initToolbar();
        // Runs after dataManager is assigned, because the PLAYLIST_ID branch looks the playlist up
        // through it.
        handleArguments(getIntent().getExtras());

        // The list fragment is added only on first creation; on recreation the restored one is kept.
        if (savedInstanceState == null) {
            FragmentTransactions.addFragment(getSupportFragmentManager(), "",
                    ListAlbumFragment.newInstance(1), R.id.fl_albumlist_container);
        }

    }
}
