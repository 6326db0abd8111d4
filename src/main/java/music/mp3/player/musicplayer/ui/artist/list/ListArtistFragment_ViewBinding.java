/*
 * Extends the base list-fragment binding to also bind listContainer by id. Unbind clears that
 * field before the base clears its own, and a second unbind throws.
 */
package music.mp3.player.musicplayer.ui.artist.list;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseListObjFragment_ViewBinding;

public class ListArtistFragment_ViewBinding extends BaseListObjFragment_ViewBinding {
  private ListArtistFragment target;

  public ListArtistFragment_ViewBinding(ListArtistFragment target, View source) {
    // The base binds its own fields first.
    super(target, source);

    this.target = target;

    target.listContainer = Utils.findRequiredViewAsType(source, R.id.mp_coordinator_layout_main, "field 'listContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ListArtistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listContainer = null;

    // The base fields are released after this class's own field.
    super.unbind();
  }
}
