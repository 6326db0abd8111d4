/*
 * Connects ManageTrashActivity's fields to the views in its layout and routes taps and search-box
 * edits to the activity's handler methods. The constructor looks up each view by id in source and
 * casts it where the field has a specific type. It also keeps every view that received a listener,
 * so that unbind can detach those listeners again. The constructor runs once and unbind runs once
 * afterwards; a second unbind throws. The base class binds its own views first and releases them
 * last.
 */
package music.mp3.player.musicplayer.ui.trash;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

public class ManageTrashActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Holds the activity until unbind; null here means the bindings have already been cleared.
   */
  private ManageTrashActivity target;

  /**
   * These view fields exist only so unbind can remove the listeners attached in the constructor.
   */
  private View ibSongSearchView;

  private View actvSongSearchTrackView;

  /**
   * The same watcher instance is kept because removeTextChangedListener needs the exact object
   * that was added.
   */
  private TextWatcher actvSongSearchTrackTextWatcher;

  private View restoreActionView;

  private View txtSearchTitleView;

  private View clearSearchTextView;

  private View btnSortListView;

  private View delPerActionView;

  public ManageTrashActivity_ViewBinding(final ManageTrashActivity target, View source) {
    // The base binding handles the views shared with BaseActivity before this class binds its own.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout; the quoted text names the field in
    // that error message.
    target.container = Utils.findRequiredView(source, R.id.root_root_container, "field 'container'");
    target.toolbarSongToPl = Utils.findRequiredViewAsType(source, R.id.toolbar_second, "field 'toolbarSongToPl'", Toolbar.class);
    target.rvSongToPlData = Utils.findRequiredViewAsType(source, R.id.mp_rv_song_to_pl_data, "field 'rvSongToPlData'", FastScrollRecyclerView.class);
    target.ivSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.iv_list_empty, "field 'ivSongToPlNoPl'", ImageView.class);
    target.tvSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.tv_list_empty, "field 'tvSongToPlNoPl'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.vg_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    target.layoutEmpty = Utils.findRequiredViewAsType(source, R.id.mp_ll_ads_root, "field 'layoutEmpty'", ViewGroup.class);
    // Both the search icon and the search title call onSearch, so tapping either one opens search.
    view = Utils.findRequiredView(source, R.id.mp_ib_song_search, "field 'ibSongSearch' and method 'onSearch'");
    target.ibSongSearch = Utils.castView(view, R.id.mp_ib_song_search, "field 'ibSongSearch'", ImageView.class);
    ibSongSearchView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one has
    // been handled, so a quick double tap triggers onSearch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_txt_search_title, "field 'txtSearchTitle' and method 'onSearch'");
    target.txtSearchTitle = Utils.castView(view, R.id.mp_txt_search_title, "field 'txtSearchTitle'", TextView.class);
    txtSearchTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_actv_song_search_track, "field 'actvSongSearchTrack' and method 'onTextChanged'");
    target.actvSongSearchTrack = Utils.castView(view, R.id.mp_actv_song_search_track, "field 'actvSongSearchTrack'", AutoCompleteTextView.class);
    actvSongSearchTrackView = view;
    // Only onTextChanged is forwarded to the activity; the before and after callbacks do nothing.
    actvSongSearchTrackTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(actvSongSearchTrackTextWatcher);
    target.rlSongSearch = Utils.findRequiredViewAsType(source, R.id.mp_rl_song_search, "field 'rlSongSearch'", RelativeLayout.class);
    target.boxSearch = Utils.findRequiredView(source, R.id.mp_box_search, "field 'boxSearch'");
    // btnSortList is a plain View field, so no cast is needed here.
    view = Utils.findRequiredView(source, R.id.mp_btn_sort_list, "field 'btnSortList' and method 'sortListSong'");
    target.btnSortList = view;
    btnSortListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortListSong();
      }
    });
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.vg_banner_bottom_container, "field 'llBannerBottom'", LinearLayout.class);
    target.tvCheckedNumber = Utils.findRequiredViewAsType(source, R.id.mp_tv_number_checked, "field 'tvCheckedNumber'", TextView.class);
    target.cb_check_all = Utils.findRequiredViewAsType(source, R.id.mp_cb_check_all, "field 'cb_check_all'", CheckBox.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
    // This view has no field on the activity; it is bound only for its click handler, and this
    // binding keeps the only reference to it.
    view = Utils.findRequiredView(source, R.id.mp_btn_clear_search_text, "method 'onClearBoxSearch'");
    clearSearchTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearBoxSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_tv_restore_action, "method 'restoreSelectedSongs'");
    restoreActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.restoreSelectedSongs();
      }
    });
    // A tap on this view calls the activity's DelPerSelectedSongs.
    view = Utils.findRequiredView(source, R.id.mp_tv_delper_action, "method 'DelPerSelectedSongs'");
    delPerActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.DelPerSelectedSongs();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy is taken because this.target is set to null on the next steps.
    ManageTrashActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the reference before the work starts makes any later unbind call fail at the check
    // above.
    this.target = null;

    // Nulling the fields drops the activity's references to these views once unbinding is done.
    target.container = null;
    target.toolbarSongToPl = null;
    target.rvSongToPlData = null;
    target.ivSongToPlNoPl = null;
    target.tvSongToPlNoPl = null;
    target.llAdsContainerEmptySong = null;
    target.layoutEmpty = null;
    target.ibSongSearch = null;
    target.txtSearchTitle = null;
    target.actvSongSearchTrack = null;
    target.rlSongSearch = null;
    target.boxSearch = null;
    target.btnSortList = null;
    target.llBannerBottom = null;
    target.tvCheckedNumber = null;
    target.cb_check_all = null;
    target.toolbarTitle = null;

    // Detaching the listeners stops these views from calling back into the activity after unbind.
    ibSongSearchView.setOnClickListener(null);
    ibSongSearchView = null;
    txtSearchTitleView.setOnClickListener(null);
    txtSearchTitleView = null;
    ((TextView) actvSongSearchTrackView).removeTextChangedListener(actvSongSearchTrackTextWatcher);
    actvSongSearchTrackTextWatcher = null;
    actvSongSearchTrackView = null;
    btnSortListView.setOnClickListener(null);
    btnSortListView = null;
    clearSearchTextView.setOnClickListener(null);
    clearSearchTextView = null;
    restoreActionView.setOnClickListener(null);
    restoreActionView = null;
    delPerActionView.setOnClickListener(null);
    delPerActionView = null;

    // The base class's bindings are released last, after this class has cleared its own.
    super.unbind();
  }
}
