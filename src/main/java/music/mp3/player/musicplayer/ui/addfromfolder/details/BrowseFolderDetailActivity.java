/*
 * Lets the user tick songs from one folder and add them to a playlist or to the playing queue.
 * onCreate reads the mode and the folder path from the extras and builds the adapter over the
 * shared songs list. It then asks FolderSongsPresenter to load the folder, and the presenter
 * answers through showFolder, which fills the list with the songs not already in the target. The
 * save menu item passes the ticked songs to the presenter, and onSongsAdded closes the screen.
 */
package music.mp3.player.musicplayer.ui.addfromfolder.details;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.data.MusicRepository;
import app.folder.FolderSongsPresenter;
import app.folder.FolderSongsView;
import app.util.AdHelper;
import app.util.MusicUtils;

import library.LibraryManager;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;

import theme.ThemeColors;
import theme.ThemeManager;

/**
 * Lists one folder's songs for selection and hands the selected ones to the presenter, which adds
 * them to a playlist or the playing queue. Songs already in the target are left out.
 */
public class BrowseFolderDetailActivity extends BaseActivity implements FolderSongsView {

    private Context context;
    private FolderSongsPresenter presenter;
    private MusicRepository dataManager;

    private SongAdapter songAdapter;

    /**
     * One list instance is shared with the adapter, so showFolder refills it in place.
     */
    private ArrayList songs = new ArrayList();

    @BindView(R.id.root_root_container)
    View container;

    @BindView(R.id.toolbar_top)
    Toolbar toolbar;

    @BindView(R.id.vg_banner_bottom_container)
    RelativeLayout llBannerBottom;

    @BindView(R.id.rv_list_detail)
    FastScrollRecyclerView rvFolderDetail;

    @BindView(R.id.tv_folder_detail_title)
    TextView tvFolderDetailTitle;

    @BindView(R.id.cb_select_all)
    CheckBox selectAllCb;

    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;

    public boolean isAudiobooks = false;
    /**
     * Stays -1 when no PLAYLIST_ID extra was given, as in queue mode; it is still passed to the
     * presenter on save.
     */
    public long playlistId = -1L;
    private boolean isPlayingQueue = false;
    /**
     * Set in handleArguments from FOLDER_PATH; it stays null if none of the three mode keys is
     * present, and is then handed as is to loadFolder.
     */
    private String folderPath;
    /**
     * Null unless PLAYLIST_ID named an existing playlist; outside queue mode, showFolder then
     * compares against an empty list.
     */
    public Playlist playlist;

    /**
     * The popup background and the thumb take the theme's accent colour; the popup text keeps the
     * view's own default.
     */
    private void setupFastScrollColors() {
        final ThemeColors colors = ThemeManager.getCurrentTheme(getActivityContext());
        rvFolderDetail.setPopupBgColor(colors.getAccentColor());
        rvFolderDetail.setThumbColor(colors.getAccentColor());
    }

    private void showPlaylistTitle(Playlist playlist) {
        setToolbarTitle(context.getString(R.string.func_add_song_to_playlist) + " \"" + playlist.getShowedPlaylistName() + "\"");
    }

    private void showQueueTitle() {
        setToolbarTitle("" + context.getString(R.string.lb_action_add_song_to_queue));
    }

