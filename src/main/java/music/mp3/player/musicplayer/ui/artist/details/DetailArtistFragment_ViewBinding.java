/*
 * Binds DetailArtistFragment's views to their fields and its clicks to fakeClick and sortListSong,
 * after the base class has bound the shared list views. unbind reverses this once: it clears the
 * fields and detaches the listeners, then lets the base class unbind.
 */
package music.mp3.player.musicplayer.ui.artist.details;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment_ViewBinding;

/**
 * Wires the root container and sort button clicks and keeps references to both so unbind can
 * detach their listeners.
 */
public class DetailArtistFragment_ViewBinding extends BaseListSongFragment_ViewBinding {

    private DetailArtistFragment target;
    private View rootContainerView;
    private View sortButton;

    public DetailArtistFragment_ViewBinding(DetailArtistFragment target, View source) {

        super(target, source);
        this.target = target;

        // findRequiredView fails with this description when the layout lacks the id, so the layout
        // must contain all three views.
        View rootRootView = Utils.findRequiredView(source, R.id.mp_root_container, "field 'rootContainer' and method 'fakeClick'");
        target.rootContainer = rootRootView;
        rootContainerView = rootRootView;

        // Debounced listener, so rapid repeated taps collapse into a single call.
        rootRootView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View button) {
                target.fakeClick();
            }
        });

        // With the typed lookup, a view of another class under this id fails here rather than at
        // first use.
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.mp_ll_banner_bottom, "field 'llBannerBottom'", RelativeLayout.class);

        View sortButton = Utils.findRequiredView(source, R.id.mp_btn_sort_list, "method 'sortListSong'");
        // The local variable shadows the field; copying it into this.sortButton is what lets
        // unbind clear its listener.
        this.sortButton = sortButton;

        sortButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View button) {
                target.sortListSong(button);
            }
        });
    }

    @Override
    public void unbind() {

        DetailArtistFragment target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.rootContainer = null;
        target.llBannerBottom = null;

        // Listeners are detached before references are dropped so the views no longer hold the
        // fragment.
        rootContainerView.setOnClickListener(null);
        rootContainerView = null;
        sortButton.setOnClickListener(null);
        sortButton = null;
        super.unbind();
    }
}
