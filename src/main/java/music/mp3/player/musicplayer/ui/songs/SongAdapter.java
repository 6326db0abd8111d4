/*
 * Shows a list of songs in a RecyclerView, one row per song, and tracks which songs the user has
 * ticked. onCreateViewHolder inflates a row, and onBindViewHolder passes through bindItem to the
 * inner ViewHolder, whose bindPosition fills the cover, two text lines, duration, now-playing wave
 * and the controls allowed by the mode. The mode field decides which controls show and what a tap
 * does. Selection counts and drag moves go to the ContentView listener given at construction. The
 * songs list is the caller's own list and onItemMove reorders it in place, so the caller sees the
 * new order.
 */
package music.mp3.player.musicplayer.ui.songs;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.songlist.BaseViewHolder;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.media.StorageUtils;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.ui.songlist.ContentView;

import androidx.appcompat.content.res.AppCompatResources;

import app.settings.AppSettings;

import theme.ThemeManager;

import app.util.MusicUtils;

public class SongAdapter extends RecyclerView.Adapter<BaseViewHolder>
        implements FastScrollRecyclerView.SectionIndexer, SongItemTouchCallback.ItemMoveListener {
    private Context context;

    /**
     * Raw list of Song objects, held by reference from the constructor; every read casts its
     * elements to Song.
     */
    private List songs;
    private List selectedSongs = new ArrayList();
    /**
     * Running count sent to the listener; the checkbox listener, selectAll and resetSelection
     * change it together with selectedSongs.
     */
    private int selectedCount = 0;
    private String listType;
    private boolean showFileName = false;
    private boolean showAlbumName = false;
    /**
     * Used only as the tag placed on the more button before its popup menu is requested.
     */
    private long clickTime = 0;
    private int mode = 0;// 1, 2: selectable; 4: reorderable
    private boolean dragEnabled = false;
    private boolean enabledFlag = true;
    private boolean optionFlag = false;
    private ItemTouchHelper itemTouchHelper;
    private boolean stateFlag = false;


    private ContentView listener;

    /**
     * Starts with no selection and tells the listener a count of 0 straight away.
     */
    public SongAdapter(Context context, List songs, String listType, ContentView listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.listType = listType;

        resetSelection();
    }


    private void resetSelection() {
        selectedSongs.clear();
        selectedCount = 0;
        if (listener != null) listener.onTrackSelected(0);
    }

    /**
     * Matches by reference (==), not equals, and returns 0 when the song is absent, the same
     * result as the first row.
     */
    private int indexOfSong(Song song) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) == song) return i;
        }
        return 0;
    }

    public void setShowFileName(boolean showFileName) {
        this.showFileName = showFileName;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setItemTouchHelper(ItemTouchHelper helper) {
        itemTouchHelper = helper;
    }

    public void setShowAlbumName(boolean showAlbumName) {
        this.showAlbumName = showAlbumName;
    }

    @Override
    public String getSectionName(int position) {
        // Positions past the end get an empty label; otherwise the label is the title's first
        // character upper-cased, so "abba" gives "A".
        if (position >= songs.size()) return "";
        return String.valueOf(((Song) songs.get(position)).getTitle().charAt(0)).toUpperCase();
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Example: moving from 2 to 5 removes the song at 2, which shifts the songs at 3 to 5 up
        // by one, then inserts it at 5. notifyItemMoved animates this without rebinding the other
        // rows.
        int fromPosition = from.getAdapterPosition();
        int toPosition = to.getAdapterPosition();
        Song moved = (Song) songs.remove(fromPosition);
        songs.add(toPosition, moved);
        notifyItemMoved(fromPosition, toPosition);
        // The listener gets the same two positions after the list has already changed.
        if (listener != null) listener.onItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Clears every selection before redrawing all rows, so each checkbox rebinds unticked.
     */
    public void refresh() {
        resetSelection();
        notifyDataSetChanged();
    }

    public List getSelectedSongs() {
        // Returns a new list, so callers cannot change the adapter's selection through it.
        return new ArrayList(selectedSongs);
    }

    public int getMode() {
        return mode;
    }

    public void  bindItem(BaseViewHolder viewHolder, int position) {
        viewHolder.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_song, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Selects every song and reports the full count; the full redraw then re-ticks each visible
     * checkbox through bindPosition. When songs is null, only the selection is emptied and the
     * rows are redrawn.
     */
    public void selectAll() {
        selectedSongs.clear();
        if (songs != null) {
            selectedSongs.addAll(songs);
            selectedCount = songs.size();
            if (listener != null) listener.onTrackSelected(selectedCount);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.mp_iv_item_song_avatar)
        ImageView ivItemSongAvatar;

        @BindView(R.id.mp_tv_item_song_title)
        TextView tvItemSongTitle;

        @BindView(R.id.mp_tv_item_song_artist)
        TextView tvItemSongArtist;

        @BindView(R.id.mp_ib_item_song_more)
        ImageButton ibItemSongMore;

        @BindView(R.id.mp_tv_item_song_duration)
        TextView tvItemSongDuration;

        @BindView(R.id.cb_select)
        CheckBox checkbox;

        @BindView(R.id.mp_iv_wave)
        ImageView ivWave;

        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(R.id.mp_iv_item_drag)
        ImageView ivDrag;

        /**
         * Row taps closer together than 400 ms are dropped. The timer belongs to the holder, so
         * every song this recycled row shows shares it.
         */
        private final long debounceInterval = 400;
        private long lastClickTime = 0;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void bindContent() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
        }

        private void onItemClicked(Song song, int position, View v) {

            // Example: a tap at 1000 ms is handled, one at 1300 ms is ignored without moving
            // lastClickTime, and one at 1450 ms is handled because 450 is not below 400.
            long now = System.currentTimeMillis();
            if (now - lastClickTime < debounceInterval) return;
            lastClickTime = now;

            if (listener != null) {
                // Reorder mode looks the index up again because position was captured at bind
                // time, and drag moves do not rebind rows.
                if (mode == 4) listener.onSongClicked(song, indexOfSong(song));
                else listener.onSongClicked(song, position);
            }
        }

        private void onMoreClicked(Song song, int position, View v) {
            if (listener != null) {
                // clickTime reaches the listener as the anchor view's tag.
                v.setTag(clickTime);
                if (mode == 4) listener.showSongPopupMenu(v, song, indexOfSong(song));
                else listener.showSongPopupMenu(v, song, position);
            }
        }

        private void toggleCheckbox(View v) {
            // Flipping the checkbox fires its change listener, which updates the selection, so a
            // row tap in modes 1 and 2 selects just like a tap on the checkbox.
            checkbox.setChecked(!checkbox.isChecked());
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            Song song = (Song) songs.get(position);
            String pathData = song.getData();
            if (AppSettings.divLineHidden) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            // Songs flagged with their own photo load a cover file whose path is built from the
            // cursor id, id and photo name; other songs load an image from the song's data path.
            if (song.getCphoto()) MusicUtils.loadFileImageDefault(context,
                    MusicUtils.resolveCoverPath(
                            song.getCursorId(),
                            song.getId(),
                            song.getPhotoName()),
                    ivItemSongAvatar);
            else MusicUtils.loadImageDefault(context, pathData, ivItemSongAvatar);

            String line1 = song.getTitle();
            String line2;
            // With showFileName set, the second line is the formatted date added and showAlbumName
            // is ignored; otherwise it is the artist, or the album when showAlbumName is true.
            if (showFileName)
                line2 = StorageUtils.formatDateAdded(context, song, StorageUtils.getDateTimePattern(context));
            else {
                line2 = song.getArtistName();
                if (showAlbumName)
                    line2 = song.getAlbumName();
            }

            // Each list type checks its own saved sort. When that sort is by file name, the first
            // line becomes the file name and the second the title, except in artist details, where
            // the second line is the album. Other list types, "SONG" among them, use the general
            // song sort.
            if (listType.equals("ALBUM_DETAILS")) {
                if (AppSettings.getSongInAlbumSort(context).equals(SongSort.FILE_NAME)) {
                    line1 = song.getNameFile();
                    line2 = song.getTitle();
                }
            } else if (listType.equals("FOLDER_DETAILS")) {
                if (AppSettings.getSongFolderDetailsSort(context).equals(SongSort.FILE_NAME)) {
                    line1 = song.getNameFile();
                    line2 = song.getTitle();
                }
            } else if (listType.equals("ARTIST_DETAILS")) {
                if (AppSettings.getSongArtistDetailsSort(context).equals(SongSort.FILE_NAME)) {
                    line1 = song.getNameFile();
                    line2 = song.getAlbumName();
                }
            } else if (listType.equals("ADD_SONG_TO_PLAYLIST")) {
                if (AppSettings.getAddSongPlaylistSort(context).equals(SongSort.FILE_NAME)) {
                    line1 = song.getNameFile();
                    line2 = song.getTitle();
                }
            } else if (listType.equals("ADD_SONG_TO_BOOK")) {
                if (AppSettings.getAddSongBookSort(context).equals(SongSort.FILE_NAME)) {
                    line1 = song.getNameFile();
                    line2 = song.getTitle();
                }
            } else if (listType.equals("GENRE_DETAILS")) {
                if (AppSettings.getSongGenreDetailsSort(context).equals(SongSort.FILE_NAME)) {
                    line1 = song.getNameFile();
                    line2 = song.getTitle();
                }
            } else {
                if (AppSettings.getSongSort(context).equals(SongSort.FILE_NAME)) {
                    line1 = song.getNameFile();
                    line2 = song.getTitle();
                }
            }

            tvItemSongTitle.setText(line1);
            tvItemSongArtist.setText(line2);
            tvItemSongDuration.setText(MusicUtils.formatTime(song.getDuration()));
            // Modes 1 and 3 never show the wave; in other modes it appears only on the row whose
            // data path equals the current song's.
            if (mode == 1 || mode == 3) {
                ivWave.setVisibility(View.GONE);
            } else {
                if (MusicPlayerManager.getCurrentSong().getData().equals(song.getData())) {
                    ivWave.setVisibility(View.VISIBLE);
                    ivWave.setColorFilter(ThemeManager.getCurrentTheme(context).getAccentColor());
                    if (MusicPlayerManager.isPlayerActive()) {
                        // While the player is active, each bind loads an animated wave and starts
                        // it; otherwise a static wave icon is shown.
                        AnimationDrawable animationDrawable = (AnimationDrawable) AppCompatResources.getDrawable(context, R.drawable.ani_wave_playing);
                        animationDrawable.start();
                        ivWave.setImageDrawable(animationDrawable);
                    } else {
                        ivWave.setImageResource(R.drawable.ic_sound_wave_1);
                    }
                } else {
                    ivWave.setVisibility(View.GONE);
                }
            }

            // The more button is hidden in modes 1 to 3. Its click handler is replaced on every
            // bind so that it uses this row's song and position.
            if (mode == 1 || mode == 3 || mode == 2) {
                ibItemSongMore.setVisibility(View.GONE);
            } else {
                ibItemSongMore.setVisibility(View.VISIBLE);
                ibItemSongMore.setOnClickListener(v -> onMoreClicked(song, position, v));
            }

            // The checkbox is hidden in modes 0, 3 and 4, so it shows in modes 1 and 2.
            if (mode == 3 || mode == 0 || mode == 4) {
                checkbox.setVisibility(View.GONE);
            } else {
                checkbox.setVisibility(View.VISIBLE);
                // The old listener is removed before the checked state is set; otherwise a
                // recycled row would fire the previous song's listener and add or remove the wrong
                // song.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(selectedSongs.contains(song));
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedSongs.add(song);
                            // Each change reports the new running count, so ticking a third song
                            // sends 3.
                            selectedCount++;
                            if (listener != null) listener.onTrackSelected(selectedCount);

                        } else {
                            selectedSongs.remove(song);
                            selectedCount--;
                            if (listener != null) listener.onTrackSelected(selectedCount);
                        }
                    }
                });
            }

            if (mode != 4) ivDrag.setVisibility(View.GONE);
            else {
                ivDrag.setVisibility(View.VISIBLE);
                // A drag starts on touch-down of the handle because SongItemTouchCallback turns
                // long-press dragging off. setItemTouchHelper must be called before any mode-4 row
                // is touched. Returning false leaves the touch event unconsumed.
                ivDrag.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(ViewHolder.this);
                        }
                        return false;
                    }
                });
            }

            // Row taps toggle the checkbox in modes 1 and 2, open the song in modes 0 and 4, and
            // do nothing in any other mode, mode 3 included.
            if (mode == 1 || mode == 2) {
                itemView.setOnClickListener(v -> toggleCheckbox(v));
            } else if (mode == 0 || mode == 4) {
                itemView.setOnClickListener(v -> onItemClicked(song, position, v));
            } else {
                itemView.setOnClickListener(null);
            }
        }

    }
}
