/*
 * Turns a list of Folder objects into rows that show their names. onCreateViewHolder inflates a
 * row and finds its text view. onBindViewHolder passes the position to the holder, and bind reads
 * the folder at that position and points the row's click listener at it.
 */
package music.mp3.player.musicplayer.ui.folder.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ItemClickListener;

import folderlist.FolderActionListener;

import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Folder;

/**
 * Horizontal strip of the recently played folders above the folder list; a tap opens the folder
 * like a tap in the list. The list is held by reference, so the owner must notify after changing
 * it.
 */
public class RecentFolderAdapter extends RecyclerView.Adapter<RecentFolderAdapter.ViewHolder> {
    private Context context;
    /**
     * A raw list; bind casts each element to Folder, so only Folder objects may be stored in it.
     */
    private List folders;
    private FolderActionListener listener;

    public RecentFolderAdapter(Context context, List folders, FolderActionListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Read on every call, so the count follows changes to the shared list once the owner
        // notifies.
        return folders.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.view_item_recent_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.mp_tv_recent_folder_name);
        }

        void bind(int position) {
            final Folder folder = (Folder) folders.get(position);
            tvName.setText(folder.getName());
            // A new listener is set on every bind, so a recycled row opens the folder it now
            // shows, not the one it showed before.
            itemView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    // Taps do nothing when no listener was given.
                    if (listener != null) {
                        listener.onFolderClicked(folder);
                    }
                }
            });
        }
    }
}
