/*
 * Draws a scroll track and thumb along the list's right edge, or its left edge in right-to-left
 * layouts; they appear on scroll and hide after a delay. Scrolling moves the thumb in proportion
 * to the scroll offset. Pressing near the thumb starts a drag, in which the thumb's position is
 * mapped back to an adapter position and scrolled to, and the popup shows that item's section name
 * when the adapter is a SectionIndexer. The dragging flag switches the touch handling and stops
 * scroll events from moving the thumb during a drag.
 */
package music.mp3.player.musicplayer.ui.alphabetfastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a draggable scroll thumb. While the thumb is dragged, a popup shows the
 * section name that the adapter gives for the first visible item (see {@link SectionIndexer}).
 */
public class FastScrollRecyclerView extends RecyclerView {

    /**
     * Implemented by adapters that name the section of an item, e.g. its first letter.
     */
    public interface SectionIndexer {
        String getSectionName(int position);
    }

    /**
     * Delay after the last scroll or drag before the thumb hides.
     */
    private static final int HIDE_DELAY_MS = 1500;

    private final FastScrollPopup popup;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect thumbRect = new Rect();
    private final int scrollBarWidth;
    private final int thumbHeight;
    /**
     * Extra margin on every side of the thumb within which a press still starts a drag.
     */
    private final int touchInset;
    private boolean dragging = false;
    private boolean thumbVisible = false;
    /**
     * Top of the thumb in pixels, kept between 0 and the view height minus thumbHeight.
     */
    private int thumbTop = 0;
    /**
     * Distance from the thumb's top to the press, kept so the thumb does not jump under the
     * finger.
     */
    private int touchOffset = 0;

    private final Runnable hideThumb = new Runnable() {
        @Override
        public void run() {
            if (!dragging) {
                thumbVisible = false;
                invalidate();
            }
        }
    };

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollBarWidth = ViewUtils.dpToPx(getResources(), 4f);
        thumbHeight = ViewUtils.dpToPx(getResources(), 52f);
        touchInset = ViewUtils.dpToPx(getResources(), 16f);
        thumbPaint.setColor(Color.GRAY);
        trackPaint.setColor(0x1F000000);
        popup = new FastScrollPopup(getResources(), this);
        popup.setBackgroundColor(Color.GRAY);
        popup.setTextColor(Color.WHITE);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While dragging, thumbTop follows the finger; the scrolling done by moveThumbTo
                // would otherwise reset it from the scroll offset.
                if (!dragging) {
                    updateThumbFromScroll();
                    showThumb();
                }
            }
        });
    }

    public void setPopupBgColor(int color) {
        popup.setBackgroundColor(color);
    }

    public void setPopupTextColor(int color) {
        popup.setTextColor(color);
    }

    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    public int getScrollBarWidth() {
        return scrollBarWidth;
    }

    public int getScrollBarThumbHeight() {
        return thumbHeight;
    }

    /**
     * False with no items or when everything fits on screen, so a short list never shows a thumb.
     */
    private boolean canScrollContent() {
        return getAdapter() != null && getAdapter().getItemCount() > 0
                && computeVerticalScrollRange() > getHeight();
    }

    private int thumbLeft() {
        return ViewUtils.isRtl(getResources()) ? 0 : getWidth() - scrollBarWidth;
    }

    private void showThumb() {
        thumbVisible = canScrollContent();
        // Removing the pending hide first restarts the delay, so the thumb stays visible while
        // scrolling continues.
        removeCallbacks(hideThumb);
        postDelayed(hideThumb, HIDE_DELAY_MS);
        invalidate();
    }

    private void updateThumbFromScroll() {
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        int available = getHeight() - thumbHeight;
        if (range <= 0 || available <= 0) {
            thumbTop = 0;
            return;
        }
        // Example: a range of 2000, a height of 1000 and a thumb of 52 leave 948 free pixels, so
        // an offset of 1000 puts the thumb at 474. The long cast keeps the product from
        // overflowing on long lists.
        thumbTop = (int) ((long) computeVerticalScrollOffset() * available / range);
    }

    @Override
    public void draw(Canvas c) {
        // Drawn after super.draw, so the track, thumb and popup lie over the children.
        super.draw(c);
        if (!thumbVisible && !dragging) {
            return;
        }
        int left = thumbLeft();
        c.drawRect(left, 0, left + scrollBarWidth, getHeight(), trackPaint);
        thumbRect.set(left, thumbTop, left + scrollBarWidth, thumbTop + thumbHeight);
        c.drawRect(thumbRect, thumbPaint);
        popup.draw(c);
    }

    private boolean isOnThumb(float x, float y) {
        int left = thumbLeft();
        return x >= left - touchInset && x <= left + scrollBarWidth + touchInset
                && y >= thumbTop - touchInset && y <= thumbTop + thumbHeight + touchInset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A press starts a drag only if the thumb is showing; taking the event here keeps the list
        // from scrolling with the finger.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && thumbVisible && canScrollContent()
                && isOnThumb(e.getX(), e.getY())) {
            startDrag(e);
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveThumbTo((int) e.getY() - touchOffset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing hides the popup and restarts the hide delay for the thumb.
                dragging = false;
                popup.animateVisibility(false);
                showThumb();
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent e) {
        dragging = true;
        touchOffset = (int) e.getY() - thumbTop;
        // The parent may no longer take the gesture, and any fling is stopped so it does not fight
        // the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        stopScroll();
        // The popup shows only for adapters that name their sections.
        popup.animateVisibility(getAdapter() instanceof SectionIndexer);
        moveThumbTo(thumbTop);
    }

    private void moveThumbTo(int top) {
        int available = getHeight() - thumbHeight;
        if (available <= 0) {
            return;
        }
        thumbTop = Math.max(0, Math.min(top, available));
        int itemCount = getAdapter().getItemCount();
        // Maps the thumb linearly onto the items: with 101 items and 948 free pixels, a thumb at
        // 474 scrolls to position 50, and one at 948 scrolls to the last item.
        int position = (int) ((long) thumbTop * (itemCount - 1) / available);
        // A LinearLayoutManager puts the item at the top of the list; other managers only bring it
        // into view.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        if (getAdapter() instanceof SectionIndexer) {
            String section = ((SectionIndexer) getAdapter()).getSectionName(position);
            popup.setText(section == null ? "" : section);
        }
        // The popup's bottom edge sits at the thumb's centre.
        popup.updateBounds(this, thumbTop);
        invalidate();
    }
}
