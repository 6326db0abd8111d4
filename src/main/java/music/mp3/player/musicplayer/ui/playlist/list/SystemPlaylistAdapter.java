/*
 * Shows system playlists as fixed-width cards in a RecyclerView, each with its display name and
 * track count, and reports a tap on a card to the PlaylistActionListener. Items come from the
 * playlists list, held by reference. onBindViewHolder goes through bindHolder to
 * ViewHolder.bindPosition, which fills the texts, forces the card width and sets the click
 * handler. There is no selection, mode or more button here.
 */
package music.mp3.player.musicplayer.ui.playlist.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.playlist.PlaylistActionListener;
import app.util.ItemClickListener;

import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Playlist;

import app.ui.songlist.BaseViewHolder;

public class SystemPlaylistAdapter extends RecyclerView.Adapter {
    private Context context;
    private List playlists;
    private PlaylistActionListener listener;
    /**
     * Written into each card's layout params on bind, so it is a width in pixels or one of the
     * LayoutParams size constants.
     */
    private int itemWidth;

    public SystemPlaylistAdapter(Context context, List playlists, int itemWidth, PlaylistActionListener listener) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
        this.itemWidth = itemWidth;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent supplies the layout params that bindPosition later edits.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_item_playlist_system, parent, false));
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.mp_tv_item_playlist_title)
        TextView tvItemPlaylistTitle;

        @BindView(R.id.mp_tv_item_playlist_count)
        TextView numberOfTrack;

        public ViewHolder(View itemView) {
            super(itemView);
            // The two @BindView fields are null until this call fills them.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void bindContent() {
            tvItemPlaylistTitle.setText("");
            numberOfTrack.setText("");
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            Playlist playlist = (Playlist) playlists.get(position);
            tvItemPlaylistTitle.setText(playlist.getShowedPlaylistName());
            // The count is wrapped in parentheses, e.g. 12 tracks give "(12)".
            numberOfTrack.setText("(" + playlist.getNoOfTracks() + ")");
            // The params come from inflating with the parent, so they are present here; setting
            // them on each bind gives every card the same width whatever the layout file says.
            itemView.getLayoutParams().width = itemWidth;
            // A fresh listener per bind captures this position's playlist and replaces the one
            // from the holder's earlier use.
            itemView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    if (listener != null) {
                        listener.onPlaylistClicked(playlist);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ViewHolder instances.
        bindHolder((BaseViewHolder) holder, position);
    }
}
