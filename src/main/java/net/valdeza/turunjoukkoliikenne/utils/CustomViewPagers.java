/*
 * ViewPager with the same touch gating as CustomViewPager. The flag is final and always true, and
 * there is no setter, so both touch hooks always defer to ViewPager.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPagers extends ViewPager {

    private final boolean pagingEnabled = true;

    public CustomViewPagers(@NonNull Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled ? super.onTouchEvent(event) : false;
    }
}
