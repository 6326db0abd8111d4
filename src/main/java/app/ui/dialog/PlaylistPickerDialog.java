/*
 * Dialog fragment that lists playlists with PlaylistAdapter and reports a choice through
 * PlaylistPickerListener. newInstance stores the list in a plain field. onCreateDialog builds the
 * view and gives the adapter this fragment as its PlaylistView. onPlaylistClicked and the add-new
 * row's click listener both dismiss and then call the listener if one is set; the close icon only
 * dismisses.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.ui.custom.WrapContentLinearLayoutManager;
import music.mp3.player.musicplayer.ui.playlist.list.PlaylistAdapter;

import app.playlist.PlaylistView;

public class PlaylistPickerDialog extends DialogFragment implements PlaylistView {

    private List playlists = new ArrayList<>();

    private PlaylistPickerListener listener;

    private PlaylistAdapter adapter;

    private Context context;

    private RecyclerView recyclerView;

    /**
     * The list is kept as given, only in this field and not in fragment arguments, and reaches the
     * adapter when onCreateDialog runs.
     */
    public static PlaylistPickerDialog newInstance(List playlists) {
        PlaylistPickerDialog playlistPickerDialog = new PlaylistPickerDialog();
        playlistPickerDialog.playlists = playlists;
        return playlistPickerDialog;
    }

    /**
     * Playlist clicks and the add-new-playlist click both check this for null.
     */
    public void setListener(PlaylistPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
    }

    @Override
    public Dialog onCreateDialog(final Bundle saved) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        // The adapter gets this fragment as its PlaylistView, so its callbacks reach the
        // PlaylistView methods below.
        adapter = new PlaylistAdapter(getActivity(), playlists, this, 3);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The view is inflated with a null parent because the AlertDialog places it through
        // setView.
        View view = inflater.inflate(R.layout.dialog_pick_playlist, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.vg_add_new_playlist).setOnClickListener(addPlaylistClickListener);
        // The close icon dismisses without calling the listener.
        view.findViewById(R.id.iv_close).setOnClickListener(this::dismissOnClick);




        builder.setView(view);
        return builder.create();
    }

    private void dismissOnClick(View view) {
        dismiss();
    }

    /**
     * This is a field initializer, so the listener exists before onCreateDialog attaches it to the
     * add-new row.
     */
    private View.OnClickListener addPlaylistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id check limits the action to the add-new row, even if this listener is attached
            // to another view.
            if (view.getId() == R.id.vg_add_new_playlist) {
                // The dialog is dismissed before the listener runs, both here and in
                // onPlaylistClicked.
                dismiss();
                if (listener != null) {
                    listener.onAddNewPlaylist();
                }
            }
        }
    };

    @Override
    public boolean isActive() {
        // Always reports inactive. Apart from onPlaylistClicked, the PlaylistView callbacks do
        // nothing here.
        return false;
    }

    @Override
    public void showPlaylists(List playlists) {

    }

    @Override
    public void onMoreClicked(View imageButton, Playlist playlist, int position) {

    }

    @Override
    public void onPlaylistChecked(Playlist playlist) {

    }

    @Override
    public void showSongs(List songs, Playlist playlist) {

    }

    @Override
    public void showFilteredPlaylists(List playlists) {

    }

    /**
     * With no listener set, a playlist click only closes the dialog.
     */
    @Override
    public void onPlaylistClicked(Playlist playlist) {
        dismiss();
        if (listener != null) {
            listener.onPlaylistSelected(playlist);
        }
    }

    @Override
    public void onPlaylistUnchecked(Playlist playlist) {

    }

    /**
     * Callbacks for the two outcomes other than closing: picking an existing playlist, or asking
     * to create a new one.
     */
    public interface PlaylistPickerListener {
        void onPlaylistSelected(Playlist playlist);

        void onAddNewPlaylist();
    }
}
