/*
 * Binds the four views of one folder row (title, path, show button, info button) to the holder's
 * fields by looking them up by id in the row view, and clears those fields again on unbind. The
 * constructor must run before unbind, and unbind works only once.
 */
package music.mp3.player.musicplayer.ui.exclude.item;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class FolderSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FolderSelectAdapter.ViewHolder target;

  public FolderSelectAdapter$ViewHolder_ViewBinding(FolderSelectAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found in the row or the view is not of the
    // given class; the quoted string names the field in that error.
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_folder_title, "field 'tvItemFolderTitle'", TextView.class);
    target.tvItemFolderPath = Utils.findRequiredViewAsType(source, R.id.tv_folder_path, "field 'tvItemFolderPath'", TextView.class);
    target.btnShow = Utils.findRequiredViewAsType(source, R.id.mp_btn_show, "field 'btnShow'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.mp_btn_info, "field 'btnInfo'", ImageButton.class);
  }

  @Override
  public void unbind() {
    FolderSelectAdapter.ViewHolder target = this.target;
    // target is set to null on the first unbind, so a second call fails here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvItemFolderTitle = null;
    target.tvItemFolderPath = null;
    target.btnShow = null;
    target.btnInfo = null;
  }
}
