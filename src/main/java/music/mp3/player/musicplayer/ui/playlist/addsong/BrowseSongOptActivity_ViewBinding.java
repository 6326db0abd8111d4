/*
 * Connects BrowseSongOptActivity's annotated fields and its three browse clicks to the views of
 * its layout. The constructor runs the base binding first and then looks up seven fields. It then
 * looks up the album, artist and folder rows and gives each a debouncing listener that calls
 * onBrowseAlbums, onBrowseArtists or onBrowseFolders. unbind reverses this once and throws on a
 * second call. A missing id or a view of the wrong class fails at construction time, with the
 * quoted description in the exception.
 */
package music.mp3.player.musicplayer.ui.playlist.addsong;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;
import music.mp3.player.musicplayer.ui.base.BaseActivity_ViewBinding;

/**
 * Binds the views and clicks of BrowseSongOptActivity on top of those bound by
 * BaseActivity_ViewBinding.
 */
public class BrowseSongOptActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BrowseSongOptActivity target;

  /**
   * The three browse rows have no fields in the activity. These references are the only way unbind
   * can reach them to drop their listeners.
   */
  private View viewBrowseAlbum;

  private View viewBrowseArtist;

  private View viewBrowseFolder;

  public BrowseSongOptActivity_ViewBinding(final BrowseSongOptActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // container is looked up as a plain View, so no type check is made. The other fields are
    // looked up with a type and fail if the view has another class.
    target.container = Utils.findRequiredView(source, R.id.root_root_container, "field 'container'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_second, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.rvListSong = Utils.findRequiredViewAsType(source, R.id.rv_list_song, "field 'rvListSong'", FastScrollRecyclerView.class);
    target.etSearchSong = Utils.findRequiredViewAsType(source, R.id.et_search_song, "field 'etSearchSong'", EditText.class);
    target.selectAllCb = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'selectAllCb'", CheckBox.class);
    target.tvListEmpty = Utils.findRequiredViewAsType(source, R.id.tv_list_empty, "field 'tvListEmpty'", TextView.class);
    // The description names only the method, because this row has no field. It appears in the
    // exception if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.vg_browse_album, "method 'onBrowseAlbums'");
    viewBrowseAlbum = view;
    // The debouncing listener ignores a repeat click that comes in before the first one is
    // handled, so a double tap starts one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBrowseAlbums();
      }
    });
    view = Utils.findRequiredView(source, R.id.vg_browse_artist, "method 'onBrowseArtists'");
    viewBrowseArtist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBrowseArtists();
      }
    });
    view = Utils.findRequiredView(source, R.id.vg_browse_folder, "method 'onBrowseFolders'");
    viewBrowseFolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBrowseFolders();
      }
    });
  }

  @Override
  public void unbind() {
    BrowseSongOptActivity target = this.target;
    // target is nulled on the first unbind, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.rvListSong = null;
    target.etSearchSong = null;
    target.selectAllCb = null;
    target.tvListEmpty = null;

    // Clearing the listeners stops the rows from calling into the activity once it has been
    // unbound.
    viewBrowseAlbum.setOnClickListener(null);
    viewBrowseAlbum = null;
    viewBrowseArtist.setOnClickListener(null);
    viewBrowseArtist = null;
    viewBrowseFolder.setOnClickListener(null);
    viewBrowseFolder = null;

    // The base class is unbound after this class's own fields and listeners.
    super.unbind();
  }
}
