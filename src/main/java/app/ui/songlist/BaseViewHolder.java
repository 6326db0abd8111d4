package app.ui.songlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base ViewHolder that stores its adapter position before binding.
 * Subclasses implement {@link #bindContent()} to handle layout-specific UI binding.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * The last position given to bindPosition, and 0 before the first bind.
     */
    private int position;

    /**
     * Creates a ViewHolder for the given item view.
     *
     * @param itemView the inflated layout for this item
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Implements layout-specific UI binding.
     * Called by {@link #bindPosition(int)} after the position is stored.
     */
    protected abstract void bindContent();

    /**
     * Binds the item content to the view based on position.
     *
     * @param position the adapter position of this item
     */
    public void bindPosition(int position) {
        // Stored before bindContent, so the value is already current while binding runs.
        this.position = position;
        bindContent();
    }
}
