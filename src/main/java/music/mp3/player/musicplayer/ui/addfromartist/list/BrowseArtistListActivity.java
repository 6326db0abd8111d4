/*
 * Shows the artist list in pick mode, for adding songs to a playlist or to the playing queue.
 * onCreate binds the views and reads the intent extras, which set the mode and the toolbar title,
 * then adds the list fragment. When an artist is tapped, the fragment calls openArtistDetails,
 * which starts the detail screen in the same mode.
 */
package music.mp3.player.musicplayer.ui.addfromartist.list;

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
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.ui.addfromartist.details.BrowseArtistDetailActivity;
import music.mp3.player.musicplayer.ui.artist.list.ListArtistFragment;
import music.mp3.player.musicplayer.ui.base.BaseActivity;

/**
 * Screen for picking an artist whose songs go into a playlist or the playing queue; the chosen
 * mode is carried on to the artist detail screen.
 */
public class BrowseArtistListActivity extends BaseActivity {

    private Context context;
    private MusicRepository dataManager;
    /**
     * Looked up from PLAYLIST_ID; it stays null when the extra is missing or no playlist has that
     * id, and the title is then left unchanged.
     */
    public Playlist selectedPlaylist;

    public boolean isAudiobooks = false;
    /**
     * Stays -1 when no PLAYLIST_ID extra was given; openArtistDetails forwards it as is whenever
     * queue mode is off.
     */
    public long playlistId = -1L;
    private boolean isPlayingQueue = false;

    @BindView(R.id.root_root_container)
    View container;

    @BindView(R.id.toolbar_second)
    Toolbar toolbar;

    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;

    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyBackground(container);
    }

    private void showPlaylistTitle(Playlist playlist) {
        // The title is the add-to-playlist text followed by the playlist's shown name in double
        // quotes.
        setToolbarTitle(context.getString(R.string.func_add_song_to_playlist) + " \"" + playlist.getShowedPlaylistName() + "\"");
    }

    private void showQueueTitle() {
        setToolbarTitle("" + context.getString(R.string.lb_action_add_song_to_queue));
    }

    private void showAudiobooksTitle() {
    }

    /**
     * The three keys are checked independently, as in the album list.
     */
    public void handleArguments(Bundle extras) {
        // With both PLAYLIST_ID and PLAYING_QUEUE present, the queue title is set last and so is
        // the one shown.
        if (extras != null && extras.containsKey("PLAYLIST_ID")) {
            isAudiobooks = false;
            playlistId = extras.getLong("PLAYLIST_ID");
            // dataManager must already be set, which onCreate does before calling this.
            selectedPlaylist = dataManager.getPlaylistById(playlistId);
            if (selectedPlaylist != null) {
                showPlaylistTitle(selectedPlaylist);
            }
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
     * Called by ListArtistFragment when an artist is tapped in browse mode.
     */
    public void openArtistDetails(Artist artist) {
        final Intent intent = new Intent(context, BrowseArtistDetailActivity.class);
        // Queue mode wins; otherwise playlistId is forwarded.
        if (isPlayingQueue)
            intent.putExtra("PLAYING_QUEUE", 1);
        else
            intent.putExtra("PLAYLIST_ID", playlistId);
        // The detail screen receives the artist by name, not by id.
        intent.putExtra("ARTIST_NAME", artist.getArtistName());
        context.startActivity(intent);
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_artist_list);
        // Views are bound before handleArguments, which writes into toolbarTitle.
        ButterKnife.bind(this);

        context = this;

        dataManager = LibraryManager.getInstance().getMusicRepository();

        initToolbar();
        handleArguments(getIntent().getExtras());

        // Mode 1 is the browse/pick mode of the artist list. The list fragment is added only on
        // first creation; on recreation the restored one is kept.
        if (savedInstanceState == null) {
            FragmentTransactions.addFragment(getSupportFragmentManager(), "",
                    ListArtistFragment.newInstanceWithMode(1), R.id.fl_artistlist_container);
        }
    }
}
