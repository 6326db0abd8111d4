package guide;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An implementation of RecyclerView OnScrollListener that monitors the scroll and fires hide()
 * and show() events.
 */
public abstract class ScrollToggleListener extends RecyclerView.OnScrollListener {

    /**
     * Accumulates scroll only in the direction that would flip visibility; reset to zero after
     * each toggle.
     */
    private int scrollDistance = 0;
    private boolean visible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Toggle between hidden and shown once the accumulated scroll passes the threshold.
        final int SCROLL_THRESHOLD = 80;
        // The check runs before adding dy, so the toggle fires on the event after the threshold is
        // passed; e.g. 50 then 40 gives 90, hidden on the third event.
        if (scrollDistance > SCROLL_THRESHOLD && visible) {
            hide();
            visible = false;
            scrollDistance = 0;
        } else if (scrollDistance < -SCROLL_THRESHOLD && !visible) {
            show();
            visible = true;
            scrollDistance = 0;
        }

        // Scrolling back toward the current state is ignored rather than subtracted, so partial
        // reversals do not cancel progress.
        if ((visible && dy > 0) || (!visible && dy < 0)) {
            scrollDistance += dy;
        }
    }

    public abstract void hide();

    public abstract void show();
}
