/*
 * Connects SetStopTimeDialog's layout to its fields and click methods. The constructor binds two
 * required fields and three optional ones, then attaches a debounced listener to each of nine
 * click targets, keeping each one for unbind. It implements Unbinder directly, with no base
 * binding, so unbind does all the teardown itself and calls no super method. A second unbind
 * throws.
 */
package music.mp3.player.musicplayer.ui.player;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import music.mp3.player.musicplayer.R;

/**
 * Binds the views and clicks of SetStopTimeDialog.
 */
public class SetStopTimeDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to tell a repeated call.
   */
  private SetStopTimeDialog target;

  /**
   * Each of these nine fields exists only so unbind can remove that view's listener; the dialog
   * holds none of them.
   */
  private View viewMpIcBack;

  private View viewMpTvCancel;

  private View viewMpTv50;

  private View viewMpTv100;

  private View viewMpTv500;

  private View viewMpTv1000;

  private View viewMpTvTurnOff;

  private View viewMpTvCustom;

  private View viewMpDone;

  public SetStopTimeDialog_ViewBinding(final SetStopTimeDialog target, View source) {
    this.target = target;

    View view;
    // Required lookups throw during construction when the id is absent or the view has the wrong
    // type.
    target.editText = Utils.findRequiredViewAsType(source, R.id.mp_input, "field 'editText'", EditText.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.mp_tv_count_down, "field 'tvDuration'", TextView.class);
    // Optional lookups leave the field null when the layout lacks the id, so viewTurn, viewCustom
    // and viewSleep can be null after binding, unlike editText and tvDuration.
    target.viewTurn = Utils.findOptionalViewAsType(source, R.id.mp_rl_turn, "field 'viewTurn'", LinearLayout.class);
    target.viewCustom = Utils.findOptionalViewAsType(source, R.id.mp_view_custom, "field 'viewCustom'", RelativeLayout.class);
    target.viewSleep = Utils.findOptionalViewAsType(source, R.id.mp_view_sleep, "field 'viewSleep'", LinearLayout.class);
    // The back icon and the cancel text both call OnClickCancel, giving two ways to reach the same
    // handler.
    view = Utils.findRequiredView(source, R.id.mp_ic_back, "method 'OnClickCancel'");
    viewMpIcBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_tv_cancel, "method 'OnClickCancel'");
    viewMpTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickCancel();
      }
    });
    // Handlers are matched to views by id alone: mp_tv_50 calls OnClick15, mp_tv_100 calls
    // OnClick30, mp_tv_500 calls OnClick45 and mp_tv_1000 calls OnClick60.
    view = Utils.findRequiredView(source, R.id.mp_tv_50, "method 'OnClick15'");
    viewMpTv50 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick15();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_tv_100, "method 'OnClick30'");
    viewMpTv100 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick30();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_tv_500, "method 'OnClick45'");
    viewMpTv500 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick45();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_tv_1000, "method 'OnClick60'");
    viewMpTv1000 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick60();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_tv_turn_off, "method 'OnClickTurn'");
    viewMpTvTurnOff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickTurn();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_tv_custom, "method 'OnClickCustom'");
    viewMpTvCustom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickCustom();
      }
    });
    // Confirms the dialog through OnClickApply; the same debounce applies as for the other
    // buttons.
    view = Utils.findRequiredView(source, R.id.mp_done, "method 'OnClickApply'");
    viewMpDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickApply();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetStopTimeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second call always reaches the throw above.
    this.target = null;

    target.editText = null;
    target.tvDuration = null;
    // Setting an optional field to null is harmless even if it was never found.
    target.viewTurn = null;
    target.viewCustom = null;
    target.viewSleep = null;

    // All nine click views are required, so none of these references can be null here after a
    // completed constructor.
    viewMpIcBack.setOnClickListener(null);
    viewMpIcBack = null;
    viewMpTvCancel.setOnClickListener(null);
    viewMpTvCancel = null;
    viewMpTv50.setOnClickListener(null);
    viewMpTv50 = null;
    viewMpTv100.setOnClickListener(null);
    viewMpTv100 = null;
    viewMpTv500.setOnClickListener(null);
    viewMpTv500 = null;
    viewMpTv1000.setOnClickListener(null);
    viewMpTv1000 = null;
    viewMpTvTurnOff.setOnClickListener(null);
    viewMpTvTurnOff = null;
    viewMpTvCustom.setOnClickListener(null);
    viewMpTvCustom = null;
    viewMpDone.setOnClickListener(null);
    // Nothing else to release, because there is no base binding.
    viewMpDone = null;
  }
}
