/*
 * Shows a bottom-docked action menu for one item: an album, artist, folder or genre passed as a
 * Parcelable argument, or a playlist set directly. onCreateView reads the argument, creates the
 * action handler, inflates the layout and sets the title. It then wires the menu rows through
 * populateMenu and bindMenuItems, binds ButterKnife and creates the playlist presenter. Most rows
 * dismiss the menu and pass the item with a SongMenuAction to SongActionHandler. Add-to-playlist
 * goes through the presenter, a playlist picker and, if needed, a new-playlist input dialog. The
 * presenter reports back through the PlaylistDialogView methods.
 */
package music.mp3.player.musicplayer.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.util.MusicUtils;

import app.actions.ExcludedFolderStore;
import app.actions.SongActionHandler;
import app.actions.SongMenuAction;

import app.playlist.dialog.PlaylistDialogPresenter;
import app.playlist.dialog.PlaylistDialogView;

import library.LibraryManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.utility.UtilsLib;

import app.ui.dialog.PlaylistPickerDialog;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.Genre;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.ui.tageditor.ChangeCoverObjActivity;

import appcontext.AppContextProvider;

import theme.ThemeColors;
import theme.ThemeManager;

public class ContextMenuHelper extends DialogFragment implements PlaylistDialogView {
    /**
     * The hosting activity, assigned in onCreateView; used for toasts, dialogs, intents and the
     * action handler.
     */
    private Context context;

    /**
     * The item stored under "popup_menu_helper_album"; null for playlist instances, whose argument
     * Bundle is empty.
     */
    private Parcelable argumentParcelable;
    /**
     * Holds the playlists last delivered by showPlaylists and given to the picker; it starts empty
     * and is never left null by showPlaylists.
     */
    private List songs = new ArrayList<>();
    private SongActionHandler actionHandler;
    TextView titleView;
    /**
     * Set only through setPlaylist; when non-null it replaces argumentParcelable as the subject of
     * the menu and its titles.
     */
    private Playlist playlist;


    private Unbinder unbinder;
    private PlaylistDialogPresenter playlistManager;
    /**
     * Kept so showNewPlaylistDialog can refuse to open a second input dialog while one is showing.
     */
    private MaterialDialog addPlaylistDialog;

    /**
     * Input callback for the name field; names are checked only in createNewPlaylist when Add is
     * pressed.
     */
    private static void onPlaylistNameChanged(MaterialDialog dialog, CharSequence input) {

    }

