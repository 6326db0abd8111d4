/*
 * Shows the service's playing queue and keeps it in step with the player. The fragment holds one
 * songs list that SongAdapter also holds, so refreshQueue clears and refills that same object from
 * MusicPlayerManager rather than replacing it. Player events reach it through PlayerInsideActivity
 * only between onResume and onPause. Because events missed while paused are not replayed, onResume
 * also reloads once. Taps, drags and menu requests come back from SongAdapter through the
 * ContentView callbacks and are passed on to MusicPlayerManager or SongPopupMenuHelper.
 */
package music.mp3.player.musicplayer.ui.player.fragments.playing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.callback.PlayerEventListener;
import app.ui.songlist.ContentView;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.helper.SongPopupMenuHelper;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.base.BaseFragment;
import music.mp3.player.musicplayer.ui.player.PlayerInsideActivity;
import music.mp3.player.musicplayer.ui.playlist.addsong.BrowseSongOptActivity;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;
import music.mp3.player.musicplayer.ui.songs.SongItemTouchCallback;

/**
 * Page 0 of the player pager: the playing queue. A tap plays that entry, the drag handle moves an
 * entry, the row menu (tag -911) removes, shares or shows one song, and the add button opens the
 * add-songs screen in queue mode. It listens to the player while resumed.
 */
public class PlayingQueueFragment extends BaseFragment implements PlayerEventListener, ContentView {

    @BindView(R.id.rv_playing_queue)
    RecyclerView rvPlayingQueue;
    @BindView(R.id.tv_queue_title)
    TextView tvQueueTitle;
    @BindView(R.id.iv_queue_add)
    ImageView ivQueueAdd;
    @BindView(R.id.iv_queue_back)
    ImageView ivQueueBack;

    /**
     * Taken in onCreate, before any view exists, and used later for the adapter, the layout
     * manager and the add-songs intent.
     */
    private Context context;
    /**
     * Kept from onCreateView so onDestroyView can release the bound views.
     */
    private Unbinder unbinder;
    private SongAdapter adapter;

    /**
     * Shared with the adapter; refilled in place from the service queue.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    public static PlayingQueueFragment newInstance() {
        Bundle args = new Bundle();
        PlayingQueueFragment fragment = new PlayingQueueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing_queue, container, false);
        // The bound fields are filled here and must exist before the RecyclerView setup below uses
        // rvPlayingQueue.
        unbinder = ButterKnife.bind(this, view);

        // Mode 4 shows the more button and the drag handle; rows play on tap.
        adapter = new SongAdapter(context, songs, "PLAYING_QUEUE", this);
        adapter.setMode(4);
        // The same -911L value is passed to SongPopupMenuHelper in showSongPopupMenu.
        adapter.setClickTime(-911L);
        SongItemTouchCallback callback = new SongItemTouchCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        // The adapter is handed the helper first, and the helper is attached to the list only
        // after the adapter has been set on it.
        adapter.setItemTouchHelper(itemTouchHelper);

        rvPlayingQueue.setLayoutManager(new LinearLayoutManager(context));
        rvPlayingQueue.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(rvPlayingQueue);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Live updates need a PlayerInsideActivity host. In any other host the list still reloads
        // on each resume but gets no events.
        if (getActivity() instanceof PlayerInsideActivity) {
            ((PlayerInsideActivity) getActivity()).addListener(this);
        }
        // The queue may have changed while no listener was attached.
        refreshQueue(true);
    }

    @Override
    public void onPause() {
        // Removes the listener added in onResume, so a paused fragment receives no player events.
        super.onPause();
        if (getActivity() instanceof PlayerInsideActivity) {
            ((PlayerInsideActivity) getActivity()).removeListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    /**
     * Reloads the list from the service and shows the number of songs in the title. With
     * scrollToCurrent the playing entry is brought into view.
     */
    private void refreshQueue(boolean scrollToCurrent) {
        // The adapter is null until onCreateView has run, so events that arrive before the views
        // exist are ignored.
        if (adapter == null) {
            return;
        }
        List<Song> queue = MusicPlayerManager.getPlayingQueue();
        songs.clear();
        // A null queue from the service leaves the list empty, and the title then ends in (0).
        if (queue != null) {
            songs.addAll(queue);
        }
        adapter.notifyDataSetChanged();
        // With 12 queued songs the title is the lb_playing_queue text followed by " (12)".
        tvQueueTitle.setText(getString(R.string.lb_playing_queue) + " (" + songs.size() + ")");
        int current = MusicPlayerManager.getQueuePosition();
        // The bounds check skips scrolling when the service reports no current entry, such as a
        // position of -1, or a position past the end of the reloaded list.
        if (scrollToCurrent && current >= 0 && current < songs.size()) {
            rvPlayingQueue.scrollToPosition(current);
        }
    }

    @OnClick(R.id.iv_queue_add)
    void onAddSongsToQueue() {
        Intent intent = new Intent(context, BrowseSongOptActivity.class);
        // BrowseSongOptActivity checks only whether this key is present, not its value, and the
        // whole extras bundle also reaches its presenter.
        intent.putExtra("PLAYING_QUEUE", 1);
        startActivity(intent);
    }

    @OnClick(R.id.iv_queue_back)
    void onBackToSongPage() {
        if (getActivity() instanceof PlayerInsideActivity) {
            ((PlayerInsideActivity) getActivity()).showSongPage();
        }
    }

    // Callbacks from SongAdapter

    @Override
    public void onSongClicked(Song song, int position) {
        // The adapter position is used directly as the queue index. This works because songs is a
        // full copy of the service queue in the same order.
        MusicPlayerManager.playAtIndex(position);
    }

    @Override
    public void showSongPopupMenu(View view, Song song, int position) {
        SongPopupMenuHelper popup = SongPopupMenuHelper.newInstance(song, -911L);
        popup.setShowParams(true, getChildFragmentManager());
        popup.show(getChildFragmentManager(), "popup_playing_queue");
    }

    /**
     * The adapter has already moved the row; the service queue follows.
     */
    @Override
    public void onItemMoved(int fromPos, int toPos) {
        // Only the service queue changes here, and no reload follows, because the adapter already
        // shows the new order.
        MusicPlayerManager.moveQueueItem(fromPos, toPos);
    }

    @Override
    public void onTrackSelected(int count) {
    }

    // Player events relayed by PlayerInsideActivity

    @Override
    public void onQueueChanged() {
        // Queue edits keep the current scroll position. Only service connection, shuffle changes
        // and resuming jump to the playing entry.
        refreshQueue(false);
    }

    @Override
    public void onQueueChangedEmpty() {
        refreshQueue(false);
    }

    @Override
    public void onMetaChanged() {
        refreshQueue(false);
    }

    @Override
    public void onPlayingPositionChanged() {
        refreshQueue(false);
    }

    @Override
    public void onMusicServiceConnected() {
        // The queue may be readable for the first time once the service connects, so the list is
        // reloaded and scrolled to the playing entry.
        refreshQueue(true);
    }

    @Override
    public void onMediaStoreChanged() {
        refreshQueue(false);
    }

    @Override
    public void onPlayStateChanged() {
        // Redraws the playing indicator.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRepeatModeChanged() {
    }

    @Override
    public void onShuffleModeChanged() {
        // A shuffle change reloads the list and scrolls to the playing entry, as on service
        // connection.
        refreshQueue(true);
    }

    @Override
    public void onSeekPositionChanged() {
    }

    @Override
    public void onAutoNextModeChanged() {
    }

    @Override
    public void onMusicServiceDisconnected() {
    }
}
