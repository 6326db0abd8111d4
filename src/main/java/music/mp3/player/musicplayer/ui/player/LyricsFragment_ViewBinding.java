/*
 * Butter Knife view binding for LyricsFragment. The constructor looks up each required view in the
 * inflated layout, assigns it to the fragment's field, and attaches debounced click listeners for
 * back, font size and add-lyrics that call onBack, onSizeSetting and onEditLyrics. unbind nulls
 * those fields, removes the listeners and then runs the base class's unbind. It can run only once.
 */
package music.mp3.player.musicplayer.ui.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseFragment_ViewBinding;

public class LyricsFragment_ViewBinding extends BaseFragment_ViewBinding {
   private LyricsFragment target;

   /**
    * Clickable views are kept so unbind can remove their listeners after the fragment's fields are
    * cleared.
    */
   private View backView;

   private View sizeSettingView;

   private View addLyricsView;

   public LyricsFragment_ViewBinding(final LyricsFragment target, View source) {
      super(target, source);

      this.target = target;

      // findRequiredViewAsType throws if the layout lacks the id or the view has a different type;
      // the quoted text names the field in that error.
      target.tvSongTile = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTile'", TextView.class);
      View view;
      view = Utils.findRequiredView(source, R.id.iv_lyric_back, "field 'ivBack' and method 'onBack'");
      target.ivBack = Utils.castView(view, R.id.iv_lyric_back, "field 'ivBack'", ImageView.class);
      backView = view;
      // The debouncing listener ignores a click that arrives before the previous one has been
      // handled, so a double tap calls onBack only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onBack();
         }
      });
      view = Utils.findRequiredView(source, R.id.iv_set_font_size, "field 'iv_size_setting' and method 'onSizeSetting'");
      target.iv_size_setting = Utils.castView(view, R.id.iv_set_font_size, "field 'iv_size_setting'", ImageView.class);
      sizeSettingView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onSizeSetting();
         }
      });
      target.tvLyricsDetail = Utils.findRequiredViewAsType(source, R.id.tv_lyrics_detail, "field 'tvLyricsDetail'", TextView.class);
      target.sv_lyrics = Utils.findRequiredViewAsType(source, R.id.sv_lyrics_content, "field 'sv_lyrics'", ScrollView.class);
      view = Utils.findRequiredView(source, R.id.tv_add_lyrics, "field 'tvAddLyrics' and method 'onEditLyrics'");
      target.tvAddLyrics = Utils.castView(view, R.id.tv_add_lyrics, "field 'tvAddLyrics'", TextView.class);
      addLyricsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onEditLyrics();
         }
      });
      // The search view is only bound; no click handler is attached for it.
      target.tvSearchLyrics = Utils.findRequiredViewAsType(source, R.id.tv_search_lyrics, "field 'tvSearchLyrics'", TextView.class);
      target.llMediumAdsHome = Utils.findRequiredViewAsType(source, R.id.mp_ll_med_ads_home, "field 'llMediumAdsHome'", LinearLayout.class);
   }

   @Override
   public void unbind() {
      LyricsFragment target = this.target;
      // A second unbind fails here because target was nulled by the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.tvSongTile = null;
      target.ivBack = null;
      target.iv_size_setting = null;
      target.tvLyricsDetail = null;
      target.sv_lyrics = null;
      target.tvAddLyrics = null;
      target.tvSearchLyrics = null;
      target.llMediumAdsHome = null;

      backView.setOnClickListener(null);
      backView = null;
      sizeSettingView.setOnClickListener(null);
      sizeSettingView = null;
      addLyricsView.setOnClickListener(null);
      addLyricsView = null;

      // The base class's bindings are released only after this class's own fields and listeners
      // are cleared.
      super.unbind();
   }
}
