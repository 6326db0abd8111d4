/*
 * Adapter for a RecyclerView of genres, reading from a list that the caller owns and keeps
 * changing. Each row shows the name, a track count, a cover picked by position from five
 * drawables, and, depending on the view mode, either a "more" button or a selection checkbox. In
 * mode 2 the checked genres are kept in selectedGenres and each change is reported to the
 * GenreItemListener; row and "more" clicks are reported through the same listener. It also
 * supplies first-letter section names for the fast scroller.
 */
package music.mp3.player.musicplayer.ui.genre.list;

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

import genrelist.GenreItemListener;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Genre;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;

import app.ui.songlist.BaseViewHolder;

public class GenreAdapter
        extends RecyclerView.Adapter
        implements FastScrollRecyclerView.SectionIndexer {

    /**
     * Not copied: ListGenreFragment clears and refills this same list and then calls
     * notifyDataSetChanged.
     */
    private List genres;
    private GenreItemListener listener;
    private Context context;
    /**
     * Genres checked in selection mode; add and remove rely on Genre's equals.
     */
    private ArrayList<Genre> selectedGenres;
    /**
     * Only 2 changes the row: it hides "more" and shows the checkbox. Any other value gives the
     * normal row.
     */
    private int viewMode = 0;

    /**
     * Picked by position modulo 5, so row 7 gets index 2, the third cover, and rows repeat every
     * five.
     */
    private int[] coverResIds = {
            R.drawable.ic_genre_cover1,
            R.drawable.ic_genre_cover2,
            R.drawable.ic_genre_cover3,
            R.drawable.ic_genre_cover4,
            R.drawable.ic_genre_cover5
    };

    public GenreAdapter(Context context, List genres, GenreItemListener listener) {
        this.context = context;
        this.genres = genres;
        this.listener = listener;
        selectedGenres = new ArrayList<>();
    }

    @Override
    public String getSectionName(int position) {
        // Positions past the end give an empty section; otherwise it is the first character,
        // upper-cased, so "rock" gives "R". A genre with an empty name would throw here.
        return position >= genres.size()
                ? ""
                : String.valueOf(((Genre) genres.get(position)).getGenreName().charAt(0)).toUpperCase();
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    /**
     * Clears only the adapter's set, without calling the listener for each removed genre.
     */
    public void clearSelection() {
        selectedGenres.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Genre> getSelectedGenres() {
        // Returns the live list, so the caller sees later checks and unchecks.
        return selectedGenres;
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.view_item_genre,
                        parent,
                        false));
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public class ViewHolder
            extends BaseViewHolder {

        @BindView(R.id.mp_iv_avatar)
        ImageView ivItemArt;
        @BindView(R.id.mp_tv_item_name)
        TextView tvItemName;
        @BindView(R.id.mp_tv_item_info)
        TextView tvItemInfo;
        @BindView(R.id.mp_ib_item_more)
        ImageButton ibItemMore;
        @BindView(R.id.v_div_line)
        View vDivLine;

        @BindView(R.id.cb_select)
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onMoreClicked(Genre genre, int position, View view) {
            if (listener != null) {
                listener.onGenreMoreClicked(view, genre, position);
            }
        }

        @Override
        protected void bindContent() {
            tvItemName.setText("");
            tvItemInfo.setText("");
        }

        @Override
        public void bindPosition(int position) {
            // The base class is updated first, then every view of the recycled row is reset below.
            super.bindPosition(position);
            Genre genre = (Genre) genres.get(position);

            // The flag is read on each bind, so a change takes effect as rows rebind.
            if (AppSettings.divLineHidden) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            int songCount = genre.getNoOfTracks();
            String strInfo = songCount + " ";
            // Counts of 0 and 1 both use the singular label, so an empty genre shows "0 " plus the
            // one-song text.
            if (songCount <= 1) {
                strInfo += context.getString(R.string.lb_info_song_one);
            } else {
                strInfo += context.getString(R.string.lb_info_many_songs);
            }

            tvItemName.setText(genre.getGenreName());
            tvItemInfo.setText(strInfo);

            MusicUtils.loadAnyImage(context, coverResIds[position % coverResIds.length], R.drawable.ic_genre_cover_default, ivItemArt);

            // The "more" listener is set only when the button is shown.
            if (viewMode == 2) {
                ibItemMore.setVisibility(View.GONE);
            } else {
                ibItemMore.setVisibility(View.VISIBLE);
                ibItemMore.setOnClickListener(v -> onMoreClicked(genre, position, v));
            }

            // The listener is replaced on each bind so it captures this row's current genre and
            // not the one from before recycling.
            itemView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    if (listener != null) {
                        listener.onGenreClicked(genre);
                    }
                }
            });

            if (viewMode == 2) {
                checkbox.setVisibility(View.VISIBLE);
                // The old listener is removed first; otherwise setChecked on a recycled row would
                // run the previous genre's listener and add or remove the wrong genre.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(selectedGenres.contains(genre));
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only real user toggles reach here, and each one both updates the local
                        // selection and tells the listener.
                        if (isChecked) {
                            selectedGenres.add(genre);

                            if (listener != null) {
                                listener.onGenreSelected(genre);
                            }
                        } else {
                            selectedGenres.remove(genre);

                            if (listener != null) {
                                listener.onGenreDeselected(genre);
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
