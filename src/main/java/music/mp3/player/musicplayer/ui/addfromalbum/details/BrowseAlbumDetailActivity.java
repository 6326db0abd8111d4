/*
 * Lists the songs of one album with checkboxes and adds the chosen ones to a playlist or to the
 * play queue. onCreate binds views, creates an AddSongsPresenter with this activity as its
 * listener, reads the intent extras to pick the mode and album, then builds the list and asks the
 * presenter for songs. The presenter reports back through setSongExists, showSongs and, after the
 * save menu item, onSongsAdded, which closes the screen. readArguments must run before
 * setupContent because the first load uses albumName, playlist and isPlayingQueue.
 */
package music.mp3.player.musicplayer.ui.addfromalbum.details;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.AdHelper;
import app.util.MusicUtils;

import library.LibraryManager;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;

import app.data.MusicRepository;

import app.playlist.addsongs.AddSongsPresenter;
import app.playlist.addsongs.AddSongsView;

import theme.ThemeColors;
import theme.ThemeManager;

/**
 * The activity display song list belong to an album . Use for adding songs to playlist or adding
 * songs to queue.
 *
 * <p> The adding action would be take place if we click the save button.
 */
public class BrowseAlbumDetailActivity extends BaseActivity implements AddSongsView {
    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.tv_album_detail_title)
    TextView tvAlbumDetailTitle;
    @BindView(R.id.rv_list_detail)
    FastScrollRecyclerView rvAlbumDetail;
    @BindView(R.id.swipe_refresh_album_detail)
    SwipeRefreshLayout swipeRefreshAlbumDetail;
    @BindView(R.id.cb_select_all)
    CheckBox selectAllCb;
    @BindView(R.id.vg_banner_bottom_container)
    RelativeLayout llBannerBottom;
    @BindView(R.id.toolbar_top)
    Toolbar toolbar;
    @BindView(R.id.root_root_container)
    View container;
    private Context context;
    private SongAdapter adapter;
    /**
     * This one list instance is handed to the adapter, so showSongs edits it in place rather than
     * replacing it, and the adapter sees the new contents.
     */
    private ArrayList songs = new ArrayList<>();
    public Playlist playlist;
    private MusicRepository playlistRepo;
    private AddSongsPresenter presenter;
    /**
     * Set through setSongExists and read on every later showSongs call while it stays true.
     */
    private boolean showNotShownNote = false;
    private String albumName;
    public boolean isAudiobook = false;
    /**
     * Stays -1 unless a PLAYLIST_ID extra is present; the value is still passed to
     * addSelectedSongs in queue mode.
     */
    public long playlistId = -1;
    private boolean isPlayingQueue = false;

    int listIndex = 0;
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_album_detail);
        ButterKnife.bind(this);
        context = this;
        // The repository is fetched before readArguments, which needs it to resolve the playlist
        // id.
        playlistRepo = LibraryManager.getInstance().getMusicRepository();
        presenter = new AddSongsPresenter(context);
        presenter.setListener(this);
        setupToolbar();
        // Toolbar setup comes first so the titles chosen while reading arguments land on an
        // initialised action bar.
        readArguments(getIntent().getExtras());
        setupContent();

        // The banner loads only on large screens when ads are allowed; posting it defers the load
        // until after onCreate has returned.
        if (MainHomeActivity.isLargeScreen && AdHelper.canShowAds(this)) {
            new Handler().post(this::loadBannerAds);
        }
    }

    private void applyThemeColors() {
        ThemeColors colors = ThemeManager.getCurrentTheme(getActivityContext());
        rvAlbumDetail.setPopupBgColor(colors.getAccentColor());
        rvAlbumDetail.setThumbColor(colors.getAccentColor());
    }

    private void showPlaylistAddedTitle(Playlist playlist) {
        // Example: for a playlist shown as Road, the title becomes the add-to-playlist string
        // followed by a space and "Road" in double quotes.
        setToolbarTitle(context.getString(R.string.func_add_song_to_playlist) + " \"" + playlist.getShowedPlaylistName() + "\"");
    }

    private void showQueueTitle() {
        setToolbarTitle("" + context.getString(R.string.lb_action_add_song_to_queue));
    }

    private void showAudiobooksTitle() {
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyBackground(container);
        applyThemeColors();
    }

    private void reloadSongs() {
        // Used by the pull-to-refresh listener, so a refresh reloads with whatever mode and album
        // readArguments set.
        presenter.loadSongs(albumName, playlist, isPlayingQueue);
    }

    private void loadBannerAds() {
        // Two ad unit id resources are passed together; the ad view is inflated into the bottom
        // banner container.
        int[] adsIds = new int[]{R.string.mp_native_ads_bottom_other_0, R.string.mp_native_ads_bottom_other_1};
        loadNativeAdDefault(adsIds, R.layout.view_ads_in_song_list, (ViewGroup) findViewById(R.id.vg_banner_bottom_container));
    }

    public void setupContent() {
        adapter = new SongAdapter(context, songs, "ALBUM_DETAILS", null);
        adapter.setMode(1);
        selectAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking selects every song; unchecking calls adapter.refresh().
                if (isChecked) {
                    adapter.selectAll();
                } else adapter.refresh();
            }
        });
        rvAlbumDetail.setLayoutManager(new LinearLayoutManager(context));
        rvAlbumDetail.setAdapter(adapter);
        presenter.loadSongs(albumName, playlist, isPlayingQueue);
        tvAlbumDetailTitle.setText(context.getString(R.string.title_home_tab_album) + ": " + albumName);

        // The refresh gesture is disabled here, so the listener below fires only if refreshing is
        // enabled again; showSongs still stops the spinner if one is running.
        swipeRefreshAlbumDetail.setEnabled(false);
        swipeRefreshAlbumDetail.setOnRefreshListener(() -> reloadSongs());
    }

    public void readArguments(Bundle bundle) {
        // The three keys are tested independently, so a bundle with several of them lets the later
        // blocks overwrite albumName, and isAudiobook and isPlayingQueue can both end up true.
        // With a null bundle nothing is set: albumName and playlist remain null and the queue flag
        // stays false.
        if (bundle != null && bundle.containsKey("PLAYLIST_ID")) {
            isAudiobook = false;
            playlistId = bundle.getLong("PLAYLIST_ID");
            albumName = bundle.getString("ALBUM_NAME");
            playlist = playlistRepo.getPlaylistById(playlistId);
            showPlaylistAddedTitle(playlist);
        }
        if (bundle != null && bundle.containsKey("AUDIOBOOKS_ID")) {
            isAudiobook = true;
            albumName = bundle.getString("ALBUM_NAME");
            showAudiobooksTitle();
        }
        if (bundle != null && bundle.containsKey("PLAYING_QUEUE")) {
            isPlayingQueue = true;
            albumName = bundle.getString("ALBUM_NAME");
            showQueueTitle();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_song_to_pl, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.mp_action_save) {
            // Sends the adapter's selection with the playlist id and queue flag; completion
            // arrives through onSongsAdded.
            presenter.addSelectedSongs(adapter.getSelectedSongs(), playlistId, isPlayingQueue);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSongsAdded() {
        // Only playlist additions show a success toast; additions to the queue close the screen
        // silently.
        if (!isPlayingQueue) {
            MusicUtils.showToast(context, R.string.msg_add_song_to_playlist_success, "add_s_plok");
        }
        onBackPressed();
    }

    @Override
    public void showSongs(List data) {
        if (swipeRefreshAlbumDetail.isRefreshing()) swipeRefreshAlbumDetail.setRefreshing(false);
        // Clearing before adding means a null result leaves the list empty instead of showing
        // stale songs.
        songs.clear();
        if (data != null) {
            songs.addAll(data);
        }
        if (showNotShownNote) {
            MusicUtils.showToast(context, R.string.msg_note_not_show_songs_was_added, "some_added");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSongExists(boolean isShowNote) {
        this.showNotShownNote = isShowNote;
    }

    public void setToolbarTitle(String text) {
        toolbarTitle.setText(text);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The presenter is detached before super.onDestroy, ending its link to the listener set in
        // onCreate.
        presenter.detach();
        super.onDestroy();
    }
}
