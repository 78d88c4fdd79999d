/*
 * Lists the attributes read for ViewPager2, with orientation at index 0.
 */
package app.ui.attrs;

public final class ViewPager2Attributes {
    public static final int[] ViewPager2 = {
            android.R.attr.orientation
    };
    public static final int ViewPager2_android_orientation = 0;

    private ViewPager2Attributes() {
    }
}
