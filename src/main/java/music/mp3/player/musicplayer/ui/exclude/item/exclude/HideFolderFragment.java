/*
 * Screen that lists hidden folders through a FolderSelectAdapter in hide mode. onCreate builds the
 * presenter and registers this fragment as its view; onCreateView binds views and tints the FAB;
 * onViewCreated builds the adapter over the fragment's own folders list and asks the presenter to
 * load. The presenter answers through showFolders, which refills that shared list in place and
 * toggles the empty state. A row's show button sends that single folder to
 * presenter.unhideFolders, its info button opens a SongsInFolderFragment dialog, and the FAB swaps
 * in VisibleFolderFragment. onDestroyView unbinds the views and detaches the presenter.
 */
package music.mp3.player.musicplayer.ui.exclude.item.exclude;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.util.AdHelper;
import app.util.FragmentTransactions;
import app.util.MusicUtils;

import app.ui.MusicFragment;

import listener.FolderActionListener;

import app.hiddenfolder.HiddenFolderPresenter;
import app.hiddenfolder.HiddenFolderView;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.ui.exclude.SongsInFolderFragment;
import music.mp3.player.musicplayer.ui.exclude.item.FolderSelectAdapter;
import music.mp3.player.musicplayer.ui.exclude.item.include.VisibleFolderFragment;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;

import theme.ThemeColors;
import theme.ThemeManager;

/**
 * Lists hidden folders and lets the user unhide one or open its songs; data comes from
 * HiddenFolderPresenter through HiddenFolderView.
 */
public class HideFolderFragment extends MusicFragment implements HiddenFolderView {

    private Context context;
    private FolderSelectAdapter adapter;
    private HiddenFolderPresenter presenter;

    /**
     * The adapter holds this same list object, so showFolders must mutate it rather than replace
     * it.
     */
    private List folders = new ArrayList<>();

    @BindView(R.id.mp_rv_ex_in_songs)
    RecyclerView rvExInSongs;
    @BindView(R.id.mp_fab_add_exclude_folder)
    ImageView fab;
    @BindView(R.id.tv_list_empty)
    TextView tvSongNoSong;
    @BindView(R.id.iv_list_empty)
    ImageView ivSongNoSong;
    @BindView(R.id.vg_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;

    @BindView(R.id.mp_ll_tag_hint)
    View ll_tag_hint;
    @BindView(R.id.mp_box_search)
    View boxAlbumSearch;

    private Unbinder unbinder;

    public static HideFolderFragment newInstance() {

        Bundle args = new Bundle();

        HideFolderFragment fragment = new HideFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getContext();

        // Created here so it already exists when setupViews calls loadHiddenFolders and when
        // onDestroyView detaches it.
        presenter = new HiddenFolderPresenter(context);
        presenter.setListener(this);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_hide_folders, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Runs after bind because it tints the bound fab view.
        setupFab();
        return view;
    }

    @Override
    public void onDestroyView() {
        // unbinder stays null if binding never ran, so unbind is skipped then.
        if (unbinder != null) {
            unbinder.unbind();
        }
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();

        // Ads load only on large screens when AdHelper allows them; any exception from loading is
        // swallowed so the screen still shows.
        if (MainHomeActivity.isLargeScreen && AdHelper.canShowAds(getContext())) {
            try {
                loadNativeAd(new int[]{R.string.mp_native_ads_bottom_other_0, R.string.mp_native_ads_bottom_other_1}, R.layout.view_ads_common_bottom, view.findViewById(R.id.vg_banner_bottom_container));
            } catch (Exception ignore) {

            }
        }
    }

    private void setupFab() {
        ThemeColors themeColors = ThemeManager.getCurrentTheme(getContext());
        MusicUtils.tintBackground(getContext(), fab, themeColors.getAccentColor());
    }

    private void setupViews() {
        // true selects hide mode, which gives each row the close icon instead of the add icon.
        adapter = new FolderSelectAdapter(context, folders, true, new FolderActionListener() {
            @Override
            public void onFolderHide(int position, Folder folder) {
                // Wraps the one tapped folder in a new list because unhideFolders takes a list.
                List foldersToShow = new ArrayList<>();
                foldersToShow.add(folder);
                presenter.unhideFolders(foldersToShow);
            }

            @Override
            public void onFolderInfo(int position, Folder folder) {
                String tag = "dialog";
                Fragment prev = getChildFragmentManager().findFragmentByTag(tag);
                if (prev != null) {
                    getChildFragmentManager().beginTransaction()
                            .remove(prev);
                }
                // Shown under the tag "dialog" so a later tap finds it with findFragmentByTag.
                SongsInFolderFragment.newInstance(folder).show(getChildFragmentManager(), tag);
            }
        });
        rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);
        // Called after the adapter is attached, because showFolders calls
        // adapter.notifyDataSetChanged without a null check.
        presenter.loadHiddenFolders();
        // Sets only the empty-state text and icon; whether they are visible is decided in
        // showFolders.
        tvSongNoSong.setText(R.string.msg_no_hidden_folder);
        ivSongNoSong.setImageResource(R.drawable.ic_folder_toolbar);
        boxAlbumSearch.setVisibility(View.GONE);
        ll_tag_hint.setVisibility(View.GONE);
    }


    @OnClick(R.id.mp_fab_add_exclude_folder)
    public void OnClick(View v) {
        FragmentTransactions.replaceFragment(VisibleFolderFragment.newInstance(), true, "FOLDER_INCLUDE", getHostActivity().getSupportFragmentManager(), R.id.mp_fr_normal_folder);
    }


    /**
     * Does nothing when the adapter is still null, i.e. before setupViews has run.
     */
    public void applySelection() {
        if (adapter == null || !adapter.getSelectedFolders().isEmpty()) {

        }

        // Sends the whole adapter list, not just the selection, to removeFromExcluded.
        if (adapter != null) {
            List folders = adapter.getFolders();
            presenter.unhideFolders(folders);
        }

    }

    @Override
    public void showFolders(List folders) {
        // Clearing and then adding keeps the same list object the adapter reads; a null argument
        // leaves it empty.
        this.folders.clear();
        if (folders != null) {
            this.folders.addAll(folders);
        }

        // For example, if the presenter returns zero folders, the message, icon and ad container
        // become visible; with three folders, all three are hidden.
        if (this.folders.size() == 0) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        try {

            // With an empty selection, get(0) throws IndexOutOfBoundsException, which the catch
            // prints before the selection is cleared below.
            if (adapter.getSelectedFolders().size() > 1) {

            } else {
                Folder folder = (Folder) adapter.getSelectedFolders().get(0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always reached, so the selection is emptied and all rows rebound after each loading
        // cycle.
        adapter.clearSelection();
    }
}