    /**
     * The input dialog uses autoDismiss(false), so Cancel must dismiss it explicitly; the keyboard
     * is hidden first so it does not stay on screen.
     */
    private void cancelNewPlaylist(final MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    /**
     * Trims the typed name, so "  Road  " becomes "Road". An empty or existing name shows a toast
     * and returns with the dialog still open for correction. Otherwise the playlist is created,
     * the pending items are added, and any exception from adding is caught so the dialog still
     * closes.
     */
    private void createNewPlaylist(final MaterialDialog dialog, DialogAction which) {
        String name = dialog.getInputEditText().getText().toString().trim();
        if (name.isEmpty()) {
            MusicUtils.showToast(context, R.string.msg_require_input_playlist_name, "pact1");
            return;
        }
        if (playlistManager.playlistExists(name)) {
            MusicUtils.showToast(context, R.string.msg_playlist_name_exist, "pact2");
            return;
        }
        playlistManager.createPlaylist(name);
        try {
            playlistManager.addPendingToPlaylist(name);
        } catch (Exception e) {

        }

        dialog.dismiss();
    }

    /**
     * Stores the item under the key that onCreateView reads back, and uses a no-title style.
     */
    public static ContextMenuHelper newInstanceWithParcelable(Parcelable p) {
        ContextMenuHelper dialog = new ContextMenuHelper();
        Bundle args = new Bundle();
        args.putParcelable("popup_menu_helper_album", p);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The playlist lives in a field, not in the arguments, so retaining the instance keeps it
     * across activity recreation. The empty Bundle matters because onCreateView reads
     * getArguments() unconditionally.
     */
    public static ContextMenuHelper newPlaylistInstance(Playlist playlist) {
        ContextMenuHelper dialog = new ContextMenuHelper();
        dialog.setRetainInstance(true);
        dialog.setPlaylist(playlist);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialog.setArguments(new Bundle());
        return dialog;
    }


    /**
     * Wires every row of the inflated menu for item. Row visibility depends on the item type and
     * on the playlist field, and each click listener dismisses the menu before it acts.
     */
    private void bindMenuItems(View v, final Object item) {
        // The plain action rows (play, shuffle, play next, queue, share) differ only in the
        // SongMenuAction they send.
        LinearLayout playAction = (LinearLayout) v.findViewById(R.id.mp_pw_play);
        playAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                actionHandler.handleAction(item, SongMenuAction.PLAY);
            }
        });
        LinearLayout shuffleAction = (LinearLayout) v.findViewById(R.id.mp_pw_shuffle_all);
        shuffleAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                actionHandler.handleAction(item, SongMenuAction.SHUFFLE_ALL);
            }
        });

        LinearLayout playNext = (LinearLayout) v.findViewById(R.id.mp_pw_play_next);
        playNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                actionHandler.handleAction(item, SongMenuAction.PLAY_NEXT);
            }
        });

        LinearLayout addQueue = (LinearLayout) v.findViewById(R.id.mp_pw_add_to_queue);
        addQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                actionHandler.handleAction(item, SongMenuAction.ADD_TO_QUEUE);
            }
        });

        LinearLayout shareTrack = (LinearLayout) v.findViewById(R.id.mp_pw_share);
        shareTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                actionHandler.handleAction(item, SongMenuAction.SHARE);
            }
        });

        LinearLayout addPlaylist = (LinearLayout) v.findViewById(R.id.mp_pw_add_playlist);
        // Seeds the presenter with a key and value that describe the item's songs, then opens the
        // picker. A Playlist or Folder is keyed by its numeric id as a string, for example id 7
        // gives "7". Any other type skips the seeding but still opens the picker.
        addPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                if (item instanceof Album) {
                    Album mAlbum = (Album) item;
                    playlistManager.initFromKeyValue("ALBUM_NAME", mAlbum.getAlbumName());
                } else if (item instanceof Artist) {
                    Artist mArtist = (Artist) item;
                    playlistManager.initFromKeyValue("ARTIST_NAME", mArtist.getArtistName());
                } else if (item instanceof Playlist) {
                    Playlist mPlaylist = (Playlist) item;
                    playlistManager.initFromKeyValue("PLAYLIST_ID", String.valueOf(mPlaylist.getId()));
                } else if (item instanceof Folder) {
                    Folder mFolder = (Folder) item;
                    playlistManager.initFromKeyValue("FOLDER_ID", String.valueOf(mFolder.getId()));
                } else if (item instanceof Genre) {
                    Genre mGenre = (Genre) item;
                    playlistManager.initFromKeyValue("GENRE_NAME", mGenre.getGenreName());
                }
                showPickPlaylistDialog();
            }
        });

        LinearLayout addFavorite = (LinearLayout) v.findViewById(R.id.mp_pw_add_favorite);
        View spAddPlaylist       = v.findViewById(R.id.mp_spAddPlaylist);
        // The favorites row and its separator are hidden when the menu is for the favorite
        // playlist itself.
        if (getPlaylist() != null && getPlaylist().getFavorite()) {
            addFavorite.setVisibility(View.GONE);
            spAddPlaylist.setVisibility(View.GONE);
        } else {
            addFavorite.setVisibility(View.VISIBLE);
            spAddPlaylist.setVisibility(View.VISIBLE);
            addFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                    actionHandler.handleAction(item, SongMenuAction.ADD_TO_FAVORITES);
                }
            });
        }

        LinearLayout blacklist    = (LinearLayout) v.findViewById(R.id.mp_pw_add_blacklist);
        View         blacklistSp  = v.findViewById(R.id.mp_sp_blacklist);
        TextView     blackListName =  v.findViewById(R.id.mp_tv_blacklist);
        ImageView    blackListIcon = v.findViewById(R.id.mp_ib_blacklist);
        // The exclusion row appears only for folders. A folder counts as hidden when the
        // repository reports excluded songs in it.
        if (item instanceof Folder) {
            blacklist.setVisibility(View.VISIBLE);
            blacklistSp.setVisibility(View.VISIBLE);
            //check this is hidden folder or not
            boolean isFolderHidden = LibraryManager.getInstance().getMusicRepository().hasExcludedSongsInFolder(((Folder)item).getId());
            // The row toggles: a hidden folder gets the remove action, and any other folder gets
            // the add action. Both paths update ExcludedFolderStore by path and the repository
            // flag before showing a toast.
            if (isFolderHidden) {
                blackListIcon.setImageResource(R.drawable.ic_remove_blacklist);
                blackListName.setText(R.string.lb_action_remove_from_blacklist);
                //show folder
                blacklist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getDialog().dismiss();
                        Folder folder = (Folder)item;
                        ExcludedFolderStore.removeExcludedFolder(context, folder.getPath());
                        LibraryManager.getInstance().getMusicRepository().setFolderExcluded(folder, false);
                        //show toast
                        MusicUtils.showThrottledToast(context, "'" + folder.getName() + "' " + AppContextProvider.getLocalizedContext(context).getString(R.string.msg_show_folder_subfix), "txt_show_folder");
                    }
                });
            } else {
                blackListIcon.setImageResource(R.drawable.ic_hide_song);
                blackListName.setText(R.string.lb_action_add_to_blacklist);
                blacklist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getDialog().dismiss();
                        Folder folder = (Folder)item;
                        ExcludedFolderStore.addExcludedFolder(context, folder.getPath());
                        LibraryManager.getInstance().getMusicRepository().setFolderExcluded(folder, true);
                        //show toast
                        MusicUtils.showThrottledToast(context, "'" + folder.getName() + "' " + AppContextProvider.getLocalizedContext(context).getString(R.string.msg_hidden_folder_subfix), "txt_hidden_folder");
                    }
                });
            }
        } else {
            blacklist.setVisibility(View.GONE);
            blacklistSp.setVisibility(View.GONE);
        }

        LinearLayout changeCover = (LinearLayout) v.findViewById(R.id.mp_pw_changecover);
        View spChgCover = v.findViewById(R.id.mp_sp_chgcover);
        // Cover changes are offered only for albums and playlists; the listener below is still
        // attached, but the row is hidden for the other types.
        if (item instanceof Genre || item instanceof Folder || item instanceof Artist) {
            changeCover.setVisibility(View.GONE);
            spChgCover.setVisibility(View.GONE);
        }
        changeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                Intent intent = new Intent(context, ChangeCoverObjActivity.class);
                // The two checks are independent: an album or artist opens the editor with type 1
                // and the object, and a playlist menu opens it with type 2 and the playlist id.
                if (item instanceof Artist || item instanceof Album) {
                    intent.putExtra("EDIT_COVER_TYPE_KEY", 1);
                    intent.putExtra("EDIT_COVER_OBJ", (Parcelable) item);
                    context.startActivity(intent);
                }
                if (getPlaylist() != null) {
                    intent.putExtra("EDIT_COVER_TYPE_KEY", 2);
                    intent.putExtra("EDIT_COVER_PLID", playlist.getId());
                    context.startActivity(intent);
                }
            }
        });

        LinearLayout renameLinearLayout = (LinearLayout) v.findViewById(R.id.mp_pw_rename);
        View spRename = v.findViewById(R.id.mp_sp_rename);
        // && binds tighter than ||, so rename is hidden either for the favorite playlist or a
        // negative-id playlist, or for any folder on Android 11 (API 30) and later.
        if (playlist != null && (playlist.getFavorite() || playlist.getId() < 0)
        || item instanceof Folder && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            renameLinearLayout.setVisibility(View.GONE);
            spRename.setVisibility(View.GONE);
        } else {
            renameLinearLayout.setVisibility(View.VISIBLE);
            spRename.setVisibility(View.VISIBLE);
            renameLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                    actionHandler.handleAction(item, SongMenuAction.RENAME);
                }
            });
        }



        LinearLayout deleteLinearLayout = (LinearLayout) v.findViewById(R.id.mp_pw_delete);
        // Playlist menus show a different hint text on the delete row.
        if (getPlaylist() != null) {
            TextView tvDel = (TextView) v.findViewById(R.id.tv_del_song_hint);
            tvDel.setText(R.string.msg_del_playlist_hint);
        }
        // Delete is hidden for negative-id playlists and for genres; the listener is attached in
        // every case.
        if (getPlaylist() != null && getPlaylist().getId() < 0) {
            deleteLinearLayout.setVisibility(View.GONE);
        } else if (item instanceof Genre) {
            deleteLinearLayout.setVisibility(View.GONE);
        } else {
            deleteLinearLayout.setVisibility(View.VISIBLE);
        }
        deleteLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                actionHandler.handleAction(item, SongMenuAction.DELETE);
            }
        });

        TextView songsProperties = (TextView) v.findViewById(R.id.tv_song_properties);
        String title = "";
        // The properties title uses the playlist name first, then the name for the item's type;
        // any other type leaves it empty.
        if (getPlaylist() != null) {
            title = getPlaylist().getPlaylistName();
        } else {
            if (item instanceof Album) {
                title = ((Album) item).getAlbumName();
            } else if (item instanceof Artist) {
                title = ((Artist) item).getArtistName();
            } else if (item instanceof Folder) {
                title = ((Folder) item).getName();
            } else if (item instanceof Genre) {
                title = ((Genre) item).getGenreName();
            }
        }

        songsProperties.setText(title);

        LinearLayout titleSongLinearLayout = (LinearLayout) v.findViewById(R.id.rl_title_song_properties);
        // This title row is hidden for all five known subject types, so it shows only for other
        // items.
        if (item instanceof Genre || item instanceof Folder || item instanceof Artist || item instanceof Album || playlist != null) {
            titleSongLinearLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void showPlaylists(List playlists) {
        songs = playlists;

        if (songs == null) {
            songs = new ArrayList<>();
        }
    }

    /**
     * Bound by the generated binding to the ll_dialog_bottom area; tapping it closes the menu.
     */
    @OnClick(R.id.ll_dialog_bottom)
    void OnClickOutSide() {
        getDialog().dismiss();
    }


    /**
     * Picking a playlist adds the presenter's pending items to that playlist by name. Choosing to
     * add a new playlist opens the name input dialog instead. The picker is shown through the
     * parent fragment manager under the tag "pick_playlist".
     */
    public void showPickPlaylistDialog() {
        PlaylistPickerDialog dialog = PlaylistPickerDialog.newInstance(songs);
        dialog.setListener(new PlaylistPickerDialog.PlaylistPickerListener() {
            @Override
            public void onPlaylistSelected(Playlist playlist) {
                String name = playlist.getPlaylistName();
                playlistManager.addPendingToPlaylist(name);
            }

            @Override
            public void onAddNewPlaylist() {
                showNewPlaylistDialog();
            }
        });
        dialog.show(getParentFragmentManager(), "pick_playlist");
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Presenter callback after the items are added: it confirms with a toast and dismisses this
     * fragment's dialog.
     */
    @Override
    public void onSongsAddedToPlaylist() {
        MusicUtils.showToast(context, R.string.msg_add_song_to_playlist_success, "stpla1");
        getDialog().dismiss();
    }


    /**
     * A playlist set by newPlaylistInstance takes precedence over the Parcelable argument.
     */
    public void populateMenu(View v) {
        if (getPlaylist() != null) {
            bindMenuItems(v, getPlaylist());
        } else {
            bindMenuItems(v, argumentParcelable);
        }
    }

    /**
     * Both buttons route to this instance through result. cancelable(false) blocks back and
     * outside taps, and autoDismiss(false) keeps the dialog open after a button press, so each
     * handler must dismiss it itself.
     */
    public void showNewPlaylistDialog() {
        if (addPlaylistDialog != null && addPlaylistDialog.isShowing()) {
            return;
        }

        ContextMenuHelper result = this;
        this.addPlaylistDialog = new MaterialDialog.Builder(context)
                .title(R.string.lb_add_new_playlist)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lb_add_new_playlist_name), "", (m, input) -> {
                    onPlaylistNameChanged(m, input);
                })
                .negativeText(R.string.lb_cancel)
                .onNegative((dialog, which) -> result.cancelNewPlaylist(dialog, which))
                .positiveText(R.string.lb_add)
                .autoDismiss(false)
                .onPositive((dialog, which) -> result.createNewPlaylist(dialog, which))
                .build();
        addPlaylistDialog.show();
    }

    @Override
    public void setTitle(String title) {

    }

    /**
     * Docks the menu window at the bottom at full width and wrapped height. The transparent
     * background lets the layout draw its own, and the AnimationDialog style is applied.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimationDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: context and argumentParcelable must be set before populateMenu, which
     * reads them. Listeners added there use playlistManager only when clicked, and by then it has
     * been assigned below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        // Returns null for playlist instances, whose Bundle is empty.
        this.argumentParcelable = getArguments().getParcelable("popup_menu_helper_album");

        this.actionHandler = new SongActionHandler(context);


        View view;
        view = inflater.inflate(R.layout.popup_more_common, container, false);

        titleView = (TextView) view.findViewById(R.id.tv_name);
        // The header title follows the same rule as the properties title: the playlist name, else
        // the name for the item's type, else empty.
        String title = "";
        if (getPlaylist() != null) {
            title = getPlaylist().getPlaylistName();
        } else {
            if (argumentParcelable instanceof Folder) {
                title = ((Folder) argumentParcelable).getName();
            } else if (argumentParcelable instanceof Album) {
                title = ((Album) argumentParcelable).getAlbumName();
            } else if (argumentParcelable instanceof Artist) {
                title = ((Artist) argumentParcelable).getArtistName();
            } else if (argumentParcelable instanceof Genre) {
                title = ((Genre) argumentParcelable).getGenreName();
            }
        }

        titleView.setText(title);

        ThemeColors themeColors = ThemeManager.getCurrentTheme(context);
        titleView.setTextColor(themeColors.getAccentColor());

        populateMenu(view);

        // Binds the @OnClick handler on ll_dialog_bottom; the Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        playlistManager = new PlaylistDialogPresenter(context);
        playlistManager.setListener(this);
        return view;
    }


    /**
     * Detaches the presenter and releases the ButterKnife bindings when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        playlistManager.detach();
        if (unbinder != null) {
            unbinder.unbind();
        }

    }

}
