/*
 * Supplies the rows of the list-type dropdown, showing one string from items in each row and
 * reporting a tapped row's string and position to the ItemSelectListener given at construction.
 * onCreateViewHolder inflates a row, onBindViewHolder hands the position to the holder, and the
 * holder reads items, sets its title and installs the click handler.
 */
package music.mp3.player.musicplayer.ui.selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import music.mp3.player.musicplayer.R;

import app.ui.songlist.BaseViewHolder;

public class DropdownAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from the caller; each element is cast to String when bound, so a
     * non-String element throws ClassCastException.
     */
    private List items;
    private Context context;
    private int selectedPosition = 0;
    private ItemSelectListener listener;

    //constructor for the adapter
    public DropdownAdapter(Context context, List items, ItemSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                 int position) {
        // Every holder this adapter creates is a ViewHolder, which extends BaseViewHolder, so the
        // cast holds.
        bindItem((BaseViewHolder) viewHolder, position);
    }

    public void bindItem(BaseViewHolder baseViewHolder,
                         int position) {
        baseViewHolder.bindPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int position) {
        // Under RecyclerView's contract the second argument is the view type; it is ignored
        // because all rows share one layout. Inflating with attachToRoot false leaves attaching
        // the row to RecyclerView.
        return new ViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.view_item_dropdown_selector,
                                viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    //view holder for a dropdown item
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.mp_tvTitle)
        TextView tvTitle;
        @BindView(R.id.mp_item_main)
        LinearLayout item_main;

        View rootView;
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            rootView = view;
        }

        /**
         * Only the item text and its position reach the listener; the clicked view is not passed
         * on.
         */
        private void selectItem(String item, int position, View view) {
            listener.onItemSelected(item, position);
        }

        @Override
        protected void bindContent() {

        }

        @Override
        public void bindPosition(int position) {
            // The lambda captures this bind's text and position; when the holder is recycled, the
            // next bind replaces the listener, so a click always reports the row's current item.
            String tempItem = (String) items.get(position);
            tvTitle.setText(tempItem);

            rootView.setOnClickListener(view -> selectItem(tempItem, position, view));

        }
    }

    //interface for the item select
    public interface ItemSelectListener{
        void onItemSelected(String item, int position);
    }
}
