/*
 * Drives drag-to-reorder for the song list by passing ItemTouchHelper events to an
 * ItemMoveListener, which SongAdapter implements. Drags are limited to up and down. A drag must be
 * started from code, since long-press dragging is off. Each move step the helper reports goes
 * straight to the listener, which updates the data and the view.
 */
package music.mp3.player.musicplayer.ui.songs;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SongItemTouchCallback extends ItemTouchHelper.Callback {

    public interface ItemMoveListener {
        void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);
        void onItemSwiped(int position);
    }

    private ItemMoveListener listener;

    public SongItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false means a drag begins only when startDrag is called, as the adapter's drag
        // handle does.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Zero swipe flags turn swiping off, so only vertical drags are possible.
        int swipeFlags = 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                  RecyclerView.ViewHolder viewHolder,
                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // fade the row out while it is swiped
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float alpha = 1f - Math.abs(dX) / recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                     RecyclerView.ViewHolder viewHolder,
                     RecyclerView.ViewHolder target) {
        listener.onItemMove(viewHolder, target);
        // Returning true tells the helper the move has been applied, so the drag goes on from the
        // new position.
        return true;
    }
}
