/*
 * Connects CustomImgEffActivity's annotated view fields and its two click handlers to views in the
 * inflated layout. The constructor runs the base binding first, then looks up each view by id,
 * failing with an exception if a required view is absent or has the wrong type. It then wires the
 * accept and change-picture buttons through debouncing listeners and keeps those views so the
 * listeners can be removed later. unbind reverses all of this, nulling every field before
 * releasing the base binding, and it throws if called twice.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

public class CustomImgEffActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Cleared by unbind; null means the binding has already been released.
     */
    private CustomImgEffActivity target;

    /**
     * Kept only so unbind can detach its click listener.
     */
    private View acceptButton;
    private View changePicButton;

    public CustomImgEffActivity_ViewBinding(CustomImgEffActivity target, View view) {
        // The base binding runs first with the same target and root view.
        super(target, view);
        this.target = target;

        // The quoted field description appears only in the exception message when the view is
        // missing or of another type.
        target.toolbarChangeTheme = Utils.findRequiredViewAsType(view, R.id.toolbar_second, "field 'toolbarChangeTheme'", Toolbar.class);
        target.sbAlpha = Utils.findRequiredViewAsType(view, R.id.sb_alpha, "field 'sbAlpha'", SeekBar.class);
        target.sbBlur = Utils.findRequiredViewAsType(view, R.id.sb_blur, "field 'sbBlur'", SeekBar.class);

        target.mainContainer = Utils.findRequiredViewAsType(view, R.id.root_root_container, "field 'mainContainer'", ViewGroup.class);
        target.rootContainer = Utils.findRequiredViewAsType(view, R.id.mp_fl_preview_root_container, "field 'rootContainer'", ViewGroup.class);
        // bgContainer, progress and bgProgress are typed as plain View, so they are looked up
        // without a type check.
        target.bgContainer = Utils.findRequiredView(view, R.id.mp_preview_container, "field 'bgContainer'");
        target.imgBg = Utils.findRequiredViewAsType(view, R.id.mp_preview_img_bg, "field 'imgBg'", ImageView.class);
        target.rvPrevTabs = Utils.findRequiredViewAsType(view, R.id.mp_rv_theme_prev_tabs, "field 'rvPrevTabs'", RecyclerView.class);
        target.rvPrevListSong = Utils.findRequiredViewAsType(view, R.id.mp_preview_rv_list_song, "field 'rvPrevListSong'", RecyclerView.class);
        target.prevIvPlayShuffle = Utils.findRequiredViewAsType(view, R.id.iv_prev_play_shuffle, "field 'prevIvPlayShuffle'", ImageView.class);
        target.prevIvPlayOrder = Utils.findRequiredViewAsType(view, R.id.iv_prev_play_order, "field 'prevIvPlayOrder'", ImageView.class);
        target.progress = Utils.findRequiredView(view, R.id.line_player_progress_active, "field 'progress'");
        target.bgProgress = Utils.findRequiredView(view, R.id.line_player_progress_inactive, "field 'bgProgress'");
        target.tvPlayerTitle = Utils.findRequiredViewAsType(view, R.id.tv_playing_song_title, "field 'tvPlayerTitle'", TextView.class);
        target.tvPlayerArtist = Utils.findRequiredViewAsType(view, R.id.tv_playing_song_artist, "field 'tvPlayerArtist'", TextView.class);
        target.icPlayerPlay = Utils.findRequiredViewAsType(view, R.id.mp_prev_ic_play, "field 'icPlayerPlay'", ImageView.class);
        target.prevIvBarSongAvatar = Utils.findRequiredViewAsType(view, R.id.iv_prev_bar_cur_song_avatar, "field 'prevIvBarSongAvatar'", ImageView.class);

        View clickView = Utils.findRequiredView(view, R.id.mp_iv_bt_accept, "method 'btActionClick'");
        acceptButton = clickView;
        // DebouncingOnClickListener drops repeat taps that come in quick succession, so a double
        // tap does not save twice.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btActionClick();
            }
        });

        // clickView is reused for the second button; each button is also stored in its own field
        // for unbind.
        clickView = Utils.findRequiredView(view, R.id.mp_tv_change_picture, "method 'changePicClick'");
        changePicButton = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changePicClick();
            }
        });
    }

    @Override
    public void unbind() {
        CustomImgEffActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // target is cleared first, which is what makes a repeat call fail the check above.
            this.target = null;
            target.toolbarChangeTheme = null;
            target.sbAlpha = null;
            target.sbBlur = null;

            target.mainContainer = null;
            target.rootContainer = null;
            target.bgContainer = null;
            target.imgBg = null;
            target.rvPrevTabs = null;
            target.rvPrevListSong = null;
            target.prevIvPlayShuffle = null;
            target.prevIvPlayOrder = null;
            target.progress = null;
            target.bgProgress = null;
            target.tvPlayerTitle = null;
            target.tvPlayerArtist = null;
            target.icPlayerPlay = null;
            target.prevIvBarSongAvatar = null;

            // Removing the listeners stops the views from holding anonymous classes that reference
            // the activity.
            this.acceptButton.setOnClickListener(null);
            this.acceptButton = null;
            this.changePicButton.setOnClickListener(null);
            this.changePicButton = null;

            // The base binding is released last, the reverse of the constructor's order.
            super.unbind();
        }
    }
}
