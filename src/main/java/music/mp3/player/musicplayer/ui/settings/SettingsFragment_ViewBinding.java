/*
 * Connects the settings layout's views to SettingsFragment. Each view is looked up by id, cast,
 * stored in the fragment's field, and given a listener that forwards to the matching handler.
 * Lookups use findRequiredView, so a layout missing any of these ids fails when the binding is
 * constructed. Click listeners are debouncing ones, so quick repeated taps are dropped. The
 * autoplay switch instead gets a touch listener whose return value comes straight from the
 * fragment. Views that carry listeners are kept so unbind can detach them, and unbind clears the
 * fragment's fields before handing over to the base binding.
 */
package music.mp3.player.musicplayer.ui.settings;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set to null in unbind, where null marks the binding as already released.
   */
  private SettingsFragment target;

  /**
   * This field and the view fields below are kept only so unbind can remove their listeners.
   */
  private View removeAdsView;

  private View allowAutoplaySwitchView;

  private View ignoreBatOptView;

  private View rateView;

  private View allowAutoplayView;

  private View rescanMusicView;

  private View excludeSongsView;

  private View feedbackView;

  private View changeThemeView;

  private View manageTrashView;

  private View languageView;

  private View shareView;

  @SuppressLint("ClickableViewAccessibility")
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Reused for each lookup that needs both a field assignment and a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.vg_item_remove_ads, "field 'llGetProVersion' and method 'onGetProVersion'");
    target.llGetProVersion = Utils.castView(view, R.id.vg_item_remove_ads, "field 'llGetProVersion'", ViewGroup.class);
    removeAdsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetProVersion();
      }
    });
    target.tvSettingsVersion = Utils.findRequiredViewAsType(source, R.id.tv_settings_version, "field 'tvSettingsVersion'", TextView.class);
    target.tvSettingLanauge = Utils.findRequiredViewAsType(source, R.id.mp_tv_settings_language, "field 'tvSettingLanauge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mp_tg_play_allow_autoplay, "field 'swAllowAutoplay' and method 'onSwitchAllowAutoplay'");
    target.swAllowAutoplay = Utils.castView(view, R.id.mp_tg_play_allow_autoplay, "field 'swAllowAutoplay'", SwitchCompat.class);
    allowAutoplaySwitchView = view;
    // The switch gets a touch listener, not a click listener, so the fragment decides what each
    // touch does.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // castParam checks that the touched view is a SwitchCompat before the call. The boolean
        // goes back to Android, so true consumes the touch.
        return target.onSwitchAllowAutoplay(Utils.castParam(v, "onTouch", 0, "onSwitchAllowAutoplay", 0, SwitchCompat.class), event);
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_ll_ignore_bat_opt, "field 'll_ignore_bat_opt' and method 'OnClickIgnoreBat'");
    target.ll_ignore_bat_opt = Utils.castView(view, R.id.mp_ll_ignore_bat_opt, "field 'll_ignore_bat_opt'", LinearLayout.class);
    ignoreBatOptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickIgnoreBat(v);
      }
    });
    target.llSettingsDisplayControls = Utils.findRequiredViewAsType(source, R.id.mp_ll_settings_display_controls, "field 'llSettingsDisplayControls'", LinearLayout.class);
    target.llSettingsAudioControls = Utils.findRequiredViewAsType(source, R.id.mp_ll_settings_audio_controls, "field 'llSettingsAudioControls'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.vg_item_rate, "field 'vgItemRate' and method 'onRateUs'");
    target.vgItemRate = Utils.castView(view, R.id.vg_item_rate, "field 'vgItemRate'", ViewGroup.class);
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRateUs();
      }
    });
    // The outer autoplay row only gets its click bound; it has no fragment field.
    view = Utils.findRequiredView(source, R.id.mp_ll_settings_allow_autoplay, "method 'onClickAllowAutoplay'");
    allowAutoplayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAllowAutoplay();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_ll_settings_rescan_music, "method 'onScanMusic'");
    rescanMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanMusic();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_ll_settings_exclude_songs, "method 'onExcludeSongs'");
    excludeSongsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExcludeSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.vg_item_feedback, "method 'onFeedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_ll_settings_change_theme, "method 'onChangeThemes'");
    changeThemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeThemes();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_ll_settings_manage_trash, "method 'onManageTrash'");
    manageTrashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onManageTrash();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_ll_settings_language, "method 'onChangeLanague'");
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeLanague();
      }
    });
    view = Utils.findRequiredView(source, R.id.vg_setting_item_share, "method 'onShareApp'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareApp();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop the destroyed layout's views; the fragment's null
    // checks on swAllowAutoplay and ll_ignore_bat_opt rely on this.
    target.llGetProVersion = null;
    target.tvSettingsVersion = null;
    target.tvSettingLanauge = null;
    target.swAllowAutoplay = null;
    target.ll_ignore_bat_opt = null;
    target.llSettingsDisplayControls = null;
    target.llSettingsAudioControls = null;
    target.vgItemRate = null;

    // Each stored view has its listener removed and is then released, so no anonymous listener
    // keeps the fragment reachable from the view tree.
    removeAdsView.setOnClickListener(null);
    removeAdsView = null;
    allowAutoplaySwitchView.setOnTouchListener(null);
    allowAutoplaySwitchView = null;
    ignoreBatOptView.setOnClickListener(null);
    ignoreBatOptView = null;
    rateView.setOnClickListener(null);
    rateView = null;
    allowAutoplayView.setOnClickListener(null);
    allowAutoplayView = null;
    rescanMusicView.setOnClickListener(null);
    rescanMusicView = null;
    excludeSongsView.setOnClickListener(null);
    excludeSongsView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    changeThemeView.setOnClickListener(null);
    changeThemeView = null;
    manageTrashView.setOnClickListener(null);
    manageTrashView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    shareView.setOnClickListener(null);
    shareView = null;

    // The base class unbinds last, after this class's own state is cleared.
    super.unbind();
  }
}
