/*
 * Binds the optional ad root layout of a BaseFragment for ButterKnife. The constructor looks up
 * mp_ll_ads_root in the given view and stores it, leaving the field null when absent. unbind
 * clears the field and throws if called a second time.
 */
package music.mp3.player.musicplayer.ui.base;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  @UiThread
  public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this.target = target;

    target.llAdsRoot = Utils.findOptionalViewAsType(source, R.id.mp_ll_ads_root, "field 'llAdsRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAdsRoot = null;
  }
}
