/*
 * Connects the views of a PlayerOutsideActivity layout to that activity's fields and routes seven
 * clicks to its handler methods. The constructor looks up each required view by id in the given
 * root and casts it to the field's type. It sets the matching target field, or only a click
 * listener for buttons that have no field. Clickable views are also kept in private fields so that
 * unbind can remove their listeners later. The expected order is to construct once with the target
 * and its root view, then call unbind exactly once; a second unbind throws IllegalStateException.
 */
package music.mp3.player.musicplayer.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class PlayerOutsideActivity_ViewBinding implements Unbinder {
  private PlayerOutsideActivity target;

  /**
   * Holds the play button so unbind can detach its listener; the other six view fields below serve
   * the same purpose for their buttons.
   */
  private View viewPlayPlay;

  private View viewOpenHint;

  /**
   * The two back-seek, two forward-seek and close buttons have no field on the target, so these
   * private references are the only handle unbind has on them.
   */
  private View viewActionPrev10;

  private View viewActionPrev30;

  private View viewActionNext30;

  private View viewActionNext10;

  private View viewPlayClose;

  public PlayerOutsideActivity_ViewBinding(final PlayerOutsideActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredView call fails with an exception whose message includes the quoted
    // description if the id is absent from source, and the AsType variants also fail if the view
    // is not of the given class.
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.mp_ivBackground, "field 'ivBackground'", ImageView.class);
    target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.mp_progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    target.mainScreen = Utils.findRequiredView(source, R.id.mp_rlParent, "field 'mainScreen'");
    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.mp_ivAlbumArt, "field 'ivAlbumArt'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.mp_tvTitle, "field 'tvTitle'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.mp_tvArtist, "field 'tvArtist'", TextView.class);
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = Utils.findRequiredView(source, R.id.mp_play_play, "field 'play_play' and method 'onPlay'");
    target.play_play = Utils.castView(view, R.id.mp_play_play, "field 'play_play'", ImageView.class);
    viewPlayPlay = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so a quick double tap on play reaches
    // onPlay once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlay();
      }
    });
    target.play_elapsed_time = Utils.findRequiredViewAsType(source, R.id.mp_play_elapsed_time, "field 'play_elapsed_time'", TextView.class);
    target.play_progress = Utils.findRequiredViewAsType(source, R.id.sb_play_progress, "field 'play_progress'", AppCompatSeekBar.class);
    target.play_total_time = Utils.findRequiredViewAsType(source, R.id.mp_play_total_time, "field 'play_total_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mp_tv_open_hint, "field 'tvOpenHint' and method 'onOpenHintClick'");
    target.tvOpenHint = Utils.castView(view, R.id.mp_tv_open_hint, "field 'tvOpenHint'", TextView.class);
    viewOpenHint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenHintClick();
      }
    });
    target.tvOpenHintExplain = Utils.findRequiredViewAsType(source, R.id.mp_tv_open_hint_explain, "field 'tvOpenHintExplain'", TextView.class);
    target.cvImage = Utils.findRequiredViewAsType(source, R.id.mp_cvImage, "field 'cvImage'", CardView.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.mp_ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.mp_action_prev_10, "method 'onPlayaction_prev_10'");
    viewActionPrev10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayaction_prev_10();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_action_prev_30, "method 'onPlayaction_prev_30'");
    viewActionPrev30 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayaction_prev_30();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_action_next_30, "method 'onPlayaction_next_30'");
    viewActionNext30 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayaction_next_30();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_action_next_10, "method 'onPlayaction_next_10'");
    viewActionNext10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayaction_next_10();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_play_close, "method 'onPlayClose'");
    viewPlayClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayClose();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field nulled first, so a repeated unbind hits the
    // null check and throws instead of clearing again.
    PlayerOutsideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackground = null;
    target.mProgressLoading = null;
    target.mainScreen = null;
    target.ivAlbumArt = null;
    target.tvTitle = null;
    target.tvArtist = null;
    target.play_play = null;
    target.play_elapsed_time = null;
    target.play_progress = null;
    target.play_total_time = null;
    target.tvOpenHint = null;
    target.tvOpenHintExplain = null;
    target.cvImage = null;
    target.llBannerBottom = null;

    // Listeners are removed before the references are dropped so the views stop holding anonymous
    // listeners that point back at the activity.
    viewPlayPlay.setOnClickListener(null);
    viewPlayPlay = null;
    viewOpenHint.setOnClickListener(null);
    viewOpenHint = null;
    viewActionPrev10.setOnClickListener(null);
    viewActionPrev10 = null;
    viewActionPrev30.setOnClickListener(null);
    viewActionPrev30 = null;
    viewActionNext30.setOnClickListener(null);
    viewActionNext30 = null;
    viewActionNext10.setOnClickListener(null);
    viewActionNext10 = null;
    viewPlayClose.setOnClickListener(null);
    viewPlayClose = null;
  }
}
