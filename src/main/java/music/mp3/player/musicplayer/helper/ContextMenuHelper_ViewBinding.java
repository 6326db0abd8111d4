/*
 * Implements ContextMenuHelper's @OnClick binding. The constructor finds the required
 * ll_dialog_bottom view and routes its debounced clicks to OnClickOutSide. unbind clears the
 * target and the listener, and a second call throws because the target is already null.
 */
package music.mp3.player.musicplayer.helper;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class ContextMenuHelper_ViewBinding implements Unbinder {
    private ContextMenuHelper target;

    private View dialogBottomView;

    public ContextMenuHelper_ViewBinding(final ContextMenuHelper target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ll_dialog_bottom, "method 'OnClickOutSide'");
        dialogBottomView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickOutSide();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        dialogBottomView.setOnClickListener(null);
        dialogBottomView = null;
    }
}
