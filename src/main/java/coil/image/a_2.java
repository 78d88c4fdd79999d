/*
 * Sets the preferred color space on BitmapFactory options before a decode.
 */
package coil.image;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class a_2 {
    public static void a(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }
}
