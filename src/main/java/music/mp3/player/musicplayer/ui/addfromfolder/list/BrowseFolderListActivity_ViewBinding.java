/*
 * Connects BrowseFolderListActivity's three view fields to views found by id in the source view,
 * after the base binding has run, and clears them again on unbind. The required lookups throw when
 * a view is missing or has the wrong type.
 */
package music.mp3.player.musicplayer.ui.addfromfolder.list;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

public class BrowseFolderListActivity_ViewBinding extends BaseActivity_ViewBinding {

    private BrowseFolderListActivity target;

    public BrowseFolderListActivity_ViewBinding(BrowseFolderListActivity target, View source) {

        super(target, source);
        this.target = target;

        target.container = Utils.findRequiredView(source, R.id.root_root_container, "field 'container'");
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_second, "field 'toolbar'", Toolbar.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {

        BrowseFolderListActivity target = this.target;
        // A second unbind throws, because the first one nulls the target reference.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.container = null;
        target.toolbar = null;
        target.toolbarTitle = null;

        // The base binding is released last, after this class's own fields are cleared.
        super.unbind();
    }
}
