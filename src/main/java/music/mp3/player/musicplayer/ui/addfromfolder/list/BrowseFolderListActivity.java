/*
 * Screen that lists folders so the user can pick one whose songs go into a playlist or the playing
 * queue. onCreate binds the views, gets the music repository from the library manager, sets up the
 * toolbar, then reads the launching intent's extras to choose the target and the title.
 * openFolderDetail, when called, passes that target and the chosen folder's path to the folder
 * detail screen. The folder list itself is a browse-mode list fragment placed in the container.
 */
package music.mp3.player.musicplayer.ui.addfromfolder.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.FragmentTransactions;

import app.data.MusicRepository;

import library.LibraryManager;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.ui.addfromfolder.details.BrowseFolderDetailActivity;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import music.mp3.player.musicplayer.ui.folder.list.ListFolderFragment;

public class BrowseFolderListActivity extends BaseActivity {

    @BindView(R.id.root_root_container)
    View container;
    @BindView(R.id.toolbar_second)
    Toolbar toolbar;
    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;

    /**
     * Filled by handleArguments from the launching extras; playlistId stays -1 when no playlist id
     * was passed.
     */
    public Playlist playlist;
    public boolean audiobookMode = false;
    public long playlistId = -1;

    /**
     * Set only when the extras carry PLAYING_QUEUE, and it makes openFolderDetail send the queue
     * flag instead of the playlist id.
     */
    private boolean playingQueue = false;
    private Context context;
    private MusicRepository playlistStore;

    /**
     * Needs the bound toolbar and container, so it runs after ButterKnife.bind;
     * getSupportActionBar returns the toolbar just installed.
     */
    private void setupToolbar() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyBackground(container);
    }

    /**
     * Builds a title from the localized add-to-playlist text, a space, and the playlist's shown
     * name in double quotes.
     */
    private void showPlaylistTitle(Playlist playlist) {
        setToolbarTitle(context.getString(R.string.func_add_song_to_playlist) + " \"" + playlist.getShowedPlaylistName() + "\"");
    }

    private void showQueueTitle() {
        setToolbarTitle(context.getString(R.string.lb_action_add_song_to_queue) + "");
    }

    /**
     * Leaves the title unchanged in audiobook mode.
     */
    private void showAudiobooksTitle() {
    }

    /**
     * The three keys are checked independently and in order, so the last matching one sets the
     * title: a bundle with both PLAYLIST_ID and PLAYING_QUEUE ends with the queue title and
     * playingQueue true. A null bundle leaves every default in place.
     */
    public void handleArguments(Bundle bundle) {

        if (bundle != null && bundle.containsKey("PLAYLIST_ID")) {

            audiobookMode = false;
            playlistId = bundle.getLong("PLAYLIST_ID");
            playlist = playlistStore.getPlaylistById(playlistId);
            showPlaylistTitle(playlist);
        }

        if (bundle != null && bundle.containsKey("AUDIOBOOKS_ID")) {
            audiobookMode = true;
            showAudiobooksTitle();
        }

        if (bundle != null && bundle.containsKey("PLAYING_QUEUE")) {
            playingQueue = true;
            showQueueTitle();
        }
    }

    /**
     * The queue flag and the playlist id are exclusive: with playingQueue set the detail screen
     * gets PLAYING_QUEUE=1 and no playlist id, otherwise it gets playlistId, which is -1 if none
     * was passed.
     */
    public void openFolderDetail(Folder folder) {

        Intent intent = new Intent(context, BrowseFolderDetailActivity.class);
        if (playingQueue) {
            intent.putExtra("PLAYING_QUEUE", 1);
        } else {
            intent.putExtra("PLAYLIST_ID", playlistId);
        }
        intent.putExtra("FOLDER_PATH", folder.getPath());
        context.startActivity(intent);
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_folder_list);

        ButterKnife.bind(this);
        // context must be set before handleArguments, which reads strings through it.
        context = this;
        // The repository must be ready before handleArguments looks up the playlist.
        playlistStore = LibraryManager.getInstance().getMusicRepository();

        setupToolbar();
        // Runs after setupToolbar so the title view is already bound when a title is set.
        handleArguments(getIntent().getExtras());

        // The list fragment is added only on first creation; on recreation the restored one is kept.
        if (savedInstanceState == null) {
            FragmentTransactions.addFragment(getSupportFragmentManager(), "", ListFolderFragment.newBrowseInstance(), R.id.fl_folder_list_container);
        }
    }
}
