/*
 * Binds the six views of an artist row into an ArtistAdapter.ViewHolder by resource id when
 * constructed, and clears the same six fields on unbind. Unbind works once only: the stored target
 * is nulled, so a second call throws.
 */
package music.mp3.player.musicplayer.ui.artist.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class ArtistAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ArtistAdapter.ViewHolder target;

  public ArtistAdapter$ViewHolder_ViewBinding(ArtistAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type;
    // the quoted text names the field in that error.
    target.ivItemArtistArt = Utils.findRequiredViewAsType(source, R.id.mp_iv_item_artist_art, "field 'ivItemArtistArt'", ImageView.class);
    target.tvItemArtistName = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_artist_name, "field 'tvItemArtistName'", TextView.class);
    target.tvItemArtistInfo = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_artist_info, "field 'tvItemArtistInfo'", TextView.class);
    target.ibItemArtistMore = Utils.findRequiredViewAsType(source, R.id.mp_ib_item_artist_more, "field 'ibItemArtistMore'", ImageButton.class);
    // The divider field is typed as a plain View, so the untyped lookup is used and no cast is
    // needed.
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'checkbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ArtistAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes any later unbind hit the check above.
    this.target = null;

    target.ivItemArtistArt = null;
    target.tvItemArtistName = null;
    target.tvItemArtistInfo = null;
    target.ibItemArtistMore = null;
    target.vDivLine = null;
    target.checkbox = null;
  }
}
