/*
 * Turns a list of Artist objects into RecyclerView rows and gives each position a first-letter
 * label for the alphabet fast scroller. onCreateViewHolder inflates the artist row, and
 * onBindViewHolder goes through bindViewHolder to ViewHolder.bindPosition. That method fills the
 * name, the album and track counts and the cover, then sets the click and checkbox handlers
 * according to the mode field. selectedArtists is shared state: the checkbox handlers add and
 * remove artists, getSelectedArtists hands out the same list, and clearSelection empties it and
 * redraws. The artists list is kept by reference, so its owner changes it in place and then
 * notifies.
 */
package music.mp3.player.musicplayer.ui.artist.list;

import android.content.Context;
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

import app.util.ItemClickListener;
import app.util.MusicUtils;

import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;

import app.artists.ArtistItemListener;

import app.ui.songlist.BaseViewHolder;

public class ArtistAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionIndexer {
    private Context context;
    /**
     * Raw list; each element is cast to Artist where it is read.
     */
    private List artists;
    private ArtistItemListener listener;

    /**
     * Artists checked in mode 2; contains and remove rely on Artist equality.
     */
    private ArrayList<Artist> selectedArtists; // just for select mode
    /**
     * Read only at bind time, and setMode does not notify, so rows already on screen keep their
     * old look until they are rebound.
     */
    private int mode = 0; // 0 normal, 1 browse, 2 multi-select

    public ArtistAdapter(Context context, List artists, ArtistItemListener listener) {
        this.context = context;
        this.artists = artists;
        this.listener = listener;
        this.selectedArtists = new ArrayList<>();
    }

    @Override
    public String getSectionName(int position) {
        // A position past the end, such as a stale index from the scroller, gets an empty label
        // instead of throwing.
        if (position >= artists.size()) {
            return "";
        }
        // Takes the first character of the name; an empty artist name gets an empty label.
        String name = ((Artist) artists.get(position)).getArtistName();
        if (name.isEmpty()) {
            return "";
        }
        // Only the first character is upper-cased, so a name starting with "b" gives the label
        // "B", and a leading digit is its own label.
        return String.valueOf(name.charAt(0)).toUpperCase();
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    public void clearSelection() {
        // Notifying rebinds every row, so visible checkboxes show unchecked; no deselect callback
        // reaches the listener.
        selectedArtists.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Artist> getSelectedArtists() {
        // The live list is returned, not a copy, so callers see later changes.
        return selectedArtists;
    }

    public void bindViewHolder(BaseViewHolder viewHolder, int position) {
        viewHolder.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_item_artist, parent, false));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.mp_iv_item_artist_art)
        ImageView ivItemArtistArt;
        @BindView(R.id.mp_tv_item_artist_name)
        TextView tvItemArtistName;
        @BindView(R.id.mp_tv_item_artist_info)
        TextView tvItemArtistInfo;
        @BindView(R.id.mp_ib_item_artist_more)
        ImageButton ibItemArtistMore;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(R.id.cb_select)
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated binding class; a missing view
            // throws here.
            ButterKnife.bind(this, itemView);
        }

        private void onMoreClick(final Artist artist, final int position, View view) {
            if (listener != null) listener.onArtistMenuClicked(view, artist, position);
        }

        @Override
        protected void bindContent() {
            tvItemArtistName.setText("");
            tvItemArtistInfo.setText("");
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            Artist artist = (Artist) artists.get(position);
            // The global setting is read again on every bind, so a change shows as rows are
            // rebound.
            if (AppSettings.divLineHidden) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            int number = artist.getNoOfAlbums();
            String infoText = number + " ";
            // A count of 0 or 1 takes the singular string: 3 albums and 1 track give "3 " +
            // many-albums + ", 1 " + one-song.
            if (number <= 1) {
                infoText += context.getString(R.string.lb_info_album_one);
            } else {
                infoText += context.getString(R.string.lb_info_many_albums);
            }
            infoText += ", ";
            number = artist.getNoOfTracks();
            infoText += number + " ";
            if (number <= 1) {
                infoText += context.getString(R.string.lb_info_song_one);
            } else {
                infoText += context.getString(R.string.lb_info_many_songs);
            }
            tvItemArtistName.setText(artist.getArtistName());
            tvItemArtistInfo.setText(infoText);
            // A user-set artist cover wins; otherwise the album art URI is loaded. Both fall back
            // to the default artist drawable.
            String imgPath = AppSettings.getArtistCoverPath(context, artist.getArtistName());
            if (imgPath != null) {
                MusicUtils.loadFileImage(context
                        , MusicUtils.getUserArtistCoverPath(imgPath)
                        , R.drawable.ic_cover_artist_default, ivItemArtistArt);
            }
            else {
                MusicUtils.loadAnyImage(context
                        , artist.getAlbumArtUri()
                        , R.drawable.ic_cover_artist_default, ivItemArtistArt);
            }
            // Browse and multi-select modes hide the menu button. In normal mode its listener is
            // set on every bind so it captures this row's artist and position.
            if (mode == 1
                    || mode == 2) {
                ibItemArtistMore.setVisibility(View.GONE);
            } else { // normal
                ibItemArtistMore.setVisibility(View.VISIBLE);
                ibItemArtistMore.setOnClickListener(view -> onMoreClick(artist, position, view));
            }

            // The row click is forwarded in every mode; the listener decides what the click means.
            itemView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    if (listener != null)
                        listener.onArtistClicked(artist);
                }
            });

            if (mode == 2) {
                checkbox.setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked, so restoring a recycled row's
                // state does not fire add or remove for this artist.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(selectedArtists.contains(artist));
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking adds the artist to the shared selection and then notifies the
                        // listener; unchecking undoes both.
                        if (isChecked) {
                            selectedArtists.add(artist);
                            if (listener != null) {
                                listener.onArtistSelected(artist);
                            }
                        } else {
                            selectedArtists.remove(artist);
                            if (listener != null) {
                                listener.onArtistDeselected(artist);
                            }
                        }
                    }
                });

            } else {
                checkbox.setVisibility(View.GONE);
            }
        }

    }
}
