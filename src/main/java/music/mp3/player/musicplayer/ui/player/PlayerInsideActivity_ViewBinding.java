/*
 * Assigns the five views of PlayerInsideActivity by id on top of the base activity binding; unbind
 * clears them and then lets the base binding clear its own.
 */
package music.mp3.player.musicplayer.ui.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

public class PlayerInsideActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PlayerInsideActivity target;

  public PlayerInsideActivity_ViewBinding(PlayerInsideActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when a view is missing or has another type, so the layout must
    // contain all five ids with matching types.
    target.pagerPlayer = Utils.findRequiredViewAsType(source, R.id.vp_pager_player, "field 'pagerPlayer'", ViewPager.class);
    target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fl_player_controls_container, "field 'frPlayerControls'", FrameLayout.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.mp_ll_native_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.root_root_container, "field 'mainContainer'", ViewGroup.class);
    target.frFragmentLyrics = Utils.findRequiredView(source, R.id.fl_fragment_lyrics, "field 'frFragmentLyrics'");
  }

  @Override
  public void unbind() {
    PlayerInsideActivity target = this.target;
    // A second unbind throws. The target is cleared before the fields are nulled, so this binding
    // cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pagerPlayer = null;
    target.frPlayerControls = null;
    target.llBannerBottom = null;
    target.mainContainer = null;
    target.frFragmentLyrics = null;

    super.unbind();
  }
}
