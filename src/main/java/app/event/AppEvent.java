/*
 * Mutable payload posted on the event bus. Only the type is fixed at construction, and senders
 * fill in whichever other fields apply through setters. Subscribers check getType before reading
 * the rest.
 */
package app.event;

//used for eventbus
public class AppEvent {

    /**
     * Unset longs read as 0 and unset strings as null, so a receiver cannot tell an unset value
     * from a real zero.
     */
    private long time;
    private String path;
    private String title;
    private String data;
    private long playlistId;
    private String albumName;
    private String artistName;
    /**
     * This is the only final field. Receivers branch on it, so it must be passed to the
     * constructor and cannot change after posting.
     */
    private final EventType type;

    public AppEvent(EventType type){
        this.type = type;
    }

    public String getPath(){
        return this.path;
    }

    public String getTitle(){
        return this.title;
    }

    public EventType getType(){
        return this.type;
    }

    public long getTime(){
        return this.time;
    }

    public String getData(){
        return this.data;
    }

    public void setPath(String path){
        this.path = path;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setTime(long time){
        this.time = time;
    }

    public void setData(String data){
        this.data = data;
    }

    public long getPlaylistId(){
        return this.playlistId;
    }

    public void setPlaylistId(long playlistId){
        this.playlistId = playlistId;
    }

    public String getAlbumName(){
        return this.albumName;
    }

    public void setAlbumName(String albumName){
        this.albumName = albumName;
    }

    public String getArtistName(){
        return this.artistName;
    }

    public void setArtistName(String artistName){
        this.artistName = artistName;
    }
}
