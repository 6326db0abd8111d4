/*
 * Binds the fragment's annotated fields and click methods to views in the inflated layout, and
 * undoes that on unbind. The constructor looks up each required view, casts it and stores it in
 * the fragment, then attaches a DebouncingOnClickListener that forwards to the matching fragment
 * method. Views that carry a listener are also kept in local fields so unbind can detach them. The
 * base binding runs first, and unbind clears this class's references before calling the base.
 */
package music.mp3.player.musicplayer.ui.playlist.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment_ViewBinding;

public class DetailPlaylistFragment_ViewBinding extends BaseListSongFragment_ViewBinding {
  private DetailPlaylistFragment target;

  /**
   * These fields hold the clickable views so unbind can remove their listeners even after the
   * fragment's fields are nulled.
   */
  private View viewSortList;

  private View viewDetailMore;

  private View viewDetailAdd;

  private View viewTimeOptions;

  private View viewRootContainer;

  private View viewListEmptyIcon;

  private View viewListEmptyText;

  public DetailPlaylistFragment_ViewBinding(DetailPlaylistFragment target, View source) {
    // The base binding runs first so the inherited views are bound before this class adds its own.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given description if the id is missing from the layout
    // or the view has another type.
    target.tv_time_value = Utils.findRequiredViewAsType(source, R.id.mp_tv_time_value, "field 'tv_time_value'", TextView.class);
    target.ivTimeOptionMore = Utils.findRequiredViewAsType(source, R.id.mp_ib_time_options_more, "field 'ivTimeOptionMore'", ImageView.class);
    target.ivPlMore = Utils.findRequiredViewAsType(source, R.id.mp_ib_pl_detail_more, "field 'ivPlMore'", ImageView.class);
    target.llAdsContainerEmptyPlDetail = Utils.findRequiredViewAsType(source, R.id.vg_ads_container_empty, "field 'llAdsContainerEmptyPlDetail'", LinearLayout.class);
    // One lookup serves both the flBtSort field and the sortListSong click.
    view = Utils.findRequiredView(source, R.id.mp_btn_sort_list, "field 'flBtSort' and method 'sortListSong'");
    target.flBtSort = Utils.castView(view, R.id.mp_btn_sort_list, "field 'flBtSort'", ViewGroup.class);
    viewSortList = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so one tap opens only one sort
    // menu.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sortListSong(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_fl_detail_more, "field 'flDetailMore' and method 'onShowAlbumContextMenu'");
    target.flDetailMore = Utils.castView(view, R.id.mp_fl_detail_more, "field 'flDetailMore'", ViewGroup.class);
    viewDetailMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowAlbumContextMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_fl_detail_add, "field 'flDetailAdd' and method 'onAddSongToPlaylist'");
    target.flDetailAdd = Utils.castView(view, R.id.mp_fl_detail_add, "field 'flDetailAdd'", ViewGroup.class);
    viewDetailAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddSongToPlaylist();
      }
    });
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.mp_ll_banner_bottom, "field 'llBannerBottom'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.mp_ll_time_options, "field 'll_time_options' and method 'onShowTimeOptionsMenu'");
    target.ll_time_options = Utils.castView(view, R.id.mp_ll_time_options, "field 'll_time_options'", ViewGroup.class);
    viewTimeOptions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowTimeOptionsMenu();
      }
    });
    // The root container is bound to the fragment's empty fakeClick handler.
    view = Utils.findRequiredView(source, R.id.mp_root_container, "field 'rootContainer' and method 'fakeClick'");
    target.rootContainer = view;
    viewRootContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
    // The empty-state icon and text only get click listeners here, both routed to
    // onAddSongToPlaylist.
    view = Utils.findRequiredView(source, R.id.iv_list_empty, "method 'onAddSongToPlaylist'");
    viewListEmptyIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddSongToPlaylist();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_list_empty, "method 'onAddSongToPlaylist'");
    viewListEmptyText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddSongToPlaylist();
      }
    });
  }

  /**
   * Clears everything the constructor set, then lets the base binding clear its own views.
   */
  @Override
  public void unbind() {
    DetailPlaylistFragment target = this.target;
    // A second call throws, because the target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are nulled so it holds no views once unbound.
    target.tv_time_value = null;
    target.ivTimeOptionMore = null;
    target.ivPlMore = null;
    target.llAdsContainerEmptyPlDetail = null;
    target.flBtSort = null;
    target.flDetailMore = null;
    target.flDetailAdd = null;
    target.llBannerBottom = null;
    target.ll_time_options = null;
    target.rootContainer = null;

    // Each listener is removed before its view reference is dropped.
    viewSortList.setOnClickListener(null);
    viewSortList = null;
    viewDetailMore.setOnClickListener(null);
    viewDetailMore = null;
    viewDetailAdd.setOnClickListener(null);
    viewDetailAdd = null;
    viewTimeOptions.setOnClickListener(null);
    viewTimeOptions = null;
    viewRootContainer.setOnClickListener(null);
    viewRootContainer = null;
    viewListEmptyIcon.setOnClickListener(null);
    viewListEmptyIcon = null;
    viewListEmptyText.setOnClickListener(null);
    viewListEmptyText = null;

    // The base unbind runs last, reversing the constructor's order.
    super.unbind();
  }
}
