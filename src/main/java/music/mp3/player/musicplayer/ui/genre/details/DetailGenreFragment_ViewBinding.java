/*
 * Binds DetailGenreFragment's own views on top of the base class bindings and routes sort-button
 * clicks to sortListSong. unbind undoes this in reverse: it clears its own fields and listener
 * first and then lets the base class clear its fields.
 */
package music.mp3.player.musicplayer.ui.genre.details;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment_ViewBinding;

public class DetailGenreFragment_ViewBinding extends BaseListSongFragment_ViewBinding {
    private DetailGenreFragment target;

    private View sortButton;

    public DetailGenreFragment_ViewBinding(DetailGenreFragment target, View source) {
        // The base class binds the shared list views first; each required lookup throws if its id
        // is missing from the layout.
        super(target, source);

        this.target = target;

        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.mp_ll_banner_bottom, "field 'llBannerBottom'", RelativeLayout.class);
        target.rootContainer = Utils.findRequiredView(source, R.id.mp_root_container, "field 'rootContainer'");

        sortButton = Utils.findRequiredView(source, R.id.mp_btn_sort_list, "method 'sortListSong'");
        // ButterKnife's debouncing listener drops a second click that arrives before the first has
        // been handled, so a double tap opens only one sort menu.
        sortButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sortListSong(v);
            }
        });
    }

    @Override
    public void unbind() {
        DetailGenreFragment target = this.target;
        // Unbinding twice throws instead of failing quietly.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llBannerBottom = null;
        target.rootContainer = null;

        // Removing the listener lets the button stop referring to the fragment once the view is
        // torn down.
        sortButton.setOnClickListener(null);
        sortButton = null;

        super.unbind();
    }
}
