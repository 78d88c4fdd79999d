/*
 * Bitmap cache contract: put bitmaps in, fetch one by width, height and config, or take any one.
 * The FACTORY's createCache returns a new LruBitmapCache on each call.
 */
package app.bitmap;

import android.graphics.Bitmap;

public interface BitmapCache {
    
    BitmapCacheFactory FACTORY = BitmapCacheFactory.INSTANCE;

    Bitmap takeAny();

    void put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config config);


    public final class BitmapCacheFactory {

        static final BitmapCacheFactory INSTANCE = new BitmapCacheFactory();

        
        private BitmapCacheFactory() {
        }

        public final BitmapCache createCache() {
            return new LruBitmapCache() ;
        }

    }
}
