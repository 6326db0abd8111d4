/*
 * Fills the six view fields of a FolderAdapter row holder from the row layout and clears them
 * again on unbind. Every lookup is required, so a missing or wrongly typed view throws when the
 * holder is built rather than at first use. No listeners are set here; FolderAdapter attaches them
 * each time it binds a row, and unbind nulls every field and refuses a second call.
 */
package music.mp3.player.musicplayer.ui.folder.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class FolderAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FolderAdapter.ViewHolder target;

    public FolderAdapter$ViewHolder_ViewBinding(FolderAdapter.ViewHolder target, View source) {
        this.target = target;
        // If the view is absent or of another type, the lookup throws, and the quoted field name
        // appears in the message.
        target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_folder_title, "field 'tvItemFolderTitle'", TextView.class);
        target.tvItemFolderPath = Utils.findRequiredViewAsType(source, R.id.tv_folder_path, "field 'tvItemFolderPath'", TextView.class);
        target.tvItemFolderCreated = Utils.findRequiredViewAsType(source, R.id.tv_folder_time_created, "field 'tvItemFolderCreated'", TextView.class);
        target.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
        target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
        target.checkbox = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'checkbox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        FolderAdapter.ViewHolder target = this.target;
        // Nulling target first makes any later unbind call throw instead of clearing the fields
        // twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvItemFolderTitle = null;
        target.tvItemFolderPath = null;
        target.tvItemFolderCreated = null;
        target.ibItemFolderMore = null;
        target.vDivLine = null;
        target.checkbox = null;
    }
}
