/*
 * Builds one cache bitmap off the main thread and shows it in its view. start queues generate on a
 * shared pool, and generate asks BarcodeCache.getOrCreateBitmap for the bitmap. The result is then
 * posted to the main looper, where showBitmap passes it to updateUi2 and labels the view with the
 * product key.
 */
package app.barcode3;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.WriterException;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import milafen.QrCodeView;

public class BitmapTask {
    private String productId = "";
    private final BarcodeCache generator;
    private String productKey = "";
    private String barcodeType = "";
    private String content = "";
    private final QrCodeView view;
    private String cacheId = "";
    /**
     * Shared by all tasks. With an unbounded queue the pool never grows past its two core threads,
     * so further tasks wait in line.
     */
    private static final Executor executor = new ThreadPoolExecutor(
                2,
                4,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>()
    );

    public BitmapTask(
            BarcodeCache aGenerator,
            QrCodeView aView,
            String aProductId,
            String aProductKey,
            String aBarcodeType,
            String aContent,
            String aCacheId
    ) {
        generator = aGenerator;
        view = aView;
        productId = aProductId;
        productKey = aProductKey;
        barcodeType = aBarcodeType;
        content = aContent;
        cacheId = aCacheId;
    }


    /**
     * A WriterException leaves bitmap null, and showBitmap then skips the view entirely.
     */
    protected void generate() {
        Bitmap bitmap = null;
        try {
            // InBackground, get the bitmap
            bitmap = generator.getOrCreateBitmap(productId, productKey, barcodeType, content, cacheId);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        Bitmap finalBitmap = bitmap;
        // View changes must happen on the main thread, hence the post; finalBitmap gives the
        // lambda an effectively final variable.
        new Handler(Looper.getMainLooper()).post(()-> deliverBitmap(finalBitmap));
    }

    public void start() {
        executor.execute(()-> generate());
    }

     private void deliverBitmap(Bitmap bitmap){
        showBitmap(bitmap);
    }

    protected void showBitmap(Bitmap aResult) {
        if (aResult != null) {
            generator.updateUi2(view, barcodeType, aResult);
            view.setLabel(productKey);
        }
    }
}
