/*
 * Fills an album row holder's view fields from its inflated item view and nulls them on unbind.
 * Five views are looked up as required and throw when absent, while the song-count text and the
 * more button use optional lookups and stay null when the layout lacks them; the adapter checks
 * both for null before use.
 */
package music.mp3.player.musicplayer.ui.album.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class AlbumAdapter$ViewHolder_ViewBinding implements Unbinder {

    private AlbumAdapter.ViewHolder target;

    public AlbumAdapter$ViewHolder_ViewBinding(AlbumAdapter.ViewHolder target, View source) {

        this.target = target;

        target.ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.mp_iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
        // Optional lookup: the field is null when the layout has no such view.
        target.tvSongCount = Utils.findOptionalViewAsType(source, R.id.tv_album_extra_info, "field 'tvSongCount'", TextView.class);
        target.tvItemAlbumName = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_album_name, "field 'tvItemAlbumName'", TextView.class);
        target.tvItemAlbumInfo = Utils.findRequiredViewAsType(source, R.id.mp_tv_item_album_info, "field 'tvItemAlbumInfo'", TextView.class);
        target.ibItemAlbumMore = Utils.findOptionalViewAsType(source, R.id.mp_ib_item_album_more_list, "field 'ibItemAlbumMore'", ImageButton.class);
        target.checkbox = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'checkbox'", CheckBox.class);
        target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    }

    @Override
    public void unbind() {

        AlbumAdapter.ViewHolder target = this.target;
        // A second unbind throws, because the first one clears the target reference.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // No base binding exists here, so unbind ends once the seven fields are cleared.
        this.target = null;
        target.ivItemAlbumArt = null;
        target.tvSongCount = null;
        target.tvItemAlbumName = null;
        target.tvItemAlbumInfo = null;
        target.ibItemAlbumMore = null;
        target.checkbox = null;
        target.vDivLine = null;
    }
}
