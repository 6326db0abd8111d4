/*
 * Fills the six view fields of a genre row's ViewHolder from its inflated layout and clears them
 * again on unbind. Each lookup is required, so a layout lacking any of these ids fails when the
 * holder is built, not later on bind.
 */
package music.mp3.player.musicplayer.ui.genre.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class GenreAdapter$ViewHolder_ViewBinding implements Unbinder {
    private GenreAdapter.ViewHolder target;

    public GenreAdapter$ViewHolder_ViewBinding(GenreAdapter.ViewHolder target, View source) {
        // Kept so unbind can reach the holder and can tell if it was already cleared.
        this.target = target;

        target.ivItemArt = Utils.findRequiredViewAsType(source, R.id.mp_iv_avatar, "field 'ivItemArt'", ImageView.class);
        target.tvItemName = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_name, "field 'tvItemName'", TextView.class);
        target.tvItemInfo = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_info, "field 'tvItemInfo'", TextView.class);
        target.ibItemMore = Utils.findRequiredViewAsType(source, R.id.mp_ib_item_more, "field 'ibItemMore'", ImageButton.class);
        target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
        // The checkbox is found as a CheckBox, so a view of another type under this id fails here.
        target.checkbox = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'checkbox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        GenreAdapter.ViewHolder target = this.target;
        // A second unbind throws, because target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the holder's references to the row's views.
        target.ivItemArt = null;
        target.tvItemName = null;
        target.tvItemInfo = null;
        target.ibItemMore = null;
        target.vDivLine = null;
        target.checkbox = null;
    }
}
