/*
 * ButterKnife binding for the theme strip's row holder: the constructor assigns each of its seven
 * views from the row layout and throws if any is missing, and unbind clears them once.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class ThemeAdapter2$ViewHolder_ViewBinding implements Unbinder {
  private ThemeAdapter2.ViewHolder target;

  public ThemeAdapter2$ViewHolder_ViewBinding(ThemeAdapter2.ViewHolder target, View source) {
    this.target = target;

    target.vIconChecked = Utils.findRequiredView(source, R.id.iv_checked, "field 'vIconChecked'");
    target.vIconAdd = Utils.findRequiredView(source, R.id.iv_add, "field 'vIconAdd'");
    target.vIconRemove = Utils.findRequiredView(source, R.id.iv_remove, "field 'vIconRemove'");
    target.layoutBg = Utils.findRequiredView(source, R.id.fl_bg_item, "field 'layoutBg'");
    target.ivWallpaper = Utils.findRequiredViewAsType(source, R.id.iv_wallpaper, "field 'ivWallpaper'", ImageView.class);
    target.tvlbCustom = Utils.findRequiredViewAsType(source, R.id.tv_label_custom, "field 'tvlbCustom'", TextView.class);
    target.bgTopAdd = Utils.findRequiredView(source, R.id.bg_top_add_photo, "field 'bgTopAdd'");
  }

  @Override
  public void unbind() {
    ThemeAdapter2.ViewHolder target = this.target;
    // A second unbind throws, because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vIconChecked = null;
    target.vIconAdd = null;
    target.vIconRemove = null;
    target.layoutBg = null;
    target.ivWallpaper = null;
    target.tvlbCustom = null;
    target.bgTopAdd = null;
  }
}
