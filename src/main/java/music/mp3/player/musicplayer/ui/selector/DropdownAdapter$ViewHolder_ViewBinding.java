/*
 * Finds the dropdown row's title text and main layout inside an inflated row view and stores them
 * in the holder's fields, failing if either id is missing. unbind nulls those fields again and may
 * run only once.
 */
package music.mp3.player.musicplayer.ui.selector;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class DropdownAdapter$ViewHolder_ViewBinding implements Unbinder {

    private DropdownAdapter.ViewHolder target;

    public DropdownAdapter$ViewHolder_ViewBinding(DropdownAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.mp_tvTitle, "field 'tvTitle'", TextView.class);
        target.item_main = Utils.findRequiredViewAsType(source, R.id.mp_item_main, "field 'item_main'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        DropdownAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes any later unbind call fail at the check above.
        this.target = null;

        target.tvTitle = null;
        target.item_main = null;
    }
}
