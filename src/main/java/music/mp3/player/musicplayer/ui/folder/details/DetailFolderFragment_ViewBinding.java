/*
 * Connects DetailFolderFragment's annotated fields and click handlers to views in its inflated
 * layout, after the base binding has handled the inherited ones. The constructor looks up each
 * required view, stores it on the fragment and attaches debounced click listeners that forward to
 * fakeClick and sortListSong. unbind undoes all of this by detaching the listeners and nulling the
 * references, and it may run only once per binding.
 */
package music.mp3.player.musicplayer.ui.folder.details;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment_ViewBinding;

public class DetailFolderFragment_ViewBinding extends BaseListSongFragment_ViewBinding {
    private DetailFolderFragment target;
    private View rootContainerView;
    private View sortButtonView;

    public DetailFolderFragment_ViewBinding(final DetailFolderFragment target, View source) {
        super(target, source);
        this.target = target;
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.mp_ll_banner_bottom, "field 'llBannerBottom'", RelativeLayout.class);
        // The root view is also kept in rootContainerView, so unbind can still remove its listener
        // after the fragment's field has been cleared.
        View view = Utils.findRequiredView(source, R.id.mp_root_container, "field 'rootContainer' and method 'fakeClick'");
        target.rootContainer = view;
        rootContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick();
            }
        });
        // The sort button has no field on the fragment; only this binding keeps a reference to it,
        // for unbinding.
        view = Utils.findRequiredView(source, R.id.mp_btn_sort_list, "method 'sortListSong'");
        sortButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sortListSong(p0);
            }
        });
    }

    @Override
    public void unbind() {
        DetailFolderFragment target = this.target;
        // target is nulled on the first call, so a second unbind fails here instead of touching
        // views that were already released.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.llBannerBottom = null;
        target.rootContainer = null;
        rootContainerView.setOnClickListener(null);
        rootContainerView = null;
        sortButtonView.setOnClickListener(null);
        sortButtonView = null;
        // The base bindings are released last, after this class has cleared its own fields and
        // listeners.
        super.unbind();
    }
}
