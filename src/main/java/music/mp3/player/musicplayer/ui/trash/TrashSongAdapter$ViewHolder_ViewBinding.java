/*
 * Looks up the views of one trash-list row by id and stores them in the holder's fields; unbind
 * later sets those fields to null. A second unbind throws because the target has already been
 * cleared.
 */
package music.mp3.player.musicplayer.ui.trash;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class TrashSongAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TrashSongAdapter.ViewHolder target;

  public TrashSongAdapter$ViewHolder_ViewBinding(TrashSongAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing, so the row layout must contain every one of these
    // views.
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.mp_iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.tv_time_go_trash = Utils.findRequiredViewAsType(source, R.id.mp_tv_time_go_trash, "field 'tv_time_go_trash'", TextView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'checkbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    TrashSongAdapter.ViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the target first makes a repeated unbind hit the exception above.
    this.target = null;

    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.tv_time_go_trash = null;
    target.vDivLine = null;
    target.checkbox = null;
  }
}
