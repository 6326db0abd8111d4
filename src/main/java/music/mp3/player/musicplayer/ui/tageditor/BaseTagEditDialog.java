/*
 * Gives tag-editing dialogs their shared setup: subclasses supply a layout, the song paths to edit
 * and their own view setup, and the base inflates and binds the layout, then wraps it in a
 * MaterialDialog that touches outside it do not close. onCreateDialog must run first, because it
 * stores the paths that readGenre and readLyrics read. Bindings made there are released in
 * onDestroy, and onStart sets the window size each time the dialog starts.
 */
package music.mp3.player.musicplayer.ui.tageditor;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.utility.DebugLog;

import java.io.File;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class BaseTagEditDialog extends DialogFragment {

  protected Unbinder binder;
  private List<String> songPaths;

  protected abstract int getLayoutResId(Bundle savedInstanceState);

  protected abstract void initViews(Bundle savedInstanceState, View dialog);

  protected abstract List<String> provideSongPaths();

  /**
   * A read failure is logged and becomes an empty AudioFile rather than an exception, so callers
   * catch errors at the tag step instead.
   */
  private AudioFile readAudioFile(String songPath) {
    AudioFile data;
    try {
      data = AudioFileIO.read(new File(songPath));
    } catch (Exception e) {
      DebugLog.loge("Could not read audio file " + songPath);
      data = new AudioFile();
    }
    return data;
  }

  /**
   * Only the first path is read, so with several songs this shows the first song's genre; if
   * songPaths is not set yet or the tag lookup throws, null is returned.
   */
  protected String readGenre() {
    try {
      Tag tag = readAudioFile(songPaths.get(0)).getTagOrCreateAndSetDefault();
      return tag.getFirst(FieldKey.GENRE);
    } catch (Exception e) {
      return null;
    }
  }

  protected String readLyrics() {
    try {
      Tag tag = readAudioFile(songPaths.get(0)).getTagOrCreateAndSetDefault();
      return tag.getFirst(FieldKey.LYRICS);
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = null;
    int layoutResId = getLayoutResId(savedInstanceState);
    // A layout id of 0 means no custom view: nothing is inflated or bound, and initViews receives
    // a null view.
    if(layoutResId != 0) {
      view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
      binder = ButterKnife.bind(this, view);
    }

    songPaths = provideSongPaths();
    if (songPaths.isEmpty()) {
      // Nothing to edit: the fragment is removed, and until then it holds the plain base dialog.
      dismissAllowingStateLoss();
      return super.onCreateDialog(savedInstanceState);
    }

    initViews(savedInstanceState, view);

    return new MaterialDialog.Builder(getActivity())
      .customView(view, false)
      .canceledOnTouchOutside(false)
      .build();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Null and Unbinder.EMPTY have no bindings to release; the field is cleared in every case.
    if(binder != null && binder != Unbinder.EMPTY) {
      binder.unbind();
    }
    this.binder = null;
  }

  @Override
  public void onStart() {
    super.onStart();

    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    if(getDialog().getWindow() != null) {
      // The width is 80% of the activity's decor view, e.g. 1080 px gives 1080*8/10 = 864 px; the
      // height wraps the content.
      getDialog().getWindow().setLayout((getActivity().getWindow().getDecorView().getWidth()*8)/10, WindowManager.LayoutParams.WRAP_CONTENT);
    }
  }

  /**
   * Callback the save tasks use to report the result of writing tags.
   */
  public interface TagEditListener {
    void onSuccess();
    void onFailure();
  }

}
