/*
 * Connects a SystemPlaylistAdapter.ViewHolder to its row through ButterKnife. The constructor
 * stores the title and count TextViews found by id in the holder, and unbind sets them to null and
 * drops the holder, so a second unbind throws.
 */
package music.mp3.player.musicplayer.ui.playlist.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class SystemPlaylistAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SystemPlaylistAdapter.ViewHolder holder;

  public SystemPlaylistAdapter$ViewHolder_ViewBinding(SystemPlaylistAdapter.ViewHolder holder,
      View view) {
    this.holder = holder;

    // Either lookup throws, naming the field, if its id is missing from the view or is not a
    // TextView.
    holder.tvItemPlaylistTitle = Utils.findRequiredViewAsType(view, R.id.mp_tv_item_playlist_title, "field 'tvItemPlaylistTitle'", TextView.class);
    holder.numberOfTrack = Utils.findRequiredViewAsType(view, R.id.mp_tv_item_playlist_count, "field 'numberOfTrack'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemPlaylistAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is cleared first, so repeating unbind stops at the check above.
    this.holder = null;

    holder.tvItemPlaylistTitle = null;
    holder.numberOfTrack = null;
  }
}
