/*
 * Lists folders that are currently visible and lets the user hide them one at a time or by
 * selection, with a search box and tag shortcuts that filter the list through the presenter.
 * onCreate builds the presenter, onCreateView inflates and binds the views, and onViewCreated
 * registers this fragment as the presenter's view before setupViews builds the adapter and asks
 * for the first load. Results come back through showFolders, which refills the shared folders list
 * in place, switches the empty state and updates the search title with a count. Every text change
 * in the search field is forwarded to presenter.search, and onDestroyView unbinds the views and
 * then detaches the presenter.
 */
package music.mp3.player.musicplayer.ui.exclude.item.include;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import app.util.MusicUtils;

import com.utility.UtilsLib;

import app.ui.MusicFragment;

import listener.FolderSelectListener;

import presenter.VisibleFolderPresenter;
import presenter.VisibleFolderView;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.ui.exclude.SongsInFolderFragment;
import music.mp3.player.musicplayer.ui.exclude.item.FolderSelectAdapter;

public class VisibleFolderFragment extends MusicFragment implements VisibleFolderView {

    @BindView(R.id.mp_rv_ex_in_songs)
    RecyclerView rvExInSongs;
    @BindView(R.id.iv_list_empty)
    ImageView ivSongNoSong;
    @BindView(R.id.tv_list_empty)
    TextView tvSongNoSong;
    @BindView(R.id.vg_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.mp_fab_add_exclude_folder)
    ImageView fab;
    @BindView(R.id.mp_ib_song_search)
    ImageView ibAlbumSearch;
    @BindView(R.id.mp_txt_search_title)
    TextView tvAlbumSearchTitle;
    @BindView(R.id.mp_actv_song_search_track)
    AutoCompleteTextView actvAlbumSearch;
    @BindView(R.id.mp_rl_song_search)
    RelativeLayout rlAlbumSearch;
    @BindView(R.id.mp_box_search)
    View boxAlbumSearch;
    @BindView(R.id.mp_btn_sort_list)
    View btnSortList;

    /**
     * The adapter is given this exact list instance, so showFolders clears and refills it rather
     * than replacing it; assigning a new list here would leave the adapter showing stale data.
     */
    private List folders = new ArrayList();
    private FolderSelectAdapter adapter;
    private VisibleFolderPresenter presenter;

    private Context context;
    /**
     * Last text typed into the search field; while it is non-empty, showFolders leaves the title
     * and hint as they are.
     */
    private String searchText = "";
    private Unbinder unbinder;

    private void search(String searchText) {
        presenter.search(searchText);
    }

