/*
 * Carries both lists from one background query to the main thread as one emission.
 */
package app.playlist;

import java.util.List;

public class PlaylistLoadResult {
    public List playlists;
    public List allPlaylists;

    public PlaylistLoadResult(List playlists, List allPlaylists) {
        this.playlists = playlists;
        this.allPlaylists = allPlaylists;
    }
}
