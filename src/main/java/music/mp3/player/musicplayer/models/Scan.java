/*
 * Holds a nullable key and a time value, which ScanDao moves to and from the database through
 * these getters and setters.
 */
package music.mp3.player.musicplayer.models;

/**
 * Entity mapped to table "SCAN": one row (id 1) holding the time of the last library scan.
 */
public class Scan {

    /**
     * Boxed, so the no-arg constructor leaves it null.
     */
    private Long id;
    private long time;

    public Scan() {
    }

    public Scan(Long id, long time) {
        this.id = id;
        this.time = time;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
