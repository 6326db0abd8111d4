/*
 * Draws a vertical equalizer slider with three parts: a rounded background track, an
 * accent-colored fill from the thumb down to the bottom, and a thumb bitmap whose center sits at
 * the pixel position progressY. The value and progressY are kept in step by progressToY and
 * getProgress, which map between minValue..maxValue and the span from half a thumb height below
 * the top to half a thumb height above the bottom. Touch handling either drags the thumb by finger
 * deltas or, after a short tap on the track, jumps it to the tapped point, and reports changes
 * through Listener. setProgressAnimated moves the thumb from code, optionally animating it through
 * ProgressAnimatorListener.
 */
package music.mp3.player.musicplayer.ui.equalizer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import music.mp3.player.musicplayer.R;

public class EqualizerSeekBar extends View {

    /**
     * The order of these attributes sets the TypedArray indices read in the constructor: 0 is the
     * fill color, 1 the thumb drawable and 2 the track color.
     */
    public final static int[] styleableAttrs = {
            R.attr.selectColor,
            R.attr.slidePic,
            R.attr.unSelectColor,
    };

    private Paint bitmapPaint;
    private float lastTouchY;
    private Listener listener;
    private int trackColor;
    private int activeColor;
    private Bitmap thumbBitmap;
    private float trackWidth;
    private float thumbWidth;
    private Paint trackPaint;
    private Paint activePaint;
    /**
     * Y of the thumb center in view pixels; drawing and getProgress work from this, not from
     * currentValue.
     */
    private float progressY;

    private int maxValue = 100;
    private int minValue = 0;
    /**
     * Last value set from code or derived from touch; onMeasure turns it into progressY, and the
     * next animation starts from it.
     */
    private int currentValue;

    private float downX;
    private boolean dragging;
    /**
     * Set when a down lands on the track but off the thumb; only then can the matching up count as
     * a tap.
     */
    private boolean tapCandidate;
    private long downTime;
    private float touchSlop;
    /**
     * Maximum press length in milliseconds, compared against differences of
     * System.currentTimeMillis.
     */
    private float tapTimeout;

