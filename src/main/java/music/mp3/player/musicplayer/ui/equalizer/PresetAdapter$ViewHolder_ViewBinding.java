/*
 * Wires a PresetAdapter.ViewHolder to its row layout. The constructor looks up the title and
 * container views by id and stores them in the holder's fields, failing if either is missing or of
 * the wrong type, and unbind clears those fields again.
 */
package music.mp3.player.musicplayer.ui.equalizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class PresetAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PresetAdapter.ViewHolder target;

    public PresetAdapter$ViewHolder_ViewBinding(PresetAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.tvTitle = Utils.findRequiredViewAsType(view, R.id.mp_tvTitle, "field 'tvTitle'", TextView.class);
        viewHolder.item_main = Utils.findRequiredViewAsType(view, R.id.mp_item_main, "field 'item_main'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PresetAdapter.ViewHolder viewHolder = this.target;
        if (viewHolder == null) {
            // A second unbind fails, because the first one clears target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        viewHolder.tvTitle = null;
        viewHolder.item_main = null;
    }
}
