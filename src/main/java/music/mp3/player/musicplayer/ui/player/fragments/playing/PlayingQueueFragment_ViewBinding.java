/*
 * Connects PlayingQueueFragment's annotated fields and click methods to the views of its layout.
 * The constructor looks up each required view in the source view and stores it in the fragment. It
 * then wires the add and back buttons to onAddSongsToQueue and onBackToSongPage through debouncing
 * listeners. unbind undoes all of this exactly once.
 */
package music.mp3.player.musicplayer.ui.player.fragments.playing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseFragment_ViewBinding;

/**
 * Binds the views and clicks of PlayingQueueFragment on top of those bound by
 * BaseFragment_ViewBinding.
 */
public class PlayingQueueFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PlayingQueueFragment target;

  /**
   * The clicked views are kept here as well, so unbind can still reach them after it has nulled
   * the fragment's fields.
   */
  private View viewQueueAdd;

  private View viewQueueBack;

  public PlayingQueueFragment_ViewBinding(final PlayingQueueFragment target, View source) {
    // The base binding runs first, so its views are bound before this class's own views.
    super(target, source);

    this.target = target;

    View view;
    // If the id is missing or the view has another type, findRequiredViewAsType throws, and the
    // message carries the quoted field description.
    target.rvPlayingQueue = Utils.findRequiredViewAsType(source, R.id.rv_playing_queue, "field 'rvPlayingQueue'", RecyclerView.class);
    target.tvQueueTitle = Utils.findRequiredViewAsType(source, R.id.tv_queue_title, "field 'tvQueueTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_queue_add, "field 'ivQueueAdd' and method 'onAddSongsToQueue'");
    target.ivQueueAdd = Utils.castView(view, R.id.iv_queue_add, "field 'ivQueueAdd'", ImageView.class);
    viewQueueAdd = view;
    // The debouncing listener ignores a repeat click that comes in before the first one is
    // handled, so a double tap opens the add screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddSongsToQueue();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_queue_back, "field 'ivQueueBack' and method 'onBackToSongPage'");
    target.ivQueueBack = Utils.castView(view, R.id.iv_queue_back, "field 'ivQueueBack'", ImageView.class);
    viewQueueBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackToSongPage();
      }
    });
  }

  @Override
  public void unbind() {
    PlayingQueueFragment target = this.target;
    // target is nulled on the first unbind, so a second call fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPlayingQueue = null;
    target.tvQueueTitle = null;
    target.ivQueueAdd = null;
    target.ivQueueBack = null;

    // Dropping the listeners stops the buttons from calling back into a fragment whose views are
    // gone.
    viewQueueAdd.setOnClickListener(null);
    viewQueueAdd = null;
    viewQueueBack.setOnClickListener(null);
    viewQueueBack = null;

    // The base class is unbound last, after this class's own fields.
    super.unbind();
  }
}
