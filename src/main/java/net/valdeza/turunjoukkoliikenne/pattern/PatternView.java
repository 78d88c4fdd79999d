package net.valdeza.turunjoukkoliikenne.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of points, numbered 1-9 row by row. A finger drawn across it picks the points it
 * passes; on release the listener is told, and getPatternString gives the points in order.
 */
public class PatternView extends View {

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private final StringBuilder pattern = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener listener;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8f);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    public String getPatternString() {
        return pattern.toString();
    }

    public void clearPattern() {
        pattern.setLength(0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    private float centre(int index, int size) {
        return size * (2 * index + 1) / 6f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clearPattern();
        }
        int col = (int) (event.getX() * 3 / getWidth());
        int row = (int) (event.getY() * 3 / getHeight());
        if (col >= 0 && col < 3 && row >= 0 && row < 3
                && Math.hypot(event.getX() - centre(col, getWidth()), event.getY() - centre(row, getHeight())) < getWidth() / 8f) {
            char point = (char) ('1' + row * 3 + col);
            if (pattern.indexOf(String.valueOf(point)) < 0) {
                pattern.append(point);
                invalidate();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onPatternDetected();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            paint.setColor(pattern.indexOf(String.valueOf((char) ('1' + i))) < 0 ? Color.GRAY : Color.BLUE);
            canvas.drawCircle(centre(i % 3, getWidth()), centre(i / 3, getHeight()), getWidth() / 20f, paint);
        }
        paint.setColor(Color.BLUE);
        for (int i = 1; i < pattern.length(); i++) {
            int a = pattern.charAt(i - 1) - '1', b = pattern.charAt(i) - '1';
            canvas.drawLine(centre(a % 3, getWidth()), centre(a / 3, getHeight()),
                    centre(b % 3, getWidth()), centre(b / 3, getHeight()), paint);
        }
    }
}
