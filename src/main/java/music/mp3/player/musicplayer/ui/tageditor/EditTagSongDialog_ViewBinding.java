/*
 * Connects an EditTagSongDialog to its inflated layout: the constructor looks up each required
 * view by id, stores it in the dialog's fields, and routes the cancel and OK buttons to
 * onClickCancel and onClickOk. unbind reverses this by nulling those fields and detaching the
 * click listeners, and it may run only once for each binding.
 */
package music.mp3.player.musicplayer.ui.tageditor;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;

public class EditTagSongDialog_ViewBinding implements Unbinder {
  private EditTagSongDialog target;

  /**
   * The two button views are kept so that unbind can remove their listeners.
   */
  private View cancelButton;

  private View okButton;

  public EditTagSongDialog_ViewBinding(EditTagSongDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the quoted field if the id is missing or has the
    // wrong view type, so every one of these ids must be present in the layout passed in.
    target.songTitle = Utils.findRequiredViewAsType(source, R.id.mp_title1, "field 'songTitle'", EditText.class);
    target.albumTitle = Utils.findRequiredViewAsType(source, R.id.mp_title2, "field 'albumTitle'", EditText.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.mp_artist, "field 'artist'", EditText.class);
    target.genre = Utils.findRequiredViewAsType(source, R.id.mp_genre, "field 'genre'", EditText.class);
    target.year = Utils.findRequiredViewAsType(source, R.id.mp_year, "field 'year'", EditText.class);
    target.trackNumber = Utils.findRequiredViewAsType(source, R.id.mp_image_text, "field 'trackNumber'", EditText.class);
    target.lyrics = Utils.findRequiredViewAsType(source, R.id.mp_lyrics, "field 'lyrics'", EditText.class);
    target.tv_edit_lyric = Utils.findRequiredViewAsType(source, R.id.mp_tv_edit_lyric, "field 'tv_edit_lyric'", TextView.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.mp_llAdContainer , "field 'llBannerBottom'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.mp_btn_cancel, "method 'onClickCancel'");
    cancelButton = view;
    // The debouncing listener ignores repeat clicks that come in quick succession, so a fast
    // double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_btn_ok, "method 'onClickOk'");
    okButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOk();
      }
    });
  }

  @Override
  public void unbind() {
    EditTagSongDialog target = this.target;
    // Clearing target first means a second call throws instead of working on fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.songTitle = null;
    target.albumTitle = null;
    target.artist = null;
    target.genre = null;
    target.year = null;
    target.trackNumber = null;
    target.lyrics = null;
    target.tv_edit_lyric = null;
    target.llBannerBottom = null;

    cancelButton.setOnClickListener(null);
    cancelButton = null;
    okButton.setOnClickListener(null);
    okButton = null;
  }
}
