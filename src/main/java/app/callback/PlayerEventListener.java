/*
 * Callback interface for player state changes: playback, queue, repeat, shuffle, seek, metadata,
 * auto-next, media store and service connection. No method takes arguments, so a listener reads
 * the current state itself.
 */
package app.callback;

/**
 * Callbacks for player events.
 */
public interface PlayerEventListener {
    void onPlayStateChanged();

    void onQueueChanged();

    void onRepeatModeChanged();

    void onQueueChangedEmpty();

    void onShuffleModeChanged();

    void onSeekPositionChanged();

    void onMetaChanged();

    void onAutoNextModeChanged();

    void onMediaStoreChanged();

    void onPlayingPositionChanged();

    void onMusicServiceConnected();

    void onMusicServiceDisconnected();
}
