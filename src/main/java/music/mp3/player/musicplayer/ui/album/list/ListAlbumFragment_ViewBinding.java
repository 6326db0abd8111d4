/*
 * Butter Knife binding for ListAlbumFragment: it runs the base binding and then fills
 * albumListContainer with the required coordinator layout, while unbind clears that field before
 * the base bindings.
 */
package music.mp3.player.musicplayer.ui.album.list;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseListObjFragment_ViewBinding;

public class ListAlbumFragment_ViewBinding extends BaseListObjFragment_ViewBinding {
  private ListAlbumFragment target;

  public ListAlbumFragment_ViewBinding(ListAlbumFragment target, View source) {
    super(target, source);

    this.target = target;

    target.albumListContainer = Utils.findRequiredViewAsType(source, R.id.mp_coordinator_layout_main, "field 'albumListContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ListAlbumFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumListContainer = null;

    super.unbind();
  }
}
