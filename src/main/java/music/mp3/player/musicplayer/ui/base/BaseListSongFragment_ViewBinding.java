/*
 * Connects the views of a song-list fragment's layout to the fragment's fields and routes clicks
 * and search typing to its methods, using ButterKnife helpers. The constructor looks up each view
 * in the source view and assigns it to the target. It keeps each view that got a listener in a
 * private field. unbind may run only once: it clears the target's view fields, detaches each
 * listener it added, then lets the parent binding clear its own.
 */
package music.mp3.player.musicplayer.ui.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;

/**
 * The parent constructor binds the shared fragment views before this class binds the list-specific
 * ones, and unbind hands back to the parent last.
 */
public class BaseListSongFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Kept so unbind can clear the fragment's fields; it is null after unbind, which is how a second
   * unbind is detected.
   */
  private BaseListSongFragment target;

  /**
   * Views that got listeners are held so unbind can detach those listeners again.
   */
  private View viewPlayShuffle;

  private View viewPlayOrder;

  private View viewSearchTitle;

  private View viewSearchTrack;

  /**
   * The watcher instance is kept because removeTextChangedListener needs the same object that was
   * added.
   */
  private TextWatcher viewSearchTrackTextWatcher;

  private View viewSongSearch;

  private View viewClearSearchText;

  public BaseListSongFragment_ViewBinding(BaseListSongFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Optional lookups give null when the id is absent from the inflated layout, so each of these
    // fields may be null and the fragment must check before using them.
    target.swipeRefreshDetail = Utils.findOptionalViewAsType(source, R.id.mp_swipe_refresh_list, "field 'swipeRefreshDetail'", SwipeRefreshLayout.class);
    target.layoutEmpty = Utils.findOptionalViewAsType(source, R.id.mp_ll_ads_root, "field 'layoutEmpty'", ViewGroup.class);
    target.ivNoData = Utils.findOptionalViewAsType(source, R.id.iv_list_empty, "field 'ivNoData'", ImageView.class);
    target.tvNoData = Utils.findOptionalViewAsType(source, R.id.tv_list_empty, "field 'tvNoData'", TextView.class);
    target.rvListSong = Utils.findOptionalViewAsType(source, R.id.mp_rv_list, "field 'rvListSong'", FastScrollRecyclerView.class);
    // Views that need listeners are found directly, so the null check below can skip wiring when
    // the layout lacks the id; castView then also leaves the field null.
    view = source.findViewById(R.id.mp_btn_play_shuffle);
    target.layoutBtnShuffle = Utils.castView(view, R.id.mp_btn_play_shuffle, "field 'layoutBtnShuffle'", ViewGroup.class);
    if (view != null) {
      viewPlayShuffle = view;
      // The debouncing listener ignores a click that arrives right after another, so a fast double
      // tap calls shuffleAllSongs once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.shuffleAllSongs();
        }
      });
    }
    view = source.findViewById(R.id.mp_btn_play_order);
    target.layoutBtnPlayOrder = Utils.castView(view, R.id.mp_btn_play_order, "field 'layoutBtnPlayOrder'", ViewGroup.class);
    if (view != null) {
      viewPlayOrder = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.playAllSongOrder();
        }
      });
    }
    target.ivShuffleAll = Utils.findOptionalViewAsType(source, R.id.iv_play_shuffle, "field 'ivShuffleAll'", ImageView.class);
    target.ivPlayOrder = Utils.findOptionalViewAsType(source, R.id.iv_player_order, "field 'ivPlayOrder'", ImageView.class);
    // Both the search title and the search icon below call onSearch, so tapping either starts the
    // same search.
    view = source.findViewById(R.id.mp_txt_search_title);
    target.txtSearchTitle = Utils.castView(view, R.id.mp_txt_search_title, "field 'txtSearchTitle'", TextView.class);
    if (view != null) {
      viewSearchTitle = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onSearch();
        }
      });
    }
    view = source.findViewById(R.id.mp_actv_song_search_track);
    target.actvSongSearchTrack = Utils.castView(view, R.id.mp_actv_song_search_track, "field 'actvSongSearchTrack'", AutoCompleteTextView.class);
    if (view != null) {
      viewSearchTrack = view;
      // Only onTextChanged is forwarded, and the other two callbacks are empty, so the fragment
      // sees each edit once, as it is applied.
      viewSearchTrackTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          target.onTextChanged(s, start, before, count);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
      };
      ((TextView) view).addTextChangedListener(viewSearchTrackTextWatcher);
    }
    target.rlSongSearch = Utils.findOptionalViewAsType(source, R.id.mp_rl_song_search, "field 'rlSongSearch'", RelativeLayout.class);
    view = source.findViewById(R.id.mp_ib_song_search);
    target.ibSongSearch = Utils.castView(view, R.id.mp_ib_song_search, "field 'ibSongSearch'", ImageView.class);
    if (view != null) {
      viewSongSearch = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onSearch();
        }
      });
    }
    // This button gets a click handler but no fragment field, so the fragment cannot reach the
    // view itself.
    view = source.findViewById(R.id.mp_btn_clear_search_text);
    if (view != null) {
      viewClearSearchText = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClearBoxSearch();
        }
      });
    }
  }

  @Override
  public void unbind() {
    // Reading the target into a local and then nulling the field makes a repeated call fail with
    // the exception below instead of running again.
    BaseListSongFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshDetail = null;
    target.layoutEmpty = null;
    target.ivNoData = null;
    target.tvNoData = null;
    target.rvListSong = null;
    target.layoutBtnShuffle = null;
    target.layoutBtnPlayOrder = null;
    target.ivShuffleAll = null;
    target.ivPlayOrder = null;
    target.txtSearchTitle = null;
    target.actvSongSearchTrack = null;
    target.rlSongSearch = null;
    target.ibSongSearch = null;

    // Removing the listeners drops their references to the fragment, so these views no longer hold
    // it after unbind.
    if (viewPlayShuffle != null) {
      viewPlayShuffle.setOnClickListener(null);
      viewPlayShuffle = null;
    }
    if (viewPlayOrder != null) {
      viewPlayOrder.setOnClickListener(null);
      viewPlayOrder = null;
    }
    if (viewSearchTitle != null) {
      viewSearchTitle.setOnClickListener(null);
      viewSearchTitle = null;
    }
    if (viewSearchTrack != null) {
      ((TextView) viewSearchTrack).removeTextChangedListener(viewSearchTrackTextWatcher);
      viewSearchTrackTextWatcher = null;
      viewSearchTrack = null;
    }
    if (viewSongSearch != null) {
      viewSongSearch.setOnClickListener(null);
      viewSongSearch = null;
    }
    if (viewClearSearchText != null) {
      viewClearSearchText.setOnClickListener(null);
      viewClearSearchText = null;
    }

    // Called last so the parent clears the shared views after this class has released its own.
    super.unbind();
  }
}