    private void showAudiobooksTitle() {
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyBackground(container);
        setupFastScrollColors();
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    private void showBannerAds() {
        // Loads a native ad into the bottom container with the song-list ad layout, from the two
        // string resources given.
        loadNativeAdDefault(
                new int[]{R.string.mp_native_ads_bottom_other_0, R.string.mp_native_ads_bottom_other_1},
                R.layout.view_ads_in_song_list,
                (ViewGroup) findViewById(R.id.vg_banner_bottom_container)
        );
    }

    /**
     * The keys are independent, as in the other browse screens; FOLDER_PATH is read in every
     * branch.
     */
    public void handleArguments(Bundle extras) {
        if (extras != null && extras.containsKey("PLAYLIST_ID")) {
            isAudiobooks = false;
            playlistId = extras.getLong("PLAYLIST_ID");
            folderPath = extras.getString("FOLDER_PATH");
            playlist = dataManager.getPlaylistById(playlistId);
            if (playlist != null) {
                showPlaylistTitle(playlist);
            }
        }
        if (extras != null && extras.containsKey("AUDIOBOOKS_ID")) {
            isAudiobooks = true;
            folderPath = extras.getString("FOLDER_PATH");
            showAudiobooksTitle();
        }
        if (extras != null && extras.containsKey("PLAYING_QUEUE")) {
            isPlayingQueue = true;
            folderPath = extras.getString("FOLDER_PATH");
            showQueueTitle();
        }
    }

    public void setupViews() {
        songAdapter = new SongAdapter(context, songs, "FOLDER_DETAILS", null);
        songAdapter.setMode(1);

        // Ticking selects every listed song; unticking calls refresh rather than a separate clear.
        selectAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    songAdapter.selectAll();
                else
                    songAdapter.refresh();
            }
        });

        rvFolderDetail.setLayoutManager(new LinearLayoutManager(context));
        rvFolderDetail.setAdapter(songAdapter);

        // The adapter must exist before this call, because showFolder calls songAdapter.refresh.
        presenter.loadFolder(folderPath);
    }

    /**
     * Songs that are already in the playlist or the queue are left out, so only new ones can be
     * ticked.
     */
    @Override
    public void showFolder(Folder folder) {
        tvFolderDetailTitle.setText(folder.getName());
        List<Song> existing;
        // When both modes were given, the queue takes precedence over the playlist.
        if (isPlayingQueue) {
            existing = MusicPlayerManager.getOriginalQueue();
        } else if (playlist != null) {
            playlist.resetSongList();
            existing = playlist.getSongList();
        } else {
            existing = new ArrayList<>();
        }
        boolean someSongsNotShown = false;
        songs.clear();
        List<Song> folderSongs = folder.getSongList();
        if (folderSongs != null) {
            for (Song song : folderSongs) {
                // Membership goes through contains, so it depends on Song.equals, and a null
                // existing list excludes nothing. Example: a folder of 5 songs with 2 already in
                // the playlist shows 3 and a single toast.
                if (existing != null && existing.contains(song)) {
                    someSongsNotShown = true;
                } else {
                    songs.add(song);
                }
            }
        }
        if (someSongsNotShown)
            MusicUtils.showToast(context, R.string.msg_note_not_show_songs_was_added, "some_added3");
        // Called after the list is fully rebuilt, including when it ends up empty.
        songAdapter.refresh();
    }

    @Override
    public void onSongsAdded() {
        // As in the other browse screens, only playlist additions get the success toast.
        if (!isPlayingQueue)
            MusicUtils.showToast(context, R.string.msg_add_song_to_playlist_success, "add_s2plok");
        // Leaves the screen once the presenter reports that the songs were added.
        onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_folder_detail);
        ButterKnife.bind(this);

        context = this;

        dataManager = LibraryManager.getInstance().getMusicRepository();

        presenter = new FolderSongsPresenter(context);
        // The listener is set before setupViews, whose loadFolder reports back through showFolder.
        presenter.setListener(this);

        initToolbar();
        // Arguments are read before setupViews, so folderPath and the mode are known when the
        // folder loads and is filtered.
        handleArguments(getIntent().getExtras());
        setupViews();
        if (MainHomeActivity.isLargeScreen && AdHelper.canShowAds(this))
            new Handler().post(this::showBannerAds);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_song_to_pl, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mp_action_save) {
            // In queue mode playlistId is still -1; the presenter receives isPlayingQueue
            // alongside it.
            presenter.addSongsToPlaylist(songAdapter.getSelectedSongs(), playlistId, isPlayingQueue);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }
}
