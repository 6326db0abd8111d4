package app.callback;

/**
 * Callbacks for player events.
 */
public interface PlayerEventListener {
    /**
     * There are no default methods, so implementers must supply every callback.
     */
    void onJump();

    void onPlay();

    void onLoad();

    void onPaused();

    void onEnded();

    void onNext();

    void onMetaChanged();

    void onYield();

    void onUpdate();

    void onCancelled();

    void onQuit();

    void onRetry();
}
