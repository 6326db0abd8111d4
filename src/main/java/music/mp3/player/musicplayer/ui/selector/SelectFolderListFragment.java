/*
 * Shows the device's folders in a checkable list and turns checked folders into songs in the
 * inherited items list. The presenter loads folders and reports back through showFolders. Checking
 * a folder records it in selectedFolders and asks the presenter for its songs, which
 * onFolderSongsLoaded appends only while that folder is still pending. Unchecking removes the
 * folder and drops its songs by folder id, and onDataChanged resets adapter checks, songs and
 * pending folders together.
 */
package music.mp3.player.musicplayer.ui.selector;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import folderlist.ListFolderPresenter;
import folderlist.ListFolderView;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.base.BaseListObjFragment;
import music.mp3.player.musicplayer.ui.folder.list.FolderAdapter;
import music.mp3.player.musicplayer.ui.main.CommonListSongSelectActivity;

public class SelectFolderListFragment extends BaseListObjFragment implements ListFolderView {

    /**
     * Backing list shared with folderAdapter; showFolders refills it in place so the adapter keeps
     * the same reference.
     */
    private List<Folder> folders = new ArrayList<>();
    private FolderAdapter folderAdapter ;
    private ListFolderPresenter presenter;

    /**
     * Checked folders whose songs have not arrived yet; an entry leaves once its songs are added
     * to items or when it is unchecked.
     */
    private List<Folder> selectedFolders = new ArrayList<>();
    
    @BindView(R.id.mp_coordinator_layout_main)
    ViewGroup listContainer;

    public static SelectFolderListFragment newInstance() {
        Bundle args = new Bundle();
        SelectFolderListFragment fragment = new SelectFolderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFirstVisible(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ListFolderPresenter(context);
        presenter.setListener(this);
        mode = 2;
    }

    @Override
    public void onSongsLoaded(List<Song> songs) {
    }

    @Override
    protected void onSearchQueryChanged(String newText) {
        presenter.searchFolders(newText);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvNoData.setText(R.string.lb_no_folders);
        ivNoData.setImageResource(R.drawable.ic_folder_toolbar);
        folderAdapter = new FolderAdapter(context, folders, this, 2);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.setAdapter(folderAdapter);

        // Pull-to-refresh is switched off, so refreshFolders runs only if swipeRefresh is enabled
        // elsewhere.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(() -> refreshFolders());

        // The load starts only after the adapter is set, since showFolders notifies
        // folderAdapter.
        presenter.loadFolders();

        // The null check skips hiding when btnSortList is not bound.
        if (btnSortList != null) {
            btnSortList.setVisibility(View.GONE);
        }
    }

    private void refreshFolders() {
        presenter.loadFolders();
    }


    @Override
    public void showFolders(List folders) {
        // Stops any refresh spinner before the list content changes.
        if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);

        this.folders.clear();
        // A null result is treated as an empty list.
        if (folders != null) {
            this.folders.addAll(folders);
        }
        folderAdapter.notifyDataSetChanged();
        // show or hide no-data view
        if (this.folders.isEmpty()) {
            // The total count goes into the title and hint only while no search text is entered,
            // e.g. three folders give the search hint followed by " (3)"; during a search the
            // earlier title is left as is.
            if(TextUtils.isEmpty(searchText)){
                tvSearchTitle.setText(getSearchHintRes());
                actvSearch.setHint(getSearchHintRes());
            }
            showEmptyState(true);
        } else {
            if(TextUtils.isEmpty(searchText)) {
                String hint = getSearchHint() + " (" + this.folders.size() + ")";
                tvSearchTitle.setText(hint);
                actvSearch.setHint(hint);
            }
            showEmptyState(false);
        }
    }

    @Override
    public void onFolderClicked(Folder folder) {
        Intent intent = new Intent(context, CommonListSongSelectActivity.class);
        // Opens the song picker for this folder, passing its path as the FOLDER_DETAILS extra.
        intent.putExtra("FOLDER_DETAILS", folder.getPath());
        startActivity(intent);
    }

    @Override
    public void onFolderSongsLoaded(List<Song> songs,  Folder folder) {
        // indexOf relies on Folder equality. If the folder was unchecked before its songs arrived,
        // it is no longer pending, so the late result is dropped and those songs never enter
        // items.
        int index = selectedFolders.indexOf(folder);
        if (index >= 0){
            items.addAll(songs);
            selectedFolders.remove(index);
        }
    }

    @Override
    public void onFolderUnchecked (Folder folder){
        notifySelectMode();
        selectedFolders.remove(folder);
        // With a null id no songs are removed. The loop runs backwards so removing index i does
        // not shift the songs still to be checked; e.g. with five songs, removing index 3 leaves
        // indices 0 to 2 unchanged.
        if ( folder.getId() != null){
            for (int i = items.size()-1; i >=0 ; i--) {
                if (((Song) items.get(i)).getFolderId()  == folder.getId().longValue()){
                    items.remove(i);
                }
            }
        }
    }

    @Override
    public void onFolderChecked(Folder folder) {
        notifySelectMode();
        // A repeated check of the same folder is ignored, so its songs are not loaded and appended
        // twice.
        if(selectedFolders.contains(folder)){
            return;
        }

        selectedFolders.add(folder);
        presenter.loadFolderSongs(folder);
    }

    @Override
    public void onFolderMoreClicked(View view, Folder folder, int position) {
    }

    @Override
    protected int getSelectedCount() {
        // Counts checked folders in the adapter, not songs in items.
        return folderAdapter.getSelectedFolders().size();
    }

    @Override
    public String getListType() {
        return "";
    }

    @Override
    public void onDataChanged() {
        // Clears adapter checks, collected songs and pending loads together so they stay in step;
        // notifySelectMode then runs with nothing selected.
        folderAdapter.clearSelection();
        items.clear();
        selectedFolders.clear();
        notifySelectMode();
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter before the base class tears down the views.
        presenter.detach();
        super.onDestroyView();
    }
}
