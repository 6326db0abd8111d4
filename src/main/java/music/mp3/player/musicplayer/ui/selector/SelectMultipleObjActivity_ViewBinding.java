/*
 * Wires the activity's views and click handlers after the base binding runs. It assigns each
 * annotated field from the root view and routes five clickable views to the matching activity
 * methods through debouncing listeners. Each click view is also kept in its own field so unbind
 * can remove its listener; unbind then nulls the activity's fields and hands off to the base
 * class. Calling unbind twice throws IllegalStateException because target is cleared on the first
 * call.
 */
package music.mp3.player.musicplayer.ui.selector;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

public class SelectMultipleObjActivity_ViewBinding extends BaseActivity_ViewBinding {

    private SelectMultipleObjActivity target;

    /**
     * These references exist so unbind can detach the listeners; the back button has no field on
     * the activity.
     */
    private View moreOptionView;
    private View backButton;
    private View deleteButton;
    private View addToPlaylistButton;
    private View playButton;

    public SelectMultipleObjActivity_ViewBinding(SelectMultipleObjActivity target, View view) {
        super(target, view);

        this.target = target;

        // The findRequired calls throw if an id is missing from the layout, naming the field or
        // method in the message.
        target.mainContainer = Utils.findRequiredViewAsType(view, R.id.select_multiple_container, "field 'mainContainer'", ViewGroup.class);
        target.rlDropdownShowList = Utils.findRequiredView(view, R.id.rl_dropdown_list_type, "field 'rlDropdownShowList'");
        target.txtListSelected = Utils.findRequiredViewAsType(view, R.id.tv_list_type, "field 'txtListSelected'", TextView.class);
        target.llSelectedNumber = Utils.findRequiredView(view, R.id.ll_selected_number, "field 'llSelectedNumber'");
        target.txtSelectedNumber = Utils.findRequiredViewAsType(view, R.id.tv_num_selected, "field 'txtSelectedNumber'", TextView.class);
        target.txtDetailInfo = Utils.findRequiredViewAsType(view, R.id.tv_detail_info, "field 'txtDetailInfo'", TextView.class);
        // This view serves both as the vMulMoreOption field, the popup anchor, and as the click
        // target for openMoreActionMul.
        View view2 = Utils.findRequiredView(view, R.id.ll_quick_more_option, "field 'vMulMoreOption' and method 'openMoreActionMul'");
        target.vMulMoreOption = view2;
        moreOptionView = view2;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // does not run an action twice.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.openMoreActionMul();
            }
        });
        target.vgLayoutMulActions = Utils.findRequiredViewAsType(view, R.id.pnl_quick_more_option, "field 'vgLayoutMulActions'", ViewGroup.class);
        // view2 is reused for each remaining click target, while the fields keep the references.
        view2 = Utils.findRequiredView(view, R.id.iv_list_back, "method 'onClickBtnBack'");
        backButton = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickBtnBack();
            }
        });
        view2 = Utils.findRequiredView(view, R.id.ll_quick_more_delete, "method 'deleteSelectedAlbums'");
        deleteButton = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.deleteSelectedAlbums();
            }
        });
        view2 = Utils.findRequiredView(view, R.id.ll_quick_more_addplaylist, "method 'addSelectedAlbumsToPlaylist'");
        addToPlaylistButton = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.addSelectedAlbumsToPlaylist();
            }
        });
        view2 = Utils.findRequiredView(view, R.id.ll_quick_more_play, "method 'playSelectedAlbums'");
        playButton = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.playSelectedAlbums();
            }
        });
    }

    @Override
    public void unbind() {
        SelectMultipleObjActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is nulled before anything else, so a repeated call fails at the check above.
        this.target = null;

        target.mainContainer = null;
        target.rlDropdownShowList = null;
        target.txtListSelected = null;
        target.llSelectedNumber = null;
        target.txtSelectedNumber = null;
        target.txtDetailInfo = null;
        target.vMulMoreOption = null;
        target.vgLayoutMulActions = null;

        // Removing the listeners drops the views' references to the activity held through target.
        moreOptionView.setOnClickListener(null);
        moreOptionView = null;
        backButton.setOnClickListener(null);
        backButton = null;
        deleteButton.setOnClickListener(null);
        deleteButton = null;
        addToPlaylistButton.setOnClickListener(null);
        addToPlaylistButton = null;
        playButton.setOnClickListener(null);
        playButton = null;

        // Base bindings are cleared last, after this class's fields.
        super.unbind();
    }
}
