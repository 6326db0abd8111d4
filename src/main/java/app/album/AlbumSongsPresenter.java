package app.album;

import android.content.Context;

import base.SongListPresenter;
import config.AppSettings;
import events.AppEvent;
import events.EventType;
import g8.c_2;
import g8.m_2;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.models.Album;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Song list for one album; reloads itself on album, sort and song events while registered.
 */
public class AlbumSongsPresenter extends SongListPresenter {
    private Album album;

    public AlbumSongsPresenter(Context context) {
        super(context);
        // Registers on the event bus at construction; detachView unregisters, so every instance
        // must be detached.
        c_2.c().o(this);
    }

    @Override
    protected void setItem(Object key) {
        album = (Album) key;
    }

    @Override public void detachView() {
        super.detachView();
        c_2.c().q(this);
    }

    @Override protected List fetchSongs() {
        // Sort field and direction are read from settings on every fetch, so a sort change only
        // needs a reload.
        List album_songs = repository.getAlbumSongs(album.getAlbumName(),AppSettings.getAlbumDetailSort(context),AppSettings.getAlbumDetailSortAsc(context));
        // The repository may return null; callers always get a list.
        if(album_songs == null){
            return  new ArrayList();
        }
        return album_songs;
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        // setItem must run before any event arrives, since these branches dereference album.
        if (event.getType() == EventType.ALBUM_CHANGED || event.getType() == EventType.ALBUM_DETAIL_SORT) {
            loadData(album);
        } else if (event.getType() == EventType.ALBUM_DELETED) {
            // Deleting this album clears the list instead of reloading, because a reload would
            // query a name that no longer exists.
            if(event.getValue().equals(album.getAlbumName()) && getView()!=null) {
                ((AlbumView) getView()).updateSongList(new ArrayList());
            }
        } else {
            if (event.getType() == EventType.SONG_DELETED || event.getType() == EventType.SONG_LIST_CHANGED) {
                loadData(album);
            }

        }



    }
}
