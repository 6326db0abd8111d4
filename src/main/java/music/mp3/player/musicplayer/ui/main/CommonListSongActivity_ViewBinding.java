/*
 * Binds CommonListSongActivity's annotated view fields and click handlers to its inflated layout.
 * The constructor looks up each required id, assigns the view to the activity field, and attaches
 * a DebouncingOnClickListener that forwards to the matching handler method. It keeps each
 * clickable view in a field so unbind can detach its listener later. A missing id makes
 * ButterKnife's findRequiredView throw during construction. unbind reverses the binding and may
 * run only once.
 */
package music.mp3.player.musicplayer.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

public class CommonListSongActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set to null by unbind, which also marks the bindings as cleared.
     */
    private CommonListSongActivity target;
    /**
     * The clickable views are held here only so unbind can remove their listeners and drop the
     * references.
     */
    private View moreOptionView;
    private View backView;
    private View selectorView;
    private View deleteView;
    private View addPlaylistView;
    private View playView;


    public CommonListSongActivity_ViewBinding(CommonListSongActivity target, View view) {
        super(target, view);
        this.target = target;
        target.mainContainer = Utils.findRequiredViewAsType(view, R.id.root_root_container, "field 'mainContainer'", ViewGroup.class);
        target.frPlayerControls = Utils.findRequiredViewAsType(view, R.id.fl_player_controls_container, "field 'frPlayerControls'", FrameLayout.class);
        target.txtSongListTitle = Utils.findRequiredViewAsType(view, R.id.tv_list_title, "field 'txtSongListTitle'", TextView.class);
        target.txtSongListSubtitle = Utils.findRequiredViewAsType(view, R.id.tv_list_subtitle, "field 'txtSongListSubtitle'", TextView.class);
        target.ibSongListTitle = Utils.findRequiredViewAsType(view, R.id.iv_type, "field 'ibSongListTitle'", ImageView.class);
        target.vgLayoutMulActions = Utils.findRequiredViewAsType(view, R.id.pnl_quick_more_option, "field 'vgLayoutMulActions'", ViewGroup.class);
        // The more-option view is both a bound field (the popup anchor) and a click target, so one
        // lookup serves both purposes.
        View view2 = Utils.findRequiredView(view, R.id.ll_quick_more_option, "field 'idMoreOption' and method 'moreSelectedSongs'");
        target.idMoreOption = view2;
        this.moreOptionView = view2;
        // ButterKnife's debouncing listener drops a click that arrives before the previous one has
        // been released, which stops a double tap from running an action twice.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.moreSelectedSongs();
            }
        });
        target.tvNumSel = Utils.findRequiredViewAsType(view, R.id.tv_num_selected, "field 'tvNumSel'", TextView.class);
        // These views are looked up only for their click handlers and have no matching activity
        // fields.
        View view3 = Utils.findRequiredView(view, R.id.iv_back, "method 'onBack'");
        backView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onBack();
            }
        });
        View view4 = Utils.findRequiredView(view, R.id.iv_checkbox, "method 'onShowSelector'");
        selectorView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onShowSelector();
            }
        });
        View view5 = Utils.findRequiredView(view, R.id.ll_quick_more_delete, "method 'deleteSelectedSongs'");
        deleteView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.deleteSelectedSongs();
            }
        });
        View view6 = Utils.findRequiredView(view, R.id.ll_quick_more_addplaylist, "method 'addSelectedSongs'");
        addPlaylistView = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.addSelectedSongs();
            }
        });
        View view7 = Utils.findRequiredView(view, R.id.ll_quick_more_play, "method 'playSelectedSongs'");
        playView = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.playSelectedSongs();
            }
        });
    }

    /**
     * Nulls every bound field on the activity and removes each click listener, so the views no
     * longer point back to the activity. The superclass is unbound last.
     */
    public void unbind() {
        CommonListSongActivity target = this.target;
        if (target != null) {
            this.target = null;
            target.mainContainer = null;
            target.frPlayerControls = null;
            target.txtSongListTitle = null;
            target.txtSongListSubtitle = null;
            target.ibSongListTitle = null;
            target.vgLayoutMulActions = null;
            target.idMoreOption = null;
            target.tvNumSel = null;
            this.moreOptionView.setOnClickListener((View.OnClickListener) null);
            this.moreOptionView = null;
            this.backView.setOnClickListener((View.OnClickListener) null);
            this.backView = null;
            this.selectorView.setOnClickListener((View.OnClickListener) null);
            this.selectorView = null;
            this.deleteView.setOnClickListener((View.OnClickListener) null);
            this.deleteView = null;
            this.addPlaylistView.setOnClickListener((View.OnClickListener) null);
            this.addPlaylistView = null;
            this.playView.setOnClickListener((View.OnClickListener) null);
            this.playView = null;
            super.unbind();
            return;
        }
        // Reached only when target is already null, that is, on a second call to unbind.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
