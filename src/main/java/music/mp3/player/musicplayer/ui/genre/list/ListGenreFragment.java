/*
 * Lists all genres through a GenreListPresenter and a GenreAdapter, with search, an empty state
 * and a genre count in the title. The mode argument picks the adapter's view mode, and mode 2 is
 * multi-select. In that mode the songs of the checked genres are gathered into the base class's
 * items: onGenreSelected records the genre as pending and asks the presenter for its songs,
 * onGenreSongsLoaded adds them only if the genre is still pending, and onGenreDeselected removes
 * them again by genre name. Tapping a genre opens its song list, in a selecting activity when in
 * mode 2.
 */
package music.mp3.player.musicplayer.ui.genre.list;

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

import java.util.ArrayList;
import java.util.List;

import genrelist.GenreListPresenter;
import genrelist.GenreListView;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.helper.ContextMenuHelper;
import music.mp3.player.musicplayer.models.Genre;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.base.BaseListObjFragment;
import music.mp3.player.musicplayer.ui.main.CommonListSongActivity;
import music.mp3.player.musicplayer.ui.main.CommonListSongSelectActivity;

public class ListGenreFragment
        extends BaseListObjFragment
        implements GenreListView {

    @BindView(R.id.mp_coordinator_layout_main) ViewGroup listContainer;
    /**
     * The same list instance is handed to the adapter and only refilled in place, never replaced.
     */
    private List genres = new ArrayList<>();
    private GenreAdapter adapter;
    private GenreListPresenter presenter;
    /**
     * Genres whose songs were requested and have not arrived yet; this is separate from the
     * adapter's own checked set.
     */
    private List selectedGenres = new ArrayList();
    /**
     * Stops showAds from adding the native ad view a second time.
     */
    private boolean adsShown = false;

    private void reloadGenres() {
        presenter.loadGenres();
    }

    public static ListGenreFragment newInstance() {
        Bundle args = new Bundle();
        ListGenreFragment fragment = new ListGenreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ListGenreFragment newInstanceWithMode(int mode) {
        Bundle args = new Bundle();
        args.putInt("INTENT_PARAM_MODE", mode);
        ListGenreFragment fragment = new ListGenreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void applyAdapterMode() {
        // A mode outside 0 to 2 leaves the adapter at its default of 0.
        switch (mode) {
            case 0:
                adapter.setViewMode(0);
                break;
            case 1:
                adapter.setViewMode(1);
                break;
            case 2:
                adapter.setViewMode(2);
                break;
        }
    }

    @Override
    protected int getSelectedCount() {
        return adapter.getSelectedGenres().size();
    }

    @Override
    protected void initViews() {
        super.initViews();

        tvNoData.setText(R.string.msg_no_genre);
        ivNoData.setImageResource(R.drawable.ic_genre_toolbar);

        adapter = new GenreAdapter(context, genres, this);
        applyAdapterMode();
        rvList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);

        presenter.setListener(this);
        presenter.loadGenres();
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(this::reloadGenres);

        // An ad is shown here only if one is already loaded; adsShown is set afterwards, so this
        // call still passes the check in showAds.
        if (AdHolder.nativeAd != null) {
            showAds();
            adsShown = true;
        }
    }

    @Override
    public void onItemsLoaded(List genres) {
        // Stops any pull-to-refresh spinner before the list changes.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        // Refilling instead of replacing keeps the adapter pointed at this list; a null result is
        // treated as empty.
        this.genres.clear();
        if (genres != null) {
            this.genres.addAll(genres);
        }
        adapter.notifyDataSetChanged();

        if (this.genres.isEmpty() == true) {
            // The title and hint change only when there is no search text, so search results do
            // not overwrite them.
            if (TextUtils.isEmpty(searchText)) {
                tvSearchTitle.setText(getSearchHintRes());
                actvSearch.setHint(getSearchHintRes());
            }
            showEmptyState(true);
        } else {
            if (TextUtils.isEmpty(searchText)) {
                // For example, 12 genres give the search hint followed by " (12)".
                String strTitle = getSearchHint() + " (" + this.genres.size() + ")";
                tvSearchTitle.setText(strTitle);
                actvSearch.setHint(strTitle);
            }
            showEmptyState(false);
        }
    }

    @Override
    protected void onSearchQueryChanged(String query) {
        presenter.search(query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GenreListPresenter(context);
        presenter.setListener(this);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the view goes away, so it no longer reports to this
        // fragment.
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onFirstVisible() {
    }

    @Override
    public void onGenreClicked(Genre genre) {
        // Mode 2 opens the selecting song list; otherwise the result-returning activity starts
        // with request code 14, and only if the context is an Activity.
        if (mode == 2) {
            Intent intent = new Intent(context, CommonListSongSelectActivity.class);
            intent.putExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DETAILS", genre);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, CommonListSongActivity.class);
            intent.putExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DETAILS", genre);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 14);
            }
        }
    }

    @Override
    public void onGenreMoreClicked(View view, Genre genre, int position) {
        ContextMenuHelper contextMenuHelper = ContextMenuHelper.newInstanceWithParcelable(genre);
        contextMenuHelper.show(getChildFragmentManager(), contextMenuHelper.getTag());
    }

    @Override
    public String getListType() {
        return "GENRE";
    }

    @Override
    public void onDataChanged() {
        // Resets the adapter's checks, the gathered songs and the pending genres together, so none
        // is left out of step with the others.
        adapter.clearSelection();
        items.clear();
        selectedGenres.clear();
        notifySelectMode();
    }

    @Override
    public void onGenreSelected(Genre genre) {
        notifySelectMode();
        // A genre already pending is not requested a second time.
        if (!selectedGenres.contains(genre)) {
            selectedGenres.add(genre);
            presenter.selectGenre(genre);
        }
    }

    @Override
    public void onGenreDeselected(Genre genre) {
        notifySelectMode();
        // This drops a pending request, so songs that arrive late are ignored; songs already added
        // are removed below.
        selectedGenres.remove(genre);

        // Goes backwards so removing an entry does not skip the next one. Matching is on the
        // song's genreName against the genre name.
        for (int i = items.size() - 1; i >= 0; i--) {
            // String.valueOf turns a null genreName into "null", so such songs match only a genre
            // with exactly that name.
            if (String.valueOf(((Song) items.get(i)).genreName).equals(genre.getGenreName())) {
                items.remove(i);
            }
        }
    }

    @Override
    public void onGenreSongsLoaded(List songs, Genre genre) {
        // If the genre was deselected before its songs arrived, the index is -1 and the songs are
        // discarded; otherwise they are added once and the genre stops being pending.
        int index = selectedGenres.indexOf(genre);
        if (index >= 0) {
            items.addAll(songs);
            selectedGenres.remove(index);
        }
    }

    @Override
    public void showAds() {
        // Builds the native ad view into the bottom banner, but only if initViews has not already
        // shown one.
        if (!adsShown) {
            AdHelper.createNativeAdView(getActivity(), AdHolder.nativeAd, R.layout.view_ads_in_song_list, llBannerBottom);
        }
    }

    @Override
    public void hideAds() {

    }
}
