/*
 * Turns a screen tag or a direct call into an EventBus sort event of the matching AppEvent type,
 * for whichever subscribers handle that type. postSortForTag maps each tag string to at most one
 * event; the other methods each post a fixed event, several of them the same one.
 */
package app.actions;

import android.content.Context;
import android.util.Log;

import app.event.EventType;
import app.event.AppEvent;

import org.greenrobot.eventbus.EventBus;

public class SortRequester {
    private Context context;

    public SortRequester(Context context) {
        this.context = context;
    }

    /**
     * Tags are compared with tag.equals, so a null tag throws NullPointerException; an unknown tag
     * posts nothing but is still logged. The tags are all distinct, so each call posts at most one
     * event.
     */
    public void postSortForTag(String tag){
        if(tag.equals("SONG"))
            EventBus.getDefault().post(new AppEvent(EventType.SONG_SORT));

        if(tag.equals("ARTIST_DETAILS"))
            EventBus.getDefault().post(new AppEvent(EventType.ARTIST_DETAILS_SORT));

        if(tag.equals("FOLDER_DETAILS"))
            EventBus.getDefault().post(new AppEvent(EventType.FOLDER_DETAILS_SORT));

        if(tag.equals("ALBUM_DETAILS"))
            EventBus.getDefault().post(new AppEvent(EventType.ALBUM_DETAIL_SORT));

        if(tag.equals("ADD_SONG_TO_PLAYLIST"))
            EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));

        // The book tag posts the same add-song playlist sort event as ADD_SONG_TO_PLAYLIST.
        if(tag.equals("ADD_SONG_TO_BOOK"))
            EventBus.getDefault().post(new AppEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));

        // Logged on every call, whatever the tag matched.
        Log.d("devuser", "fragmentTAg :: " + tag);

        if(tag.equals("ALBUM"))
            EventBus.getDefault().post(new AppEvent(EventType.ALBUM_SORT));

        if(tag.equals("ARTIST"))
            EventBus.getDefault().post(new AppEvent(EventType.ARTIST_SORT));

        if(tag.equals("PLAYLIST"))
            EventBus.getDefault().post(new AppEvent(EventType.PLAYLIST_SORT));

        if(tag.equals("AUDIO_BOOK"))
            EventBus.getDefault().post(new AppEvent(EventType.AUDIO_BOOK_SORT));

        if(tag.equals("GENRE_DETAILS"))
            EventBus.getDefault().post(new AppEvent(EventType.GENRE_DETAILS_SORT));

        if(tag.equals("GENRE"))
            EventBus.getDefault().post(new AppEvent(EventType.GENRE_SORT));
    }

    public void postArtistSort() {
        EventBus.getDefault().post(new AppEvent(EventType.ARTIST_SORT));
    }

    public void postPlaylistSort() {
        EventBus.getDefault().post(new AppEvent(EventType.PLAYLIST_SORT));
    }

    /**
     * Posts the same PLAYLIST_SORT event as postPlaylistSort and postPlaylistSortAgain.
     */
    public void postPlaylistSortFallback() {
        EventBus.getDefault().post(new AppEvent(EventType.PLAYLIST_SORT));
    }

    public void postGenreSort() {
        EventBus.getDefault().post(new AppEvent(EventType.GENRE_SORT));
    }

    public void postAlbumSort() {
        EventBus.getDefault().post(new AppEvent(EventType.ALBUM_SORT));
    }

    /**
     * Same ARTIST_SORT event as postArtistSort and postArtistSortAgain.
     */
    public void postArtistSortFallback() {
        EventBus.getDefault().post(new AppEvent(EventType.ARTIST_SORT));
    }

    public void postPlaylistSortAgain() {
        EventBus.getDefault().post(new AppEvent(EventType.PLAYLIST_SORT));
    }

    /**
     * Same ALBUM_SORT event as postAlbumSort.
     */
    public void postAlbumSortFallback() {
        EventBus.getDefault().post(new AppEvent(EventType.ALBUM_SORT));
    }

    public void postArtistSortAgain() {
        EventBus.getDefault().post(new AppEvent(EventType.ARTIST_SORT));
    }

    public void postSongSort() {
        EventBus.getDefault().post(new AppEvent(EventType.SONG_SORT));
    }

    /**
     * Same SONG_SORT event as postSongSort, postSongSortAgain and postSongSortLast.
     */
    public void postSongSortFallback() {
        EventBus.getDefault().post(new AppEvent(EventType.SONG_SORT));
    }

    public void postSongSortAgain() {
        EventBus.getDefault().post(new AppEvent(EventType.SONG_SORT));
    }

    public void postSongSortLast() {
        EventBus.getDefault().post(new AppEvent(EventType.SONG_SORT));
    }
}
