/*
 * RecyclerView adapter that shows each Folder of a caller-supplied list as a row with its name,
 * path and two image buttons, and forwards button taps to a FolderActionListener.
 * onCreateViewHolder inflates a row and builds a ViewHolder, whose constructor binds the views and
 * picks the show-button icon from hideMode. onBindViewHolder goes through bindHolder to
 * bindPosition, which the ViewHolder overrides to fill the texts and attach the click handlers. A
 * tap on the show button also records the folder in selectedFolders, which is kept until
 * clearSelection.
 */
package music.mp3.player.musicplayer.ui.exclude.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import listener.FolderActionListener;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Folder;

import app.ui.songlist.BaseViewHolder;

public class FolderSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    private boolean hideMode;
    /**
     * Held by reference, not copied, so the owner can refill this same list and then call
     * notifyDataSetChanged.
     */
    private List folders;
    /**
     * A folder is added once per tap with no check for duplicates, so tapping the same row twice
     * lists it twice.
     */
    private List selectedFolders = new ArrayList<>();
    private FolderActionListener listener;

    public FolderSelectAdapter(Context context, List folders, boolean hideMode, FolderActionListener listener) {
        this.context = context;
        this.folders = folders;
        this.hideMode = hideMode;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Rebinds every visible row after emptying the selection.
     */
    public void clearSelection() {
        selectedFolders.clear();
        notifyDataSetChanged();
    }

    public List getFolders() {
        return folders;
    }

    /**
     * Returns the live list, so callers see later taps and clears.
     */
    public List getSelectedFolders() {
        return selectedFolders;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindPosition(position);
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_item_folder_show_hide, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ViewHolder, a
        // BaseViewHolder.
        bindHolder((BaseViewHolder) holder, position);
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.tv_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.tv_folder_path)
        TextView tvItemFolderPath;
        @BindView(R.id.mp_btn_show)
        ImageButton btnShow;
        @BindView(R.id.mp_btn_info)
        ImageButton btnInfo;

        /**
         * hideMode is read from the enclosing adapter when the holder is built, so every row of
         * one adapter gets the same icon.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            if (hideMode) {
                btnShow.setImageResource(R.drawable.ic_close_search_box);
            } else {
                btnShow.setImageResource(R.drawable.ic_add);
            }
        }

        private void onShowClicked(Folder folder, int position, View v) {
            selectedFolders.add(folder);
            // listener is called with no null check, so the adapter must be constructed with a
            // non-null one.
            listener.onFolderHide(position, folder);

        }

        private void onInfoClicked(int position, Folder folder, View view) {
            listener.onFolderInfo(position, folder);
        }

        @Override
        protected void bindContent() {
            tvItemFolderTitle.setText("");
            tvItemFolderPath.setText("");
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            // position must be a valid index into folders, and each element must be a Folder or
            // the cast throws.
            Folder folder = (Folder) folders.get(position);
            tvItemFolderTitle.setText(folder.getName());
            tvItemFolderPath.setText(folder.getPath());

            // Handlers are replaced on each bind, so a recycled row reports the folder and
            // position captured at its latest bind.
            btnShow.setOnClickListener(view -> onShowClicked(folder, position, view));

            btnInfo.setOnClickListener(view -> onInfoClicked(position, folder, view));
        }
    }
}
