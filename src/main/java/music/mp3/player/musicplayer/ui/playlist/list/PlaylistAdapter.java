/*
 * Shows user playlists in a RecyclerView with an alphabet fast-scroll index, and tracks which
 * playlists are ticked when in selection mode. onCreateViewHolder inflates one row layout for
 * every item, onBindViewHolder hands off to bindHolder, and ViewHolder.bindPosition fills the row
 * from the shared playlists list and reports clicks to the PlaylistActionListener. The mode value,
 * fixed at construction, decides what a row shows: 2 adds checkboxes and hides the more button, 3
 * strips the row to its name, and any other value shows art and the more button. Row listeners and
 * callers share selectedPlaylists through getSelectedPlaylists.
 */
package music.mp3.player.musicplayer.ui.playlist.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.playlist.PlaylistActionListener;
import app.util.ItemClickListener;
import app.util.MusicUtils;

import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;

import app.ui.songlist.BaseViewHolder;

public class PlaylistAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionIndexer {
    /**
     * Read on every bind; only 2 and 3 change the row layout, and the three-argument constructor
     * passes 0.
     */
    private int mode;
    private Context context;
    /**
     * Held by reference, not copied, so a caller that changes it must notify the adapter; each
     * element is cast to Playlist.
     */
    private List playlists;
    /**
     * Filled and emptied only by the mode 2 checkbox listeners and by clearSelection.
     */
    private ArrayList selectedPlaylists;
    private PlaylistActionListener listener;

    public PlaylistAdapter(Context context, List playlists, PlaylistActionListener listener) {
        this(context, playlists, listener, 0);
    }

    public PlaylistAdapter(Context context, List playlists, PlaylistActionListener listener, int mode) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
        this.mode = mode;
        selectedPlaylists = new ArrayList();
    }

    /**
     * Returns the upper-cased first character of the name for the fast-scroll label, e.g. "rock"
     * gives "R"; a position past the end gives an empty label. The name must be non-empty, because
     * charAt(0) is read.
     */
    @Override
    public String getSectionName(int position) {
        if (position >= playlists.size()) {
            return "";
        }
        Playlist playlist = (Playlist) playlists.get(position);
        return String.valueOf(playlist.getPlaylistName().charAt(0)).toUpperCase();
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    /**
     * Rebinds every row after clearing, so visible checkboxes are redrawn unchecked.
     */
    public void clearSelection() {
        selectedPlaylists.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so later checks and clearSelection change what the caller
     * holds.
     */
    public ArrayList getSelectedPlaylists() {
        return selectedPlaylists;
    }

    /**
     * The only bind path, used by onBindViewHolder; the holder reads its data itself in
     * bindPosition.
     */
    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent gives the row the parent's layout params, while false leaves
        // attaching to RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_item_user_playlist, parent, false));
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.mp_iv_playlist_art)
        ImageView ivPlaylistArt;
        @BindView(R.id.tv_name_pl)
        TextView tvPlaylistName;
        @BindView(R.id.tv_playlist_info)
        TextView tvPlaylistInfo;
        @BindView(R.id.ib_more_action)
        ImageButton ibItemPlaylistMore;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(R.id.cb_select)
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            // The @BindView fields stay null until this call fills them.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void bindContent() {
            tvPlaylistName.setText("");
            tvPlaylistInfo.setText("");
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            Playlist playlist = (Playlist) playlists.get(position);
            // Divider visibility follows the global setting on each bind, so recycled rows pick up
            // a changed setting.
            if (AppSettings.divLineHidden) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            int totalSong = playlist.getNoOfTracks();
            String infoPlaylist = totalSong + " ";
            // Counts of 0 and 1 both take the singular label; for example, 3 tracks give "3 " plus
            // the many-songs label, then the bracketed duration.
            if (totalSong <= 1) {
                infoPlaylist += context.getString(R.string.lb_info_song_one);
            } else {
                infoPlaylist += context.getString(R.string.lb_info_many_songs);
            }
            // The duration suffix is only added below 500 tracks.
            if (totalSong < 500) {
                infoPlaylist += " [" + MusicUtils.formatTime(playlist.totalTime) + "]";
            }
            tvPlaylistName.setText(playlist.getShowedPlaylistName());
            tvPlaylistInfo.setText(infoPlaylist);

            // Mode 3: compact list with name only, no info and no art
            if (mode == 3) {
                tvPlaylistInfo.setVisibility(View.GONE);
                tvPlaylistName.setTextColor(Color.BLACK);
                ivPlaylistArt.setVisibility(View.GONE);
                vDivLine.setBackgroundResource(R.color.line_div);
            } else {
                // Cover order: the playlist's own cover file, then the avatar song's stored cover,
                // then art loaded from the song's data path. A missing avatar song passes an empty
                // path, and every branch names the default playlist cover as the placeholder.
                if (playlist.getCphoto()) {
                    MusicUtils.loadFileImage(context, MusicUtils.getUserPlaylistCoverPath(playlist.getId() + ""),
                            R.drawable.ic_cover_playlist_default, ivPlaylistArt);
                } else {
                    Song song = playlist.getSongAvatar();
                    if (song != null && song.getCphoto()) {
                        MusicUtils.loadFileImage(context, MusicUtils.resolveCoverPath(song.getCursorId(),
                                        song.getId(), song.getPhotoName()),
                                R.drawable.ic_cover_playlist_default, ivPlaylistArt);
                    } else {
                        MusicUtils.loadImageNoFade(context, song != null ? song.data : "",
                                R.drawable.ic_cover_playlist_default, ivPlaylistArt);
                    }
                }
            }

            // Outside modes 2 and 3, the more button reports the view, the playlist and the
            // position captured at this bind.
            if (mode == 2 || mode == 3) {
                ibItemPlaylistMore.setVisibility(View.GONE);
            } else {
                ibItemPlaylistMore.setVisibility(View.VISIBLE);
                ibItemPlaylistMore.setOnClickListener(v -> onMoreClicked(playlist, position, v));
            }
            // Row taps are reported in every mode, selection mode included.
            itemView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    if (listener != null)
                        listener.onPlaylistClicked(playlist);
                }
            });

            // Mode 2: selection mode with checkboxes
            if (mode == 2) {
                checkbox.setVisibility(View.VISIBLE);
                // The old listener is detached before setChecked; otherwise, restoring state on a
                // recycled row would fire the previous binding's listener and add or remove the
                // wrong playlist.
                checkbox.setOnCheckedChangeListener(null);
                // contains matches by Playlist's equals.
                checkbox.setChecked(selectedPlaylists.contains(playlist));
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Checking a box adds the playlist and calls onPlaylistChecked, and
                            // unchecking calls onPlaylistUnchecked. The selection callbacks are sent
                            // through these listener methods.
                            selectedPlaylists.add(playlist);
                            if (listener != null) {
                                listener.onPlaylistChecked(playlist);
                            }
                        } else {
                            // remove(Object) drops only the first equal element.
                            selectedPlaylists.remove(playlist);
                            if (listener != null) {
                                listener.onPlaylistUnchecked(playlist);
                            }
                        }
                    }
                });
            } else {
                checkbox.setVisibility(View.GONE);
            }
        }

        /**
         * Passes its arguments on in the order view, playlist, position.
         */
        private void onMoreClicked(Playlist playlist, int position, View view) {
            if (listener != null) {
                listener.onMoreClicked(view, playlist, position);
            }
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ViewHolder instances.
        bindHolder((BaseViewHolder) holder, position);
    }
}
