/*
 * ButterKnife binding for the artist detail screen. After the base binding, it fills eight view
 * fields by id, casting each typed one to its declared class. unbind nulls the same eight fields,
 * and a repeated call throws.
 */
package music.mp3.player.musicplayer.ui.addfromartist.details;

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

public class BrowseArtistDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BrowseArtistDetailActivity target;

  public BrowseArtistDetailActivity_ViewBinding(BrowseArtistDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.container = Utils.findRequiredView(source, R.id.root_root_container, "field 'container'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_top, "field 'toolbar'", Toolbar.class);
    // The view at rv_list_detail must be the custom fast-scroll list, because the activity calls
    // its popup and thumb color setters.
    target.rvArtistDetail = Utils.findRequiredViewAsType(source, R.id.rv_list_detail, "field 'rvArtistDetail'", FastScrollRecyclerView.class);
    target.swipeRefreshArtistDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_artist_detail, "field 'swipeRefreshArtistDetail'", SwipeRefreshLayout.class);
    target.tvArtistDetailTitle = Utils.findRequiredViewAsType(source, R.id.mp_tv_artist_detail_title, "field 'tvArtistDetailTitle'", TextView.class);
    target.selectAllCb = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'selectAllCb'", CheckBox.class);
    // This is the same container that showBannerAds looks up again by id to hold the native ad.
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.vg_banner_bottom_container, "field 'llBannerBottom'", RelativeLayout.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BrowseArtistDetailActivity target = this.target;
    // Blocks a second unbind; the subclass fields are cleared before the base class releases its
    // own.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.toolbar = null;
    target.rvArtistDetail = null;
    target.swipeRefreshArtistDetail = null;
    target.tvArtistDetailTitle = null;
    target.selectAllCb = null;
    target.llBannerBottom = null;
    target.toolbarTitle = null;

    super.unbind();
  }
}
