/*
 * Shows the artist list inside the shared list-fragment base and, in multi-select mode, gathers
 * the songs of checked artists into the base's items list. The presenter is created in onCreate
 * and used by initViews. initViews builds the adapter over the artists field, applies the mode and
 * asks for a load; the presenter answers through showArtists, which refills the list, sets the
 * title or empty state, and may post a ready event. Selecting an artist queues it in
 * pendingArtists and requests its songs. showArtistSongs keeps songs only for artists still
 * queued, and deselecting drops the queue entry and that artist's songs.
 */
package music.mp3.player.musicplayer.ui.artist.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import app.util.AdHelper;
import app.util.AdHolder;

import app.event.EventType;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.helper.ContextMenuHelper;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.addfromartist.list.BrowseArtistListActivity;
import music.mp3.player.musicplayer.ui.base.BaseListObjFragment;
import music.mp3.player.musicplayer.ui.main.CommonListSongActivity;
import music.mp3.player.musicplayer.ui.main.CommonListSongSelectActivity;

import app.artists.ArtistsPresenter;
import app.artists.ArtistsView;

public class ListArtistFragment extends BaseListObjFragment implements ArtistsView {
    @BindView(R.id.mp_coordinator_layout_main)
    ViewGroup listContainer;

    private ArtistsPresenter presenter;
    private ArtistAdapter adapter;

    /**
     * The same list the adapter holds; showArtists refills it in place so the adapter sees the new
     * rows.
     */
    private List<Artist> artists = new ArrayList<>();

    private boolean adsShown = false;
    /**
     * Artists whose songs were requested but have not arrived yet.
     */
    private List<Artist> pendingArtists = new ArrayList<>();
    int selectedPosition = 0;

    private void reloadArtists() {
        presenter.loadArtists();
    }

