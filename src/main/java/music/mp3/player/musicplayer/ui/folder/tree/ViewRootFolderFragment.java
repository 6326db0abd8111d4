/*
 * Shows a browsable folder tree driven by FileListPresenter. The fragment calls navigateTo with a
 * path, and the presenter answers through onFolderLoaded, which records the path, refills the
 * shared item list and refreshes the views. Tapping a folder row navigates deeper, and tapping a
 * song row builds a play queue from the current listing. goUp climbs one level and sends storage
 * roots and parentless paths back to "/". currentPath is the only navigation state and changes
 * only when a load is reported, so a navigateTo that never reports back leaves the old path in
 * place.
 */
package music.mp3.player.musicplayer.ui.folder.tree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import folders.FileListFragment;
import folders.FileListPresenter;
import folders.FileListView;
import folders.FolderActionListener;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.FileInfo;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.folder.list.ListFolderFragment;

/**
 * Folder tree shown in the Folders tab in place of the folder list. It starts at "/", which lists
 * the storage roots; a folder opens its sub folders and songs, and a song plays the songs of its
 * folder from that song. Back (or the up button) goes to the parent folder and, from the roots,
 * hands the tab back to the folder list.
 */
public class ViewRootFolderFragment extends FileListFragment implements FileListView, FolderActionListener {

    /**
     * Created in onCreate and detached in onDestroy, so it outlives each view; a load reported
     * between onDestroyView and onDestroy finds rvFiles null, which onFolderLoaded checks for.
     */
    private FileListPresenter presenter;
    /**
     * The adapter holds this list, so it is cleared and refilled, never reassigned.
     */
    private List items = new ArrayList<>();
    /**
     * Path of the last reported load; "/" means the list of storage roots, and goUp tests for it
     * by string equality.
     */
    private String currentPath = "/";

    private RecyclerView rvFiles;
    private TextView tvPath;
    private TextView tvEmpty;

    public static ViewRootFolderFragment newInstance() {
        Bundle args = new Bundle();
        ViewRootFolderFragment fragment = new ViewRootFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists, so the listener is set at once and every navigateTo result
        // comes back through onFolderLoaded.
        presenter = new FileListPresenter(getContext());
        presenter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_root_folder, container, false);
        rvFiles = view.findViewById(R.id.mp_rv_folder_tree);
        tvPath = view.findViewById(R.id.mp_tv_folder_tree_path);
        tvEmpty = view.findViewById(R.id.mp_tv_folder_tree_empty);
        view.findViewById(R.id.mp_ib_folder_tree_up).setOnClickListener(v -> goUp());

        // adapter belongs to FileListFragment; each new view gets a fresh adapter over the same
        // items list, so data loaded while no view existed is shown straight away.
        adapter = new FileMemoryAdapter(getContext(), items, this);
        rvFiles.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFiles.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view reloads currentPath, so a view rebuilt from the back stack shows the
        // folder last opened, not the roots.
        presenter.navigateTo(currentPath);
    }

    @Override
    public void onDestroyView() {
        // Views are dropped with the view hierarchy; onFolderLoaded uses rvFiles == null to know
        // it can only store data.
        rvFiles = null;
        tvPath = null;
        tvEmpty = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Detach happens only here, because the presenter lives as long as the fragment, not as
        // long as its view.
        presenter.detach();
        super.onDestroy();
    }

    /**
     * Called when the tab shows the tree again; the tree starts over at the storage roots.
     */
    @Override
    public void onLeave() {
        presenter.navigateTo("/");
    }

    @Override
    public void onFolderLoaded(String path, List items) {
        // Path and items update even without a view, so the next onViewCreated reloads the folder
        // last reported.
        currentPath = path;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // Without a view the data is kept and the view refresh below is skipped.
        if (rvFiles == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // A new folder always opens at its first row, not at the old scroll offset.
        rvFiles.scrollToPosition(0);
        tvPath.setText(path);
        // An empty or null listing shows the empty label instead of a blank list.
        tvEmpty.setVisibility(this.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The recently played folders are shown by the folder list, not by the tree.
     */
    @Override
    public void onSongsLoaded(List items) {
    }

    @Override
    public void onItemClick(View v, FileInfo fileInfo, int pos) {
        // A row with no song is a folder or a root; a row with a null path does nothing.
        if (fileInfo.song == null) {
            // A folder, or one of the storage roots.
            if (fileInfo.getPath() != null) {
                presenter.navigateTo(fileInfo.getPath());
            }
            return;
        }
        // The songs of the shown folder are queued in list order, starting at the tapped one.
        List<Song> songs = new ArrayList<>();
        int index = 0;
        for (Object item : items) {
            FileInfo info = (FileInfo) item;
            if (info.song != null) {
                // Identity, not equals, picks the tapped row. For example, rows [folder, A,
                // folder, B, C] with B tapped give songs [A, B, C] and index 1. If the tapped item
                // is not in items, index stays 0.
                if (info == fileInfo) {
                    index = songs.size();
                }
                songs.add(info.song);
            }
        }
        MusicPlayerManager.playListAt(getContext(), songs, index, true);
    }

    /**
     * Returns false when there is nowhere to go: the tree is at "/" and the list is showing.
     */
    private boolean goUp() {
        // Below the roots, climb one level. For example, "/storage/emulated/0/Music" goes to
        // "/storage/emulated/0".
        if (!"/".equals(currentPath)) {
            String parent = new File(currentPath).getParent();
            // A storage root, or a folder outside the roots, goes back to the list of roots.
            if (currentPath.equals(StorageUtils.getExternalStoragePath())
                    || currentPath.equals(StorageUtils.getSdCardPath(getContext()))
                    || parent == null) {
                parent = "/";
            }
            presenter.navigateTo(parent);
            return true;
        }
        // Already at the roots, so the only place left to go is the parent tab's folder list.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ListFolderFragment && !((ListFolderFragment) parentFragment).listVisible) {
            ((ListFolderFragment) parentFragment).showFolderList();
            return true;
        }
        // false tells the caller that back was not used here, so it can handle back itself.
        return false;
    }

    @Override
    protected boolean handleChildBackStack() {
        // Back only moves within the tree while the tree is showing.
        Fragment parentFragment = getParentFragment();
        // With the folder list showing, back is left to the parent and never reaches goUp.
        if (parentFragment instanceof ListFolderFragment && ((ListFolderFragment) parentFragment).listVisible) {
            return false;
        }
        return goUp();
    }
}
