/*
 * Looks up BrowseFolderDetailActivity's seven annotated views by id in the source view, after
 * BaseActivity_ViewBinding has bound the base class's fields. Each lookup is required and checks
 * the view's type, so a layout missing one of these ids fails at bind time rather than later.
 */
package music.mp3.player.musicplayer.ui.addfromfolder.details;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

/**
 * Binds the views of BrowseFolderDetailActivity on top of those bound by BaseActivity_ViewBinding.
 */
public class BrowseFolderDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BrowseFolderDetailActivity target;

  public BrowseFolderDetailActivity_ViewBinding(BrowseFolderDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.container = Utils.findRequiredView(source, R.id.root_root_container, "field 'container'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_top, "field 'toolbar'", Toolbar.class);
    target.rvFolderDetail = Utils.findRequiredViewAsType(source, R.id.rv_list_detail, "field 'rvFolderDetail'", FastScrollRecyclerView.class);
    target.tvFolderDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_folder_detail_title, "field 'tvFolderDetailTitle'", TextView.class);
    target.selectAllCb = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'selectAllCb'", CheckBox.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.vg_banner_bottom_container, "field 'llBannerBottom'", RelativeLayout.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BrowseFolderDetailActivity target = this.target;
    // Calling unbind twice throws. Otherwise every field set in the constructor is nulled, then
    // the base binding clears its own, the reverse of the order used when binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.toolbar = null;
    target.rvFolderDetail = null;
    target.tvFolderDetailTitle = null;
    target.selectAllCb = null;
    target.llBannerBottom = null;
    target.toolbarTitle = null;

    super.unbind();
  }
}
