/*
 * Connects the ll_dialog_bottom view to SongPopupMenuHelper.OnClickOutSide through a debouncing
 * click listener. unbind clears the listener and both references, and calling unbind a second time
 * throws IllegalStateException.
 */
package music.mp3.player.musicplayer.helper;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class SongPopupMenuHelper_ViewBinding implements Unbinder {
  private SongPopupMenuHelper target;

  private View bottomView;

  public SongPopupMenuHelper_ViewBinding(final SongPopupMenuHelper target, View source) {
    this.target = target;

    bottomView = Utils.findRequiredView(source, R.id.ll_dialog_bottom, "method 'OnClickOutSide'");
    bottomView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickOutSide();
      }
    });
  }

  @Override
  public void unbind() {
    // Setting target to null next is what lets this guard catch repeated calls.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    bottomView.setOnClickListener(null);
    bottomView = null;
  }
}