    public static ListArtistFragment newInstance() {
        Bundle args = new Bundle();
        ListArtistFragment fragment = new ListArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ListArtistFragment newInstanceWithMode(int mode) {
        Bundle args = new Bundle();
        args.putInt("INTENT_PARAM_MODE", mode);
        ListArtistFragment fragment = new ListArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void applyAdapterMode() {
        // Any mode other than 0–2 leaves the adapter at its default of 0.
        switch (mode) {
            case 0:
                adapter.setMode(0);
                break;
            case 1:
                adapter.setMode(1);
                break;
            case 2:
                adapter.setMode(2);
                break;
        }
    }

    @Override
    public void onArtistClicked(Artist artist) {
        // listener for adapter
        if (mode == 1) {
            if (getActivity() instanceof BrowseArtistListActivity) {
                ((BrowseArtistListActivity) getActivity()).openArtistDetails(artist);
            }
        } else if (mode == 2) {
            Intent intent = new Intent(context, CommonListSongSelectActivity.class);
            intent.putExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DETAILS", artist);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, CommonListSongActivity.class);
            intent.putExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DETAILS", artist);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 14);
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showArtistSongs(List songs, Artist artist) {
        // Songs arriving after a deselect, or after onDataChanged cleared the queue, are not found
        // here and are dropped.
        int index = pendingArtists.indexOf(artist);
        if (index >= 0) {
            items.addAll(songs);
            pendingArtists.remove(index);
        }
    }

    @Override
    public void showAds() {
        // Once initViews has set adsShown, later calls, including refreshBannerAd, add nothing.
        if (!adsShown)
            AdHelper.createNativeAdView(
                    getActivity(),
                    AdHolder.nativeAd,
                    R.layout.view_ads_in_song_list,
                    llBannerBottom);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    protected void onSearchQueryChanged(String q) {
        presenter.onSearchQueryChanged(q);
    }

    @Override
    protected int getSelectedCount() {
        // The count comes from the adapter's shared selection list.
        return adapter.getSelectedArtists().size();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivNoData.setImageResource(R.drawable.ic_cover_artist_default);
        tvNoData.setText(R.string.msg_no_artist);

        adapter = new ArtistAdapter(context, artists, this);
        applyAdapterMode();

        rvList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
        presenter.loadArtists();

        // The pull gesture is turned off, yet the listener is still set, so enabling the gesture
        // elsewhere would reload.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(() -> reloadArtists());

        // adsShown is set after the first call, so a later showAds does nothing.
        if (AdHolder.nativeAd != null) {
             // native ad
            showAds();
            adsShown = true;
        }
    }

    @Override
    public void onArtistMenuClicked(View view, Artist artist, int position) {
        // The artist goes into the context menu dialog as a parcelable, and the dialog is shown in
        // the child fragment manager.
        ContextMenuHelper dialog = ContextMenuHelper.newInstanceWithParcelable(artist);
        dialog.show(getChildFragmentManager(), dialog.getTag());
    }

    @Override
    public void onArtistDeselected(Artist artist) {
        notifySelectMode();
        pendingArtists.remove(artist);
        // Walking backwards keeps indices still to be visited valid after each removal. Songs
        // match by artist name, and a null name becomes the text "null".
        int index = items.size() - 1;
        while (index >= 0) {
            if (String.valueOf(((Song) items.get(index)).artistName).equals(artist.getArtistName()))
                items.remove(index);
            --index;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ArtistsPresenter(context);
        presenter.setListener(this);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached while the view still exists, so later callbacks do not touch
        // destroyed views.
        presenter.detach();
        super.onDestroyView();
    }

    public Artist findArtistForSong(Song song) {
        // Returns null before onCreate has made the presenter. Otherwise it scans the presenter's
        // artists and returns the first exact name match, or null if none matches.
        if (presenter == null) return null;
        List<Artist> searchArtists = presenter.getArtists();
        String targetArtistName = song.getArtistName();

        Artist artist = null;
        for (Artist candidate : searchArtists) {
            if (candidate.getArtistName().equals(targetArtistName)) {
                artist = candidate;
                break;
            }
        }
        return artist;
    }

    @Override
    public void showArtists(List artists) {
        // Flags the fragment as active on every delivery, even an empty one.
        active = true;
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        this.artists.clear();
        // A null result is treated as an empty list.
        if (artists != null) this.artists.addAll(artists);

        hideLoading();
        adapter.notifyDataSetChanged();

        if (this.artists.isEmpty()) {
            // The title is set only when no search is typed: with 12 artists it reads the hint
            // plus " (12)".
            if (TextUtils.isEmpty(searchText)) {
                tvSearchTitle.setText(getSearchHintRes());
                actvSearch.setHint(getSearchHintRes());
            }
            showEmptyState(true);
        } else {
            if (TextUtils.isEmpty(searchText)) {
                String title = getSearchHint() + " (" + this.artists.size() + ")";
                tvSearchTitle.setText(title);
                actvSearch.setHint(title);
            }
            showEmptyState(false);
        }

        // userVisible is cleared here, so the ready event is posted once per time that flag is
        // set.
        if (userVisible) {
            userVisible = false;
            EventBus.getDefault().post(EventType.ARTIST_LIST_READY);
        }
    }

    @Override
    public void onArtistSelected(Artist artist) {
        notifySelectMode();
        // No request is made when the artist is already queued or its songs are already in items,
        // so reselecting quickly does not duplicate songs.
        if (!pendingArtists.contains(artist) && !hasSongsOf(artist)) {
            pendingArtists.add(artist);
            presenter.loadArtistSongs(artist);
        }
    }

    private boolean hasSongsOf(Artist artist) {
        for (Object item : items) {
            if (String.valueOf(((Song) item).artistName).equals(artist.getArtistName())) return true;
        }
        return false;
    }

    @Override
    public String getListType() {
        return "ARTIST";
    }

    /**
     * Called when the shared native ad has loaded.
     */
    @Override
    public void refreshBannerAd() {
        showAds();
    }

    /**
     * The presenter has re-sorted the list; the top of the new order is shown.
     */
    @Override
    public void onSortChanged() {
        // rvList is checked because this can run while the view does not exist.
        if (rvList != null) {
            rvList.scrollToPosition(0);
        }
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    /**
     * The artist rows have no play or shuffle buttons; a row tap opens the artist's songs.
     */
    @Override
    public void onArtistPlayClicked(Artist artist) {
    }

    @Override
    public void onArtistShuffleClicked(Artist artist) {
    }

    @Override
    public void onDataChanged() {
        // Selection, gathered songs and the queue are all reset together, so none of them points
        // at data from before the change.
        adapter.clearSelection();
        items.clear();
        pendingArtists.clear();
        notifySelectMode();
    }

}
