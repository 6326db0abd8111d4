/*
 * Binds a PrevTabsAdapter.ViewHolder's tab-name text and background layout by id from the item
 * view and clears both on unbind. Because the holder is set to null first, a second unbind throws
 * IllegalStateException.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class PrevTabsAdapter$ViewHolder_ViewBinding implements Unbinder {

    private PrevTabsAdapter.ViewHolder holder;

    public PrevTabsAdapter$ViewHolder_ViewBinding(PrevTabsAdapter.ViewHolder holder, View view) {
        this.holder = holder;
        holder.tvTabName = Utils.findRequiredViewAsType(view, R.id.mp_tv_prev_tab_name, "field 'tvTabName'", TextView.class);
        holder.lnBgItem = Utils.findRequiredViewAsType(view, R.id.bg_item_preview, "field 'lnBgItem'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PrevTabsAdapter.ViewHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.holder = null;
            holder.tvTabName = null;
            holder.lnBgItem = null;
        }
    }
}
