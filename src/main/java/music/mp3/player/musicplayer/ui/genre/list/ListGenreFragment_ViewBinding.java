/*
 * Binds the container view of ListGenreFragment on top of the base class bindings and clears it on
 * unbind, with the base class clearing its own fields afterwards.
 */
package music.mp3.player.musicplayer.ui.genre.list;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseListObjFragment_ViewBinding;

public class ListGenreFragment_ViewBinding extends BaseListObjFragment_ViewBinding {
    private ListGenreFragment target;

    public ListGenreFragment_ViewBinding(ListGenreFragment target, View source) {
        // Base fields are bound first; a layout without this id throws.
        super(target, source);

        this.target = target;

        target.listContainer = Utils.findRequiredViewAsType(source, R.id.mp_coordinator_layout_main, "field 'listContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        ListGenreFragment target = this.target;
        // A second unbind throws, because target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listContainer = null;

        super.unbind();
    }
}
