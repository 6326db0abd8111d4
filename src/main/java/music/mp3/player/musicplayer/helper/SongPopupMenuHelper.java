/*
 * Shows a per-song action menu as a dialog pinned to the bottom of the screen and hands each
 * chosen action to the player, playlist, file or editor helpers. newInstance stores the song and a
 * long tag as arguments. onCreateView reads them back, uses the queue layout when the tag is -911
 * and the full song layout otherwise, and wires each row. It then binds the outside-click handler
 * and creates the playlist presenter. Every row listener dismisses the dialog before running its
 * action. Call setShowParams before the edit-tag row is used, since it supplies the
 * FragmentManager, and setHostFragment to supply the fragment that asks for the write-settings
 * permission.
 */
package music.mp3.player.musicplayer.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.util.MusicUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.UtilsLib;

import app.actions.RingtoneHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.StorageUtils;

import library.LibraryManager;

import app.ui.dialog.PlaylistPickerDialog;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.editor.EditorUtils;
import music.mp3.player.musicplayer.ui.editor.TrimSongActivity;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;
import music.mp3.player.musicplayer.ui.tageditor.ChangeCoverObjActivity;
import music.mp3.player.musicplayer.ui.tageditor.EditTagSongDialog;

import app.playlist.dialog.PlaylistDialogPresenter;
import app.playlist.dialog.PlaylistDialogView;

import theme.ThemeManager;

public class SongPopupMenuHelper extends DialogFragment implements PlaylistDialogView {
    private Context context;
    private RingtoneHelper tagHelper;
    private Song song;
    private PlaylistDialogPresenter playlistHelper;
    /**
     * Set from arguments in onCreateView and read in several places. -911 selects the queue
     * layout. A positive value or -789 turns the playlist row into a remove action that passes the
     * tag on. Any negative value hides delete, and any positive value hides rename.
     */
    private long menuTag;
    private Unbinder unbinder;
    private boolean showFlag;
    /**
     * Holds the create-playlist dialog so that showCreatePlaylistDialog can refuse to open a
     * second one while the first is still showing.
     */
    private MaterialDialog dialog;
    /**
     * Assigned only through setShowParams; showEditTagDialog shows the tag editor on it.
     */
    private FragmentManager fragmentManager;
    private String query = "";
    /**
     * Receives the write-settings permission request started from the ringtone guide dialog; set
     * through setHostFragment.
     */
    public Fragment targetFragment = null;

    /**
     * Starts empty and is replaced by showPlaylists; the picker is built from whatever this holds
     * when the playlist row is clicked.
     */
    private List playlists = new ArrayList();

