/*
 * Connects the fragment's fields and handler methods to its layout. The constructor finds each
 * view by id, stores it in the fragment's field, and attaches debounced click listeners and a text
 * watcher that call the matching fragment methods. It also keeps its own references to every view
 * that received a listener, so unbind can detach those listeners after clearing the fragment's
 * fields. unbind may run only once, and the superclass binding is created first and released last.
 */
package music.mp3.player.musicplayer.ui.exclude.item.include;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseFragment_ViewBinding;

public class VisibleFolderFragment_ViewBinding extends BaseFragment_ViewBinding{
  /**
   * Set to null by unbind; a null value is how a second unbind call is detected.
   */
  private VisibleFolderFragment target;
  /**
   * This field and the view fields below exist only so unbind can remove the listeners that were
   * attached to them.
   */
  private View ibAlbumSearch;
  private View tvAlbumSearchTitle;
  private View actvAlbumSearch;
  private TextWatcher searchTextWatcher;
  private View alarmTagView;
  private View recordTagView;
  private View ringtoneTagView;
  private View notificationTagView;
  private View clearSearchView;

  @UiThread
  public VisibleFolderFragment_ViewBinding(VisibleFolderFragment target, View source) {
    super(target, source);
    this.target = target;

    View view;
    // A view id missing from the layout makes this lookup fail, and the quoted description names
    // the field in that error.
    target.rvExInSongs = Utils.findRequiredViewAsType(source, R.id.mp_rv_ex_in_songs, "field 'rvExInSongs'", RecyclerView.class);
    target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_list_empty, "field 'ivSongNoSong'", ImageView.class);
    target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_list_empty, "field 'tvSongNoSong'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.vg_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.mp_fab_add_exclude_folder, "field 'fab'", ImageView.class);
    // This icon and the title view below share one handler, so tapping either toggles the search
    // row.
    view = Utils.findRequiredView(source, R.id.mp_ib_song_search, "field 'ibAlbumSearch' and method 'onAlbumSearch'");
    target.ibAlbumSearch = Utils.castView(view, R.id.mp_ib_song_search, "field 'ibAlbumSearch'", ImageView.class);
    this.ibAlbumSearch = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so a quick double tap does not toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onAlbumSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_txt_search_title, "field 'tvAlbumSearchTitle' and method 'onAlbumSearch'");
    target.tvAlbumSearchTitle = Utils.castView(view, R.id.mp_txt_search_title, "field 'tvAlbumSearchTitle'", TextView.class);
    this.tvAlbumSearchTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onAlbumSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_actv_song_search_track, "field 'actvAlbumSearch' and method 'onAlbumTextChanged'");
    target.actvAlbumSearch = Utils.castView(view, R.id.mp_actv_song_search_track, "field 'actvAlbumSearch'", AutoCompleteTextView.class);
    this.actvAlbumSearch = view;
    // Only onTextChanged is forwarded, matching the fragment's TEXT_CHANGED callback; it fires for
    // typing and for setText alike.
    this.searchTextWatcher = new TextWatcher() {
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onAlbumTextChanged(p0, p1, p2, p3);
      }

      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(this.searchTextWatcher);
    target.rlAlbumSearch = Utils.findRequiredViewAsType(source, R.id.mp_rl_song_search, "field 'rlAlbumSearch'", RelativeLayout.class);
    target.boxAlbumSearch = Utils.findRequiredView(source, R.id.mp_box_search, "field 'boxAlbumSearch'");
    target.btnSortList = Utils.findRequiredView(source, R.id.mp_btn_sort_list, "field 'btnSortList'");
    // The tag views are not stored in fragment fields; they are looked up only to attach click
    // handlers.
    view = Utils.findRequiredView(source, R.id.mp_tv_tag_alarm, "method 'onTagHintAlarmSearch'");
    this.alarmTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onTagHintAlarmSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_tv_tag_record, "method 'onTagHintRecordSearch'");
    this.recordTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onTagHintRecordSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_tv_tag_ringtone, "method 'onTagHintRingtoneSearch'");
    this.ringtoneTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onTagHintRingtoneSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_tv_tag_notification, "method 'onTagHintNotifySearch'");
    this.notificationTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onTagHintNotifySearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_btn_clear_search_text, "method 'onClearAlbumSearch'");
    this.clearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onClearAlbumSearch();
      }
    });
  }

  @Override
  public void unbind() {
    VisibleFolderFragment target = this.target;
    // A second call fails here instead of touching views that have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the fragment's view fields are null, which is why delayed work in
    // the fragment checks actvAlbumSearch before using it.
    target.rvExInSongs = null;
    target.ivSongNoSong = null;
    target.tvSongNoSong = null;
    target.llAdsContainerEmptySong = null;
    target.fab = null;
    target.ibAlbumSearch = null;
    target.tvAlbumSearchTitle = null;
    target.actvAlbumSearch = null;
    target.rlAlbumSearch = null;
    target.boxAlbumSearch = null;
    target.btnSortList = null;

    // Detaching the listeners stops the released views from calling back into the fragment.
    this.ibAlbumSearch.setOnClickListener(null);
    this.ibAlbumSearch = null;
    this.tvAlbumSearchTitle.setOnClickListener(null);
    this.tvAlbumSearchTitle = null;
    ((TextView) this.actvAlbumSearch).removeTextChangedListener(this.searchTextWatcher);
    this.searchTextWatcher = null;
    this.actvAlbumSearch = null;
    this.alarmTagView.setOnClickListener(null);
    this.alarmTagView = null;
    this.recordTagView.setOnClickListener(null);
    this.recordTagView = null;
    this.ringtoneTagView.setOnClickListener(null);
    this.ringtoneTagView = null;
    this.notificationTagView.setOnClickListener(null);
    this.notificationTagView = null;
    this.clearSearchView.setOnClickListener(null);
    this.clearSearchView = null;

    // The superclass release runs last, after this class has cleared everything it set up.
    super.unbind();
  }
}
