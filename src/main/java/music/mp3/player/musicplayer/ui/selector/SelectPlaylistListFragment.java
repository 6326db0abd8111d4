/*
 * Lists the user's playlists with checkboxes and turns each tick into songs in the inherited items
 * list. A tick queues the playlist in selectedPlaylists and asks PlaylistPresenter for its songs.
 * showSongs later adds those songs to items and records them in songsByPlaylist, and an untick
 * takes that record back out of items. Presenter results reach the views only while isActive
 * holds. onDataChanged resets the adapter selection, items and both bookkeeping collections
 * together. The playlists list is shared with PlaylistAdapter and refilled in place.
 */
package music.mp3.player.musicplayer.ui.selector;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.playlist.PlaylistPresenter;
import app.playlist.PlaylistView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.ui.base.BaseListObjFragment;
import music.mp3.player.musicplayer.ui.main.CommonListSongSelectActivity;
import music.mp3.player.musicplayer.ui.playlist.list.PlaylistAdapter;

/**
 * Playlist tab of the multi-select screen; ticking a playlist loads its songs into the shared
 * selection list, items. Only the user playlists are listed, not the built-in ones.
 */
public class SelectPlaylistListFragment extends BaseListObjFragment implements PlaylistView {

    private List<Playlist> playlists = new ArrayList<>();
    private PlaylistAdapter playlistAdapter;
    private PlaylistPresenter presenter;

    /**
     * Playlists whose songs are still loading; an entry is removed once its songs have been added
     * to items.
     */
    private List<Playlist> selectedPlaylists = new ArrayList<>();
    /**
     * Songs added to items for each ticked playlist, by playlist id, so unticking removes exactly
     * those entries again.
     */
    private Map<Long, List> songsByPlaylist = new HashMap<>();

    public static SelectPlaylistListFragment newInstance() {
        Bundle args = new Bundle();
        SelectPlaylistListFragment fragment = new SelectPlaylistListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing, because the first load is started in initViews.
     */
    @Override
    public void onFirstVisible() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before initViews runs, so initViews can call it directly.
        presenter = new PlaylistPresenter(context);
        presenter.setListener(this);
        // Mode 2 matches the mode passed to PlaylistAdapter below, the checkbox mode used on this
        // screen.
        mode = 2;
    }

    @Override
    protected void onSearchQueryChanged(String newText) {
        presenter.submitSearch(newText);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvNoData.setText(R.string.msg_no_playlist);
        ivNoData.setImageResource(R.drawable.ic_playlist_toolbar);
        playlistAdapter = new PlaylistAdapter(context, playlists, this, 2);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.setAdapter(playlistAdapter);

        // Pull-to-refresh is turned off. The listener below stays set but cannot be triggered by a
        // swipe while it is disabled.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(() -> refreshPlaylists());

        // The load starts only after the adapter is set, since showFilteredPlaylists notifies
        // playlistAdapter.
        presenter.setListener(this);
        presenter.ensureLoaded();

        if (btnSortList != null) {
            btnSortList.setVisibility(View.GONE);
        }
    }

    private void refreshPlaylists() {
        presenter.ensureLoaded();
    }

    /**
     * Views stay usable from initViews until onDestroyView, so presenter events reload the list
     * only in that window.
     */
    @Override
    public boolean isActive() {
        return playlistAdapter != null && getView() != null;
    }

    /**
     * Receives the built-in playlists (recently added, most played, ...), which are not offered
     * for selection here.
     */
    @Override
    public void showPlaylists(List list) {
    }

    @Override
    public void showFilteredPlaylists(List list) {
        // Stops the spinner in case a refresh was showing it.
        if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);

