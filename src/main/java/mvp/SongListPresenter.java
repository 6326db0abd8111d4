/*
 * Supplies the shared song-list presenter with every library song, sorted by the saved song sort
 * field and direction. Bus events that change which songs are listed or their order call
 * onItemChanged with 0.
 */
package mvp;

import android.content.Context;

import app.event.AppEvent;
import app.event.EventType;
import app.settings.AppSettings;

import java.util.List;

import music.mp3.player.musicplayer.models.Song;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Songs tab's list: every song of the library in the user's song sort order. Reloads when a
 * scan, a delete, the hide-short-songs option or the sort popup changes the list. Registers on the
 * event bus when built; detach unregisters.
 */
public class SongListPresenter extends app.ui.songlist.SongListPresenter {

    public SongListPresenter(Context context) {
        super(context);
        // Registers only after the base constructor has run. detach must be called to unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    protected List<Song> loadSongs() {
        // The sort field and direction are read on every load, so a SONG_SORT event alone is
        // enough to apply a new order.
        return settings.getSongs(AppSettings.getSongSort(context), AppSettings.isSongAscending(context));
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
        EventType type = event.getType();
        if (type == EventType.SONG_LIST_CHANGED || type == EventType.SONG_SORT
                || type == EventType.SONG_DELETED || type == EventType.HIDE_SHORT_SONG_CHANGED) {
            onItemChanged(0);
        }
    }
}
