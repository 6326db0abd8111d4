/*
 * Binding for the adapter's abstract selector holder: the constructor looks up the required
 * album-art view and then throws (throwing null raises NullPointerException), and unbind always
 * throws IllegalStateException, so no instance finishes binding.
 */
package music.mp3.player.musicplayer.ui.album.list;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class AlbumAdapter$ViewSelectorHolder_ViewBinding implements Unbinder {

    public AlbumAdapter$ViewSelectorHolder_ViewBinding(AlbumAdapter.ViewSelectorHolder target, View source) {

        ImageView ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.mp_iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
