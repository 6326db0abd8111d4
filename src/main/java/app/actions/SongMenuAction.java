/*
 * Enumerates eleven song actions, from playing and queueing to sharing and deletion.
 */
package app.actions;

public enum SongMenuAction {
    PLAY,
    PLAY_NEXT,
    SHUFFLE_ALL,
    ADD_TO_QUEUE,
    ADD_TO_PLAY_LIST,
    ADD_TO_FAVORITES,
    RENAME,
    EXCLUDE,
    SHARE,
    DELETE,
	SMARTSHARE
}
