/*
 * Draws a horizontal row of black filled circles centred in the view, with the count, spacing and
 * radius read from layout attributes. Every constructor calls initAttributes. That method reads
 * the attributes only when an AttributeSet is given, and it always creates the fill paint. onDraw
 * then lays out the dots from those values.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.milafen.paikkuri.R;

public class DotsProgressBar extends View {

    private int dotCount;
    private int dotSpacing;
    private float dotRadius;
    private Paint dotPaint;

    public DotsProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // With the code-only constructor the fields keep their Java defaults, so dotCount is 0 and
        // onDraw draws nothing.
        if (attrs != null) {
            Resources resources = context.getResources();
            TypedArray a = resources.obtainAttributes(attrs, R.styleable.DotsProgressBar);
            dotRadius = a.getDimension(3, 0);
            // Count and spacing fall back to 1 when their attribute is absent; the radius falls
            // back to 0.
            dotCount = a.getInteger(1, 1);
            dotSpacing = a.getInteger(2, 1);
            a.recycle();
        }

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // For a 200-wide view with 3 dots of radius 10 and spacing 5, the row is 3 * 20 + 2 * 5 =
        // 70 wide, and startX is (200 - 70) / 2 = 65.
        float startX = (width - dotCount * dotRadius * 2 - (dotCount - 1) * dotSpacing) / 2;
        // Integer division, so an odd height of 101 gives 50.
        float startY = height / 2;

        dotPaint.setColor(Color.BLACK);

        float x = startX;
        for (int i = 0; i < dotCount; i++) {
            canvas.drawCircle(x, startY, dotRadius, dotPaint);
            x += dotRadius * 2 + dotSpacing;
        }
    }
}
