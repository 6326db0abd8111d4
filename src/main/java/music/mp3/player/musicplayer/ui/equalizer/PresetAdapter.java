/*
 * Lists equalizer presets in a RecyclerView, one title row per preset, and reports taps through
 * OnPresetClickListener. Each row's ViewHolder reads its preset from the shared presets list on
 * bind. The row at selectedPosition gets an accent-tinted background from the current theme and
 * the other rows a plain one. The adapter keeps the list as passed in, so its contents at bind
 * time decide what is shown.
 */
package music.mp3.player.musicplayer.ui.equalizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import audio.effects.EqualizerPreset;

import app.util.MusicUtils;

import java.util.List;

import music.mp3.player.musicplayer.R;

import app.ui.songlist.BaseViewHolder;

import theme.ThemeManager;

public class PresetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Elements are cast to EqualizerPreset when bound.
     */
    private List presets;
    private OnPresetClickListener listener;
    /**
     * Row shown as selected; starts at the first preset.
     */
    private int selectedPosition = 0;

    public interface OnPresetClickListener {
        void onPresetClick(EqualizerPreset preset, int position);
    }

    public PresetAdapter(Context context, List presets, OnPresetClickListener listener) {
        this.context = context;
        this.presets = presets;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    public void bindPresetViewHolder(final BaseViewHolder holder, final int position) {
        holder.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_item_equalizer_preset, viewGroup, false));
    }

    public void setSelectedPosition(int position) {
        // Only stores the index; rows change their background when they are rebound, so the caller
        // has to trigger a refresh.
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as a BaseViewHolder, so the cast holds.
        bindPresetViewHolder((BaseViewHolder) holder, position);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.mp_item_main)
        LinearLayout item_main;
        @BindView(R.id.mp_tvTitle)
        TextView tvTitle;
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }

        @Override
        protected void bindContent() {
        }

        @Override
        public void bindPosition(int position) {
            EqualizerPreset preset = (EqualizerPreset) presets.get(position);
            tvTitle.setText(preset.getName());
            if (selectedPosition == position) {
                MusicUtils.setTintedBackground(context, tvTitle, R.drawable.shape_bg_eq_item_selected, ThemeManager.getCurrentTheme(context).getAccentColor());
            } else {
                tvTitle.setBackgroundResource(R.drawable.shape_bg_eq_item);
            }

            // The lambda captures the position at bind time, and that position is what the click
            // reports.
            rootView.setOnClickListener(v -> onItemClick(preset, position, v));

        }

        private void onItemClick(EqualizerPreset preset, int position, View v) {
            listener.onPresetClick(preset, position);
        }
    }
}
