/*
 * Shows the current song's title and lyrics inside the player screen, along with a font-size
 * popup, a shortcut to the lyrics editor and a banner ad. On resume the fragment registers as a
 * player listener with the host activity and calls refreshSong, which sets the title and starts a
 * background task. That task reads the lyrics and then puts them in the text view at the stored
 * size. Metadata changes and tag-edit success events from EventBus trigger the same refresh. The
 * popup's radio buttons store a size preference and reapply it, and onDestroyView tears down the
 * ad, bindings and EventBus registration made in onCreateView.
 */
package music.mp3.player.musicplayer.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.util.AdHelper;
import app.util.MusicUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import app.settings.AppSettings;

import app.event.AppEvent;
import app.event.EventType;

import app.callback.PlayerEventListener;

import library.LibraryManager;

import theme.ThemeManager;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.base.BaseFragment;
import music.mp3.player.musicplayer.ui.tageditor.ChangeLyricsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LyricsFragment extends BaseFragment implements PlayerEventListener {
   /**
    * Captured in onCreate; it is cast to PlayerInsideActivity in onPause and onResume and to
    * Activity in showPopup, so any other host would raise ClassCastException there.
    */
   private Context context;
   @BindView(R.id.tv_song_title)
   TextView tvSongTile;
   @BindView(R.id.iv_lyric_back)
   ImageView ivBack;
   @BindView(R.id.iv_set_font_size)
   ImageView iv_size_setting;
   @BindView(R.id.tv_lyrics_detail)
   TextView tvLyricsDetail;
   @BindView(R.id.sv_lyrics_content)
   ScrollView sv_lyrics;
   @BindView(R.id.tv_add_lyrics)
   TextView tvAddLyrics;
   @BindView(R.id.tv_search_lyrics)
   TextView tvSearchLyrics;
   @BindView(R.id.mp_ll_med_ads_home)
   LinearLayout llMediumAdsHome;
   private Unbinder unbinder;

   /**
    * Because adView is static, the null check spans every instance of this fragment: a banner is
    * created only when ads are allowed and none exists. onDestroyView destroys and nulls it so a
    * later view can load a new one.
    */
   private void loadAd(String ADS_UNIT_ID) {
      if (AdHelper.canShowAds(context) && adView == null) {
         AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
               super.onAdClosed();
            }
         };
         adView = AdHelper.createLargeBannerAd(context, ADS_UNIT_ID, adListener);
         if (adView != null) {
            // Blocking descendant focus keeps the ad's inner views from taking focus away from the
            // lyrics screen.
            adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            llMediumAdsHome.addView(adView);
         }
      }
   }
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      context = getContext();
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_lyrics, container, false);
      unbinder = ButterKnife.bind(this, view);
      // Paired with the unregister call in onDestroyView; EventBus throws if the same subscriber
      // registers twice without unregistering first.
      EventBus.getDefault().register(this);
      loadAd(getString(R.string.mp_banner_med_lyric));
      // Tells the host that the lyrics panel is showing; onDestroyView calls hideLyricsFragment as
      // the counterpart.
      if (getHostActivity() instanceof PlayerInsideActivity)
         ((PlayerInsideActivity) getHostActivity()).showLyricsFragment();
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Mirrors onCreateView: detaches from the host's player callbacks, clears its lyricsVisible
      // flag and hides the panel.
      if (getHostActivity() instanceof PlayerInsideActivity) {
         ((PlayerInsideActivity) context).removeListener(this);
         ((PlayerInsideActivity) getHostActivity()).lyricsVisible = false;
         ((PlayerInsideActivity) getHostActivity()).hideLyricsFragment();
      }
       // The static banner is destroyed and nulled here so the null check in loadAd lets the next
       // view create a fresh one.
       if (adView != null) {
           adView.destroy();
           adView = null;
       }
      if (unbinder != null) {
         unbinder.unbind();
      }
      EventBus.getDefault().unregister(this);
   }

   /**
    * Clears the host's lyrics state and player controls before handing the back press to the
    * activity.
    */
   @OnClick(R.id.iv_lyric_back)
   void onBack() {
      if (getHostActivity() instanceof PlayerInsideActivity) {
         ((PlayerInsideActivity) getHostActivity()).lyricsVisible = false;
         ((PlayerInsideActivity) getHostActivity()).removePlayerControls();
      }
      getHostActivity().onBackPressed();
   }

   /**
    * Opens the lyrics editor for the current song, passing its id under "LONG_SONG_ID_KEY". It
    * returns without effect when nothing is playing, when the id is -1 or when the repository has
    * no song with that id. Any exception is swallowed.
    */
   @OnClick(R.id.tv_add_lyrics)
   void onEditLyrics() {
      try {
         Song song = MusicPlayerManager.getCurrentSong();
         if (song == null || song.getId() == -1)
            return;
         Intent intent = new Intent(getContext(), ChangeLyricsActivity.class);
         intent.putExtra("LONG_SONG_ID_KEY", song.getId());
         if (LibraryManager.getInstance().getMusicRepository().getSongById(song.getId()) != null) {
            context.startActivity(intent);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Delivered on the main thread because refreshSong writes to views; after a successful tag
    * edit, the title and lyrics are reloaded.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onMessageEvent(AppEvent event) {
      if (event.getType() == EventType.EDIT_TAG_SUCCESS) {
         refreshSong(MusicPlayerManager.getCurrentSong());
      }
   }

   /**
    * Listener registration follows the resumed state: it is removed here and added again in
    * onResume.
    */
   @Override
   public void onPause() {
      super.onPause();
      ((PlayerInsideActivity) context).removeListener(this);
   }

   /**
    * Refreshing on resume picks up any track change that happened while the fragment was paused.
    */
   @Override
   public void onResume() {
      super.onResume();
      ((PlayerInsideActivity) context).addListener(this);
      refreshSong(MusicPlayerManager.getCurrentSong());
   }

   @Override
   public void onMusicServiceConnected() {
   }

   @Override
   public void onMusicServiceDisconnected() {
   }

   /**
    * A new track reloads the lyrics and scrolls back to the top, so the text starts at its first
    * line instead of the old scroll offset.
    */
   @Override
   public void onMetaChanged() {
      refreshSong(MusicPlayerManager.getCurrentSong());
      sv_lyrics.fullScroll(View.FOCUS_UP);
   }

   /**
    * These player callbacks and the ones below do nothing; only metadata changes affect this view.
    */
   @Override
   public void onQueueChanged() {

   }

   @Override
   public void onPlayStateChanged() {

   }

   @Override
   public void onRepeatModeChanged() {

   }

   @Override
   public void onShuffleModeChanged() {

   }

   @Override
   public void onMediaStoreChanged() {

   }

   public void onPlaylistChanged() {

   }

   public void onFavoritesChanged() {

   }

   public void onSleepTimerChanged() {

   }

   public void onAudioSessionChanged() {

   }

   @Override
   public void onQueueChangedEmpty() {

   }

   @Override
   public void onSeekPositionChanged() {

   }

   @Override
   public void onAutoNextModeChanged() {

   }

   @Override
   public void onPlayingPositionChanged() {

   }

  /**
   * The size popup last shown; onSizeSetting dismisses it before building a new one, and each
   * select method dismisses it after a choice.
   */
  private PopupWindow popupWindow;

  /**
   * Anchors the popup to the font-size icon, placing it below the icon when there is too little
   * room above and above it otherwise.
   */
  private void showPopup(View anchorView, View customView) {
    popupWindow = new PopupWindow(customView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    int[] location = new int[2];
    anchorView.getLocationOnScreen(location);
    Rect anchorRect =
        new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
            + anchorView.getHeight());
    // Screen height is needed because the above-anchor case measures its offset from the bottom of
    // the display.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int popUpThreshHold =
        4 * (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item);
    int arrowHeight = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);

    // In right-to-left layouts the popup hugs the left edge, otherwise the right; the x offset of
    // half the anchor width is measured from that edge.
    int horizontalGravity = (MusicUtils.isLayoutRtl(context)) ? Gravity.LEFT : Gravity.RIGHT;
    // Not enough room above the anchor: show below it, otherwise above it
    if (anchorRect.top < popUpThreshHold + anchorView.getHeight()) {
      // With TOP gravity, y is measured from the screen top, so the popup starts arrowHeight above
      // the anchor's bottom edge and its arrow overlaps the icon. For example, with a threshold of
      // 192 px and an anchor 40 px tall at top 150, 150 < 232 selects this branch.
      popupWindow.showAtLocation(anchorView, horizontalGravity | Gravity.TOP,
          anchorView.getWidth() / 2, anchorRect.bottom - arrowHeight);
    } else {
      // With BOTTOM gravity, y is measured from the screen bottom. For example, with heightPixels
      // 1920, top 1000 and arrow 10, y is 910, so the popup's bottom sits at 1010, 10 px below the
      // anchor's top.
      popupWindow.showAtLocation(anchorView, horizontalGravity | Gravity.BOTTOM,
          anchorView.getWidth() / 2, displayMetrics.heightPixels - anchorRect.top - arrowHeight);
    }
  }

  /**
   * Each select method dismisses the popup, then stores its level and re-sizes the text only when
   * that level is not already set. The method names run one step below the levels they set: this
   * one sets Small, and selectBigger sets XXLarge.
   */
  private void selectSmaller(View v) {
    popupWindow.dismiss();
    if (!AppSettings.isTextSizeSmall(context)) {
      AppSettings.setTextSizeSmall(context);
      this.applyTextSize();
    }
  }

  /**
   * Sets the Medium level.
   */
  private void selectSmall(View v) {
    popupWindow.dismiss();
    if (!AppSettings.isTextSizeMedium(context)) {
      AppSettings.setTextSizeMedium(context);
      this.applyTextSize();
    }
  }

  private void selectMedium(View v) {
    popupWindow.dismiss();
    if (!AppSettings.isTextSizeLarge(context)) {
      AppSettings.setTextSizeLarge(context);
      this.applyTextSize();
    }
  }

  /**
   * Sets the XLarge level.
   */
  private void selectBig(View v) {
    popupWindow.dismiss();
    if (!AppSettings.isTextSizeXLarge(context)) {
      AppSettings.setTextSizeXLarge(context);
      this.applyTextSize();
    }
  }

  private void selectBigger(View v) {
    popupWindow.dismiss();
    if (!AppSettings.isTextSizeXXLarge(context)) {
      AppSettings.setTextSizeXXLarge(context);
      this.applyTextSize();
    }
  }

  /**
   * Dismisses any open popup, then inflates a fresh layout and shows it at the icon. Each radio
   * button is checked to match the stored level and wired to the select method for that level.
   */
  @OnClick(R.id.iv_set_font_size)
  void onSizeSetting() {
    if (popupWindow != null) {
      popupWindow.dismiss();
    }

    View popUpCustomView =
        LayoutInflater.from(context).inflate(R.layout.popup_set_text_size_lyric, null);
    this.showPopup(iv_size_setting, popUpCustomView);

    RadioButton radioSmaller = (RadioButton) popUpCustomView.findViewById(R.id.mp_rb_smaller);
    radioSmaller.setChecked(AppSettings.isTextSizeSmall(context));
    radioSmaller.setOnClickListener(v -> selectSmaller(v));
    RadioButton radioSmall = (RadioButton) popUpCustomView.findViewById(R.id.mp_rb_small);
    radioSmall.setChecked(AppSettings.isTextSizeMedium(context));
    radioSmall.setOnClickListener(v -> selectSmall(v));
    RadioButton radioMedium = (RadioButton) popUpCustomView.findViewById(R.id.mp_rb_medium);
    radioMedium.setChecked(AppSettings.isTextSizeLarge(context));
    radioMedium.setOnClickListener(v -> selectMedium(v));
    RadioButton radioBig = (RadioButton) popUpCustomView.findViewById(R.id.mp_rb_big);
    radioBig.setChecked(AppSettings.isTextSizeXLarge(context));
    radioBig.setOnClickListener(v -> selectBig(v));
    RadioButton radioBigger = (RadioButton) popUpCustomView.findViewById(R.id.mp_rb_bigger);
    radioBigger.setChecked(AppSettings.isTextSizeXXLarge(context));
    radioBigger.setOnClickListener(v -> selectBigger(v));
    
    // Unchecked buttons are tinted black and checked ones use the current theme's accent colour;
    // all five buttons share this one list.
    ColorStateList colorStateList = new ColorStateList(
        new int[][] {
            new int[] { -android.R.attr.state_checked },
            new int[] { android.R.attr.state_checked }
        },
        new int[] {
            ContextCompat.getColor(context, R.color.black),
            ThemeManager.getCurrentTheme(context).getAccentColor()
      }
        );
    radioBigger.setButtonTintList(colorStateList);
    radioSmall.setButtonTintList(colorStateList);
    radioMedium.setButtonTintList(colorStateList);
    radioSmaller.setButtonTintList(colorStateList);
    radioBig.setButtonTintList(colorStateList);
  }

   /**
    * The size comes from AppSettings in sp, so it scales with the user's system font setting. It
    * is applied after lyrics load and after each size change.
    */
   public void applyTextSize() {
      tvLyricsDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getLyricsTextSize(context));
   }

   boolean lyricsLoaded = false;
   String lyricsText = "";
   int lyricsIndex = 0;

   /**
    * Shows the song title and reloads its lyrics in the background.
    */
   private void refreshSong(Song songInfo) {
      // For a null song the previous title stays, but the load task still starts with that null
      // song.
      if (songInfo != null) tvSongTile.setText(songInfo.getTitle());
      // Each call starts a new task; the default AsyncTask execute runs tasks one at a time, so
      // results are shown in the order refreshes were requested.
      new LyricsLoadTask().execute(songInfo);
   }

   /**
    * doInBackground reads the lyrics off the main thread, and onPostExecute shows them on the main
    * thread.
    */
   private class LyricsLoadTask extends AsyncTask<Song, Void, String> {
      protected String loadLyrics(Song... params) {
         String lyrics;
         Song song = params[0];
         lyrics = ChangeLyricsActivity.readLyrics(song);
         return lyrics;
      }

      protected void showLyrics(String lyrics) {
         // The task can finish after the fragment is detached, when getResources would throw; in
         // that case the result is dropped.
         if (!isAdded()) return;
         try {
            String linkNoLyrics = getResources().getString(R.string.msg_no_lyrics_included);
            // Null or empty lyrics are replaced with the no-lyrics message.
            if (lyrics == null || lyrics.isEmpty()) {
               lyrics = linkNoLyrics;
            }
            tvLyricsDetail.setText(lyrics);
            applyTextSize();
         } catch (Exception ignore) {}
      }

      @Override
      protected String doInBackground(Song... params) {
         return loadLyrics(params);
      }

      @Override
      protected void onPostExecute(String lyrics) {
         showLyrics(lyrics);
      }

   }

    /**
     * Arguments are an empty Bundle; the fragment reads all of its state from the player and
     * AppSettings.
     */
    public static LyricsFragment newInstance() {

        Bundle args = new Bundle();

        LyricsFragment fragment = new LyricsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by every instance of the fragment; only loadAd creates it and only onDestroyView
     * destroys and clears it.
     */
    public static AdView adView;
}