    public EqualizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, styleableAttrs);
        trackColor = a.getColor(2, Color.parseColor("#2B445D"));
        activeColor = a.getColor(0, Color.parseColor("#e6ad0e"));
        Drawable slidePic = a.getDrawable(1);

        if (slidePic instanceof BitmapDrawable)
            thumbBitmap = ((BitmapDrawable) slidePic).getBitmap();
        // When no bitmap drawable is supplied, a bundled image is loaded and scaled to 40 by 40
        // pixels.
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_slider_equalizer);
            thumbBitmap = scaleBitmap(thumbBitmap, 40, 40);
        }
        a.recycle();

        trackWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());
        thumbWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());

        trackPaint = new Paint();
        activePaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);
        activePaint.setColor(activeColor);
        activePaint.setAntiAlias(true);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        tapTimeout = 1000;

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
    }

    private float progressToY(int viewHeight, int progress) {
        // Higher values give a smaller y, so maxValue sits at the top. Example: range 0..100, view
        // height 240, thumb height 40: progress 50 gives 0.5*200+20 = 120, progress 100 gives 20
        // and progress 0 gives 220.
        return (1 - (progress - minValue) / (float) (maxValue - minValue)) * (viewHeight - thumbBitmap.getHeight()) + thumbBitmap.getHeight() / 2f;
    }

    private boolean isOnThumb(float x, float y) {
        // The touch target is generous: it reaches a thumb width beyond each side of the view and
        // one and a half thumb heights above and below the thumb center.
        RectF r = new RectF(0 - thumbBitmap.getWidth(),
                progressY - thumbBitmap.getHeight() * 1.5f,
                getWidth() + thumbBitmap.getWidth(),
                progressY + thumbBitmap.getHeight() * 1.5f);
        return r.contains(x, y);
    }

    private boolean isOnTrack(float x, float y) {
        // Covers the full view height plus one thumb height above the top, widened by a thumb
        // width on each side.
        RectF r = new RectF(0 - thumbBitmap.getWidth(), 0 - thumbBitmap.getHeight(),
                getWidth() + thumbBitmap.getWidth(),
                getHeight());
        return r.contains(x, y);
    }

    private float getMaxProgressPos() {
        // Bottom limit for progressY, matching minValue; getMinProgressPos gives the top limit,
        // matching maxValue.
        return getHeight() - thumbBitmap.getHeight() / 2f;
    }

    private float getMinProgressPos() {
        return thumbBitmap.getHeight() / 2f;
    }

    private void setProgress(int i) {
        progressY = progressToY(getHeight(), i);
        invalidate();
    }

    public void setActiveColor(int color) {
        activeColor = color;
        activePaint.setColor(color);
        // SRC_ATOP recolors the opaque pixels of the thumb bitmap and keeps its shape; the change
        // shows on the next draw.
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The source is recycled whenever a new bitmap is returned, so callers must use only the
        // returned one.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap may hand back the source itself when no scaling is needed
        if (newBM != origin) {
            origin.recycle();
        }
        return newBM;
    }

    public void setRange(int min, int max) {
        this.minValue = min;
        this.maxValue = max;
        // Resets the value to the new minimum without moving progressY; the position follows on
        // the next measure or setProgress call.
        this.currentValue = min;
    }

    public int[] getCurrentCoordinate() {
        return new int[]{getWidth() / 2, (int) progressY,};
    }

    public int getProgress() {
        // Inverse of progressToY, truncated to int. Example: range 0..100, height 240, thumb 40,
        // progressY 120 gives (1 - 100/200)*100 = 50.
        return (int) ((1f - (progressY - thumbBitmap.getHeight() / 2f) / (getHeight() - thumbBitmap.getHeight())) * (maxValue - minValue) + minValue);
    }

    public void setProgressAnimated(int value, boolean animated) {
        if (value < minValue) value = minValue;
        if (value > maxValue) value = maxValue;
        if (animated) {
            // Animates from the previously stored value; each frame truncates the float and calls
            // setProgress.
            ValueAnimator anim = ValueAnimator.ofFloat(currentValue, value);
            anim.addUpdateListener(new ProgressAnimatorListener(this, this));
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(500);
            anim.start();
        } else {
            setProgress(value);
        }
        // Stored at once, before the animation ends, so a quick second call starts from this
        // target rather than from the drawn position.
        currentValue = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - trackWidth) / 2;
        float top = thumbBitmap.getHeight() / 2f;
        RectF backgroundRectF = new RectF(left
                , top
                , left + trackWidth
                , getHeight() - thumbBitmap.getHeight() / 2f);
        left = (getWidth() - thumbWidth) / 2;
        // The fill starts a little above the thumb center (h/2.5 rather than h/2) so that it runs
        // under the thumb, and it always ends at the track bottom.
        top = progressY - thumbBitmap.getHeight() / 2.5f;
        RectF rectF = new RectF(left
                , top
                , left + thumbWidth
                , getHeight() - thumbBitmap.getHeight() / 2f);
        float rx = trackWidth / 2;
        float ry = trackWidth / 2;
        canvas.drawRoundRect(backgroundRectF, rx, ry, trackPaint);
        rx = thumbWidth / 2;
        ry = thumbWidth / 2;
        canvas.drawRoundRect(rectF, rx, ry, activePaint);
        canvas.drawBitmap(thumbBitmap, getWidth() / 2f - thumbBitmap.getWidth() / 2f, progressY - thumbBitmap.getHeight() / 2f, bitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is twice the thumb width; height comes only from an EXACTLY spec and is 0
        // otherwise, so the layout must fix it.
        int w = thumbBitmap.getWidth() * 2;
        int h;
        int height = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY ?
                0 : MeasureSpec.getSize(heightMeasureSpec);
        h = height;
        setMeasuredDimension(w, h);
        // Recomputed here because progressY depends on the height, which is known only now.
        progressY = progressToY(getMeasuredHeight(), currentValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A down on the thumb starts a drag. A down on the track records position and time
                // for a possible tap and skips onTrackingStarted. A down elsewhere still reports
                // tracking started but neither drags nor taps.
                boolean onThumb = isOnThumb(event.getX(), event.getY());
                dragging = onThumb;
                if (!onThumb) {
                    boolean onTrack = isOnTrack(event.getX(), event.getY());
                    tapCandidate = onTrack;
                    if (onTrack) {
                        lastTouchY = event.getY();
                        downX = event.getX();
                        downTime = System.currentTimeMillis();
                        break;
                    }
                }
                lastTouchY = event.getY();
                if (listener != null) {
                    listener.onTrackingStarted(this);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The thumb follows the finger delta, not its absolute position, so grabbing
                    // it off-center does not make it jump.
                    progressY = progressY + event.getY() - lastTouchY;
                    // The position is clamped to the drawable span before the value is read back;
                    // if truncation gives an out-of-range value, the thumb snaps to the exact end
                    // position.
                    if (progressY > getMaxProgressPos()) {
                        progressY = getMaxProgressPos();
                        currentValue = getProgress();
                        if (currentValue < minValue) {
                            currentValue = minValue;
                            setProgress(currentValue);
                        } else {
                            invalidate();
                        }
                    } else {
                        if (progressY < getMinProgressPos()) progressY = getMinProgressPos();
                        currentValue = getProgress();
                        if (currentValue > maxValue) {
                            currentValue = maxValue;
                            setProgress(currentValue);
                        } else {
                            invalidate();
                        }
                    }
                    if (null != listener) {
                        listener.onProgressChanged(this, currentValue);
                    }
                    // Moving the reference point after each move keeps the deltas incremental.
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A short tap on the track moves the thumb to the tapped position
                if (!dragging && tapCandidate) {
                    tapCandidate = false;
                    // lastTouchY still holds the down y here, because moves without dragging never
                    // update it; a tap needs both axes under the system touch slop and a press
                    // shorter than tapTimeout.
                    if (Math.abs(event.getX() - downX) < touchSlop
                            && Math.abs(event.getY() - lastTouchY) < touchSlop
                            && System.currentTimeMillis() - downTime < tapTimeout) {
                        // The thumb center jumps to the tapped y, then the same clamping as in
                        // dragging applies.
                        progressY = event.getY();
                        if (progressY > getMaxProgressPos()) {
                            progressY = getMaxProgressPos();
                            currentValue = getProgress();
                            if (currentValue < minValue) {
                                currentValue = minValue;
                                setProgress(currentValue);
                            } else {
                                invalidate();
                            }
                        } else {
                            if (progressY < getMinProgressPos()) progressY = getMinProgressPos();
                            currentValue = getProgress();
                            if (currentValue > maxValue) {
                                currentValue = maxValue;
                                setProgress(currentValue);
                            } else {
                                invalidate();
                            }
                        }
                        if (null != listener) {
                            listener.onProgressChanged(this, currentValue);
                        }
                    }
                }
                // Sent on every up, including taps and touches that never reported tracking
                // started.
                if (null != listener) {
                    listener.onTrackingStopped(this);
                }
                dragging = false;
                break;
        }
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }

    public void setEqualizerSeekBarListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * On each animation frame, sets the target's progress to the truncated animated value;
     * progressY changes but currentValue does not.
     */
    public class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        final EqualizerSeekBar owner;
        final EqualizerSeekBar target;

        ProgressAnimatorListener(EqualizerSeekBar owner, EqualizerSeekBar target) {
            this.owner = owner;
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            target.setProgress((int) value);
        }
    }


    /**
     * Called only from touch handling; changes made through setProgressAnimated are not reported
     * here.
     */
    public interface Listener {
        void onProgressChanged(EqualizerSeekBar seekBar, int progress);

        void onTrackingStarted(EqualizerSeekBar seekBar);

        void onTrackingStopped(EqualizerSeekBar seekBar);
    }

}
