/*
 * RecyclerView adapter that shows albums as list or grid rows, gives the fast scroller
 * first-letter section names, and tracks checked albums in selection mode. onCreateViewHolder
 * picks the row layout from gridMode, and onBindViewHolder hands each position to the holder's
 * bindPosition, which loads the cover, fills the texts and wires the click, more and checkbox
 * callbacks to the AlbumActionListener. selectedItems is shared by all rows and survives
 * scrolling; clearSelection empties it and redraws every row.
 */
package music.mp3.player.musicplayer.ui.album.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.ItemClickListener;
import app.util.MusicUtils;

import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;

import listener.AlbumActionListener;

import app.ui.songlist.BaseViewHolder;

/**
 * The Album adapter
 */
public class AlbumAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionIndexer {

    /**
     * Untyped list of albums; every read casts its element to Album.
     */
    private List items;
    private Context context;
    private AlbumActionListener listener;
    /**
     * Albums checked in selection mode; contains and remove match by Album.equals.
     */
    private ArrayList selectedItems;
    /**
     * Read only when a holder is created, so rows created before a change keep their old layout.
     */
    private boolean gridMode = false;
    /**
     * 0 is the default; 1 hides the more button, and 2 hides it and shows the selection checkbox.
     */
    private int selectionMode = 0;

    public AlbumAdapter(Context context, List items, AlbumActionListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectedItems = new ArrayList<Album>();
    }

    @Override
    public String getSectionName(int position) {

        // Guards fast-scroll queries past the end. An empty album name has no section letter.
        if (position >= items.size()) {
            return "";
        }

        // Example: an album named "abbey road" yields "A", and a name starting with a digit yields
        // that digit.
        String albumName = ((Album) items.get(position)).getAlbumName();
        if (albumName.isEmpty()) {
            return "";
        }

        return String.valueOf(albumName.charAt(0)).toUpperCase();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Full redraw so each visible checkbox is bound again, now unchecked.
     */
    public void clearSelection() {

        selectedItems.clear();
        notifyDataSetChanged();
    }

    public ArrayList getSelectedItems() {
        return selectedItems;
    }

    public void bindItem(BaseViewHolder viewHolder, final int position) {
        viewHolder.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // gridMode is read here, once per created holder.
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(gridMode ? R.layout.view_item_album_grid : R.layout.view_item_album_list, parent, false));
    }

    /**
     * Nothing is notified, so the change reaches only holders created after the call.
     */
    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder) viewHolder, position);
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.cb_select)
        CheckBox checkbox;
        @BindView(R.id.mp_iv_item_album_art)
        ImageView ivItemAlbumArt;
        @Nullable
        @BindView(R.id.tv_album_extra_info)
        TextView tvSongCount;
        @BindView(R.id.mp_tv_item_album_name)
        TextView tvItemAlbumName;
        @BindView(R.id.mp_tv_item_album_info)
        TextView tvItemAlbumInfo;
        @Nullable
        @BindView(R.id.mp_ib_item_album_more_list)
        ImageButton ibItemAlbumMore;
        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onMoreClicked(Album item, int position, View anchor) {

            if (listener != null) {
                listener.onAlbumMoreClicked(anchor, item, position);
            }
        }

        /**
         * Clears both texts and, when the count view exists, sets it to "0".
         */
        @Override
        protected void bindContent() {

            tvItemAlbumName.setText("");
            tvItemAlbumInfo.setText("");

            if (tvSongCount != null) {
                tvSongCount.setText("0");
            }
        }

        /**
         * Holders are recycled, so every visibility and listener is set on each bind to drop state
         * left by the previous album.
         */
        @Override
        public void bindPosition(int position) {

            final Album item = (Album) items.get(position);

            // The divider setting is applied only in list mode; in grid mode the divider keeps its
            // layout visibility.
            if (!gridMode) {

                if (AppSettings.divLineHidden) {
                    vDivLine.setVisibility(View.GONE);
                } else {
                    vDivLine.setVisibility(View.VISIBLE);
                }
            }

            // A user-chosen cover path saved in settings for this album name takes precedence;
            // otherwise the album's own art URI is loaded, with the default cover drawable passed
            // to the loader either way.
            String coverPath = AppSettings.getAlbumCoverPath(context, item.getAlbumName());
            if (coverPath != null) {

                String newPath = MusicUtils.getUserAlbumCoverPath(coverPath);
                MusicUtils.loadFileImage(context, newPath, R.drawable.ic_cover_album_default, ivItemAlbumArt);
            } else {

                String baseUri = item.getAlbumArtUri().toString();
                MusicUtils.loadFileImage(context, baseUri, R.drawable.ic_cover_album_default, ivItemAlbumArt);
            }

            tvItemAlbumName.setText(item.getAlbumName() + "");

            // Example: 12 tracks give "12 " plus the plural label, while 1 or 0 tracks take the
            // singular label.
            int songCount = item.getNoOfTracks();
            final String detailString = songCount + " ";
            final String songLabel = songCount <= 1 ?
                    detailString + context.getString(R.string.lb_info_song_one) : detailString + context.getString(R.string.lb_info_many_songs);

            if (tvSongCount != null) {
                tvSongCount.setText(songLabel);
            }

            String infoString = item.getArtistName();
            tvItemAlbumInfo.setText(infoString);

            // LISTENERS SETUP
            itemView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    if (listener != null) {
                        listener.onAlbumClicked(item);
                    }
                }
            });

            if (ibItemAlbumMore != null) {
                // Selection modes 1 and 2 hide the more button; otherwise it is shown and reports
                // this album and position with the button as anchor.
                if (selectionMode == 1
                        || selectionMode == 2) {

                    ibItemAlbumMore.setVisibility(View.GONE);
                } else {

                    ibItemAlbumMore.setVisibility(View.VISIBLE);
                    ibItemAlbumMore.setOnClickListener(anchor -> onMoreClicked(item, position, anchor));
                }
            }

            // ONLY IN SELECTION MODE
            if (selectionMode == 2) {

                checkbox.setVisibility(View.VISIBLE);
                // The old listener is detached before setChecked, so restoring the checked state
                // of a recycled row fires no add or remove for the album it showed before.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(selectedItems.contains(item));
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                        // The shared list is updated before the listener is told, so the listener
                        // sees the new selection.
                        if (isChecked) {

                            selectedItems.add(item);

                            if (listener != null) {
                                listener.onAlbumSelected(item);
                            }
                        } else {

                            selectedItems.remove(item);

                            if (listener != null) {
                                listener.onAlbumDeselected(item);
                            }
                        }
                    }
                });
            } else {
                checkbox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder with no item view of its own; its constructor passes null to BaseViewHolder.
     */
    public abstract class ViewSelectorHolder extends BaseViewHolder {

        protected ViewSelectorHolder() {
            super(null);
        }
    }
}
