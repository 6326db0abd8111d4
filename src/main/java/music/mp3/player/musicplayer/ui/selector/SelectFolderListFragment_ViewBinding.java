/*
 * Binds the fragment's listContainer to the main coordinator layout after the base class binds its
 * inherited views. On unbind, it clears that field before the base class clears the rest. A second
 * unbind throws IllegalStateException because target is nulled on the first call.
 */
package music.mp3.player.musicplayer.ui.selector;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseListObjFragment_ViewBinding;

public class SelectFolderListFragment_ViewBinding extends BaseListObjFragment_ViewBinding {

    private SelectFolderListFragment target;

    public SelectFolderListFragment_ViewBinding(SelectFolderListFragment target, View source) {
        super(target, source);

        this.target = target;

        target.listContainer = Utils.findRequiredViewAsType(source, R.id.mp_coordinator_layout_main, "field 'listContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        SelectFolderListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.listContainer = null;

        super.unbind();
    }
}