    /**
     * Must run after binding and after presenter.setListener, because it touches bound views and
     * the loadFolders call at its end reports back through showFolders.
     */
    private void setupViews() {
        fab.setVisibility(View.GONE);
        adapter = new FolderSelectAdapter(context
                , folders
                , false
                , new FolderSelectListener() {
            @Override
            public void onFolderHide(int index, Folder folder) {
                // Wraps the single folder in a list so a per-row hide goes through the same
                // presenter.hideFolders call as a multi-selection hide.
                List folders = new ArrayList();
                folders.add(folder);
                presenter.hideFolders(folders);
            }

            @Override
            public void onFolderInfo(int index, Folder folder) {
                // A folder with no songs gets a toast instead of the songs dialog.
                if (folder.getSongList().size() > 0) {
                    // The dialog is looked up by the same "dialog" tag that the show call below
                    // uses.
                    Fragment prev = getChildFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        getChildFragmentManager().beginTransaction().remove(prev);
                    }
                    SongsInFolderFragment.newInstance(folder).show(getChildFragmentManager(), "dialog");
                } else {
                    MusicUtils.showToast(getActivity(), R.string.msg_no_song_folder, "include1");
                }
            }
        });
        rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);
        // Called only after the adapter is attached, so the first showFolders result has an
        // adapter to notify.
        presenter.loadFolders();

        tvSongNoSong.setText(R.string.msg_no_visible_folder);
        ivSongNoSong.setImageResource(R.drawable.ic_folder_toolbar);

        boxAlbumSearch.setVisibility(View.VISIBLE);
        btnSortList.setVisibility(View.GONE);
        setupSearchView();
    }

    private void setupSearchView() {
        MusicUtils.toggleKeyboard(getActivity(), false);
        // SRC_IN replaces the field background's own colours with white while keeping its shape.
        actvAlbumSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        actvAlbumSearch.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private void focusSearchField() {
        // The view is unbound when it was destroyed before the delay ended.
        if (actvAlbumSearch != null) actvAlbumSearch.requestFocus();
    }

    // Any of these IME actions runs the search and hides the keyboard
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND) {
            search(actvAlbumSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(getHostActivity(), false);
            // After the keyboard is hidden, focus is given back to the field 200 ms later through
            // focusSearchField, which copes with the view being unbound by then.
            new Handler().postDelayed(() -> focusSearchField(), 200);
        }

        // Returning false reports the action as unhandled, so the framework's default handling
        // still runs after the search.
        return false;
    }

    /**
     * The arguments bundle is always empty; the fragment reads nothing from it.
     */
    public static VisibleFolderFragment newInstance() {
        Bundle args = new Bundle();
        VisibleFolderFragment fragment = new VisibleFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.mp_tv_tag_alarm)
    void onTagHintAlarmSearch() {
        showSearchForTag("alarm");
    }

    @OnClick(R.id.mp_tv_tag_record)
    void onTagHintRecordSearch() {
        showSearchForTag("record");
    }

    @OnClick(R.id.mp_tv_tag_ringtone)
    void onTagHintRingtoneSearch() {
        showSearchForTag("ringtone");
    }

    @OnClick(R.id.mp_tv_tag_notification)
    void onTagHintNotifySearch() {
        showSearchForTag("notification");
    }

    /**
     * setText fires the bound text watcher, so onAlbumTextChanged stores the tag as searchText and
     * runs the search; the keyboard is then hidden and the title replaced by the open search row.
     */
    private void showSearchForTag(String tag) {
        rlAlbumSearch.setVisibility(View.VISIBLE);
        actvAlbumSearch.requestFocus();
        actvAlbumSearch.setText(tag);
        MusicUtils.toggleKeyboard(getActivity(), false);
        tvAlbumSearchTitle.setVisibility(View.GONE);
        ibAlbumSearch.setClickable(false);
    }

    @Override
    public void refreshFolders() {
        try {
            if (adapter.getSelectedFolders().size() <= 1) {
                Folder folder = (Folder) adapter.getSelectedFolders().get(0);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Whatever the try block does, each refresh ends with the adapter's selection cleared.
        adapter.clearSelection();
    }

    @Override
    protected boolean handleChildBackStack() {
        getHostActivity().onBackPressed();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        context = getContext();
        // The presenter is created in onCreate; it is attached with each view in onViewCreated and
        // detached in onDestroyView.
        presenter = new VisibleFolderPresenter(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_show_hide_folders, container, false);
        // Kept so onDestroyView can clear the bound fields and listeners.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before setupViews, because setupViews triggers the first load, whose result
        // arrives through this view.
        presenter.setListener(this);
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (unbinder != null)
            unbinder.unbind();

        presenter.detach();
    }

    /**
     * An empty selection shows a toast and stops here, so the presenter is never asked to hide
     * zero folders.
     */
    public void hideSelectedFolders() {
        if (adapter != null
                && adapter.getSelectedFolders().isEmpty()) {
            MusicUtils.showToast(context, R.string.msg_require_select_folder_to_hide, "include2");
            return;
        }

        List folderList = adapter.getSelectedFolders();
        presenter.hideFolders(folderList);
    }

    @Override
    public void showFolders(List folderList) {
        folders.clear();

        if (folderList != null)
            folders.addAll(folderList);

        // Empty text, image and ad container are shown together only when the list is empty, and
        // hidden together otherwise.
        if (folders.size() == 0) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }

        // With no search text, the title and hint get the plain hint when the list is empty, or
        // the hint plus the count otherwise; for 3 folders that is the hint followed by " (3)".
        // During a search both are left as they were.
        if (folders.isEmpty()) {
            if (TextUtils.isEmpty(searchText)) {
                tvAlbumSearchTitle.setText(getSearchHintRes());
                actvAlbumSearch.setHint(getSearchHintRes());
            }
        } else {
            if (TextUtils.isEmpty(searchText)) {
                String title = getSearchHint()
                        + " ("
                        + folders.size()
                        + ")";
                tvAlbumSearchTitle.setText(title);
                actvAlbumSearch.setHint(title);
            }
        }

        // A full refresh is needed because the list was cleared and refilled in place.
        adapter.notifyDataSetChanged();
    }

    /**
     * Both the title text and the search icon toggle the search row: opening it focuses the field
     * and shows the keyboard, closing it restores the title and hides the keyboard.
     */
    @OnClick({R.id.mp_txt_search_title, R.id.mp_ib_song_search})
    void onAlbumSearch() {
        if (rlAlbumSearch.getVisibility() == View.GONE) {
            rlAlbumSearch.setVisibility(View.VISIBLE);
            actvAlbumSearch.requestFocus();
            MusicUtils.toggleKeyboard(getActivity(), true);
            tvAlbumSearchTitle.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(false);
        } else {
            rlAlbumSearch.setVisibility(View.GONE);
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);
            MusicUtils.toggleKeyboard(getActivity(), false);
        }
    }

    /**
     * Runs on every change, including programmatic setText and clearing to empty, so an empty
     * string also reaches presenter.search.
     */
    @OnTextChanged(value = R.id.mp_actv_song_search_track
            , callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onAlbumTextChanged(CharSequence text
            , @SuppressWarnings("UnusedParameters") int start
            , @SuppressWarnings("UnusedParameters") int before
            , @SuppressWarnings("UnusedParameters") int count) {
        searchText = text.toString();
        search(text.toString());
    }

    /**
     * Two-step clear: the first tap empties the text, which runs a search with an empty string
     * through the text watcher; a tap with the field already empty closes the search row and makes
     * the icon clickable again.
     */
    @OnClick(R.id.mp_btn_clear_search_text)
    void onClearAlbumSearch() {
        Editable text = actvAlbumSearch.getText();
        if (text != null
                && !text.toString().isEmpty())
            actvAlbumSearch.setText(null);
        else {
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);
            rlAlbumSearch.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(true);
            MusicUtils.toggleKeyboard(getActivity(), false);
        }
    }
}
