/*
 * Renders a short list of songs as a theme preview, with one row styled as the playing song. The
 * constructor picks that row from the list size. Five color fields, set through the setters,
 * decide how the title, artist line, wave icon and more icon are tinted when a row is bound. The
 * setters only store values, so a new color shows only after the rows are bound again, for example
 * through refreshCurrentItem, which redraws just the playing row.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.MusicUtils;

import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;

import app.ui.songlist.BaseViewHolder;

public class ThemePreviewSongAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Raw list; each element is cast to Song when read.
     */
    private List songs;
    /**
     * Index of the row drawn as playing, or -1 for an empty list; it is set only in the
     * constructor.
     */
    private int currentPosition;

    /**
     * These colors stay 0 until their setters run, and 0 as an Android color int is fully
     * transparent.
     */
    private int moreIconColor;
    private int normalTitleColor;
    private int playingTitleColor;
    private int artistColor;
    private int waveColor;

    public ThemePreviewSongAdapter(Context context, List songs) {
        this.context = context;
        this.songs = songs;

        // Three songs give currentPosition 1, one song gives 0, and an empty list gives -1.
        int count = getItemCount();
        if (count >= 2) {
            currentPosition = 1;
        } else if (count == 1) {
            currentPosition = 0;
        } else {
            currentPosition = -1;
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Returns null when currentPosition is -1, that is, when the list was empty at construction.
     */
    public Song getCurrentSong() {
        if (currentPosition >= 0)
            return (Song) songs.get(currentPosition);
        return null;
    }

    public void refreshCurrentItem() {
        if (currentPosition >= 0) {
            notifyItemChanged(currentPosition);
        }
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.view_item_song_preview, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.mp_iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.mp_tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.mp_tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.mp_ib_item_song_more)
        ImageView ibItemSongMore;
        @BindView(R.id.mp_iv_wave)
        ImageView ivPlayerWave;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void bindContent() {

        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            Song song = (Song) songs.get(position);
            // The song's data path is the image source unless the song has its own cover.
            String avatarUrl = song.getData();
            tvItemSongTitle.setText(song.getTitle());
            // Artist line is the formatted duration, a space, then the artist name.
            tvItemSongArtist.setText(MusicUtils.formatTime(song.getDuration()) + " " + song.getArtistName());
            tvItemSongArtist.setTextColor(artistColor);

            // When getCphoto is true, the cover path is built from the cursor id, song id and
            // photo name and loaded as a file; otherwise the data path goes to the default loader.
            if (song.getCphoto()) {
                avatarUrl = MusicUtils.resolveCoverPath(song.getCursorId(), song.getId(), song.getPhotoName());
                MusicUtils.loadFileImageDefault(context, avatarUrl, ivItemSongAvatar);
            } else {
                MusicUtils.loadImageDefault(context, avatarUrl, ivItemSongAvatar);
            }

            // Both branches set the wave and the title color, so a recycled row never keeps the
            // playing look from an earlier position.
            if (position == currentPosition) {
                ivPlayerWave.setImageResource(R.drawable.ani_wave_playing);
                ivPlayerWave.setVisibility(View.VISIBLE);
                ivPlayerWave.setColorFilter(waveColor);
                tvItemSongTitle.setTextColor(playingTitleColor);
            } else {
                ivPlayerWave.setVisibility(View.GONE);
                // Removes the wave drawable from rows that are not playing, not just hides it.
                ivPlayerWave.setImageDrawable(null);
                tvItemSongTitle.setTextColor(normalTitleColor);
            }

            // The more icon gets the same tint on every row.
            ibItemSongMore.setColorFilter(moreIconColor);
        }
    }

    public void setMoreIconColor(int moreIconColor) {
        this.moreIconColor = moreIconColor;
    }

    public void setNormalTitleColor(int normalTitleColor) {
        this.normalTitleColor = normalTitleColor;
    }

    public void setPlayingTitleColor(int playingTitleColor) {
        this.playingTitleColor = playingTitleColor;
    }

    public void setArtistColor(int artistColor) {
        this.artistColor = artistColor;
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
    }
}
