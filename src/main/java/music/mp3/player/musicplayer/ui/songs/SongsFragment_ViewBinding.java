/*
 * Connects SongsFragment's own views after the base binding has attached the shared ones. The
 * constructor looks up four views by id, stores each in the fragment and links the sort button to
 * sortListSong through a debouncing click listener. unbind nulls those fields, removes the click
 * listener and then lets the base binding clean up its own part.
 */
package music.mp3.player.musicplayer.ui.songs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment_ViewBinding;

public class SongsFragment_ViewBinding extends BaseListSongFragment_ViewBinding {
  private SongsFragment target;

  private View btnSortListView;

  public SongsFragment_ViewBinding(final SongsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.tvNoSongHint = Utils.findRequiredViewAsType(source, R.id.tv_no_song_hint, "field 'tvNoSongHint'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.vg_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    View view = Utils.findRequiredView(source, R.id.mp_btn_sort_list, "field 'btnSortList' and method 'sortListSong'");
    target.btnSortList = view;
    // A second reference to the button is kept so that unbind can remove its listener after the
    // fragment's field has been nulled.
    btnSortListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sortListSong();
      }
    });
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.mp_ll_banner_bottom, "field 'llBannerBottom'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SongsFragment target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNoSongHint = null;
    target.llAdsContainerEmptySong = null;
    target.btnSortList = null;
    target.llBannerBottom = null;

    btnSortListView.setOnClickListener(null);
    btnSortListView = null;

    super.unbind();
  }
}
