/*
 * A LinearLayout whose background is a rounded rectangle filled with a colour from layout
 * attributes. The constructor reads the fill colour and corner radius once. draw paints the
 * rectangle over the whole view before the layout's normal drawing, so the layout's own content
 * appears on top.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.milafen.paikkuri.R;

public class TicketLayout extends LinearLayout {
    private final Paint fillPaint;

    private final float cornerRadius;


    public TicketLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = context.getResources();
        TypedArray a = resources.obtainAttributes(attrs, R.styleable.TicketLayout);
        // Black is used when the colour attribute is absent.
        int fillColor = Color.BLACK;

        try {
            fillColor = a.getColor(0, Color.BLACK);
            a.getDimension(2, 0);
            a.getDimension(3, 0);
            // A missing attribute gives a radius of 0, which means square corners.
            cornerRadius = a.getDimension(1, 0);
        }
        finally {
            a.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        Paint clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    @Override
    public void draw(Canvas canvas) {

        // Built from the current size on every draw, so the shape follows any resize.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);


        // Called after the fill so that the layout's own background and children draw over the
        // rounded rectangle.
        super.draw(canvas);


    }
}
