/*
 * Binds HideFolderFragment's annotated fields by id after the base class binds its own, and wires
 * the FAB click through a debouncing listener to the fragment's OnClick method. unbind nulls each
 * of those fields, removes the FAB listener and then lets the base class unbind. Construction must
 * come first, and a second unbind throws.
 */
package music.mp3.player.musicplayer.ui.exclude.item.exclude;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseFragment_ViewBinding;

public class HideFolderFragment_ViewBinding extends BaseFragment_ViewBinding {
  private HideFolderFragment target;

  /**
   * Kept separately because target.fab is nulled during unbind, yet the listener still has to be
   * removed from that view.
   */
  private View fabView;

  public HideFolderFragment_ViewBinding(final HideFolderFragment target, View source) {
    // The base class binds its fields from the same source view before this class binds its own.
    super(target, source);

    this.target = target;

    target.rvExInSongs = Utils.findRequiredViewAsType(source, R.id.mp_rv_ex_in_songs, "field 'rvExInSongs'", RecyclerView.class);
    target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_list_empty, "field 'ivSongNoSong'", ImageView.class);
    target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_list_empty, "field 'tvSongNoSong'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.vg_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    View view;
    // One lookup serves both the fab field and its click handler; the description string names
    // both for the error message.
    view = Utils.findRequiredView(source, R.id.mp_fab_add_exclude_folder, "field 'fab' and method 'OnClick'");
    target.fab = Utils.castView(view, R.id.mp_fab_add_exclude_folder, "field 'fab'", ImageView.class);
    fabView = view;
    // ButterKnife's DebouncingOnClickListener ignores a repeat click that arrives before the
    // previous one's frame has finished, so a quick double tap does not replace the fragment
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.boxAlbumSearch = Utils.findRequiredView(source, R.id.mp_box_search, "field 'boxAlbumSearch'");
    target.ll_tag_hint = Utils.findRequiredView(source, R.id.mp_ll_tag_hint, "field 'll_tag_hint'");
  }

  @Override
  public void unbind() {
    HideFolderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvExInSongs = null;
    target.ivSongNoSong = null;
    target.tvSongNoSong = null;
    target.llAdsContainerEmptySong = null;
    target.fab = null;
    target.boxAlbumSearch = null;
    target.ll_tag_hint = null;

    // Removing the listener drops the view's reference to the fragment through the click callback.
    fabView.setOnClickListener(null);
    fabView = null;

    // The base class clears its own bindings last, after this class's fields are cleared.
    super.unbind();
  }
}
