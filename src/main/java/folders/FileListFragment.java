/*
 * Fragment that redraws its folder list when playback or library state changes. It registers with
 * the hosting activity's player events only while resumed. Queue, metadata, play-state,
 * media-store and service-connection callbacks ask the adapter to redraw its current items.
 * Position, seek, shuffle, repeat and auto-next events are ignored.
 */
package folders;

import app.callback.PlayerEventListener;
import app.ui.songlist.BaseMusicServiceActivity;
import music.mp3.player.musicplayer.ui.base.BaseFragment;
import music.mp3.player.musicplayer.ui.folder.tree.FileMemoryAdapter;

public class FileListFragment extends BaseFragment implements PlayerEventListener {

    /**
     * May be null; refreshAdapter checks before redrawing.
     */
    protected FileMemoryAdapter adapter;

    /**
     * Redraws the current list items without reloading them.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayingPositionChanged() {
    }

    @Override
    public void onShuffleModeChanged() {
    }

    @Override
    public void onQueueChangedEmpty() {
        refreshAdapter();
    }

    @Override
    public void onMusicServiceConnected() {
        refreshAdapter();
    }

    @Override
    public void onPlayStateChanged() {
        refreshAdapter();
    }

    @Override
    public void onRepeatModeChanged() {
    }

    @Override
    public void onSeekPositionChanged() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed on pause so events stop reaching the fragment while it is off screen; hosts of
        // other types are skipped.
        if(getActivity() instanceof BaseMusicServiceActivity)
            ((BaseMusicServiceActivity)getActivity()).removeListener(this);
    }

    @Override
    public void onResume() {
        if(getActivity() instanceof BaseMusicServiceActivity)  {
            ((BaseMusicServiceActivity)getActivity()).addListener(this);

            // Redraws once on resume because events raised while paused were not received.
            refreshAdapter();
        }
        super.onResume();
    }

    @Override
    public void onQueueChanged() {
        refreshAdapter();
    }

    @Override
    public void onMusicServiceDisconnected() {
        refreshAdapter();
    }

    @Override
    public void onMetaChanged() {
        refreshAdapter();
    }

    @Override
    public void onMediaStoreChanged() {
        refreshAdapter();
    }

    @Override
    public void onAutoNextModeChanged() {
    }
}
