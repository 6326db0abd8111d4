/*
 * Connects a ThemePreviewSongAdapter.ViewHolder to its item layout by finding five views by id and
 * assigning them to the holder's fields, and clears them again on unbind. Each lookup requires a
 * view of the given type to exist; the quoted field name is what the error reports when it does
 * not. unbind may run only once.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class ThemePreviewSongAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; set to null on unbind, which is how a repeated unbind is detected.
   */
  private ThemePreviewSongAdapter.ViewHolder target;

  public ThemePreviewSongAdapter$ViewHolder_ViewBinding(ThemePreviewSongAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.mp_iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.mp_ib_item_song_more, "field 'ibItemSongMore'", ImageView.class);
    target.ivPlayerWave = Utils.findRequiredViewAsType(source, R.id.mp_iv_wave, "field 'ivPlayerWave'", ImageView.class);
  }

  @Override
  public void unbind() {
    ThemePreviewSongAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind fails at the null check above.
    this.target = null;

    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongMore = null;
    target.ivPlayerWave = null;
  }
}
