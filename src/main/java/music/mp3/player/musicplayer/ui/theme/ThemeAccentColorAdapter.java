/*
 * Shows a row of accent-color swatches in a RecyclerView and tracks which one is highlighted.
 * Position 0 is a palette entry drawn with a fixed icon and never highlighted; every later
 * position is a circle tinted with its own color, and the one equal to selectedPosition also gets
 * a tinted background. Taps go through the holder's onItemClick, which moves the highlight,
 * redraws the old and new rows and reports the tap to the listener. selectColor and
 * setSelectedColor set the highlight from a color value instead of a tap.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.MusicUtils;

import java.util.ArrayList;

import music.mp3.player.musicplayer.R;

import app.ui.songlist.BaseViewHolder;

public class ThemeAccentColorAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Shared with the caller and changed in place by selectColor; index 0 is the palette entry, so
     * color searches start at index 1.
     */
    private ArrayList<Integer> colors;
    /**
     * Index of the highlighted swatch; 0 or below means none, because bindPosition only compares
     * it at positions 1 and up.
     */
    private int selectedPosition;
    private OnColorSelectedListener listener;

    public ThemeAccentColorAdapter(Context context, ArrayList<Integer> colors, OnColorSelectedListener listener) {
        this.context = context;
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * Highlights the swatch equal to color, or inserts color at index 1 if no swatch from index 1
     * on matches. With [p, red, blue] and blue, pos is 2, so row 2 and any earlier highlight above
     * 0 are redrawn; with green the list becomes [p, green, red, blue] and selectedPosition is 1.
     */
    public void selectColor(int color) {
        // find if have color in list
        int pos = 0;
        for (int i = 1; i < colors.size(); i++) {
            if (color == colors.get(i)) {
                pos = i;
                break;
            }
        }

        if (pos > 0) {
            int last = selectedPosition;
            selectedPosition = pos;
            if (last > 0) {
                notifyItemChanged(last);
            }
            notifyItemChanged(selectedPosition);
        } else {
            // add extra color to list
            colors.add(1, color);
            selectedPosition = 1;
            // refresh to show this color
            notifyDataSetChanged();
        }
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.view_item_theme_accent_color, parent, false);
        return new AccentColorViewHolder(itemView);
    }

    /**
     * Sets the highlight without notifying the adapter, so it only shows once rows are bound
     * again; an unmatched color leaves -1 and nothing is highlighted.
     */
    public void setSelectedColor(int color) {
        selectedPosition = -1;
        for (int i = 1; i < colors.size(); i++) {
            if (color == colors.get(i)) {
                selectedPosition = i;
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }


    public interface OnColorSelectedListener {
        void onColorSelected(int position, int color);
    }

    public class AccentColorViewHolder extends BaseViewHolder {

        ImageView colorView;

        public AccentColorViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view is the ImageView itself.
            colorView = (ImageView) itemView;
        }

        @Override
        protected void bindContent() {

        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            // The color is read at position 0 too, and it is what the listener gets when the
            // palette entry is tapped.
            int color = (int) colors.get(position);
            if (position == 0) {
                colorView.setBackgroundResource(R.drawable.sel_style_highlight_button_dark);
                colorView.setImageResource(R.drawable.ic_color_pannel_light);
                // Holders are recycled, so a view that last showed a tinted circle would otherwise
                // keep that tint on the palette icon.
                colorView.clearColorFilter();
            } else {
                colorView.setImageResource(R.drawable.ic_vec_circle_24);
                colorView.setColorFilter(color);
                if (position == selectedPosition) {
                    MusicUtils.setTintedBackground(context, colorView, R.drawable.shape_bg_item_accent_color, color);
                } else {
                    // Drops a highlight background a recycled view may still carry.
                    colorView.setBackground(null);
                }
            }
            // The click listener captures this bind's position and color, so it is replaced on
            // every bind.
            colorView.setOnClickListener((v) -> onItemClick(position, color, v));
        }

        private void onItemClick(int position, int color, View v) {
            // Taps on the highlighted swatch do nothing. A tap on position 0 leaves the highlight
            // alone but still reaches the listener, unless selectedPosition is 0, which is its
            // value before anything sets it.
            if (position != selectedPosition) {
                if (position > 0) {
                    int last = selectedPosition;
                    selectedPosition = position;
                    if (last > 0) {
                        notifyItemChanged(last);
                    }
                    notifyItemChanged(selectedPosition);
                }

                if (listener != null) {
                    listener.onColorSelected(position, color);
                }
            }
        }
    }

}
