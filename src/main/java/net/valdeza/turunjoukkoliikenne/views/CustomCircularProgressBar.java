/*
 * Draws a ring-shaped progress indicator: a full light-grey track with a blue arc on top that
 * sweeps clockwise from the top in proportion to an integer percentage. Both rectangles are inset
 * 20 pixels from each edge, and onSizeChanged keeps them in step with the view size. onDraw paints
 * the track first so the progress arc covers it. setProgress(int) animates from the current value
 * to the new one over one second, writing the field on each frame; setProgress(int, boolean) can
 * skip the animation.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

public class CustomCircularProgressBar extends View {

    private Paint progressPaint;
    private Paint trackPaint;
    private RectF progressBounds;
    private RectF trackBounds;
    private int progress = 0;

    public CustomCircularProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public CustomCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setColor(Color.BLUE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(20);

        trackPaint = new Paint();
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(20);

        // getWidth and getHeight are still 0 during construction, so these start as 20,20,-20,-20;
        // onSizeChanged replaces them once the view has a size.
        progressBounds = new RectF(20, 20, getWidth() - 20, getHeight() - 20);
        trackBounds = new RectF(20, 20, getWidth() - 20, getHeight() - 20);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An inset equal to the 20-pixel stroke keeps the stroke, which is centred on the path,
        // inside the view: a 300x300 view gets bounds 20,20 to 280,280.
        progressBounds.set(20, 20, w - 20, h - 20);
        trackBounds.set(20, 20, w - 20, h - 20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the track
        canvas.drawArc(trackBounds, -90, 360, false, trackPaint);

        // Draw the progress
        float sweepAngle = (float) progress / 100 * 360;
        // Progress 25 gives 25 / 100 * 360 = 90 degrees; the float cast avoids integer division,
        // which would make every value below 100 sweep zero.
        canvas.drawArc(progressBounds, -90, sweepAngle, false, progressPaint);
    }

    @Keep
    public void setProgress(int progress) {
        // Each animation frame assigns the field directly and redraws the view.
        ValueAnimator animator = ValueAnimator.ofInt(this.progress, progress);
        animator.addUpdateListener(a -> {
            this.progress = (int) a.getAnimatedValue();
            invalidate();
        });
        animator.setDuration(1000); // Duration of the animation in milliseconds
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * When animate is false the value is set and redrawn at once, with no animator.
     */
    public void setProgress(int progress, boolean animate) {
        if (animate) {
            setProgress(progress);
        } else {
            this.progress = progress;
            invalidate();
        }
    }
}
