/*
 * Draws the letter bubble shown during fast scrolling in a FastScrollRecyclerView. The view calls
 * updateBounds with the thumb's y position to place the bubble and get the area to repaint, then
 * calls draw to paint a rounded shape with centred text at those bounds. The bubble fades in and
 * out through an ObjectAnimator on the alpha property, and the setters that change paint style or
 * size invalidate the current bounds. Nothing is drawn or sized while alpha is zero or the text is
 * empty.
 */
package music.mp3.player.musicplayer.ui.alphabetfastscroll;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.annotation.Keep;

public class FastScrollPopup {
    private static final int ANIMATION_DURATION_IN = 200;
    private static final int ANIMATION_DURATION_OUT = 150;
    /**
     * Shape 1 gives a round bubble centred in the list. Any other value gives a bubble placed
     * beside the scrollbar with one square corner.
     */
    public static final int SHAPE_CIRCLE = 1;

    private FastScrollRecyclerView recyclerView;
    private Resources resources;

    private int shape;
    private int popupSize;
    private int popupRadius;

    private Paint backgroundPaint;
    private Paint textPaint;
    private Path path = new Path();
    private RectF rectF = new RectF();
    private Rect bounds = new Rect();
    private Rect dirtyRect = new Rect();
    private Rect tempRect = new Rect();
    private Rect textBounds = new Rect();
    private int backgroundColor = 0xFF000000;
    private float alpha = 1f;
    private boolean visible;
    private ObjectAnimator alphaAnimator;
    private String text;

    FastScrollPopup(Resources resources, FastScrollRecyclerView rv) {
        this.resources = resources;
        recyclerView = rv;
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text starts transparent, and draw sets its alpha from the fade value on each frame.
        textPaint.setAlpha(0);
        setTextSize(ViewUtils.spToPx(this.resources, 44f));
        setPopupSize(ViewUtils.dpToPx(this.resources, 88f));
    }

    /**
     * Path radii come as eight values, one x/y pair per corner, clockwise from top-left. In
     * left-to-right layouts the bottom-right pair is zero, and in right-to-left layouts the
     * bottom-left pair is zero, so the square corner faces the scrollbar side.
     */
    private float[] buildCornerRadii() {
        if (shape == SHAPE_CIRCLE) {
            return new float[]{popupRadius, popupRadius, popupRadius, popupRadius, popupRadius, popupRadius, popupRadius, popupRadius};
        } else if (ViewUtils.isRtl(resources)) {
            return new float[]{popupRadius, popupRadius, popupRadius, popupRadius, popupRadius, popupRadius, 0, 0};
        } else {
            return new float[]{popupRadius, popupRadius, popupRadius, popupRadius, 0, 0, popupRadius, popupRadius};
        }
    }

    public void animateVisibility(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", visible ? 1f : 0f);
            alphaAnimator.setDuration(visible ? ANIMATION_DURATION_IN : ANIMATION_DURATION_OUT);
            alphaAnimator.start();
        }
    }

    public void draw(Canvas c) {
        if (!hasContent()) {
            return;
        }

        int restoreCount = c.save();
        // The canvas is moved to the bubble's corner so the path can be built at the origin from
        // bounds shifted to 0,0.
        c.translate(bounds.left, bounds.top);

        // Draw the background
        tempRect.set(bounds);
        tempRect.offsetTo(0, 0);
        path.reset();
        rectF.set(tempRect);

        float[] radii = buildCornerRadii();
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        // The fade scales the colour's own alpha; for example, an opaque background at fade 0.5
        // gets alpha 127.
        backgroundPaint.setAlpha((int) (Color.alpha(backgroundColor) * alpha));
        textPaint.setAlpha((int) (255 * alpha));
        c.drawPath(path, backgroundPaint);

        // x centres the measured text width. y is the baseline, placed at the height minus half
        // the free vertical space; for example, an 88 px bubble with 40 px text gives 88 − 24 =
        // 64.
        c.drawText(text,
                (bounds.width() - textBounds.width()) / 2, // x
                bounds.height() - (bounds.height() - textBounds.height()) / 2, // y
                textPaint);

        c.restoreToCount(restoreCount);
    }

    public boolean hasContent() {
        return alpha > 0f && !TextUtils.isEmpty(text);
    }

    public void setPopupSize(int size) {
        popupSize = size;
        // The radius is half the size, so a square bubble of 88 px becomes a full circle.
        popupRadius = popupSize / 2;
        recyclerView.invalidate(bounds);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundPaint.setColor(color);
        recyclerView.invalidate(bounds);
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    @Keep
    public float getAlpha() {
        return alpha;
    }

    @Keep
    public void setAlpha(float a) {
        alpha = a;
        recyclerView.invalidate(bounds);
    }

    public void setText(String value) {
        // value must not be null, since equals is called on it. The right edge is replaced with
        // the measured advance width, which both the centring in draw and the bubble width in
        // updateBounds use.
        if (!value.equals(text)) {
            text = value;
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            textBounds.right = (int) (textBounds.left + textPaint.measureText(text));
        }
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        recyclerView.invalidate(bounds);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        recyclerView.invalidate(bounds);
    }

    public void setTypeface(Typeface tf) {
        textPaint.setTypeface(tf);
        recyclerView.invalidate(bounds);
    }

    /**
     * Returns the union of the old and new bounds so the caller can repaint both. When there is no
     * content, the bounds become empty.
     */
    public Rect updateBounds(FastScrollRecyclerView rv, int anchorY) {
        dirtyRect.set(bounds);
        if (hasContent()) {
            int trackPadding = rv.getScrollBarWidth();
            // These are integer steps, so the padding is a multiple of 5. For example, (88 − 40) /
            // 10 = 4 and 4 × 5 = 20, giving a width of at least 88 or the text width plus 40.
            int textVerticalPadding = Math.round((popupSize - textBounds.height()) / 10) * 5;
            int popupWidth = Math.max(popupSize, textBounds.width() + 2 * textVerticalPadding);
            int popupHeight = popupSize;
            if (shape == SHAPE_CIRCLE) {
                bounds.left = (rv.getWidth() - popupWidth) / 2;
                bounds.right = bounds.left + popupWidth;
                bounds.top = (rv.getHeight() - popupHeight) / 2;
            } else {
                if (ViewUtils.isRtl(resources)) {
                    bounds.left = (2 * rv.getScrollBarWidth());
                    bounds.right = bounds.left + popupWidth;
                } else {
                    bounds.right = rv.getWidth() - (2 * rv.getScrollBarWidth());
                    bounds.left = bounds.right - popupWidth;
                }
                // This puts the bubble's bottom half a thumb below the anchor. It is then clamped
                // so the bubble stays at least one scrollbar width inside the top and bottom of
                // the list.
                bounds.top = anchorY - popupHeight + (rv.getScrollBarThumbHeight() / 2);
                bounds.top = Math.max(trackPadding, Math.min(
                        bounds.top, rv.getHeight() - trackPadding - popupHeight));
            }
            bounds.bottom = bounds.top + popupHeight;
        } else {
            bounds.setEmpty();
        }
        dirtyRect.union(bounds);
        return dirtyRect;
    }

}
