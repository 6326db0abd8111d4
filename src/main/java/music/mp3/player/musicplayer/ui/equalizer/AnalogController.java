/*
 * Draws a step knob and turns touches back into steps. onMeasure asks for a 120dp square, and
 * onDraw derives the centre and ring radius from the current size minus the label space.
 * progressForTouch uses the same centre to map a finger's angle back to a step, so the drawing and
 * the touch handling stay aligned. The progress field is shared: setProgress clamps and redraws
 * without notifying, while onTouchEvent writes it and calls the listener on each change. Disabling
 * the view greys the drawing and hands touches back to View.
 */
package music.mp3.player.musicplayer.ui.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotary knob for an effect strength. It has MAX_PROGRESS + 1 steps (0..19) laid out as dots on a
 * 270 degree arc that opens at the bottom; the dots up to the current step are drawn in the active
 * colour. Turning the knob by touch reports each new step to the listener.
 */
public class AnalogController extends View {

    /**
     * Highest step; SoundEffectActivity scales steps 0..19 to an effect strength of 0..1000.
     */
    private static final int MAX_PROGRESS = 19;
    /**
     * Angles are measured clockwise from the positive x axis, as on screen (y grows downwards), so
     * 135 degrees is the lower left and the arc ends at 45 degrees, the lower right.
     */
    private static final float START_ANGLE = 135f;
    /**
     * Arc covered by steps 0..MAX_PROGRESS; the remaining 90 degrees form the gap at the bottom
     * that progressForTouch snaps across.
     */
    private static final float SWEEP_ANGLE = 270f;

    /**
     * Current step, kept within 0..MAX_PROGRESS by the clamping in setProgress and the rounding in
     * progressForTouch.
     */
    private int progress = 0;
    private String label = "";
    private int activeColor = Color.parseColor("#e6ad0e");
    /**
     * Colour of unlit dots whether the view is enabled or not; only the lit parts switch to
     * disabledColor.
     */
    private int inactiveColor = Color.parseColor("#55ffffff");
    private int disabledColor = Color.parseColor("#777777");
    private ProgressListener listener;

    /**
     * The paints are built once in init and only recoloured in onDraw, so drawing a frame
     * allocates no paints.
     */
    private Paint dotPaint;
    private Paint knobPaint;
    private Paint knobRimPaint;
    private Paint markerPaint;
    private Paint labelPaint;

    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    public AnalogController(Context context) {
        super(context);
        init();
    }

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnalogController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors; sizes are converted from dp and sp with the current
     * display metrics.
     */
    private void init() {
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);

        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(Color.parseColor("#2B2B2B"));

        knobRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobRimPaint.setStyle(Paint.Style.STROKE);
        knobRimPaint.setStrokeWidth(dp(2));

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, getResources().getDisplayMetrics()));
    }

    /**
     * Converts density independent pixels to pixels, e.g. 6dp on a screen of density 2.0 gives 12
     * pixels.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Values outside 0..MAX_PROGRESS are clamped. Setting the progress from code does not call the
     * listener.
     */
    public void setProgress(int progress) {
        if (progress < 0) progress = 0;
        if (progress > MAX_PROGRESS) progress = MAX_PROGRESS;
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Text drawn under the knob; an empty label leaves the whole height to the knob.
     */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setActiveColor(int color) {
        this.activeColor = color;
        invalidate();
    }

    public void setOnProgressChangedListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    /**
     * Height reserved at the bottom for the label, 1.6 text heights: with 12sp at density 2 (24 px
     * text) it is 38.4 px, and 0 when there is no label.
     */
    private float labelSpace() {
        return label.isEmpty() ? 0 : labelPaint.getTextSize() * 1.6f;
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    /**
     * Centre of the area above the label, so the knob moves up when a label is set.
     */
    private float centerY() {
        return (getHeight() - labelSpace()) / 2f;
    }

    /**
     * Radius of the ring of step dots; the knob itself takes about two thirds of it.
     */
    private float ringRadius() {
        // Fits the ring into the smaller side of that area, less a 6dp margin for the dots. E.g. a
        // 240 by 278 px view with 38 px of label space gives size 240 and, at density 2, a radius
        // of 108. Negative results become 0, which makes onDraw draw nothing.
        float size = Math.min(getWidth(), getHeight() - labelSpace());
        return Math.max(0, size / 2f - dp(6));
    }

    /**
     * Float division spreads the steps evenly: step 0 is at 135 degrees, step 19 at 405 (the same
     * as 45), and step 10 at about 277, just right of straight up.
     */
    private float stepAngle(int step) {
        return START_ANGLE + SWEEP_ANGLE * step / MAX_PROGRESS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 120dp square; resolveSize keeps that unless the parent gives an exact size or
        // a smaller maximum.
        int wanted = (int) dp(120);
        int w = resolveSize(wanted, widthMeasureSpec);
        int h = resolveSize(wanted, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float ring = ringRadius();
        // Skips drawing before layout, or when the view is too small to hold the ring.
        if (ring <= 0) return;
        boolean enabled = isEnabled();
        int onColor = enabled ? activeColor : disabledColor;

        // Step dots: the ones up to the current step are lit, the current one slightly larger.
        float dotRadius = Math.max(dp(2), ring / 22f);
        // The loop is inclusive, giving MAX_PROGRESS + 1 dots; since progress is never below 0, at
        // least the first dot is always lit.
        for (int i = 0; i <= MAX_PROGRESS; i++) {
            double rad = Math.toRadians(stepAngle(i));
            float x = (float) (cx + ring * Math.cos(rad));
            float y = (float) (cy + ring * Math.sin(rad));
            dotPaint.setColor(i <= progress ? onColor : inactiveColor);
            canvas.drawCircle(x, y, i == progress ? dotRadius * 1.5f : dotRadius, dotPaint);
        }

        // Knob body with a coloured rim.
        float knobRadius = ring * 0.68f;
        // The filled body is drawn first and the rim stroke second, on the same circle, so the rim
        // lies on top.
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);
        knobRimPaint.setColor(onColor);
        canvas.drawCircle(cx, cy, knobRadius, knobRimPaint);

        // Marker on the knob pointing at the current step.
        double rad = Math.toRadians(stepAngle(progress));
        // The marker sits at 70% of the knob radius, along the same angle as the current step's
        // dot.
        float markerDistance = knobRadius * 0.7f;
        markerPaint.setColor(onColor);
        canvas.drawCircle((float) (cx + markerDistance * Math.cos(rad)),
                (float) (cy + markerDistance * Math.sin(rad)), Math.max(dp(3), knobRadius / 9f), markerPaint);

        if (!label.isEmpty()) {
            labelPaint.setColor(enabled ? Color.WHITE : disabledColor);
            // The baseline is 0.4 text heights above the bottom, inside the space labelSpace
            // reserves.
            canvas.drawText(label, cx, getHeight() - labelPaint.getTextSize() * 0.4f, labelPaint);
        }
    }

    /**
     * Maps a touch point to the nearest step by its angle around the centre. Touches in the gap at
     * the bottom snap to the closer end of the arc.
     */
    private int progressForTouch(float x, float y) {
        // atan2 gives -180..180 degrees with y growing downwards, the same orientation stepAngle
        // uses.
        double angle = Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
        // Adding 720 keeps the value positive before %, since Java's remainder keeps the sign.
        // Touching straight up gives -90, so (-90 - 135 + 720) % 360 = 135.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // The gap spans 270..360 from the start, and its midpoint 315 is straight down. Points
            // past it (lower left) snap to step 0; points up to and including it (lower right)
            // snap to the end, so straight down gives 19.
            fromStart = fromStart > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        // Rounds to the nearest step: the straight up example gives 135 / 270 * 19 = 9.5, which
        // rounds to 10.
        return (int) Math.round(fromStart / SWEEP_ANGLE * MAX_PROGRESS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled knob does not turn and lets View handle the event.
        if (!isEnabled())
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over while the knob is turned.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: a tap also moves the knob
            case MotionEvent.ACTION_MOVE: {
                int newProgress = progressForTouch(event.getX(), event.getY());
                // The listener hears only real step changes, not every move event.
                if (newProgress != progress) {
                    progress = newProgress;
                    invalidate();
                    if (listener != null)
                        listener.onProgressChanged(progress);
                }
                // Consuming DOWN is what makes the view receive the MOVE and UP events that
                // follow.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept again, whether the gesture ended or was cancelled.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                // Only a real release counts as a click; a cancel does not.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    performClick();
                return true;
        }
        // Other actions, such as extra pointers going down or up, are consumed without changing
        // the step.
        return true;
    }

    @Override
    public boolean performClick() {
        // Runs any click listener and sends the accessibility click event for the release handled
        // in onTouchEvent.
        return super.performClick();
    }
}
