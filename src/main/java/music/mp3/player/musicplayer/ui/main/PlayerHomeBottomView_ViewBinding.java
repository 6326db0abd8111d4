/*
 * Connects PlayerHomeBottomView to its inflated layout for ButterKnife. The constructor looks up
 * each required view by id, stores it in the target's package-private fields, and attaches click
 * listeners that call the target's handler methods. The views that carry listeners are also kept
 * here so unbind can detach them. unbind clears the target's fields and those listeners and may be
 * called only once.
 */
package music.mp3.player.musicplayer.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class PlayerHomeBottomView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private PlayerHomeBottomView target;

  private View coverPlayingSongView;

  private View playingPlayView;

  private View playingNextView;

  private View playingPrevView;

  private View songTitleAuthorView;

  /**
   * source is the root view passed to ButterKnife.bind in onViewCreated; every id below must exist
   * inside it.
   */
  public PlayerHomeBottomView_ViewBinding(PlayerHomeBottomView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field in its message, if the id is missing from
    // the layout or the view has the wrong type.
    target.pbPlayingSong = Utils.findRequiredViewAsType(source, R.id.mp_pb_playing_song, "field 'pbPlayingSong'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.mp_iv_cover_playing_song, "field 'ivCoverPlayingSong' and method 'onOpenPlayerScreen'");
    target.ivCoverPlayingSong = Utils.castView(view, R.id.mp_iv_cover_playing_song, "field 'ivCoverPlayingSong'", ImageView.class);
    coverPlayingSongView = view;
    // The debouncing listener ignores rapid repeat taps, so one quick double tap opens the player
    // screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenPlayerScreen();
      }
    });
    target.tvPlayingSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_title, "field 'tvPlayingSongTitle'", TextView.class);
    target.tvPlayingSongAuthor = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_artist, "field 'tvPlayingSongAuthor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mp_iv_playing_play, "field 'ivPlayingPlay' and method 'onPlayClicked'");
    target.ivPlayingPlay = Utils.castView(view, R.id.mp_iv_playing_play, "field 'ivPlayingPlay'", AppCompatImageView.class);
    playingPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_iv_playing_next, "field 'ivPlayingNext' and method 'onPlayNext'");
    target.ivPlayingNext = Utils.castView(view, R.id.mp_iv_playing_next, "field 'ivPlayingNext'", AppCompatImageView.class);
    playingNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_iv_playing_prev, "field 'ivPlayingPrev' and method 'onPlayPrev'");
    target.ivPlayingPrev = Utils.castView(view, R.id.mp_iv_playing_prev, "field 'ivPlayingPrev'", AppCompatImageView.class);
    playingPrevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayPrev();
      }
    });
    target.ibPlayerTimer = Utils.findRequiredViewAsType(source, R.id.mp_ib_player_timer_home_player, "field 'ibPlayerTimer'", ImageView.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.mp_tv_time_end_home_player, "field 'tvTimer'", TextView.class);
    target.llTimerEnd = Utils.findRequiredView(source, R.id.ll_timer_end_home_player, "field 'llTimerEnd'");
    // The title and artist container gets no field, only a listener; it shares onOpenPlayerScreen
    // with the cover image.
    view = Utils.findRequiredView(source, R.id.mp_iv_song_title_author, "method 'onOpenPlayerScreen'");
    songTitleAuthorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenPlayerScreen();
      }
    });
  }

  @Override
  public void unbind() {
    PlayerHomeBottomView target = this.target;
    // A second unbind fails here instead of dereferencing the already-cleared listener views
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pbPlayingSong = null;
    target.ivCoverPlayingSong = null;
    target.tvPlayingSongTitle = null;
    target.tvPlayingSongAuthor = null;
    target.ivPlayingPlay = null;
    target.ivPlayingNext = null;
    target.ivPlayingPrev = null;
    target.ibPlayerTimer = null;
    target.tvTimer = null;
    target.llTimerEnd = null;

    // Removing the listeners keeps taps on views that outlive the binding from calling back into
    // the released target.
    coverPlayingSongView.setOnClickListener(null);
    coverPlayingSongView = null;
    playingPlayView.setOnClickListener(null);
    playingPlayView = null;
    playingNextView.setOnClickListener(null);
    playingNextView = null;
    playingPrevView.setOnClickListener(null);
    playingPrevView = null;
    songTitleAuthorView.setOnClickListener(null);
    songTitleAuthorView = null;
  }
}
