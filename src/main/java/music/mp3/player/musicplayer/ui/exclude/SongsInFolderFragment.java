/*
 * Dialog that lists the songs of one folder. newInstance stores the Folder in the arguments.
 * onCreateView binds the views, reads the folder, sets the title and applies the theme background.
 * onViewCreated then builds the adapter and loads the folder's songs using the user's sort
 * settings. setSongs refills the list in place, refreshes the adapter and shows the empty state
 * when no songs remain. onStart stretches the dialog to full width.
 */
package music.mp3.player.musicplayer.ui.exclude;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import library.LibraryManager;

import app.util.MusicUtils;

import app.settings.AppSettings;

import theme.ThemeColors;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.ui.songs.SongAdapter;

public class SongsInFolderFragment extends DialogFragment {

    @BindView(R.id.mp_rv_songs)
    RecyclerView rvSongs;
    @BindView(R.id.iv_list_empty)
    ImageView ivSongNoSong;

    @BindView(R.id.tv_list_empty)
    TextView tvSongNoSong;
    @BindView(R.id.vg_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;

    @BindView(R.id.mp_tv_title_dialog_song_in_folder)
    TextView tvTitleDialogSongInFolder;

    @BindView(R.id.iv_bg)
    ImageView ivBg;
    private SongAdapter adapter;
    /**
     * This single instance is passed to the adapter and refilled in place by setSongs, never
     * replaced.
     */
    private ArrayList songs = new ArrayList();

    private Unbinder unbinder;
    private Folder folder;

    private Context context;

    private void setUpRecyclerView() {
        adapter = new SongAdapter(context, songs, "FOLDER_INCLUDE", null);
        adapter.setMode(3);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSongs.setAdapter(adapter);
    }

    /**
     * Use this factory rather than the constructor: onCreateView reads the folder from these
     * arguments. A theme of 0 keeps the default dialog theme.
     */
    public static SongsInFolderFragment newInstance(Folder folder) {
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        SongsInFolderFragment fragment = new SongsInFolderFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The empty state also shows the ad container, and both are hidden again when songs exist.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
    }

    public void loadSongs() {
         // Needs folder and context, which are set in onCreateView; the sort field and direction
         // come from the saved settings.
         setSongs(LibraryManager.getInstance().getMusicRepository().getSongsByFolderId(folder.getId(), AppSettings.getSongSort(context), AppSettings.isSongAscending(context)));
    }

    /**
     * Four background kinds are handled: a plain color, a two-color gradient, a bundled image
     * resource, and any other type loaded from the image file path.
     */
    protected void applyBackground() {

        ThemeColors themeColors = ThemeManager.getCurrentTheme(getContext());
        if (themeColors.getBackgroundType() == ThemeColors.TYPE_COLOR) {
            ivBg.setBackgroundColor(themeColors.getBackgroundColor());
        } else if (themeColors.getBackgroundType() == ThemeColors.TYPE_GRADIENT) {
            ivBg.setBackground(MusicUtils.createGradientBackground(getContext(), themeColors.getBackgroundColor(), themeColors.getBackgroundColorEnd()));
        } else if (themeColors.getBackgroundType() == ThemeColors.TYPE_IMAGE_PRESET) {
            MusicUtils.loadResourceImage(getContext(), themeColors.getBackgroundResId(), R.color.bg_main_holder_glide, ivBg);
        } else {
            MusicUtils.loadFileImage(getContext(), themeColors.getBackgroundImagePath(), R.color.bg_main_holder_glide, ivBg);
        }
    }

    /**
     * A null list is treated as empty, so the empty state appears. The adapter must already exist,
     * so setUpRecyclerView has to run before this.
     */
    public void setSongs(List songList) {
        this.songs.clear();
        if (songList != null) {
            this.songs.addAll(songList);
        }
        adapter.notifyDataSetChanged();
        updateEmptyState(songs.isEmpty());
    }

    @OnClick(R.id.iv_close)
    void closeDlg() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_song_in_folder, container, false);
        unbinder = ButterKnife.bind(this, view);
        ivSongNoSong.setImageResource(R.drawable.ic_song_cover_default);
        tvSongNoSong.setText(R.string.msg_no_song);
        context = getActivity();
        // Throws if the fragment was created without newInstance's arguments.
        folder = getArguments().getParcelable("folder");
        // The folder name is appended in single quotes, for example the title text followed by
        // 'Music'.
        tvTitleDialogSongInFolder.setText(getString(R.string.title_dialog_song_in_folder) + " '" + folder.getName() + "'");
        // Selecting the TextView lets a marquee ellipsize scroll a long title, if the layout
        // enables it.
        tvTitleDialogSongInFolder.setSelected(true);
        applyBackground();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The unbinder is null when the view was never bound.
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog window is set to full width and content height in onStart, because the
            // dialog's window is available by then.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadSongs, because setSongs notifies it.
        setUpRecyclerView();
        loadSongs();
    }
}
