/*
 * Renders FileInfo entries as rows with an icon, a name and a second line, choosing the song or
 * folder look by whether the entry has a song. bind casts the element at the position and fills
 * the texts. It then colours the name through isPlaying, which asks MusicPlayerManager for the
 * current song. Taps are routed to the listener with the view, the entry and the position.
 */
package music.mp3.player.musicplayer.ui.folder.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import folders.FolderActionListener;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.FileInfo;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;

import theme.ThemeManager;

/**
 * Rows of the folder tree: the sub folders of the shown folder followed by its songs. The list is
 * held by reference, so the owner must notify after changing it. The playing song is drawn in the
 * accent colour, so a redraw follows the player.
 */
public class FileMemoryAdapter extends RecyclerView.Adapter<FileMemoryAdapter.ViewHolder> {
    private Context context;
    /**
     * A raw list cast to FileInfo in bind; any other element type fails there.
     */
    private List items;
    private FolderActionListener listener;

    public FileMemoryAdapter(Context context, List items, FolderActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.view_item_folder_tree, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * True when the entry is the song the player is on, matched by file path.
     */
    private static boolean isPlaying(FileInfo info) {
        // Folders, and songs without a path, never count as playing.
        if (info.song == null || info.song.data == null) {
            return false;
        }
        Song current = MusicPlayerManager.getCurrentSong();
        // Paths are compared with equals, so the match is exact and case sensitive.
        return current != null && info.song.data.equals(current.data);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.mp_iv_item_file_icon);
            tvName = itemView.findViewById(R.id.mp_tv_item_file_name);
            tvInfo = itemView.findViewById(R.id.mp_tv_item_file_info);
        }

        void bind(final int position) {
            final FileInfo info = (FileInfo) items.get(position);

            if (info.song != null) {
                // A song shows its title and artist.
                ivIcon.setImageResource(R.drawable.ic_song_cover_default);
                // Falls back to the file name when the song has no title.
                tvName.setText(info.song.title != null ? info.song.title : info.getName());
                tvInfo.setText(String.valueOf(info.song.artistName));
            } else {
                // A folder, or one of the storage roots, which have no date.
                ivIcon.setImageResource(R.drawable.ic_folder_toolbar);
                tvName.setText(info.getName());
                // The date is shown when present; otherwise the path takes its place.
                tvInfo.setText(info.getLastModified() != null ? info.getLastModified() : info.getPath());
            }

            // The colour is set in both branches because rows are recycled. Without the else, a
            // row that once showed the playing song would keep the accent colour.
            if (isPlaying(info)) {
                tvName.setTextColor(ThemeManager.getCurrentTheme(context).getAccentColor());
            } else {
                tvName.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            // The lambda captures the position at bind time and hands it to the listener together
            // with the clicked view and the entry.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, info, position);
                }
            });
        }
    }
}
