/*
 * Looks up BrowseArtistListActivity's three annotated views by id in the source view, after the
 * base binding has bound its own, and clears them on unbind. Each lookup is required, and the
 * view's type is checked against the field.
 */
package music.mp3.player.musicplayer.ui.addfromartist.list;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

/**
 * Binds the views declared on BrowseArtistListActivity after the base class has bound its own.
 */
public class BrowseArtistListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BrowseArtistListActivity target;

  public BrowseArtistListActivity_ViewBinding(BrowseArtistListActivity target, View source) {
    super(target, source);

    this.target = target;

    target.container = Utils.findRequiredView(source, R.id.root_root_container, "field 'container'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_second, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BrowseArtistListActivity target = this.target;
    // A second unbind throws instead of clearing twice; the subclass fields are cleared before the
    // base class clears its own.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.toolbar = null;
    target.toolbarTitle = null;

    super.unbind();
  }
}
