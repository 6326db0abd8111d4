/*
 * Connects a ListFolderFragment to its inflated layout. The constructor looks up each view by id,
 * casts it, stores it in the fragment's fields, and attaches listeners that forward events to the
 * fragment's handler methods. Views that carry a listener are also kept here, so unbind can detach
 * exactly those listeners later. unbind may run only once; afterwards the fragment's view fields
 * are null and the base binding is released.
 */
package music.mp3.player.musicplayer.ui.folder.list;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.base.BaseFragment_ViewBinding;

/**
 * Binds the folder tab's views and wires its click, touch and text handlers; every view is
 * required, so a layout that lacks one fails at bind time.
 */
public class ListFolderFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * The fragment being bound; it is cleared in unbind and used there to detect a second call.
   */
  private ListFolderFragment target;

  /**
   * Held only so that unbind can remove the listeners set on these views.
   */
  private View showRootView;

  private View searchTextView;

  /**
   * The same watcher instance that was added; unbind needs it because removeTextChangedListener
   * matches by instance.
   */
  private TextWatcher searchTextWatcher;

  private View searchTitleView;

  private View searchButtonView;

  private View boxSearchView;

  private View clearSearchView;

  public ListFolderFragment_ViewBinding(final ListFolderFragment target, View source) {
    // The base binding handles the views it knows about before this class binds its own.
    super(target, source);

    this.target = target;

    View view;
    // The quoted text names the field in the exception thrown when the id is missing or the view
    // has another type.
    target.frTreeFolder = Utils.findRequiredViewAsType(source, R.id.mp_fr_tree_folder, "field 'frTreeFolder'", FrameLayout.class);
    target.rvFolders = Utils.findRequiredViewAsType(source, R.id.mp_rv_folders, "field 'rvFolders'", FastScrollRecyclerView.class);
    target.rvRecentFolders = Utils.findRequiredViewAsType(source, R.id.mp_rv_recent_folders, "field 'rvRecentFolders'", RecyclerView.class);
    target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.mp_swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
    target.ivNoFolders = Utils.findRequiredViewAsType(source, R.id.iv_list_empty, "field 'ivNoFolders'", ImageView.class);
    target.tvNoFolders = Utils.findRequiredViewAsType(source, R.id.tv_list_empty, "field 'tvNoFolders'", TextView.class);
    target.listContainer = Utils.findRequiredViewAsType(source, R.id.mp_coordinator_layout_main, "field 'listContainer'", ViewGroup.class);
    // The switch only reports touches; switchStatus consumes them so it never toggles itself.
    view = Utils.findRequiredView(source, R.id.mp_btn_show_root, "field 'swShowRoot' and method 'switchStatus'");
    target.swShowRoot = Utils.castView(view, R.id.mp_btn_show_root, "field 'swShowRoot'", SwitchCompat.class);
    showRootView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // castParam checks the touched view's type, and the returned boolean decides whether the
        // event is consumed.
        return target.switchStatus(Utils.castParam(p0, "onTouch", 0, "switchStatus", 0, SwitchCompat.class), p1);
      }
    });
    target.vgViewRoot = Utils.findRequiredViewAsType(source, R.id.mp_rl_switch_tree, "field 'vgViewRoot'", ViewGroup.class);
    // Each text change is passed to onAlbumTextChanged; the before and after callbacks do nothing.
    view = Utils.findRequiredView(source, R.id.mp_actv_song_search_track, "field 'actvAlbumSearch' and method 'onAlbumTextChanged'");
    target.actvAlbumSearch = Utils.castView(view, R.id.mp_actv_song_search_track, "field 'actvAlbumSearch'", AutoCompleteTextView.class);
    searchTextView = view;
    searchTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onAlbumTextChanged(s, start, before, count);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    // The search title and the search icon both call onAlbumSearch.
    view = Utils.findRequiredView(source, R.id.mp_txt_search_title, "field 'tvAlbumSearchTitle' and method 'onAlbumSearch'");
    target.tvAlbumSearchTitle = Utils.castView(view, R.id.mp_txt_search_title, "field 'tvAlbumSearchTitle'", TextView.class);
    searchTitleView = view;
    // Debouncing listeners ignore clicks that arrive before the previous click's debounce is
    // reset, so quick repeated taps do not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumSearch();
      }
    });
    target.rlAlbumSearch = Utils.findRequiredViewAsType(source, R.id.mp_rl_song_search, "field 'rlAlbumSearch'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.mp_ib_song_search, "field 'ibAlbumSearch' and method 'onAlbumSearch'");
    target.ibAlbumSearch = Utils.castView(view, R.id.mp_ib_song_search, "field 'ibAlbumSearch'", ImageView.class);
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.mp_box_search, "field 'rootOnAccess' and method 'fakeClick'");
    // rootOnAccess is stored as a plain View, and the clicked view itself is passed on to
    // fakeClick.
    target.rootOnAccess = view;
    boxSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick(p0);
      }
    });
    target.llAdsContainerEmptyFolder = Utils.findRequiredViewAsType(source, R.id.vg_ads_container_empty, "field 'llAdsContainerEmptyFolder'", LinearLayout.class);
    // The clear button is bound only for its click handler and has no field on the target.
    view = Utils.findRequiredView(source, R.id.mp_btn_clear_search_text, "method 'onClearAlbumSearch'");
    clearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearAlbumSearch();
      }
    });
  }

  @Override
  public void unbind() {
    ListFolderFragment target = this.target;
    // A second unbind fails here, before anything is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the check above catches any later call.
    this.target = null;

    // Nulling the fields lets the fragment outlive its view hierarchy without holding on to it.
    target.frTreeFolder = null;
    target.rvFolders = null;
    target.rvRecentFolders = null;
    target.swipeRefreshFolders = null;
    target.ivNoFolders = null;
    target.tvNoFolders = null;
    target.listContainer = null;
    target.swShowRoot = null;
    target.vgViewRoot = null;
    target.actvAlbumSearch = null;
    target.tvAlbumSearchTitle = null;
    target.rlAlbumSearch = null;
    target.ibAlbumSearch = null;
    target.rootOnAccess = null;
    target.llAdsContainerEmptyFolder = null;

    // Listeners are detached so the views no longer reach the fragment through the anonymous
    // classes.
    showRootView.setOnTouchListener(null);
    showRootView = null;
    ((TextView) searchTextView).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    searchTextView = null;
    searchTitleView.setOnClickListener(null);
    searchTitleView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    boxSearchView.setOnClickListener(null);
    boxSearchView = null;
    clearSearchView.setOnClickListener(null);
    clearSearchView = null;

    // The base class is released last, after this class has cleared its own fields and listeners.
    super.unbind();
  }
}
