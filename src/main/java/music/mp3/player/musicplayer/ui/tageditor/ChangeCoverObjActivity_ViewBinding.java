/*
 * Looks up each required view of ChangeCoverObjActivity in the source view and stores it in the
 * activity's fields. It then wires the save view to onSaveItemSelected through a debouncing click
 * listener. unbind undoes this: it clears the fields and the listener, then lets the base binding
 * clear its own views. The activity may read these fields only after the constructor has run, and
 * unbind may run only once.
 */
package music.mp3.player.musicplayer.ui.tageditor;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

/**
 * Binds the views of ChangeCoverObjActivity and its save button (onSaveItemSelected).
 */
public class ChangeCoverObjActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ChangeCoverObjActivity target;

  private View saveView;

  public ChangeCoverObjActivity_ViewBinding(final ChangeCoverObjActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView throws, naming the field in its message, when the id is not in the layout.
    // A layout that loses one of these ids therefore fails at bind time.
    target.container = Utils.findRequiredView(source, R.id.root_root_container, "field 'container'");
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.mp_ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.toolbarEditLyrics = Utils.findRequiredViewAsType(source, R.id.toolbar_second, "field 'toolbarEditLyrics'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.mp_iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tv_search_hint = Utils.findRequiredViewAsType(source, R.id.mp_tv_search_hint, "field 'tv_search_hint'", TextView.class);
    target.tv_song_names = Utils.findRequiredViewAsType(source, R.id.mp_tv_song_names, "field 'tv_song_names'", TextView.class);
    target.tv_revert_default = Utils.findRequiredViewAsType(source, R.id.mp_tv_revert_default, "field 'tv_revert_default'", TextView.class);
    target.tv_use_phone_photo = Utils.findRequiredViewAsType(source, R.id.mp_tv_use_phone_photo, "field 'tv_use_phone_photo'", TextView.class);
    target.cb_apply_to_songs = Utils.findRequiredViewAsType(source, R.id.mp_cb_apply_to_songs, "field 'cb_apply_to_songs'", CheckBox.class);
    // The save view is kept in a field only so that unbind can remove its listener.
    saveView = Utils.findRequiredView(source, R.id.mp_tv_save, "method 'onSaveItemSelected'");
    // DebouncingOnClickListener drops clicks that come right after one it has just passed on, so a
    // quick double tap saves once.
    saveView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveItemSelected();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeCoverObjActivity target = this.target;
    // After the first unbind the target is null, so a second unbind throws. The owner must unbind
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.llBannerBottom = null;
    target.toolbarEditLyrics = null;
    target.toolbarTitle = null;
    target.ivItemSongAvatar = null;
    target.tv_search_hint = null;
    target.tv_song_names = null;
    target.tv_revert_default = null;
    target.tv_use_phone_photo = null;
    target.cb_apply_to_songs = null;

    saveView.setOnClickListener(null);
    saveView = null;

    // The base binding is cleared last, after this class's own views.
    super.unbind();
  }
}
