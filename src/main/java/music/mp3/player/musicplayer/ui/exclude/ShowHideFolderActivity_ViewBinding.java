/*
 * Butter Knife binding for the hidden folder screen. The constructor fills the activity's view
 * fields from the layout and wires the accept button's click to btActionClick. unbind nulls the
 * fields, detaches the click listener and then releases the base binding. A second unbind throws.
 */
package music.mp3.player.musicplayer.ui.exclude;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

public class ShowHideFolderActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ShowHideFolderActivity target;
    /**
     * Kept so unbind can detach the click listener from the accept button.
     */
    private View menuItemView;

    public ShowHideFolderActivity_ViewBinding(ShowHideFolderActivity target, View view) {
        super(target, view);
        this.target = target;
        target.toolbarExcludeSongs = Utils.findRequiredViewAsType(
                view, R.id.toolbar_second, "field 'toolbarExcludeSongs'", Toolbar.class);
        target.llBannerBottom = Utils.findRequiredViewAsType(
                view, R.id.mp_ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        // The root container is bound as a plain View, with no type cast.
        target.container = Utils.findRequiredView(
                view, R.id.root_root_container, "field 'container'");
        target.hiddenFragContainer = Utils.findRequiredViewAsType(
                view, R.id.mp_fr_exclude_folder, "field 'hiddenFragContainer'", ViewGroup.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(
                view, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.tv_hiden_hint = Utils.findRequiredViewAsType(
                view, R.id.mp_tv_hiden_hint, "field 'tv_hiden_hint'", TextView.class);
        // One lookup serves both the field and the click handler, and the description names both
        // for the error message.
        View menuItemRes = Utils.findRequiredView(
                view, R.id.mp_iv_bt_accept, "field 'menuItem' and method 'btActionClick'");
        // castView throws if the found view is not an ImageView.
        target.menuItem = Utils.castView(menuItemRes, R.id.mp_iv_bt_accept, "field 'menuItem'", ImageView.class);
        menuItemView = menuItemRes;
        // The debouncing listener ignores rapid repeated taps, so btActionClick and its back
        // navigation are not triggered twice.
        menuItemRes.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btActionClick();
            }
        });
    }

    @Override
    public void unbind() {
        ShowHideFolderActivity target = this.target;
        if (target == null) {
            // A repeated unbind is rejected instead of touching fields that are already cleared.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.toolbarExcludeSongs = null;
            target.llBannerBottom = null;
            target.container = null;
            target.hiddenFragContainer = null;
            target.toolbarTitle = null;
            target.tv_hiden_hint = null;
            target.menuItem = null;
            // The listener is cleared so the view no longer holds a reference to the activity.
            this.menuItemView.setOnClickListener(null);
            this.menuItemView = null;
            super.unbind();
        }
    }
}
