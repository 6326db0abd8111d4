/*
 * Adapter for the horizontal theme strip. Row 0 is the add-custom tile, and row p for p from 1
 * shows themes.get(p - 1), so selectedIndex is a themes index that gets offset by one whenever a
 * row is notified. Clicks go back through ThemeSelectionListener. The add tile asks for a new
 * custom theme and a theme row selects its theme. The remove icon on a custom image theme asks the
 * listener to remove it, and the listener then calls removeTheme.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.content.Context;
import android.graphics.Color;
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

import app.ui.songlist.BaseViewHolder;

import theme.ThemeColors;
import theme.ThemeManager;

public class ThemeAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private List<ThemeColors> themes;
    /**
     * Index into themes, not an adapter position; -1 when no entry matched the current theme.
     */
    private int selectedIndex;
    private ThemeSelectionListener listener;
    private ThemeColors selectedTheme;
    /**
     * The theme that was current when the adapter was built; an image theme equal to it never
     * shows a remove icon.
     */
    private ThemeColors defaultTheme;

    public interface ThemeSelectionListener {
        void onThemeSelected(ThemeColors theme);
        void onRemoveTheme(int index, ThemeColors theme);
        void onAddCustomTheme();
    }

    public ThemeAdapter2(Context context, List<ThemeColors> themes, ThemeSelectionListener listener) {
        this.context = context;
        this.themes = themes;
        this.listener = listener;
        defaultTheme = ThemeManager.getCurrentTheme(context);
        selectedTheme = defaultTheme;
        // indexOf relies on ThemeColors.equals and gives -1 if no entry matches, which leaves
        // every row unchecked.
        selectedIndex = themes.indexOf(selectedTheme);
    }

    @Override
    public int getItemCount() {
        // One extra row for the add tile at position 0.
        return themes.size() + 1;
    }

    /**
     * Inserts the theme at the front and selects it. Every existing theme shifts up one index, so
     * the whole list is rebound.
     */
    public void addTheme(ThemeColors theme){
        themes.add(0, theme);
        selectedIndex = 0;
        selectedTheme = theme;
        notifyDataSetChanged();
    }

    public ThemeColors getSelectedTheme(){
        return selectedTheme;
    }

    public void bindItem(BaseViewHolder viewHolder, int position) {
        viewHolder.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_theme_bg, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Keeps the selection on the same theme when an earlier entry is removed, e.g. with 3
     * selected, removing index 1 gives 2.
     */
    public void removeTheme(int index){
        themes.remove(index);
        if (selectedIndex > index) {
            selectedIndex -= 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder) viewHolder, position);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_checked)
        View vIconChecked;
        @BindView(R.id.iv_add)
        View vIconAdd;
        @BindView(R.id.iv_remove)
        View vIconRemove;
        @BindView(R.id.fl_bg_item)
        View layoutBg;
        @BindView(R.id.iv_wallpaper)
        ImageView ivWallpaper;
        @BindView(R.id.tv_label_custom)
        TextView tvlbCustom;
        @BindView(R.id.bg_top_add_photo)
        View bgTopAdd;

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

            // Rows are recycled, so each branch sets the visibility of every toggled view and the
            // click listener itself, not only the views it shows.
            if (position == 0) {
                layoutBg.setBackgroundColor(Color.parseColor("#bbbbbb"));
                vIconAdd.setVisibility(View.VISIBLE);
                bgTopAdd.setVisibility(View.VISIBLE);
                tvlbCustom.setVisibility(View.VISIBLE);
                ivWallpaper.setVisibility(View.GONE);
                vIconChecked.setVisibility(View.GONE);
                vIconRemove.setVisibility(View.GONE);
                itemView.setOnClickListener(v -> onAddClick(v));
            } else {

                vIconAdd.setVisibility(View.GONE);
                tvlbCustom.setVisibility(View.GONE);
                bgTopAdd.setVisibility(View.GONE);
                vIconRemove.setVisibility(View.GONE);

                // Shifts past the add tile, so row 1 shows themes[0].
                final int index = position - 1;
                final ThemeColors theme = themes.get(index);
                if (theme.getBackgroundType() == ThemeColors.TYPE_COLOR) {
                    // background color
                    ivWallpaper.setVisibility(View.GONE);
                    int color = theme.getBackgroundColor();
                    layoutBg.setBackgroundColor(color);
                } else if (theme.getBackgroundType() == ThemeColors.TYPE_GRADIENT) {
                    // gradient color
                    int startColor = theme.getBackgroundColor();
                    int endColor = theme.getBackgroundColorEnd();
                    layoutBg.setBackground(MusicUtils.createGradientBackground(context, startColor, endColor));
                    ivWallpaper.setVisibility(View.GONE);
                } else {
                    if (theme.getBackgroundType() == ThemeColors.TYPE_IMAGE_PRESET) {
                        ivWallpaper.setVisibility(View.VISIBLE);
                        layoutBg.setBackgroundResource(R.color.black);
                        MusicUtils.loadResourceImage(context, theme.getBackgroundResId(), R.color.black, ivWallpaper);
                    } else {
                        ivWallpaper.setVisibility(View.VISIBLE);
                        layoutBg.setBackgroundResource(R.color.black);
                        MusicUtils.loadFileImage(context, theme.getBackgroundImagePath(), R.color.black, ivWallpaper);
                        // The remove icon appears only on image-file themes that are neither
                        // selected nor equal to the startup theme.
                        if (index != selectedIndex && !theme.equals(defaultTheme)) {
                            vIconRemove.setVisibility(View.VISIBLE);
                        }
                        vIconRemove.setOnClickListener(v -> onRemoveClick(index, theme, v));
                    }
                }

                if (index == selectedIndex) {
                    vIconChecked.setVisibility(View.VISIBLE);
                } else {
                    vIconChecked.setVisibility(View.GONE);
                }

                itemView.setOnClickListener(v -> onThemeClick(theme, index, v));
            }
        }


        private void onAddClick(View v) {
            listener.onAddCustomTheme();
        }

        /**
         * Updates the selection and rebinds the old and new rows, adding 1 for the add tile and
         * skipping the old row when nothing was selected, then tells the listener.
         */
        private void onThemeClick(ThemeColors theme, int index, View v) {
            selectedTheme = theme;

            int oldIndex = selectedIndex;
            selectedIndex = index;
            if(oldIndex >= 0) {
                notifyItemChanged(oldIndex + 1);
            }
            notifyItemChanged(selectedIndex + 1);

            listener.onThemeSelected(theme);
        }

        private void onRemoveClick(int index, final ThemeColors theme, View v) {
            listener.onRemoveTheme(index, theme);
        }
    }
}
