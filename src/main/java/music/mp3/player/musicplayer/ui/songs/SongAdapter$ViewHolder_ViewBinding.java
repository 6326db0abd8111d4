/*
 * Attaches one song row's views to a SongAdapter.ViewHolder and later detaches them. The
 * constructor finds nine views under the row's root by id and stores each in a field of the
 * holder. unbind sets those same fields back to null. It can run only once per binding, because
 * the cleared target reference makes a second call throw.
 */
package music.mp3.player.musicplayer.ui.songs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class SongAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SongAdapter.ViewHolder target;

  /**
   * Each lookup throws when the id is missing from the inflated row or the view has another type,
   * so the row layout must contain all nine ids.
   */
  public SongAdapter$ViewHolder_ViewBinding(SongAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.mp_iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.mp_ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'checkbox'", CheckBox.class);
    target.ivWave = Utils.findRequiredViewAsType(source, R.id.mp_iv_wave, "field 'ivWave'", ImageView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    target.ivDrag = Utils.findRequiredViewAsType(source, R.id.mp_iv_item_drag, "field 'ivDrag'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local first, so the binding is marked cleared before its fields
    // are nulled through that local.
    SongAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongMore = null;
    target.tvItemSongDuration = null;
    target.checkbox = null;
    target.ivWave = null;
    target.vDivLine = null;
    target.ivDrag = null;
  }
}
