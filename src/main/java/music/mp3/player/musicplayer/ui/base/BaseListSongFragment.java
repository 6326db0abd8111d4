/*
 * Provides the shared base for song list screens: it binds the common song list layout, keeps the
 * loaded songs, and plays them through MusicPlayerManager on a row tap, play-in-order or shuffle.
 * It registers as a player event listener with a BaseMusicServiceActivity host in onResume and
 * removes itself in onPause; most player events just redraw the adapter. Search text goes to
 * presenter.submitQuery, and onSongsLoaded replaces the song list, switches the empty layout and
 * writes the song count into the search hint. adapter and presenter are never assigned in this
 * class, so they must be set before any method that uses them runs, including onDestroyView.
 */
package music.mp3.player.musicplayer.ui.base;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Optional;
import butterknife.Unbinder;

import app.util.MusicUtils;

import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import app.callback.PlayerEventListener;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.helper.SongPopupMenuHelper;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.main.CommonListSongActivity;
import music.mp3.player.musicplayer.ui.main.CommonListSongSelectActivity;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;

import helpers.MultiSelectHelper;

import app.ui.songlist.BaseMusicServiceActivity;
import app.ui.songlist.SongActionListener;
import app.ui.songlist.SongListPresenter;
import app.ui.songlist.SongSelectionListener;

import theme.ThemeColors;
import theme.ThemeManager;

public class BaseListSongFragment extends BaseFragment implements PlayerEventListener, SongActionListener, SongSelectionListener {


    @BindView(R.id.mp_swipe_refresh_list)
    protected SwipeRefreshLayout swipeRefreshDetail;
    @BindView(R.id.mp_rv_list)
    protected FastScrollRecyclerView rvListSong;
    @BindView(R.id.tv_list_empty)
    protected TextView tvNoData;
    @BindView(R.id.iv_list_empty)
    protected ImageView ivNoData;
    @BindView(R.id.mp_btn_play_shuffle)
    protected ViewGroup layoutBtnShuffle;
    @BindView(R.id.mp_btn_play_order)
    protected ViewGroup layoutBtnPlayOrder;

    @BindView(R.id.mp_ib_song_search)
    ImageView ibSongSearch;
    @BindView(R.id.mp_txt_search_title)
    protected TextView txtSearchTitle;
    @BindView(R.id.mp_actv_song_search_track)
    protected AutoCompleteTextView actvSongSearchTrack;
    @BindView(R.id.mp_rl_song_search)
    RelativeLayout rlSongSearch;

    @BindView(R.id.iv_play_shuffle)
    ImageView ivShuffleAll;
    @BindView(R.id.iv_player_order)
    ImageView ivPlayOrder;
    @BindView(R.id.mp_ll_ads_root)
    ViewGroup layoutEmpty;

