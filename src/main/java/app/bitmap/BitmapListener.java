/*
 * Callbacks for a bitmap being added (with a flag) or removed, plus a membership test.
 */
package app.bitmap;

import android.graphics.Bitmap;

public interface BitmapListener {
    
    void onAdded(Bitmap bitmap, boolean flag);

    boolean contains(Bitmap bitmap);

    void onRemoved(Bitmap bitmap);
}
