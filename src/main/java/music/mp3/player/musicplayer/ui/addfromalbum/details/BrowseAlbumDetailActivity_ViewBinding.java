/*
 * Binds the @BindView fields of BrowseAlbumDetailActivity from a root view and clears them on
 * unbind. The constructor calls super first so the base activity's views are bound before this
 * class's. unbind clears this class's fields and then delegates to super, reversing the binding
 * order. A second unbind throws IllegalStateException.
 */
package music.mp3.player.musicplayer.ui.addfromalbum.details;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

public class BrowseAlbumDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * This reference is kept apart from the base binding's own reference and nulled on unbind, so it
   * also acts as the already-cleared guard.
   */
  private BrowseAlbumDetailActivity target;

  public BrowseAlbumDetailActivity_ViewBinding(BrowseAlbumDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from source or,
    // for the typed calls, the view is not of the given class.
    target.container = Utils.findRequiredView(source, R.id.root_root_container, "field 'container'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_top, "field 'toolbar'", Toolbar.class);
    target.tvAlbumDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_detail_title, "field 'tvAlbumDetailTitle'", TextView.class);
    target.rvAlbumDetail = Utils.findRequiredViewAsType(source, R.id.rv_list_detail, "field 'rvAlbumDetail'", FastScrollRecyclerView.class);
    target.swipeRefreshAlbumDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_album_detail, "field 'swipeRefreshAlbumDetail'", SwipeRefreshLayout.class);
    target.selectAllCb = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'selectAllCb'", CheckBox.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.vg_banner_bottom_container, "field 'llBannerBottom'", RelativeLayout.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BrowseAlbumDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.toolbar = null;
    target.tvAlbumDetailTitle = null;
    target.rvAlbumDetail = null;
    target.swipeRefreshAlbumDetail = null;
    target.selectAllCb = null;
    target.llBannerBottom = null;
    target.toolbarTitle = null;

    // The base binding runs last so it clears its own fields after this subclass has cleared its
    // fields.
    super.unbind();
  }
}
