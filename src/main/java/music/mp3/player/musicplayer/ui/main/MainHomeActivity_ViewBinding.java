/*
 * Connects MainHomeActivity's layout to its fields and click methods. The constructor finds each
 * view, assigns it to the activity and, for clickable views, attaches a debounced listener that
 * calls the matching activity method. Each clickable view is also kept in a clickView field here
 * so unbind can detach it. unbind reverses everything: it nulls every activity field, removes each
 * listener and then calls the base unbind. It throws if it is called a second time.
 */
package music.mp3.player.musicplayer.ui.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;
import music.mp3.player.musicplayer.ui.custom.smarttablayout.SmartTabLayout;

/**
 * Binds the home screen's views and click handlers (what ButterKnife's processor generates for
 * MainHomeActivity); unbind must run at most once.
 */
public class MainHomeActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set in the constructor and nulled by the first unbind; a null here marks the bindings as
   * cleared.
   */
  private MainHomeActivity target;

  /**
   * Clickable views in binding order: 1 play queue row, 2 timer button, 3 timer text, 4 loading
   * overlay, 5 menu button, 6 multi-select button.
   */
  private View clickView1;
  private View clickView2;
  private View clickView3;
  private View clickView4;
  private View clickView5;
  private View clickView6;

  @UiThread
  public MainHomeActivity_ViewBinding(final MainHomeActivity target, View source) {
    // Base-class views are bound first; unbind calls super last, so the teardown runs in reverse.
    super(target, source);
    this.target = target;

    // Reused for each view that is both a field and a click target, or a click target only.
    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.mp_coordinator_layout_main, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.mp_layout_app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.pagerTab = Utils.findRequiredViewAsType(source, R.id.mp_pager_tab, "field 'pagerTab'", SmartTabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    target.ivIconOrderNarrow = Utils.findRequiredViewAsType(source, R.id.iv_icon_order_narrow, "field 'ivIconOrderNarrow'", ImageView.class);
    target.ivIconShuffleNarrow = Utils.findRequiredViewAsType(source, R.id.iv_icon_shuffle_narrow, "field 'ivIconShuffleNarrow'", ImageView.class);
    // Found once without a type and then checked by castView, so one lookup serves both the field
    // and the listener.
    view = Utils.findRequiredView(source, R.id.rl_layout_item_play_queue, "field 'rlItemPlayQueue' and method 'OnClickPlayingQueue'");
    target.rlItemPlayQueue = Utils.castView(view, R.id.rl_layout_item_play_queue, "field 'rlItemPlayQueue'", RelativeLayout.class);
    clickView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickPlayingQueue();
      }
    });
    // The timer button and the timer text below both call OnClickSleepMenu, so tapping either one
    // does the same thing.
    view = Utils.findRequiredView(source, R.id.mp_ib_player_timer, "field 'ibPlayerTimer' and method 'OnClickSleepMenu'");
    target.ibPlayerTimer = Utils.castView(view, R.id.mp_ib_player_timer, "field 'ibPlayerTimer'", ImageButton.class);
    clickView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSleepMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_tv_time_end, "field 'tvTimer' and method 'OnClickSleepMenu'");
    target.tvTimer = Utils.castView(view, R.id.mp_tv_time_end, "field 'tvTimer'", TextView.class);
    clickView3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSleepMenu();
      }
    });
    target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fl_player_controls_container, "field 'frPlayerControls'", FrameLayout.class);
    target.pagerMain = Utils.findRequiredViewAsType(source, R.id.mp_pager_main, "field 'pagerMain'", ViewPager.class);
    // Being clickable, the loading overlay consumes the taps it receives instead of passing them
    // to views beneath it, and hands them to fakeClickProgress.
    view = Utils.findRequiredView(source, R.id.mp_progress_loading, "field 'mProgressLoading' and method 'fakeClickProgress'");
    target.mProgressLoading = Utils.castView(view, R.id.mp_progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    clickView4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClickProgress();
      }
    });
    // From here to mainScreen the views are fields only; this binding attaches no listeners to
    // them.
    target.nowPlayingGroup = Utils.findRequiredViewAsType(source, R.id.ll_now_playing_group, "field 'nowPlayingGroup'", LinearLayout.class);
    target.shuffleModeGroup = Utils.findRequiredViewAsType(source, R.id.ll_shuffle_mode_group, "field 'shuffleModeGroup'", LinearLayout.class);
    target.ll_ignore_bat_opt = Utils.findRequiredViewAsType(source, R.id.layout_item_ignore_bat_opt, "field 'll_ignore_bat_opt'", RelativeLayout.class);
    target.llMenuPortView = Utils.findRequiredViewAsType(source, R.id.ll_menu_port_view, "field 'llMenuPortView'", LinearLayout.class);
    target.imgShuffleType = Utils.findRequiredViewAsType(source, R.id.iv_icon_shuffle_type, "field 'imgShuffleType'", ImageView.class);
    target.imgOrderType = Utils.findRequiredViewAsType(source, R.id.iv_icon_order_type, "field 'imgOrderType'", ImageView.class);
    target.layoutShuffleOff = Utils.findRequiredViewAsType(source, R.id.rl_layout_item_shuffle_off, "field 'layoutShuffleOff'", RelativeLayout.class);
    target.shuffleModeDetailGroup = Utils.findRequiredViewAsType(source, R.id.ll_shuffle_mode_detail_group, "field 'shuffleModeDetailGroup'", LinearLayout.class);
    target.layoutShuffleOn = Utils.findRequiredViewAsType(source, R.id.rl_layout_item_shuffle_on, "field 'layoutShuffleOn'", RelativeLayout.class);
    target.mLayoutItemPlayOrder = Utils.findRequiredViewAsType(source, R.id.rl_layout_item_play_order, "field 'mLayoutItemPlayOrder'", RelativeLayout.class);
    target.layoutRepeatOne = Utils.findRequiredViewAsType(source, R.id.rl_layout_item_repeat_one, "field 'layoutRepeatOne'", RelativeLayout.class);
    target.repeatOrderDetailGroup = Utils.findRequiredViewAsType(source, R.id.ll_repeat_order_detail_group, "field 'repeatOrderDetailGroup'", LinearLayout.class);
    target.layoutRepeatCurrent = Utils.findRequiredViewAsType(source, R.id.rl_item_repeat_stop_when_end, "field 'layoutRepeatCurrent'", RelativeLayout.class);
    target.layoutRepeatPlaylist = Utils.findRequiredViewAsType(source, R.id.rl_layout_item_repeat_playlist, "field 'layoutRepeatPlaylist'", RelativeLayout.class);
    target.layoutRepeatAuto = Utils.findRequiredViewAsType(source, R.id.rl_layout_item_repeat_auto, "field 'layoutRepeatAuto'", RelativeLayout.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'mNavigationView'", NavigationView.class);
    target.tvPresetShuffle = Utils.findRequiredViewAsType(source, R.id.mp_tv_preset_shuffle, "field 'tvPresetShuffle'", TextView.class);
    target.tvPresetOrder = Utils.findRequiredViewAsType(source, R.id.mp_tv_preset_order, "field 'tvPresetOrder'", TextView.class);
    target.tvCloseRepeatOrder = Utils.findRequiredViewAsType(source, R.id.mp_tv_close_repeat_order, "field 'tvCloseRepeatOrder'", TextView.class);
    target.tvCloseShuffle = Utils.findRequiredViewAsType(source, R.id.mp_tv_close_shuffle_off, "field 'tvCloseShuffle'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTitleNowPlayingIndex = Utils.findRequiredViewAsType(source, R.id.tv_title_now_playing_index, "field 'tvTitleNowPlayingIndex'", TextView.class);
    // Looked up without a type check, unlike the fields above it.
    target.mainScreen = Utils.findRequiredView(source, R.id.mp_main_screen, "field 'mainScreen'");
    // The last two views are click-only; clickView5 and clickView6 are their only references for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_menu, "method 'OnClickMenu'");
    clickView5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_ib_button_menu_select_multiple, "method 'navigateToTheSelectMultiple'");
    clickView6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateToTheSelectMultiple();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainHomeActivity target = this.target;
    // A second unbind finds null here, because the first call cleared target before doing anything
    // else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled, so after unbind any use of these views in
    // MainHomeActivity gets null.
    target.coordinatorLayout = null;
    target.appBarLayout = null;
    target.pagerTab = null;
    target.toolbar = null;
    target.ivIconOrderNarrow = null;
    target.ivIconShuffleNarrow = null;
    target.rlItemPlayQueue = null;
    target.ibPlayerTimer = null;
    target.tvTimer = null;
    target.frPlayerControls = null;
    target.pagerMain = null;
    target.mProgressLoading = null;
    target.nowPlayingGroup = null;
    target.shuffleModeGroup = null;
    target.ll_ignore_bat_opt = null;
    target.llMenuPortView = null;
    target.imgShuffleType = null;
    target.imgOrderType = null;
    target.layoutShuffleOff = null;
    target.shuffleModeDetailGroup = null;
    target.layoutShuffleOn = null;
    target.mLayoutItemPlayOrder = null;
    target.layoutRepeatOne = null;
    target.repeatOrderDetailGroup = null;
    target.layoutRepeatCurrent = null;
    target.layoutRepeatPlaylist = null;
    target.layoutRepeatAuto = null;
    target.mDrawerLayout = null;
    target.mNavigationView = null;
    target.tvPresetShuffle = null;
    target.tvPresetOrder = null;
    target.tvCloseRepeatOrder = null;
    target.tvCloseShuffle = null;
    target.tvTitle = null;
    target.tvTitleNowPlayingIndex = null;
    target.mainScreen = null;
    // Each clickView is non-null after construction, so these calls can only fail if the
    // constructor did not complete.
    clickView1.setOnClickListener(null);
    clickView1 = null;
    clickView2.setOnClickListener(null);
    clickView2 = null;
    clickView3.setOnClickListener(null);
    clickView3 = null;
    clickView4.setOnClickListener(null);
    clickView4 = null;
    clickView5.setOnClickListener(null);
    clickView5 = null;
    clickView6.setOnClickListener(null);
    clickView6 = null;

    // Runs last so the base binding clears its views after this class has released its own.
    super.unbind();
  }
}
