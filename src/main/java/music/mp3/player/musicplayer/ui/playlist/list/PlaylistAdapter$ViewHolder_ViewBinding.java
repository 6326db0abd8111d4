/*
 * Connects a PlaylistAdapter.ViewHolder to the views of its row through ButterKnife. The
 * constructor looks up six child views by id and stores each one in the matching holder field, and
 * unbind later sets those same fields to null. Because the holder reference is dropped on the
 * first unbind, unbinding can only happen once.
 */
package music.mp3.player.musicplayer.ui.playlist.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class PlaylistAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null here means the bindings were already
   * released.
   */
  private PlaylistAdapter.ViewHolder holder;

  public PlaylistAdapter$ViewHolder_ViewBinding(PlaylistAdapter.ViewHolder holder, View view) {
    this.holder = holder;

    // Each lookup throws an exception naming the field if the id is absent or the view has a
    // different type, so a layout without one of these ids fails here rather than on first use.
    holder.ivPlaylistArt = Utils.findRequiredViewAsType(view, R.id.mp_iv_playlist_art, "field 'ivPlaylistArt'", ImageView.class);
    holder.tvPlaylistName = Utils.findRequiredViewAsType(view, R.id.tv_name_pl, "field 'tvPlaylistName'", TextView.class);
    holder.tvPlaylistInfo = Utils.findRequiredViewAsType(view, R.id.tv_playlist_info, "field 'tvPlaylistInfo'", TextView.class);
    holder.ibItemPlaylistMore = Utils.findRequiredViewAsType(view, R.id.ib_more_action, "field 'ibItemPlaylistMore'", ImageButton.class);
    // vDivLine is kept as a plain View, so only its presence is checked, not its type.
    holder.vDivLine = Utils.findRequiredView(view, R.id.v_div_line, "field 'vDivLine'");
    holder.checkbox = Utils.findRequiredViewAsType(view, R.id.cb_select, "field 'checkbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    PlaylistAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is cleared before the fields, so a second call stops at the check above.
    this.holder = null;

    holder.ivPlaylistArt = null;
    holder.tvPlaylistName = null;
    holder.tvPlaylistInfo = null;
    holder.ibItemPlaylistMore = null;
    holder.vDivLine = null;
    holder.checkbox = null;
  }
}
