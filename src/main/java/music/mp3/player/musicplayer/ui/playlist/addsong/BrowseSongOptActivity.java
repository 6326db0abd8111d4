/*
 * Lets the user pick songs and add them to the target named in the launching intent's extras. The
 * activity is a passive view for AddSongToPlaylistPresenter. onCreate binds the views and builds
 * the adapter, then hands the extras to the presenter, which loads the candidate songs and
 * delivers them through showSongs. Search text, the save action and returning from a picker all go
 * back to the presenter, which answers through showSongs, showMessage or finishAction. The songs
 * list is one object shared with SongAdapter, so it is refilled rather than replaced.
 */
package music.mp3.player.musicplayer.ui.playlist.addsong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.playlist2.AddSongToPlaylistPresenter;
import app.playlist2.PlaylistAddView;
import app.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.addfromalbum.list.BrowseAlbumListActivity;
import music.mp3.player.musicplayer.ui.addfromartist.list.BrowseArtistListActivity;
import music.mp3.player.musicplayer.ui.addfromfolder.list.BrowseFolderListActivity;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;

import theme.ThemeColors;
import theme.ThemeManager;

/**
 * Hub for adding songs to a playlist (PLAYLIST_ID) or to the playing queue (PLAYING_QUEUE): it
 * lists every song not yet in the target, filtered by a search box, and opens the album, artist
 * and folder pickers with the same target.
 */
public class BrowseSongOptActivity extends BaseActivity implements PlaylistAddView {

    private Context context;
    private AddSongToPlaylistPresenter presenter;
    private SongAdapter songAdapter;

    /**
     * Shared with the adapter and refilled in place by showSongs.
     */
    private ArrayList songs = new ArrayList();

    /**
     * Set once in onCreate. Within this class it only decides whether finishAction shows a toast.
     */
    private boolean isPlayingQueue = false;

    @BindView(R.id.root_root_container)
    View container;

    @BindView(R.id.toolbar_second)
    Toolbar toolbar;

    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.rv_list_song)
    FastScrollRecyclerView rvListSong;

    @BindView(R.id.et_search_song)
    EditText etSearchSong;

    @BindView(R.id.cb_select_all)
    CheckBox selectAllCb;

    @BindView(R.id.tv_list_empty)
    TextView tvListEmpty;

    /**
     * Must run after ButterKnife.bind, because it uses toolbar, container and rvListSong.
     * getSupportActionBar returns the toolbar only after setSupportActionBar has been called.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyBackground(container);
        final ThemeColors colors = ThemeManager.getCurrentTheme(getActivityContext());
        // The fast-scroll popup and thumb both take the current theme's accent color.
        rvListSong.setPopupBgColor(colors.getAccentColor());
        rvListSong.setThumbColor(colors.getAccentColor());
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    private void setupViews() {
        // No callback listener is given, so the selection stays inside the adapter and is read
        // back with getSelectedSongs when saving.
        songAdapter = new SongAdapter(context, songs, "ADD_SONG_TO_PLAYLIST", null);
        songAdapter.setMode(1);
        rvListSong.setLayoutManager(new LinearLayoutManager(context));
        rvListSong.setAdapter(songAdapter);

        selectAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking selects every song now listed, and unticking refreshes the adapter.
                if (isChecked)
                    songAdapter.selectAll();
                else
                    songAdapter.refresh();
            }
        });

        // Every change goes to the presenter, which debounces it and filters the loaded songs.
        etSearchSong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.submitQuery(s.toString());
            }
        });
    }

    /**
     * The album, artist and folder pickers get the same target as this screen.
     */
    private void openBrowser(Class<?> activityClass) {
        // If the launching intent had no extras, the picker starts without a target.
        Intent intent = new Intent(context, activityClass);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    @OnClick(R.id.vg_browse_album)
    void onBrowseAlbums() {
        openBrowser(BrowseAlbumListActivity.class);
    }

    @OnClick(R.id.vg_browse_artist)
    void onBrowseArtists() {
        openBrowser(BrowseArtistListActivity.class);
    }

    @OnClick(R.id.vg_browse_folder)
    void onBrowseFolders() {
        openBrowser(BrowseFolderListActivity.class);
    }

    @Override
    public void showSongs(List data) {
        songs.clear();
        // A null list is shown as empty, and the empty message becomes visible.
        if (data != null)
            songs.addAll(data);
        tvListEmpty.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        // If the box was ticked, this fires its listener, so the adapter is refreshed there and
        // again below. A new list never starts with everything selected.
        selectAllCb.setChecked(false);
        songAdapter.refresh();
    }

    @Override
    public void showMessage(String message) {
        // Presenter messages replace the toolbar title rather than appearing as toasts.
        setToolbarTitle(message);
    }

    @Override
    public void finishAction() {
        // Queue additions close without a toast, as in the other browse screens.
        if (!isPlayingQueue)
            MusicUtils.showToast(context, R.string.msg_add_song_to_playlist_success, "add_s2plok");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_song_opt);
        ButterKnife.bind(this);

        context = this;

        Bundle extras = getIntent().getExtras();
        // Only the presence of the key counts. PlayingQueueFragment puts 1, but any value gives
        // the same result.
        isPlayingQueue = extras != null && extras.containsKey("PLAYING_QUEUE");

        initToolbar();
        setupViews();

        // The presenter is created and given its listener only after the views and adapter exist,
        // so any showSongs it sends finds them ready.
        presenter = new AddSongToPlaylistPresenter(context);
        presenter.setListener(this);
        presenter.readArguments(extras);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Songs added from the album, artist or folder pickers are no longer offered here.
        presenter.refreshSongs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_song_to_pl, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mp_action_save) {
            // The adapter's current selection is passed as it is, even when it is empty.
            presenter.addSelectedSongs(songAdapter.getSelectedSongs());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before super so it stops calling back into this activity.
        presenter.detach();
        super.onDestroy();
    }
}
