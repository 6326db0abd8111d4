/*
 * Feeds a list of Folder objects into a RecyclerView, one row per folder, and keeps track of the
 * folders the user has ticked. viewMode decides which controls a row gets: modes 1 and 2 hide the
 * more button, mode 2 also shows a checkbox, and any other value shows the more button. Row taps,
 * more-button taps and checkbox changes all go to the FolderActionListener passed to the
 * constructor, and each call is skipped when that listener is null. The folder list is held by
 * reference, so its owner edits it and then calls notifyDataSetChanged; getSectionName supplies
 * the fast-scroll letters.
 */
package music.mp3.player.musicplayer.ui.folder.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.ItemClickListener;

import com.utility.UtilsLib;

import app.settings.AppSettings;

import folderlist.FolderActionListener;

import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.ui.alphabetfastscroll.FastScrollRecyclerView;

import app.ui.songlist.BaseViewHolder;

public class FolderAdapter extends RecyclerView.Adapter
        implements FastScrollRecyclerView.SectionIndexer {

    private Context context;
    /**
     * The caller's own list, not a copy, so changes the caller makes show up at the next bind.
     */
    private List folders;
    /**
     * Filled only by mode-2 checkboxes; contains and remove match folders through Folder.equals.
     */
    private ArrayList selectedFolders;
    private FolderActionListener listener;
    private int viewMode = 0;

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.tv_folder_path)
        TextView tvItemFolderPath;
        @BindView(R.id.tv_folder_time_created)
        TextView tvItemFolderCreated;
        @BindView(R.id.ib_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(R.id.cb_select)
        CheckBox checkbox;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * The position passed on is the one from the bind that set the click listener.
         */
        private void onMoreClicked(Folder folder, int position, View view) {
            if (listener != null) {
                listener.onFolderMoreClicked(view, folder, position);
            }
        }

        @Override
        protected void bindContent() {
            // Blanks the three texts so a reused row shows nothing from its previous folder until
            // bindPosition sets them again.
            tvItemFolderTitle.setText("");
            tvItemFolderPath.setText("");
            tvItemFolderCreated.setText("");
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            final Folder folder = (Folder) folders.get(position);
            // AppSettings.divLineHidden is read on every bind, so a change to it reaches rows as
            // they are rebound.
            if (AppSettings.divLineHidden) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            tvItemFolderTitle.setText(folder.getName());
            tvItemFolderPath.setText(folder.getPath());
            // The creation time is formatted as day/month/year, so the 3rd of May of year Y reads
            // "03/05/Y".
            tvItemFolderCreated.setText(UtilsLib.getDateTime(folder.getCreated(), "dd/MM/yyyy"));

            // modes 1 and 2 hide the per-item menu
            if (viewMode == 2
                    || viewMode == 1) {
                ibItemFolderMore.setVisibility(View.GONE);
            } else {
                ibItemFolderMore.setVisibility(View.VISIBLE);
                // The lambda keeps this bind's folder and position, so they stay correct only
                // while every list change is followed by a rebind.
                ibItemFolderMore.setOnClickListener(view -> onMoreClicked(folder, position, view));
            }

            itemView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    if (listener != null) {
                        listener.onFolderClicked(folder);
                    }
                }
            });

            // mode 2 shows a selection checkbox
            if (viewMode == 2) {
                checkbox.setVisibility(View.VISIBLE);
                // A reused row still carries the listener for its previous folder; without
                // removing it first, the setChecked call below would fire it and add or remove the
                // wrong folder.
                checkbox.setOnCheckedChangeListener(null);
                // The tick comes from selectedFolders rather than the view, so a selected folder
                // scrolled off and back in shows as checked again.
                checkbox.setChecked(selectedFolders.contains(folder));
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedFolders.add(folder);
                            if (listener != null) {
                                listener.onFolderChecked(folder);
                            }
                        } else {
                            selectedFolders.remove(folder);
                            if (listener != null) {
                                listener.onFolderUnchecked(folder);
                            }
                        }
                    }
                });
            } else {
                // Outside mode 2 the checkbox is hidden; any listener from an earlier mode-2 bind
                // stays attached but cannot be reached.
                checkbox.setVisibility(View.GONE);
            }
        }

    }

    public FolderAdapter(Context context, List folders, FolderActionListener listener) {
        // Uses mode 0, which shows the more button and no checkbox.
        this(context, folders, listener, 0);
    }

    public FolderAdapter(Context context, List folders, FolderActionListener listener, int mode) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
        this.selectedFolders = new ArrayList<>();
        this.viewMode = mode;
    }

    @Override
    public String getSectionName(int position) {
        // Positions at or past the end give an empty section name instead of failing.
        if (position >= folders.size()) {
            return "";
        }
        // First letter of the folder name, upper-cased: a folder named "music" gives "M".
        return String.valueOf((((Folder) folders.get(position)).getName()).charAt(0)).toUpperCase();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * After the set is emptied, every row is rebound so all checkboxes show as unchecked.
     */
    public void clearSelection() {
        selectedFolders.clear();
        notifyDataSetChanged();
    }

    public ArrayList getSelectedFolders() {
        // Returns the live list, so a caller that changes it also changes what the rows show as
        // ticked.
        return selectedFolders;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.view_item_folder, parent, false));
    }

    /**
     * Does not notify, so rows already bound keep their old controls until they are bound again;
     * ListFolderFragment calls it before attaching the adapter.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ViewHolder, a
        // BaseViewHolder.
        bindHolder((BaseViewHolder) holder, position);
    }
}
