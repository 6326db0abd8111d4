/*
 * Shows the songs of one album. The album passed to onItemSelected is kept, and loadSongs fetches
 * its songs in the sort order and direction from AppSettings, giving an empty list when none come
 * back. The presenter registers on the default EventBus when built and unregisters in detach.
 * Album, sort and song change events reload the list through onItemChanged, and deleting this
 * album empties the view.
 */
package app.album;

import android.content.Context;

import app.ui.songlist.SongListPresenter;
import app.settings.AppSettings;
import app.event.AppEvent;
import app.event.EventType;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.models.Album;

import org.greenrobot.eventbus.ThreadMode;

public class AlbumSongsPresenter extends SongListPresenter {
    private Album album;

    public AlbumSongsPresenter(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onItemSelected(Object key) {
        // Until this runs, album is null, and both loadSongs and onMessageEvent read it.
        album = (Album) key;
    }

    @Override public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    @Override protected List loadSongs() {
        List album_songs = settings.getAlbumSongs(album.getAlbumName(),AppSettings.getSongInAlbumSort(context),AppSettings.isSongInAlbumAscending(context));
        if(album_songs == null){
            return  new ArrayList();
        }
        return album_songs;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        if (event.getType() == EventType.ALBUM_CHANGED || event.getType() == EventType.ALBUM_DETAIL_SORT) {
            onItemChanged(album);
        } else if (event.getType() == EventType.ALBUM_DELETED) {
            // The event data is compared with this album's name, so deleting some other album
            // leaves the view alone.
            if(event.getData().equals(album.getAlbumName()) && getListener()!=null) {
                ((AlbumView) getListener()).onSongsLoaded(new ArrayList());
            }
        } else {
            if (event.getType() == EventType.SONG_DELETED || event.getType() == EventType.SONG_LIST_CHANGED) {
                onItemChanged(album);
            }

        }



    }
}
