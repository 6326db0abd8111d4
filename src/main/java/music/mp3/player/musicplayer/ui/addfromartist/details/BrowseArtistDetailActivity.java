/*
 * Shows one artist's songs with checkboxes so the chosen ones can be saved into a playlist or the
 * play queue. onCreate binds views and creates the presenter with this activity as listener. It
 * then reads the extras (mode, artist name, playlist) and calls setupViews, which starts
 * presenter.loadSongs. The presenter reports back through setSongExists, showSongs and
 * onSongsAdded. The save menu item passes the adapter's selection to the presenter. On success the
 * screen closes, so handleArguments must run before setupViews for the load and save calls to see
 * the right artist, playlist and mode.
 */
package music.mp3.player.musicplayer.ui.addfromartist.details;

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

import app.data.MusicRepository;
import app.playlist.addsongs.AddSongsPresenter;
import app.playlist.addsongs.AddSongsView;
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

import theme.ThemeColors;
import theme.ThemeManager;

public class BrowseArtistDetailActivity extends BaseActivity implements
        AddSongsView {

    private Context context;
    private AddSongsPresenter presenter;
    private MusicRepository dataManager;

    private SongAdapter songAdapter;

    /**
     * showSongs refills this same list object in place rather than replacing it, then notifies the
     * adapter that was built with it.
     */
    private ArrayList songs = new ArrayList();

    @BindView(R.id.root_root_container)
    View container;

    @BindView(R.id.toolbar_top)
    Toolbar toolbar;

    @BindView(R.id.vg_banner_bottom_container)
    RelativeLayout llBannerBottom;

    @BindView(R.id.rv_list_detail)
    FastScrollRecyclerView rvArtistDetail;

    @BindView(R.id.swipe_refresh_artist_detail)
    SwipeRefreshLayout swipeRefreshArtistDetail;

    @BindView(R.id.mp_tv_artist_detail_title)
    TextView tvArtistDetailTitle;

    @BindView(R.id.cb_select_all)
    CheckBox selectAllCb;

    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;

    /**
     * Colors both the alphabet popup and the scroll thumb with the current theme's accent color.
     */
    private void setupFastScrollColors() {
        final ThemeColors colors = ThemeManager.getCurrentTheme(getActivityContext());
        rvArtistDetail.setPopupBgColor(colors.getAccentColor());
        rvArtistDetail.setThumbColor(colors.getAccentColor());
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
     * Depends on the injected toolbar, container and list, so it runs after ButterKnife.bind in
     * onCreate.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyBackground(container);
        setupFastScrollColors();
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    public boolean isAudiobooks = false;
    public long playlistId = -1L;
    private boolean isPlayingQueue = false;

    /**
     * Repeats the load from setupViews with the same artist, playlist and queue flag, and serves
     * as the swipe refresh listener.
     */
    private void reloadSongs() {
        presenter.loadSongs(artistName, playlist, isPlayingQueue);
    }

    /**
     * Loads a native ad into the bottom container, offering two ad unit string ids; onCreate posts
     * it only on large screens when ads are allowed.
     */
    private void showBannerAds() {
        loadNativeAdDefault(
                new int[]{R.string.mp_native_ads_bottom_other_0, R.string.mp_native_ads_bottom_other_1},
                R.layout.view_ads_in_song_list,
                (ViewGroup) findViewById(R.id.vg_banner_bottom_container)
        );
    }

    /**
     * Checking the select-all box selects every song, and unchecking it calls the adapter's
     * refresh. Results of the load started here arrive later through showSongs.
     */
    public void setupViews() {
        songAdapter = new SongAdapter(context, songs, "ARTIST_DETAILS", null);
        songAdapter.setMode(1);
        songAdapter.setShowAlbumName(true);

        selectAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    songAdapter.selectAll();
                else
                    songAdapter.refresh();
            }
        });

        rvArtistDetail.setLayoutManager(new LinearLayoutManager(context));
        rvArtistDetail.setAdapter(songAdapter);

        presenter.loadSongs(artistName, playlist, isPlayingQueue);
        tvArtistDetailTitle.setText(context.getString(R.string.title_home_tab_artist) + ": " + artistName);
        swipeRefreshArtistDetail.setEnabled(false);
        swipeRefreshArtistDetail.setOnRefreshListener(this::reloadSongs);
    }

    private String artistName;
    public Playlist playlist;

    /**
     * Works like the album list version, but every branch also reads ARTIST_NAME. With only
     * PLAYING_QUEUE present, playlistId stays -1 and playlist stays null, and reload and save pass
     * those values on.
     */
    public void handleArguments(Bundle extras) {
        if (extras != null && extras.containsKey("PLAYLIST_ID")) {
            isAudiobooks = false;
            playlistId = extras.getLong("PLAYLIST_ID");
            artistName = extras.getString("ARTIST_NAME");
            playlist = dataManager.getPlaylistById(playlistId);
            showPlaylistTitle(playlist);
        }
        if (extras != null && extras.containsKey("AUDIOBOOKS_ID")) {
            isAudiobooks = true;
            artistName = extras.getString("ARTIST_NAME");
            showAudiobooksTitle();
        }
        if (extras != null && extras.containsKey("PLAYING_QUEUE")) {
            isPlayingQueue = true;
            artistName = extras.getString("ARTIST_NAME");
            showQueueTitle();
        }
    }

    @Override
    public void onSongsAdded() {
        if (!isPlayingQueue)
            MusicUtils.showToast(context, R.string.msg_add_song_to_playlist_success, "add_s2plok");
        onBackPressed();
    }

    @Override
    public void showSongs(List songs) {
        if (swipeRefreshArtistDetail.isRefreshing())
            swipeRefreshArtistDetail.setRefreshing(false);
        this.songs.clear();
        if (songs != null)
            this.songs.addAll(songs);
        if (someSongsNotAdded)
            MusicUtils.showToast(context, R.string.msg_note_not_show_songs_was_added, "some_added2");
        songAdapter.notifyDataSetChanged();
    }

    int pendingAdCount = 0;

    AdView adView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_artist_detail);
        ButterKnife.bind(this);

        context = this;

        dataManager = LibraryManager.getInstance().getMusicRepository();

        presenter = new AddSongsPresenter(context);
        presenter.setListener(this);

        initToolbar();
        handleArguments(getIntent().getExtras());
        setupViews();
        // Posting on a new Handler defers ad loading until the current main-thread message,
        // including onCreate, has finished.
        if (MainHomeActivity.isLargeScreen && AdHelper.canShowAds(this))
            new Handler().post(this::showBannerAds);
    }

    /**
     * Written by the presenter through setSongExists and read in showSongs to decide whether to
     * warn about songs already added.
     */
    boolean someSongsNotAdded = false;

    @Override
    public void setSongExists(boolean b) {
        someSongsNotAdded = b;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_song_to_pl, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the checked songs with the playlist id and queue flag; completion comes back
        // through onSongsAdded.
        if (item.getItemId() == R.id.mp_action_save) {
            presenter.addSelectedSongs(songAdapter.getSelectedSongs(), playlistId, isPlayingQueue);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        // Detaches the presenter before the base teardown.
        presenter.detach();
        super.onDestroy();
    }


}
