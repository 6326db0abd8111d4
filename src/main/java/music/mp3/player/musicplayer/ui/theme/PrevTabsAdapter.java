/*
 * Supplies the sample tab strip in the theme preview. Its titles are the R.array.titles strings
 * plus a settings title added at the end. The first item is drawn as selected, with a background
 * tinted in the accent color and the selected text color; every other item has no background and
 * the unselected color. The colors are plain fields read at bind time, so they must be set before
 * items bind, and later changes appear only when items rebind, for example through refreshFirstTab
 * for the first one.
 */
package music.mp3.player.musicplayer.ui.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.MusicUtils;

import java.util.Arrays;

import music.mp3.player.musicplayer.R;

import app.ui.songlist.BaseViewHolder;

public class PrevTabsAdapter extends RecyclerView.Adapter {

    private String[] tabTitles;
    private Context context;
    private int accentColor;
    private int selectedTextColor;
    private int unselectedTextColor;

    public PrevTabsAdapter(Context context) {
        this.context = context;

        tabTitles = context.getResources().getStringArray(R.array.titles);
        // The array grows by one slot for the settings tab; for example, four titles become five,
        // with settings last.
        tabTitles = Arrays.copyOf(tabTitles, tabTitles.length + 1);
        tabTitles[tabTitles.length - 1] = context.getResources().getString(R.string.title_home_tab_settings);
    }

    @Override
    public int getItemCount() {
        return tabTitles.length;
    }

    public void refreshFirstTab() {
        notifyItemChanged(0);
    }

    /**
     * onBindViewHolder also calls this, and it hands the work to the holder's bindPosition.
     */
    public void bindTab(BaseViewHolder vhol, int position) {
        vhol.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_tab_preview, parent, false);
        return new ViewHolder(view);
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ViewHolder.
        bindTab((BaseViewHolder) holder, position);
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.mp_tv_prev_tab_name)
        TextView tvTabName;
        @BindView(R.id.bg_item_preview)
        LinearLayout lnBgItem;

        public ViewHolder(View itemView) {
            super(itemView);

            // Fills the @BindView fields through PrevTabsAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);

        }

        @Override
        protected void bindContent() {
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);

            tvTabName.setText(tabTitles[position]);
            // The first tab is shown as the selected one
            if (position == 0) {
                MusicUtils.setTintedBackground(context, lnBgItem, R.drawable.shape_bg_item_tab_theme_preview,
                        accentColor);
                tvTabName.setTextColor(selectedTextColor);
            } else {
                // The background is cleared because a recycled view may still carry the first
                // tab's tinted background.
                lnBgItem.setBackground(null);
                tvTabName.setTextColor(unselectedTextColor);
            }
        }
    }

}