        // Copied into, not replaced, because playlistAdapter holds this same list object.
        this.playlists.clear();
        if (list != null) {
            this.playlists.addAll(list);
        }
        playlistAdapter.notifyDataSetChanged();
        if (this.playlists.isEmpty()) {
            // While a query is typed, the title and hint are left as they are and change only when
            // the query is empty.
            if (TextUtils.isEmpty(searchText)) {
                tvSearchTitle.setText(getSearchHintRes());
                actvSearch.setHint(getSearchHintRes());
            }
            showEmptyState(true);
        } else {
            if (TextUtils.isEmpty(searchText)) {
                // With 5 playlists and no query, both the title and the hint read the search hint
                // followed by " (5)".
                String hint = getSearchHint() + " (" + this.playlists.size() + ")";
                tvSearchTitle.setText(hint);
                actvSearch.setHint(hint);
            }
            showEmptyState(false);
        }
    }

    @Override
    public void showSongs(List list, Playlist playlist) {
        // Songs are added only if the playlist is still pending; if it was unticked before its
        // songs arrived, the result is dropped.
        int index = selectedPlaylists.indexOf(playlist);
        if (index >= 0) {
            // A copy is stored, so the entries removed on untick are exactly those added here,
            // whatever the presenter later does with its own list. A null result is stored as an
            // empty list.
            List songs = list == null ? new ArrayList() : new ArrayList(list);
            items.addAll(songs);
            // Recording even an empty list marks the playlist as loaded, so onPlaylistChecked
            // ignores a repeat tick.
            songsByPlaylist.put(playlist.getId(), songs);
            selectedPlaylists.remove(index);
        }
    }

    @Override
    public void onPlaylistClicked(Playlist playlist) {
        // Tapping a row opens that playlist's songs for selection instead of ticking it.
        Intent intent = new Intent(context, CommonListSongSelectActivity.class);
        intent.putExtra("PLAYLIST_DETAILS", playlist.getId().longValue());
        intent.putExtra("PLAYLIST_DETAILS_NAME", playlist.getShowedPlaylistName());
        startActivity(intent);
    }

    /**
     * In mode 2 PlaylistAdapter reports a ticked checkbox through onPlaylistChecked.
     */
    @Override
    public void onPlaylistChecked(Playlist playlist) {
        notifySelectMode();
        // Blocks a repeat selection so the same playlist's songs are not loaded twice.
        if (selectedPlaylists.contains(playlist) || songsByPlaylist.containsKey(playlist.getId())) {
            return;
        }
        selectedPlaylists.add(playlist);
        presenter.loadSongs(playlist);
    }

    /**
     * In mode 2 PlaylistAdapter reports an unticked checkbox through onPlaylistUnchecked.
     */
    @Override
    public void onPlaylistUnchecked(Playlist playlist) {
        notifySelectMode();
        // Removing a pending playlist here is what makes showSongs drop its late result.
        selectedPlaylists.remove(playlist);
        // Nothing has been recorded yet for a playlist still loading, so null here means there is
        // nothing to take out of items.
        List songs = songsByPlaylist.remove(playlist.getId());
        if (songs != null) {
            // Removes one entry per loaded song, so songs that another ticked playlist also added
            // stay in items.
            for (Object song : songs) {
                // For example, if playlists A and B both hold song S, items holds S twice.
                // Unticking A removes one copy, and S stays for B.
                items.remove(song);
            }
        }
    }

    @Override
    public void onMoreClicked(View view, Playlist playlist, int pos) {
    }

    @Override
    protected int getSelectedCount() {
        // The count comes from the adapter's selection, not from selectedPlaylists, which is only
        // the pending loads.
        return playlistAdapter.getSelectedPlaylists().size();
    }

    @Override
    public String getListType() {
        return "PLAYLIST";
    }

    @Override
    public void onDataChanged() {
        // Clears the adapter selection, the collected songs and the pending loads together so they
        // stay in step.
        playlistAdapter.clearSelection();
        items.clear();
        selectedPlaylists.clear();
        songsByPlaylist.clear();
        notifySelectMode();
    }

    @Override
    public void onDestroyView() {
        // Detaches before super so presenter callbacks do not reach views that are being torn
        // down.
        presenter.detach();
        super.onDestroyView();
    }
}
