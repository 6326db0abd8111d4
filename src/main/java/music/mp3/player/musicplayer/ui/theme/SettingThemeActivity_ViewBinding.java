/*
 * ButterKnife binding for SettingThemeActivity: the constructor fills each view field from the
 * inflated layout and wires the accept button, and unbind reverses this. It extends the base
 * activity binding, calling super first when binding and last when unbinding, so the base fields
 * are handled around this class's own.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

public class SettingThemeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SettingThemeActivity target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View acceptButton;

  public SettingThemeActivity_ViewBinding(SettingThemeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw if the id is missing or its view has the
    // wrong type; the quoted field name appears in that error.
    target.toolbarChangeTheme = Utils.findRequiredViewAsType(source, R.id.toolbar_second, "field 'toolbarChangeTheme'", Toolbar.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mainContainer'", ViewGroup.class);
    target.prevRootContainer = Utils.findRequiredViewAsType(source, R.id.mp_fl_preview_root_container, "field 'prevRootContainer'", ViewGroup.class);
    target.imgBg = Utils.findRequiredViewAsType(source, R.id.mp_preview_img_bg, "field 'imgBg'", ImageView.class);
    target.prevRvTabs = Utils.findRequiredViewAsType(source, R.id.mp_rv_theme_prev_tabs, "field 'prevRvTabs'", RecyclerView.class);
    target.prevRvListSong = Utils.findRequiredViewAsType(source, R.id.mp_preview_rv_list_song, "field 'prevRvListSong'", RecyclerView.class);
    target.prevIvPlayOrder = Utils.findRequiredViewAsType(source, R.id.iv_prev_play_order, "field 'prevIvPlayOrder'", ImageView.class);
    target.prevIvPlayShuffle = Utils.findRequiredViewAsType(source, R.id.iv_prev_play_shuffle, "field 'prevIvPlayShuffle'", ImageView.class);
    target.progress = Utils.findRequiredView(source, R.id.line_player_progress_active, "field 'progress'");
    target.bgProgress = Utils.findRequiredView(source, R.id.line_player_progress_inactive, "field 'bgProgress'");
    target.tvPlayerTitle = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_title, "field 'tvPlayerTitle'", TextView.class);
    target.tvPlayerArtist = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_artist, "field 'tvPlayerArtist'", TextView.class);
    target.icPlayerPlay = Utils.findRequiredViewAsType(source, R.id.mp_prev_ic_play, "field 'icPlayerPlay'", ImageView.class);
    target.prevIvBarSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_prev_bar_cur_song_avatar, "field 'prevIvBarSongAvatar'", ImageView.class);
    target.rvThemes = Utils.findRequiredViewAsType(source, R.id.rv_themes, "field 'rvThemes'", RecyclerView.class);
    target.rvColors = Utils.findRequiredViewAsType(source, R.id.rv_colors, "field 'rvColors'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.mp_iv_bt_accept, "method 'btActionClick'");
    acceptButton = view;
    // DebouncingOnClickListener ignores clicks arriving in quick succession, so a double tap on
    // accept runs btActionClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btActionClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingThemeActivity target = this.target;
    // A second unbind fails here rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes the guard above trip on any later call.
    this.target = null;

    target.toolbarChangeTheme = null;
    target.mainContainer = null;
    target.prevRootContainer = null;
    target.imgBg = null;
    target.prevRvTabs = null;
    target.prevRvListSong = null;
    target.prevIvPlayOrder = null;
    target.prevIvPlayShuffle = null;
    target.progress = null;
    target.bgProgress = null;
    target.tvPlayerTitle = null;
    target.tvPlayerArtist = null;
    target.icPlayerPlay = null;
    target.prevIvBarSongAvatar = null;
    target.rvThemes = null;
    target.rvColors = null;

    // Removing the listener drops the button's reference back to the activity.
    acceptButton.setOnClickListener(null);
    acceptButton = null;

    // Base fields are released after this class's own, the reverse of the order in the
    // constructor.
    super.unbind();
  }
}
