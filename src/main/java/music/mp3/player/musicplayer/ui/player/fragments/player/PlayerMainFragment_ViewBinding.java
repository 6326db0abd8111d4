/*
 * Connects PlayerMainFragment's layout to its fields and click methods, on top of what
 * BaseFragment_ViewBinding binds first. Most views are stored as fields only. Six are click
 * targets with debounced listeners: three also fill a field, one is both field and back action,
 * and three are click-only. Their references are kept here for unbind. unbind nulls every field,
 * removes the six listeners and then calls the base unbind last. It throws if called twice.
 */
package music.mp3.player.musicplayer.ui.player.fragments.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseFragment_ViewBinding;

/**
 * Binds the views and clicks of PlayerMainFragment on top of those bound by BaseFragment_ViewBinding.
 */
public class PlayerMainFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set after the base constructor runs and nulled first in unbind; null marks the bindings as
   * cleared.
   */
  private PlayerMainFragment target;

  /**
   * These six fields hold only the click targets, so unbind can remove their listeners; three of
   * them are also stored on the fragment.
   */
  private View viewIvEqualizerMenu;

  private View viewActionTakeScreenShot;

  private View viewMpIbPlayerMore;

  private View viewMpIbPlayerBack;

  private View viewIvQueueMenu;

  private View viewIbEditLyrics;

  public PlayerMainFragment_ViewBinding(final PlayerMainFragment target, View source) {
    // The base binding runs first, so its views are already set when this constructor starts.
    super(target, source);

    this.target = target;

    View view;
    // Every required lookup throws during construction when its id is missing or the view has the
    // wrong type.
    target.ibChangeSpeed = Utils.findRequiredViewAsType(source, R.id.mp_tv_change_speed, "field 'ibChangeSpeed'", TextView.class);
    target.vgChangeSpeed = Utils.findRequiredViewAsType(source, R.id.vg_change_speed, "field 'vgChangeSpeed'", ViewGroup.class);
    target.layoutInfo = Utils.findRequiredViewAsType(source, R.id.track_info, "field 'layoutInfo'", LinearLayout.class);
    target.llSongArtist = Utils.findRequiredViewAsType(source, R.id.ll_song_artist, "field 'llSongArtist'", LinearLayout.class);
    target.llSongLyric = Utils.findRequiredViewAsType(source, R.id.ll_song_lyric, "field 'llSongLyric'", LinearLayout.class);
    target.mActionRepeat = Utils.findRequiredViewAsType(source, R.id.repeat, "field 'mActionRepeat'", ImageView.class);
    target.mActionShuffle = Utils.findRequiredViewAsType(source, R.id.shuffle, "field 'mActionShuffle'", ImageView.class);
    target.mArtworkCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_atwork_currentTime, "field 'mArtworkCurrentTime'", TextView.class);
    target.mArtworkDuration = Utils.findRequiredViewAsType(source, R.id.tv_atwork_duration, "field 'mArtworkDuration'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.mp_sb_progress, "field 'mSeekBar'", SeekBar.class);
    target.btnPlayPauseToggle = Utils.findRequiredViewAsType(source, R.id.play_pause_toggle, "field 'btnPlayPauseToggle'", ImageView.class);
    // The ten step views from action_prev_5 to action_next_60 are bound as fields only; this
    // binding attaches no listener to them.
    target.btnActionPrev5 = Utils.findRequiredViewAsType(source, R.id.action_prev_5, "field 'btnActionPrev5'", TextView.class);
    target.btnActionPrev10 = Utils.findRequiredViewAsType(source, R.id.action_prev_10, "field 'btnActionPrev10'", TextView.class);
    target.btnActionPrev15 = Utils.findRequiredViewAsType(source, R.id.action_prev_15, "field 'btnActionPrev15'", TextView.class);
    target.btnActionPrev30 = Utils.findRequiredViewAsType(source, R.id.action_prev_30, "field 'btnActionPrev30'", TextView.class);
    target.btnActionPrev60 = Utils.findRequiredViewAsType(source, R.id.action_prev_60, "field 'btnActionPrev60'", TextView.class);
    target.btnActionNext5 = Utils.findRequiredViewAsType(source, R.id.action_next_5, "field 'btnActionNext5'", TextView.class);
    target.btnActionNext10 = Utils.findRequiredViewAsType(source, R.id.action_next_10, "field 'btnActionNext10'", TextView.class);
    target.btnActionNext15 = Utils.findRequiredViewAsType(source, R.id.action_next_15, "field 'btnActionNext15'", TextView.class);
    target.btnActionNext30 = Utils.findRequiredViewAsType(source, R.id.action_next_30, "field 'btnActionNext30'", TextView.class);
    target.btnActionNext60 = Utils.findRequiredViewAsType(source, R.id.action_next_60, "field 'btnActionNext60'", TextView.class);
    target.btnActionFavorite = Utils.findRequiredViewAsType(source, R.id.action_favorite, "field 'btnActionFavorite'", ImageButton.class);
    target.btnActionVolum = Utils.findRequiredViewAsType(source, R.id.action_volum, "field 'btnActionVolum'", ImageView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.next, "field 'btnNext'", ImageView.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.prev, "field 'btnPrev'", ImageView.class);
    // Found once and type-checked by castView, so a single lookup fills ibPlayerMore and receives
    // the click.
    view = Utils.findRequiredView(source, R.id.mp_ib_player_more, "field 'ibPlayerMore' and method 'onShowMoreOptions'");
    target.ibPlayerMore = Utils.castView(view, R.id.mp_ib_player_more, "field 'ibPlayerMore'", ImageButton.class);
    viewMpIbPlayerMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMoreOptions();
      }
    });
    // The screenshot view is both the captureScreenShot field and the target of
    // onTakeScreenshotMenuClicked.
    view = Utils.findRequiredView(source, R.id.action_take_screen_shot, "field 'captureScreenShot' and method 'onTakeScreenshotMenuClicked'");
    target.captureScreenShot = Utils.castView(view, R.id.action_take_screen_shot, "field 'captureScreenShot'", ImageView.class);
    viewActionTakeScreenShot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakeScreenshotMenuClicked();
      }
    });
    target.artworkView = Utils.findRequiredViewAsType(source, R.id.artwork, "field 'artworkView'", ImageView.class);
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextView.class);
    target.txtSongTitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'txtSongTitle'", TextView.class);
    target.txtSongArtist = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'txtSongArtist'", TextView.class);
    target.txtSongLyric = Utils.findRequiredViewAsType(source, R.id.song_lyric, "field 'txtSongLyric'", TextView.class);
    target.tvSearchLyrics = Utils.findRequiredViewAsType(source, R.id.tv_search_lyrics, "field 'tvSearchLyrics'", TextView.class);
    target.tvAddLyrics = Utils.findRequiredViewAsType(source, R.id.tv_add_lyrics, "field 'tvAddLyrics'", TextView.class);
    // Cast to plain View, so any view type under this id passes the check.
    view = Utils.findRequiredView(source, R.id.mp_ib_player_back, "field 'viewBack' and method 'onbackclicked'");
    target.viewBack = Utils.castView(view, R.id.mp_ib_player_back, "field 'viewBack'", View.class);
    viewMpIbPlayerBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onbackclicked();
      }
    });
    target.flAdContainer = Utils.findRequiredViewAsType(source, R.id.mp_flAdContainer, "field 'flAdContainer'", LinearLayout.class);
    target.tvLyricsDetail = Utils.findRequiredViewAsType(source, R.id.tv_lyrics_detail, "field 'tvLyricsDetail'", TextView.class);
    // Looked up without a type check, like viewBack.
    target.svLyrics = Utils.findRequiredView(source, R.id.sv_lyrics_content, "field 'svLyrics'");
    // The equalizer, queue and edit-lyrics views are click-only; their fields here are the only
    // references unbind has.
    view = Utils.findRequiredView(source, R.id.iv_equalizer_menu, "method 'onEqualizerMenuClicked'");
    viewIvEqualizerMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEqualizerMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_queue_menu, "method 'onQueueMenuClicked'");
    viewIvQueueMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQueueMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_edit_lyrics, "method 'onEditLyrics'");
    viewIbEditLyrics = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditLyrics();
      }
    });
  }

  @Override
  public void unbind() {
    PlayerMainFragment target = this.target;
    // A second call finds null, because the first one cleared target before nulling any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, including the three that are also click
    // targets.
    target.ibChangeSpeed = null;
    target.vgChangeSpeed = null;
    target.layoutInfo = null;
    target.llSongArtist = null;
    target.llSongLyric = null;
    target.mActionRepeat = null;
    target.mActionShuffle = null;
    target.mArtworkCurrentTime = null;
    target.mArtworkDuration = null;
    target.mSeekBar = null;
    target.btnPlayPauseToggle = null;
    target.btnActionPrev5 = null;
    target.btnActionPrev10 = null;
    target.btnActionPrev15 = null;
    target.btnActionPrev30 = null;
    target.btnActionPrev60 = null;
    target.btnActionNext5 = null;
    target.btnActionNext10 = null;
    target.btnActionNext15 = null;
    target.btnActionNext30 = null;
    target.btnActionNext60 = null;
    target.btnActionFavorite = null;
    target.btnActionVolum = null;
    target.btnNext = null;
    target.btnPrev = null;
    target.ibPlayerMore = null;
    target.captureScreenShot = null;
    target.artworkView = null;
    target.tvSongTitle = null;
    target.txtSongTitle = null;
    target.txtSongArtist = null;
    target.txtSongLyric = null;
    target.tvSearchLyrics = null;
    target.tvAddLyrics = null;
    target.viewBack = null;
    target.flAdContainer = null;
    target.tvLyricsDetail = null;
    target.svLyrics = null;

    // Listeners are removed in a different order than they were attached; each removal stands on
    // its own, so the order has no effect.
    viewIvEqualizerMenu.setOnClickListener(null);
    viewIvEqualizerMenu = null;
    viewActionTakeScreenShot.setOnClickListener(null);
    viewActionTakeScreenShot = null;
    viewMpIbPlayerMore.setOnClickListener(null);
    viewMpIbPlayerMore = null;
    viewMpIbPlayerBack.setOnClickListener(null);
    viewMpIbPlayerBack = null;
    viewIvQueueMenu.setOnClickListener(null);
    viewIvQueueMenu = null;
    viewIbEditLyrics.setOnClickListener(null);
    viewIbEditLyrics = null;

    // The base binding releases its views last, after this class has finished its own.
    super.unbind();
  }
}