    protected Context context;
    protected Unbinder unbinder;
    /**
     * onSongsLoaded refills this list in place. The same instance is passed to MusicPlayerManager
     * for row taps and for play-all.
     */
    protected ArrayList<Song> songs = new ArrayList<>();
    protected SongAdapter adapter;
    protected SongListPresenter presenter;
    /**
     * While this is empty, onSongsLoaded shows the song count in the search hint.
     */
    protected String searchText = "";
    protected int mode = 0;
    protected SongPopupMenuHelper popupMenuHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Arguments must be present, because they are read without a null check. The mode defaults
        // to 0 when the key is absent.
        mode = getArguments().getInt("INTENT_PARAM_MODE", 0);
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null)
            unbinder.unbind();
        // The presenter is detached after the views are unbound, so presenter must be non-null by
        // this point.
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so this fragment gets player events only while it is resumed.
        if (getActivity() instanceof BaseMusicServiceActivity) {
            ((BaseMusicServiceActivity) getActivity()).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        if (getActivity() instanceof BaseMusicServiceActivity) {
            ((BaseMusicServiceActivity) getActivity()).addListener(this);
            // Redrawing on resume picks up any changes missed while the listener was removed.
            refreshList();
        }
        super.onResume();
    }

    @Override
    public void onShuffleModeChanged() {

    }

    @Override
    public void onPlayStateChanged() {
        refreshList();
    }

    @Override
    public void onSongClicked(Song song, int position) {
        // Plays the whole current list, starting at the tapped position.
        MusicPlayerManager.playListAt(context, songs, position, true);
    }

    @Override
    public void onTrackSelected(int count) {
        // Only these two host types receive the selection count; any other host gets nothing.
        if (getActivity() instanceof CommonListSongActivity) {
            ((CommonListSongActivity) getActivity()).setSelectedCount(count);
        } else if (getActivity() instanceof CommonListSongSelectActivity) {
            ((CommonListSongSelectActivity) getActivity()).setSelectedCount(count);
        }
    }

    @Override
    public void onItemMoved(int fromPos, int toPos) {
        // Moving the item is delegated to MultiSelectHelper, with this fragment as the owner of
        // the list.
        MultiSelectHelper.moveItem(this, fromPos, toPos);
    }

    @Override
    public void onMusicServiceDisconnected() {

    }

    @OnClick({R.id.mp_ib_song_search, R.id.mp_txt_search_title})
    @Optional
    void onSearch() {
        // Works the same toggle as the object list: opening hides the title and disables the icon,
        // and closing does not make the icon clickable again.
        if (rlSongSearch.getVisibility() == View.GONE) {
            rlSongSearch.setVisibility(View.VISIBLE);
            actvSongSearchTrack.requestFocus();
            MusicUtils.toggleKeyboard(getActivity(), true);
            txtSearchTitle.setVisibility(View.GONE);
            ibSongSearch.setClickable(false);
        } else {
            rlSongSearch.setVisibility(View.GONE);
            txtSearchTitle.setVisibility(View.VISIBLE);
            MusicUtils.toggleKeyboard(getActivity(), false);
        }
    }

    @OnClick(R.id.mp_btn_clear_search_text)
    @Optional
    void onClearBoxSearch() {
        // A tap with text only clears the field; a tap on an empty field closes the search row.
        if (actvSongSearchTrack.getText() != null && !actvSongSearchTrack.getText().toString().isEmpty()) {
            actvSongSearchTrack.setText(null);
        } else {
            txtSearchTitle.setVisibility(View.VISIBLE);
            rlSongSearch.setVisibility(View.GONE);
            ibSongSearch.setClickable(true);
            MusicUtils.toggleKeyboard(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.mp_actv_song_search_track)
    @Optional
    void onTextChanged(CharSequence s, int start, int before, int count) {
        // A query is passed on when the previous or the new text is non-empty. For example, going
        // from "ab" to "" searches "" once, and later empty changes are skipped.
        if ((searchText != null && !searchText.isEmpty()) || (s != null && s.length() != 0)) {
            searchText = s.toString();
            searchSongs(searchText);
        }
    }

    @OnClick(2131362356)
    @Optional
    void playAllSongOrder() {
        // Plays the list in order from index 0; an empty or null list does nothing.
        if (songs != null && songs.size() > 0) {
            MusicPlayerManager.playInOrder(context, songs, 0, true);
        }
    }

    @OnClick(2131362357)
    @Optional
    void shuffleAllSongs() {
        if (songs != null && songs.size() > 0) {
            // Shuffles and plays the whole list; an empty or null list does nothing.
            MusicPlayerManager.shuffleAndPlay(context, songs, true);
        }
    }

    protected void applyTheme() {
        ThemeColors themeColors = ThemeManager.getCurrentTheme(getContext());
        // The theme accent color tints both play icons and the fast scroller.
        ivShuffleAll.setColorFilter(themeColors.getAccentColor());
        ivPlayOrder.setColorFilter(themeColors.getAccentColor());
        rvListSong.setPopupBgColor(themeColors.getAccentColor());
        rvListSong.setThumbColor(themeColors.getAccentColor());
    }

    public void refreshAdapter() {
        adapter.refresh();
    }

    @Override
    public void onRepeatModeChanged() {
    }


    @Override
    public void onMediaStoreChanged() {
        refreshList();
    }

    @Override
    public void onQueueChangedEmpty() {
        refreshList();
    }

    @Override
    public void onMusicServiceConnected() {
        refreshList();
    }

    @Override
    public void onMetaChanged() {
        refreshList();
    }

    @Override
    public void onPlayingPositionChanged() {
        refreshList();
    }

    @Override
    public void onQueueChanged() {
        refreshList();
    }

    private void refreshList() {
        // The adapter is null-checked here, so player events that arrive before it is set are
        // ignored.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public List getSongs() {
        // Passes the adapter's selected songs through presenter.intersectWith and returns its
        // result.
        return presenter.intersectWith(adapter.getSelectedSongs());
    }

    @Override
    public void setLoading(boolean isShuffle) {
        // When true, the adapter switches to mode 2 and refreshes, and both play buttons are
        // hidden. When false, it returns to mode 0, redraws, and shows the buttons again.
        if (isShuffle) {
            adapter.setMode(2);
            adapter.refresh();
            layoutBtnShuffle.setVisibility(View.GONE);
            layoutBtnPlayOrder.setVisibility(View.GONE);
        } else {
            adapter.setMode(0);
            adapter.notifyDataSetChanged();
            layoutBtnShuffle.setVisibility(View.VISIBLE);
            layoutBtnPlayOrder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSongPopupMenu(View view, Song song, int position) {
        try {
            // The view's tag is cast to Long. Any exception in building or showing the menu is
            // caught, and no menu appears.
            popupMenuHelper = SongPopupMenuHelper.newInstance(song, (Long) view.getTag());
            popupMenuHelper.setShowParams(true, getChildFragmentManager());
            popupMenuHelper.setHostFragment(this);
            popupMenuHelper.show(getChildFragmentManager(), popupMenuHelper.getTag());
        } catch (Exception e) {
        }
    }

    @Override
    public void onSeekPositionChanged() {

    }

    @Override
    public void onSongsLoaded(List songs) {
        // This stops the pull-to-refresh spinner if it is running.
        if (swipeRefreshDetail.isRefreshing()) {
            swipeRefreshDetail.setRefreshing(false);
        }
        // Clearing and then refilling keeps the same list instance; a null result leaves the list
        // empty.
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
        adapter.notifyDataSetChanged();
        if (this.songs.isEmpty()) {
            showEmptyLayout(true);
            // The hint is rewritten only when no search is active. With 12 songs, the hint becomes
            // getSearchHint() followed by " (12)".
            if (TextUtils.isEmpty(searchText)) {
                txtSearchTitle.setText(getSearchHintRes());
                actvSongSearchTrack.setHint(getSearchHintRes());
            }
        } else {
            showEmptyLayout(false);
            if (TextUtils.isEmpty(searchText)) {
                String searchHint = getSearchHint() + " (" + this.songs.size() + ")";
                txtSearchTitle.setText(searchHint);
                actvSongSearchTrack.setHint(searchHint);
            }
        }
    }

    @Override
    public void onAutoNextModeChanged() {

    }

    protected void searchSongs(String query) {
        // The presenter handles the query; results are shown when onSongsLoaded is called.
        presenter.submitQuery(query);
    }

    protected void setupPlayButtons() {
        // Mode 1 puts the adapter in its mode 1 and leaves the play buttons as the layout has
        // them.
        if (mode == 1) {
            adapter.setMode(1);
        } else {
            layoutBtnShuffle.setVisibility(View.VISIBLE);
            layoutBtnPlayOrder.setVisibility(View.VISIBLE);
        }
    }

    protected void setEmptyStateText() {
        tvNoData.setText(R.string.lb_no_songs);
        ivNoData.setImageResource(R.drawable.ic_song_cover_default);
    }

    protected void setupSearchBox() {
        MusicUtils.toggleKeyboard(getActivity(), false);
        // The field's background is tinted white, and editor actions are routed to
        // onSearchEditorAction.
        actvSongSearchTrack.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
        actvSongSearchTrack.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // These five IME actions submit the query. The method returns false, so the default action
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_NEXT) {
            searchSongs(actvSongSearchTrack.getText().toString());
            UtilsLib.showOrHideKeyboard(getHostActivity(), false);
            // A fresh Handler is tied to the looper of the thread handling the editor action. The
            // post is never cancelled, which is why focusSearchBox checks for null.
            new Handler().postDelayed(this::focusSearchBox, 200);
        }
        return false;
    }

    private void focusSearchBox() {
        // The view is unbound when it was destroyed before the delay ended.
        if (actvSongSearchTrack != null) actvSongSearchTrack.requestFocus();
    }

    protected void showEmptyLayout(boolean empty) {
        // layoutEmpty is shown for an empty list and hidden otherwise.
        if (empty) {
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
        }
    }
}