    /**
     * Wires the three rows of the queue layout (remove from queue, share, info) and writes the
     * song title into the header.
     */
    private void setupPlayingQueueItems(View v) {
        TextView lbSongName;
        View btnDelete = v.findViewById(R.id.mp_pw_rm_song_f_queue);
        btnDelete.setOnClickListener(view -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            MusicPlayerManager.removeSongFromQueue(song);
        });
        // The same variable is reused for the share row; only its click listener matters here.
        btnDelete = v.findViewById(R.id.vg_item_share);
        btnDelete.setOnClickListener(view -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            MusicUtils.shareSong(context, song);
        });
        v.findViewById(R.id.btn_ic_info).setOnClickListener(view -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            showSongProperties(context, song);
        });
        // If the song is null, the header keeps whatever text the layout was inflated with.
        lbSongName = v.findViewById(R.id.tv_song_properties);
        if (song != null) {
            lbSongName.setText(song.getTitle());
        }
    }

    private void setupSongItems(View v) {
        TextView lbSongHint, lbPlaylistHint;
        LinearLayout btnItem;
        lbSongHint = v.findViewById(R.id.tv_edit_tag_hint);
        // The hint is built from two localized labels followed by an ellipsis, for example "Song
        // Artist ...".
        lbSongHint.setText(context.getString(R.string.lb_song_name) + " " + context.getString(R.string.lb_tag_artist) + " ...");

        btnItem = v.findViewById(R.id.vg_item_add_song_to_play_next);
        btnItem.setOnClickListener(view -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            // Songs are compared by cursorId, not by object identity, so a different Song instance
            // for the same row still counts as the current song. The song is wrapped in a
            // one-element list because the manager method takes lists.
            if (MusicPlayerManager.getCurrentSong().cursorId != song.cursorId ) {
                List<Song> songs = new ArrayList<>();
                songs.add(song);
                MusicPlayerManager.addSongsToPlayNext(songs);
            } else {
                // current song can't play next
                MusicUtils.showToast(context, R.string.msg_cannot_play_next_song, "cant_playnext");
            }
        });
        btnItem = v.findViewById(R.id.vg_item_add_song_to_queue);
        btnItem.setOnClickListener(view -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            // Uses the same cursorId test as play-next, so the song now playing is never appended
            // to the queue.
            if (MusicPlayerManager.getCurrentSong().cursorId != song.cursorId ) {
                List<Song> songs = new ArrayList<>();
                songs.add(song);
                MusicPlayerManager.addSongsToQueue(songs);
            } else {
                // the current song can't be enqueued
                MusicUtils.showToast(context, R.string.msg_cannot_enqueue_the_current_song, "cant_enq");
            }
        });
        btnItem = v.findViewById(R.id.vg_item_trim_song);
        btnItem.setOnClickListener(view -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            // Trimming is offered only for paths that EditorUtils accepts. The intent carries the
            // file path as its data URI and is pinned by class name to TrimSongActivity in this
            // package.
            if (EditorUtils.isTrimSupported(song.data)) {
                Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(song.data));
                intent.setClassName(context.getPackageName(), TrimSongActivity.class.getName());
                // With MainHomeActivity as host, the trimmer is started for a result with request
                // code 1234 so that activity can receive the outcome; any other context starts it
                // without a result.
                if (context instanceof MainHomeActivity) {
                    ((MainHomeActivity)context).startActivityForResult(intent, 1234);
                } else {
                    context.startActivity(intent);
                }
            } else {
                MusicUtils.showToast(context, R.string.msg_not_support_trim_audio_file, "not_supedit");
            }
        });
        btnItem = v.findViewById(R.id.vg_item_set_as_ringtone);
        btnItem.setOnClickListener((view7) -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            // Without write-settings permission, a guide dialog opens whose OK button asks
            // targetFragment to request it. Touching outside does not close it, so only a button
            // can.
            if (!MusicUtils.canWriteSettings(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                Dialog dialog = builder.setMessage(R.string.msg_guide_set_ringtone_flow)
                        .setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MusicUtils.requestWriteSettings(targetFragment);
                            }
                        })
                        .setNegativeButton(R.string.lb_cancel, null).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                MusicUtils.setAsRingtone(context, song);
            }
        });

        btnItem = v.findViewById(R.id.vg_item_share);
        btnItem.setOnClickListener(view -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            MusicUtils.shareSong(context, song);
        });
        // The tag decides the row: it either removes the song from the list identified by the tag,
        // or opens the playlist picker.
        btnItem = v.findViewById(R.id.vg_item_add_to_playlist);
        // Positive tags and -789 both make this item remove the song from that list, passing the
        // tag on to removeSongFromPlaylist.
        if (menuTag > 0) {
            LinearLayout btnSingle = btnItem;
            // Relabels the row as a remove action, shows its hint and swaps the icon; the default
            // layout text is for adding.
            TextView lbAction = v.findViewById(R.id.tv_add_remove_song_playlist);
            ImageView btnIcon = v.findViewById(R.id.iv_add_remove_song_playlist);
            lbPlaylistHint = v.findViewById(R.id.tv_remove_song_playlist_hint);
            lbPlaylistHint.setVisibility(View.VISIBLE);
            lbAction.setText(R.string.lb_action_remove_from_playlist);
            btnIcon.setImageResource(R.drawable.ic_more_sub);
            btnSingle.setOnClickListener((view) -> {
                SongPopupMenuHelper.this.getDialog().dismiss();
                MusicPlayerManager.removeSongFromPlaylist(song, menuTag);
            });
        } else if (menuTag == -789L) {
            // special list tag: the song can be removed from this list too
            LinearLayout btnSingle = btnItem;
            TextView lbAction = v.findViewById(R.id.tv_add_remove_song_playlist);
            lbPlaylistHint = v.findViewById(R.id.tv_remove_song_playlist_hint);
            lbPlaylistHint.setVisibility(View.VISIBLE);
            ImageButton btnIcon = v.findViewById(R.id.iv_add_remove_song_playlist);
            lbAction.setText(R.string.lb_action_remove_from_playlist);
            btnIcon.setImageResource(R.drawable.ic_more_sub);
            btnSingle.setOnClickListener((view) -> {
                SongPopupMenuHelper.this.getDialog().dismiss();
                MusicPlayerManager.removeSongFromPlaylist(song, menuTag);
            });
        } else {
            // For zero and other negative tags, the presenter is first keyed to this song's id and
            // then the picker opens.
            btnItem.setOnClickListener(view -> {
                SongPopupMenuHelper.this.getDialog().dismiss();
                playlistHelper.initFromKeyValue("SONG_ID", String.valueOf(song.getId()));
                showPlaylistPicker(song);
            });
        }
        btnItem = v.findViewById(R.id.vg_item_go_to);
        btnItem.setOnClickListener((view) -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            MusicUtils.showGotoDialog(context, song);
        });
        btnItem = v.findViewById(R.id.vg_item_add_to_favorite);
        btnItem.setOnClickListener((view) -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            MusicPlayerManager.addSongToFavorites(song);
        });

        btnItem = v.findViewById(R.id.vg_item_change_cover);
        btnItem.setOnClickListener((view) -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            // Ids of -1 are skipped. The cover screen starts only if the repository still returns
            // a song for this id; otherwise the click does nothing.
            if (song != null && song.getId() != -1L) {
                Intent intent = new Intent(context, ChangeCoverObjActivity.class);
                intent.putExtra("LONG_SONG_ID_KEY", song.getId());
                if (LibraryManager.getInstance().getMusicRepository().getSongById(song.getId()) != null) {
                    context.startActivity(intent);
                }

            }
        });
        btnItem = v.findViewById(R.id.vg_item_rename_file);
        btnItem.setOnClickListener((view) -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            // Renaming is blocked only when the player is active and this song is the current one
            // by cursorId; an idle player allows renaming even the current song.
            if (MusicPlayerManager.isPlayerActive() && MusicPlayerManager.getCurrentSong().cursorId == song.cursorId ) {
                MusicUtils.showToast(context, R.string.msg_cant_rename_playing_song, "song2_rename");
                return;
            }
            MusicPlayerManager.showRenameDialog(context, song);
        });
        // Inside a playlist (positive tag), the rename row and its divider are hidden.
        if (menuTag > 0) {
            btnItem.setVisibility(View.GONE);
            v.findViewById(R.id.v_line_rename).setVisibility(View.GONE);
        }
        btnItem = v.findViewById(R.id.vg_item_delete);
        View line  = v.findViewById(R.id.v_line_delete);
        // Negative tags hide delete and its divider; zero and positive tags show it. Delete sends
        // a one-element list with a null callback, and a null song makes the click do nothing.
        if (menuTag < 0) {
            btnItem.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            btnItem.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            btnItem.setOnClickListener((view) -> {
                SongPopupMenuHelper.this.getDialog().dismiss();
                List songsToDelete = new ArrayList();
                if (song != null) {
                    songsToDelete.add(song);
                    MusicUtils.deleteSongsWithCallback(context, songsToDelete, null);
                }
            });
        }
        btnItem = v.findViewById(R.id.vg_item_edit_tag);
        btnItem.setVisibility(View.VISIBLE);
        btnItem.setOnClickListener((view) -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            // Any exception thrown while opening the tag editor is caught and dropped, so the menu
            // just closes with no editor shown.
            try {
                showEditTagDialog(song);
            } catch (Exception e) {
            }
        });

        // The header info button opens the properties dialog. The title below is colored with the
        // current theme's accent color.
        v.findViewById(R.id.btn_ic_info).setOnClickListener(view -> {
            SongPopupMenuHelper.this.getDialog().dismiss();
            showSongProperties(context, song);
        });
        TextView tvSongProperties = v.findViewById(R.id.tv_song_properties);
        if (song != null) {
            tvSongProperties.setText(song.getTitle());
        }
        tvSongProperties.setTextColor(ThemeManager.getCurrentTheme(context).getAccentColor());
    }


    /**
     * The input callback that input() requires; the text is read and checked only when the
     * positive button is pressed.
     */
    private static void ignoreInputChange(MaterialDialog dialog, CharSequence text) {
        // do nothing
    }

    /**
     * Because autoDismiss is off, cancel has to hide the soft keyboard and dismiss the dialog
     * itself.
     */
    private void dismissPlaylistDialog(MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    /**
     * Trims the entered name, so "  Road  " becomes "Road". An empty name or one that already
     * exists shows a toast and leaves the dialog open for another try, which autoDismiss(false)
     * allows.
     */
    private void createPlaylistWithSong(Song song, MaterialDialog dialog, DialogAction which) {
        String name = dialog.getInputEditText().getText().toString().trim();
        if (name.isEmpty()) {
            MusicUtils.showToast(context, R.string.msg_require_input_playlist_name, "pact1");
            return;
        }
        if (playlistHelper.playlistExists(name)) {
            MusicUtils.showToast(context, R.string.msg_playlist_name_exist, "pact2");
            return;
        }
        // create the playlist, then add the song to it
        playlistHelper.createPlaylist(name);
        // If adding the song fails, the new playlist still exists, the error is dropped, and the
        // dialog still closes.
        try {
            playlistHelper.addSongToPlaylist(song, name);
        } catch (Exception e) {
        }
        dialog.dismiss();
    }


    /**
     * Packs the song as a Parcelable under the same keys that onCreateView reads back, and removes
     * the dialog title.
     */
    public static SongPopupMenuHelper newInstance(Song song, long menuTag) {
        Bundle args = new Bundle();
        args.putParcelable("popup_menu_helper_song", song);
        args.putLong("popup_menu_helper_tag", menuTag);
        SongPopupMenuHelper fragment = new SongPopupMenuHelper ();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when the song has no path. It shows the tag editor on the FragmentManager given
     * to setShowParams.
     */
    private void showEditTagDialog(Song song) {
        if (song == null || song.data == null || song.data.isEmpty()) {
            return;
        }
        EditTagSongDialog dialog = EditTagSongDialog.newInstance(song);
        dialog.show(fragmentManager, "EditSongTag");
    }

    /**
     * Builds a properties dialog from the song's fields and its file. The song and its data path
     * must be non-null, since the path is passed to new File. The size comes from File.length,
     * which returns 0 for a missing file, and both dates use the context's date-time pattern.
     */
    public static void showSongProperties(Context context, Song song) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_song_properties, null);
        TextView lbName = dialogView.findViewById(R.id.mp_tv_song_name);
        TextView lbAlbumName = dialogView.findViewById(R.id.mp_tv_album_name);
        TextView lbArtistName = dialogView.findViewById(R.id.mp_tv_artist_name);
        TextView lbLocation = dialogView.findViewById(R.id.mp_tv_location);
        TextView lbFileSize = dialogView.findViewById(R.id.mp_tv_file_size);
        TextView lbFileType = dialogView.findViewById(R.id.mp_tv_file_type);
        TextView lbFileLastModified = dialogView.findViewById(R.id.mp_tv_file_modified);
        TextView lbFileDateAdded = dialogView.findViewById(R.id.mp_tv_file_date_added);

        lbName.setText(song.title);
        lbAlbumName.setText(song.albumName);
        lbArtistName.setText(song.artistName);
        lbLocation.setText(song.data);
        lbFileSize.setText(StorageUtils.formatFileSize(new File(song.data).length()));
        lbFileType.setText(StorageUtils.getMimeType(song.data));
        lbFileLastModified.setText(StorageUtils.formatLastModified(song.data, StorageUtils.getDateTimePattern(context)));
        lbFileDateAdded.setText(StorageUtils.formatDateAdded(context, song, StorageUtils.getDateTimePattern(context)));

        new MaterialDialog.Builder(context)
                .title(R.string.title_file_properties)
                .customView(dialogView, true)
                .positiveText(R.string.lb_ok)
                .show();
    }

    /**
     * Called back by the presenter. A null list is replaced with an empty one, so the picker never
     * receives null.
     */
    @Override
    public void showPlaylists(final List playlists) {
        this.playlists = playlists;
        if (playlists == null)  {
            this.playlists = new ArrayList();
        }
    }

    /**
     * Attached to the ll_dialog_bottom view by the view binding; a tap there closes the menu.
     */
    @OnClick(R.id.ll_dialog_bottom) void OnClickOutSide() {
        getDialog().dismiss();
    }

    /**
     * Shows the picker on the parent fragment manager. Choosing a playlist adds the song by
     * playlist name, and choosing the new-playlist entry opens the create dialog for the same
     * song.
     */
    public void showPlaylistPicker(Song song) {
        PlaylistPickerDialog dialog = PlaylistPickerDialog.newInstance(playlists);
        dialog.setListener(new PlaylistPickerDialog.PlaylistPickerListener() {
            @Override
            public void onPlaylistSelected(Playlist playlist) {
                String playlistName = playlist.getPlaylistName();
                playlistHelper.addSongToPlaylist(song, playlistName);
            }
            @Override
            public void onAddNewPlaylist() {
                SongPopupMenuHelper.this.showCreatePlaylistDialog(song);
            }

        });
        dialog.show(getParentFragmentManager(), "pick_playlist");
    }


    @Override
    public void onSongsAddedToPlaylist() {
    }

    @Override
    public void setTitle(final String title) {
    }

    public void setHostFragment(Fragment fragment) {
        targetFragment = fragment;
    }

    /**
     * Stores the manager that showEditTagDialog depends on; the flag is only saved here.
     */
    public void setShowParams(boolean showFlag, FragmentManager fm) {
        this.showFlag = showFlag;
        fragmentManager = fm;
    }

    /**
     * Checks the permission again before setting the ringtone, and shows a denial toast if it is
     * still missing.
     */
    public void applyRingtone() {
        if (MusicUtils.canWriteSettings(context)) {
            MusicUtils.setAsRingtone(context, song);
        } else {
            MusicUtils.showToast(context, R.string.msg_alert_write_settings_has_been_denied, "wri_perdeny");
        }
    }

    /**
     * Returns early while an earlier create dialog is still showing. The dialog cannot be
     * cancelled and does not dismiss itself on button press, so the cancel and add handlers
     * control when it closes.
     */
    public void showCreatePlaylistDialog(Song song) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.lb_add_new_playlist)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lb_add_new_playlist_name), "",
                        (dialog, text) -> ignoreInputChange(dialog, text))
                .negativeText(R.string.lb_cancel)
                .onNegative((dialog, which) -> dismissPlaylistDialog(dialog, which))
                .positiveText(R.string.lb_add)
                .autoDismiss(false)
                .onPositive((dialog, which) -> createPlaylistWithSong(song, dialog, which))
                .build();
        dialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog exists. Its window is anchored at the bottom at full width, made
        // transparent so only the layout's own background shows, and given the slide animation
        // style.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().windowAnimations = R.style.AnimationDialog;
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle bundle) {
        // The context must be set before the setup methods run, because they read it while wiring
        // rows.
        context = getActivity();
        song = getArguments().getParcelable("popup_menu_helper_song");
        menuTag =  getArguments().getLong("popup_menu_helper_tag");
        tagHelper = new RingtoneHelper(context);
        View v;
        // tag -911 marks a song shown in the playing queue
        if (menuTag == -911L) {
            v = inflater.inflate(R.layout.popup_more_item_playing_queue, parent, false);
            setupPlayingQueueItems(v);
        } else {
            v = inflater.inflate(R.layout.popup_more_song, parent, false);
            setupSongItems(v);
        }
        unbinder = ButterKnife.bind(this, v);

        // The presenter is created after the rows are wired; that order works because row
        // listeners read playlistHelper only when clicked.
        playlistHelper = new PlaylistDialogPresenter(context);
        playlistHelper.setListener(this);
        playlistHelper.initFromBundle(null);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the presenter from this view and releases the click binding made in
        // onCreateView.
        playlistHelper.detach();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

}
