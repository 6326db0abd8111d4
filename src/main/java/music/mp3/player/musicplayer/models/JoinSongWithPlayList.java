/*
 * Plain holder for one link between a song and a playlist: its own id, the two referenced ids and
 * the song's position in that playlist; the boxed ids may be null, while pos defaults to 0.
 */
package music.mp3.player.musicplayer.models;

public class JoinSongWithPlayList {
    private Long id;
    private Long songId;
    private Long playlistId;
    private int pos = 0;//position in playlist

    public JoinSongWithPlayList() {
    }

    /**
     * The DAO's readEntity calls this with the four column values in table order.
     */
    public JoinSongWithPlayList(Long id, Long songId, Long playlistId, int pos) {
        this.id = id;
        this.songId = songId;
        this.playlistId = playlistId;
        this.pos = pos;
    }

    public Long getId() {
        return id;
    }

    public Long getPlaylistId() {
        return playlistId;
    }

    public int getPos() {
        return pos;
    }

    public Long getSongId() {
        return songId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setSongId(Long songId) {
        this.songId = songId;
    }
}
