/*
 * Event-bus message carrying an int type code; META_CHANGE is the only code defined here.
 */
package app.event;

//used for eventbus: playback changes of the music service
public class PlaybackEvent {

    // the metadata (title, artist, cover) of the playing song changed
    public static final int META_CHANGE = 1;

    private final int type;

    public PlaybackEvent(int type){
        this.type = type;
    }

    public int getType(){
        return this.type;
    }
}
