/*
 * Holds a deferred song or collection operation and its arguments, and runs it later when execute
 * is called with a Context. The operations are delete, rename and tag edit. args[0] is always the
 * target item. The remaining slots depend on type and hold new names or a tag map. execute
 * switches on type and passes the item to MusicPlayerManager, MusicUtils, SaveTagsTask or
 * SongActionHandler.
 */
package app.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.MusicUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.tageditor.SaveTagsTask;
import music.mp3.player.musicplayer.ui.tageditor.BaseTagEditDialog;

public class PendingAction {
        public enum ActionType {
            DELETE,
            RENAME,
            EDITAG,
            EDITAGWIHTOUTARTWORK,
            RENAMEFILE
        }

        public ActionType type;
        /**
         * Layout by type. DELETE takes a Song or an ArrayList of songs. RENAME and RENAMEFILE take
         * a Song plus two Strings; a RENAME on a collection item takes the item plus the new name.
         * EDITAG and EDITAGWIHTOUTARTWORK take a Song plus a Map of tag fields.
         */
        public Object[] args;

        public PendingAction(ActionType type, Object... args) {
            this.type = type;
            this.args = args;
        }

   public void execute(final Context context) {
        switch (type) {
            case DELETE:
                Object item = args[0];

                if (item instanceof Song) {
                    MusicPlayerManager.deleteSong(context, (Song) item);
                } else if (item instanceof ArrayList) {
                    try {
                        MusicUtils.deleteSongs(context, (List<Song>) item );
                    } catch (Exception ignored) {}
                }
                break;

            case RENAME:
                item = args[0];

                if (item instanceof Song) {
                    MusicPlayerManager.renameFile(context, (Song) item, (String) args[1], (String) args[2]);
                } else {
                    SongActionHandler handler = new SongActionHandler(context);
                    handler.rename( args[0], (String) args[1]);
                }
                break;

                case RENAMEFILE:
                item = args[0];

                if (item instanceof Song) {
                    MusicPlayerManager.renameFile(context, (Song) item, (String) args[1], (String) args[2]);
                }
                break;

            case EDITAG:
                item = args[0];

                if (item instanceof Song) {
                    final Song song = (Song) item;
                    final Map fieldKeyValueMap = (Map) args[1];
                    // onFailure posts its toast through a main-looper Handler, so it can show even
                    // when the callback runs off the main thread; onSuccess shows its toast
                    // directly.
                    SaveTagsTask tagEditTask = new SaveTagsTask(context, new BaseTagEditDialog.TagEditListener() {
                        @Override
                        public void onSuccess() {
                            MusicUtils.showToast(context, R.string.msg_edit_tag_success,"edtag_ok");
                        }

                        @Override
                        public void onFailure() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    MusicUtils.showToast(context, R.string.msg_edit_tag_fail,"edtag_not");
                                }
                            });
                        }
                    });
                    // Sends one request: the song, a one-element list holding its data path, the
                    // tag map, and null in the last slot.
                    tagEditTask.execute(new SaveTagsTask.SaveTagsRequest[]{
                            new SaveTagsTask.SaveTagsRequest(song, Collections.singletonList(song.getData()), fieldKeyValueMap, null)
                    });
                }
                break;
            case EDITAGWIHTOUTARTWORK:
                item = args[0];
                if (item instanceof Song) {
                    // Writes the tags straight through MusicUtils.editSongTags, with no
                    // SaveTagsTask and no result toast here.
                    MusicUtils.editSongTags(context, (Song) item, (Map) args[1]);
                }
                break;
            default:
                break;
        }
    }
}
