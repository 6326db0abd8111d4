/*
 * Lists the songs of one folder. newInstance puts the folder path and a mode into the arguments,
 * and onCreate reads the path back and builds the presenter and the sort popup. onViewCreated then
 * attaches a SongAdapter to the inherited list and asks the presenter to load that folder. The
 * presenter reports back to this fragment as its listener, and refreshFolder repeats the same
 * request. onCreate has to run before initContent, because initContent reads folderPath and
 * presenter.
 */
package music.mp3.player.musicplayer.ui.folder.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.actions.SortMenuPopup;

import folderdetail.FolderDetailPresenter;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.ui.base.BaseListSongFragment;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;

public class DetailFolderFragment extends BaseListSongFragment {
    @BindView(R.id.mp_ll_banner_bottom)
    RelativeLayout llBannerBottom;
    @BindView(R.id.mp_root_container)
    View rootContainer;

    private SortMenuPopup sortHelper;
    private String folderPath;
    int mode3 = 0;
    private boolean loaded = false;

    /**
     * Refresh callback for the swipe layout; it sends the same folder path again, so the presenter
     * reloads rather than switching folders.
     */
    private void refreshFolder() {
        presenter.onItemChanged(folderPath);
    }

    public static DetailFolderFragment newInstance(String path, int mode) {
        Bundle args = new Bundle();
        args.putString("folderPath", path);
        args.putInt("INTENT_PARAM_MODE", mode);
        DetailFolderFragment fragment = new DetailFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binding a listener makes the root clickable, so taps on its empty space stop there instead
     * of reaching views underneath.
     */
    @OnClick(R.id.mp_root_container)
    void fakeClick() {
    }

    public void initContent() {
        // Both adapter and songs are inherited fields, so the base class's handling of songs
        // applies to this adapter; "FOLDER_DETAILS" tags the adapter with this screen's context.
        adapter = new SongAdapter(context, songs, "FOLDER_DETAILS", this);
        rvListSong.setLayoutManager(new LinearLayoutManager(context));
        rvListSong.setAdapter(adapter);
        presenter.onItemChanged(folderPath);
        // Pull-to-refresh is turned off here, so the listener set on the next line runs only if
        // something else enables the layout.
        swipeRefreshDetail.setEnabled(false);
        swipeRefreshDetail.setOnRefreshListener(this::refreshFolder);
        setupSearchBox();
        setupPlayButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments written by newInstance; a fragment built any other way has null
        // arguments and this line throws.
        folderPath = getArguments().getString("folderPath");
        sortHelper = new SortMenuPopup(context);
        presenter = new FolderDetailPresenter(context);
        presenter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_details_common, container, false);
        // The handle is kept in the inherited unbinder field so the bindings can be released
        // later.
        unbinder = ButterKnife.bind(this, view);
        applyTheme();
        setEmptyStateText();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initContent();
    }

    @OnClick(R.id.mp_btn_sort_list)
    void sortListSong(View view) {
        sortHelper.showSortMenu(view, "FOLDER_DETAILS");
    }
}
