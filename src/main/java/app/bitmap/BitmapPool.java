/*
 * Bitmap pool contract: return bitmaps, fetch clean or dirty ones by size and config, trim to a
 * size, or clear.
 */
package app.bitmap;

import android.graphics.Bitmap;

public interface BitmapPool {
    void trimToSize(int trimTo);

    void put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config config);

    void clear();

    Bitmap getDirty(int width, int height, Bitmap.Config config);
}
