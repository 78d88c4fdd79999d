/*
 * Draws a circular progress indicator: a blue arc that grows clockwise from the top as progress
 * goes from 0 to 100, over an optional drawable that fades in at the same rate. setProgress stores
 * the value and invalidates the view. The next onDraw then recomputes the bounds from the current
 * size and paints the drawable first and the arc on top. The arc paint and its bounds rectangle
 * are created once in the constructor and reused on every draw.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressBar extends View {
    /**
     * Read as a percentage, but the value is not clamped; the arc sweep and the drawable alpha
     * both scale linearly from it.
     */
    private float progress = 0;
    private Paint arcPaint;
    private RectF arcBounds;
    private Drawable fillDrawable;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    /**
     * Does not invalidate, so a new drawable appears only after the next redraw, for example one
     * triggered by setProgress.
     */
    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate(); // Request redraw
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(10f);
        arcPaint.setColor(Color.BLUE);
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Matches the 10f stroke width set in initPaints; the radius is reduced by it so the
        // stroke stays inside the view width.
        float strokeWidth = 10f;

        // Square bounds centred in the view; the radius is taken from the width
        float radius = width / 2 - strokeWidth;
        // For a 200x300 view the radius is 100 - 10 = 90, which gives bounds from 10,60 to
        // 190,240.
        float left = width / 2 - radius;
        float top = height / 2 - radius;
        float right = width / 2 + radius;
        float bottom = height / 2 + radius;
        arcBounds.set(left, top, right, bottom);

        // Draw the fill drawable, fading in with progress
        if (fillDrawable != null) {
            fillDrawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
            // Progress 50 gives 255 * 50 / 100 = 127.5, which the cast truncates to alpha 127.
            fillDrawable.setAlpha((int) (255 * progress / 100)); // Adjust alpha based on progress
            fillDrawable.draw(canvas);
        }

        // Draw the arc
        canvas.drawArc(arcBounds, -90, progress * 360 / 100, false, arcPaint);
    }
}
