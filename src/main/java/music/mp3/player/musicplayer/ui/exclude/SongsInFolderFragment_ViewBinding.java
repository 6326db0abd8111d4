/*
 * Butter Knife binding for the songs-in-folder dialog. It implements Unbinder directly and has no
 * base binding. The constructor assigns the dialog's six view fields and routes the close button's
 * clicks to closeDlg. unbind nulls those fields and detaches the click listener, and a second call
 * throws.
 */
package music.mp3.player.musicplayer.ui.exclude;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class SongsInFolderFragment_ViewBinding implements Unbinder {
    private SongsInFolderFragment target;
    /**
     * Kept only so unbind can remove the close button's listener.
     */
    private View closeButton;

    public SongsInFolderFragment_ViewBinding(SongsInFolderFragment target, View view) {
        this.target = target;
        target.rvSongs = Utils.findRequiredViewAsType(
                view, R.id.mp_rv_songs, "field 'rvSongs'", RecyclerView.class);
        target.ivSongNoSong = Utils.findRequiredViewAsType(
                view, R.id.iv_list_empty, "field 'ivSongNoSong'", ImageView.class);
        target.tvSongNoSong = Utils.findRequiredViewAsType(
                view, R.id.tv_list_empty, "field 'tvSongNoSong'", TextView.class);
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(
                view, R.id.vg_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        target.tvTitleDialogSongInFolder = Utils.findRequiredViewAsType(
                view, R.id.mp_tv_title_dialog_song_in_folder, "field 'tvTitleDialogSongInFolder'", TextView.class);
        // Throws here if the layout has no ImageView with this id.
        target.ivBg = Utils.findRequiredViewAsType(view, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        // The close button is looked up only for its click handler, so no field is assigned for
        // it.
        View closeRes = Utils.findRequiredView(view, R.id.iv_close, "method 'closeDlg'");
        closeButton = closeRes;
        // The debouncing listener ignores rapid repeated taps, so a double tap cannot call dismiss
        // twice.
        closeRes.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeDlg();
            }
        });
    }

    @Override
    public void unbind() {
        SongsInFolderFragment target = this.target;
        if (target == null) {
            // Rejects a second unbind, such as one from a repeated onDestroyView.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.rvSongs = null;
            target.ivSongNoSong = null;
            target.tvSongNoSong = null;
            target.llAdsContainerEmptySong = null;
            target.tvTitleDialogSongInFolder = null;
            target.ivBg = null;
            // Clearing the listener drops the button's reference to the fragment; with no base
            // class there is no super call.
            this.closeButton.setOnClickListener(null);
            this.closeButton = null;
        }
    }
}
