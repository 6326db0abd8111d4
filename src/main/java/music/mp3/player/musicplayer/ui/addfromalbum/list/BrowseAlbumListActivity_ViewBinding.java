/*
 * ButterKnife binding for the album list screen. After the base binding runs, it assigns the three
 * view fields from the source view by id. The typed lookup also casts each view to its declared
 * class. unbind clears those fields and may run only once per binding.
 */
package music.mp3.player.musicplayer.ui.addfromalbum.list;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

public class BrowseAlbumListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BrowseAlbumListActivity target;

  public BrowseAlbumListActivity_ViewBinding(BrowseAlbumListActivity target, View source) {
    super(target, source);

    this.target = target;

    target.container = Utils.findRequiredView(source, R.id.root_root_container, "field 'container'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_second, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BrowseAlbumListActivity target = this.target;
    // A second unbind call throws here; otherwise the subclass fields are cleared before the base
    // class clears its own.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.toolbar = null;
    target.toolbarTitle = null;

    super.unbind();
  }
}
