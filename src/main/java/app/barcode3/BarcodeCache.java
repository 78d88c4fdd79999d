/*
 * Turns ticket barcode data into bitmaps for QrCodeView and keeps them in an in-memory map keyed
 * by string id. loadBarcodeFor works out the value, type and id from the product and its JSON.
 * loadBitmap then either shows a cached bitmap at once, or records the id in pendingIds and starts
 * a BitmapTask. That task calls getOrCreateBitmap on a pool thread and hands the result back to
 * updateUi2 on the main thread. Map access is guarded by this object's monitor, and pendingIds
 * keeps an id from being queued twice until its bitmap is stored.
 */
package app.barcode3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;

import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

import app.model.BoughtProduct;

import milafen.QrCodeView;

public class BarcodeCache implements Closeable {
    private static final String TAG = "BarcodeGenerator";
    private BitmapListener listener;
    /**
     * Static, so every instance draws with the colors read by the most recently constructed cache.
     */
    private static int backgroundColor;
    private static int foregroundColor;
    private boolean hideProgressOnUpdate = true;
    /**
     * Passed to QrCodeView.show with each bitmap. It stays -1 until loadBarcodeFor sets it for a
     * product of the one operator id it checks, and it is never reset afterwards.
     */
    private long timestamp = -1;
    /**
     * Raw map from id to Bitmap. A value can be null when generation gave nothing; getBitmap then
     * reports a miss, so that id is generated again on the next load.
     */
    private final Map bitmapCache = new HashMap();
    /**
     * Ids whose BitmapTask is queued or running. loadBitmap adds them, and getOrCreateBitmap
     * removes them once a result, even null, is stored.
     */
    final List<String> pendingIds = Collections.synchronizedList(new ArrayList<>());

    public BarcodeCache(Context context) {
        backgroundColor = ContextCompat.getColor(context, R.color.qr_code_background_color);
        foregroundColor = ContextCompat.getColor(context, R.color.qr_code_foreground_color);
    }

    /**
     * Joins unique id, list position, product code and value with underscores; "u1", 0, "P5" and
     * "ABC" give "u1_0_P5_ABC". The same product at another position or with another value
     * therefore gets its own bitmap, and the result is never empty.
     */
    public static String buildCacheId(BoughtProduct boughtProduct, int position, String barcodeValue) {
        return boughtProduct.getUniqueId() + "_" + position + "_" + boughtProduct.getProductCode() + "_" + barcodeValue;
    }

    /**
     * Draws an Aztec symbol, not a Data Matrix, with a two-module blank border at one pixel per
     * module.
     */
    private Bitmap createDataMatrix(String barcodeValue, Map hintMap) {
        // Bytes are taken in the CHARACTER_SET hint when one is given, otherwise in the platform
        // default charset.
        Charset charset = Charset.defaultCharset();
        if (hintMap.get(EncodeHintType.CHARACTER_SET) != null) {
            charset = Charset.forName((String)hintMap.get(EncodeHintType.CHARACTER_SET));
        }
        // Asks for at least 33 percent error correction, and the 0 lets the encoder choose the
        // layer count.
        AztecCode barcodeMatrix = com.google.zxing.aztec.encoder.Encoder.encode(barcodeValue.getBytes(charset), 33, 0);
        BitMatrix matrix = barcodeMatrix.getMatrix();

        // Adds two blank modules on each side, so a 15x15 symbol becomes a 19x19 bitmap.
        int width = matrix.getWidth() + 4;
        int height = matrix.getHeight() + 4;

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int color = backgroundColor;
                // Only pixels 2 through size+1 lie inside the symbol and read cell (x-2, y-2);
                // every other pixel stays background.
                if (x > 1 && x < matrix.getWidth() + 2 &&
                        y > 1 && y < matrix.getHeight() + 2) {
                    if (matrix.get(x - 2, y - 2)) {
                        color = foregroundColor;
                    }
                }
                pixels[offset + x] = color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width,
                0, 0, width, height);
        return bitmap;
    }

    /**
     * optString yields "" for a missing key, so a missing type, another type or an empty value all
     * fall back to the product payload.
     */
    public static String getBarcodeValue(JSONObject barcodeObject, BoughtProduct boughtProduct) {
        String value = "";
        if (barcodeObject.optString("type").equals("barcode"))
            value = barcodeObject.optString("value");

        if ( value.isEmpty())
            value = boughtProduct.getPayload();

        return value;
    }

    /**
     * Format 3 is drawn as Code 39 (at most 30 characters) and 4 as Code 128 (at most 58), both
     * upper-cased first. Each module becomes one pixel column 100 rows tall, and the image is
     * returned turned a quarter turn. Null comes back for an overlong value, any other format, or
     * any encoder exception.
     */
    private Bitmap createLinearBarcode(String barcodeValue, int barcodeFormat) {
        boolean[] barcodeToDraw = null;
        try {
            switch (barcodeFormat) {
                case 3:
                    if (barcodeValue.length() <= 30)
                        barcodeToDraw = new Code39Writer().encode(barcodeValue.toUpperCase());
                    else
                        Log.e(TAG, "Too long barcode type 39. Max len is 30 and current is  " + barcodeValue.length());
                    break;

                case 4:
                    if (barcodeValue.length() <= 58)
                        barcodeToDraw = new Code128Writer().encode(barcodeValue.toUpperCase());
                    else
                        Log.e(TAG, "Too long barcode type 128. Max len is 58 and current is " + barcodeValue.length());
                    break;
            }
        }
        catch( Exception e ) {
            return null;
        }

        if (barcodeToDraw == null)
            return null;

        int inputWidth = barcodeToDraw.length;

        // A value divided by itself is 1, so each module is one pixel wide and barcodeStartX comes
        // to 1. That leaves one blank column on each side; for example, 79 modules give an
        // 81-pixel-wide matrix.
        int barcodeWidth = (inputWidth+2) / (inputWidth+2);
        int barcodeStartX = ( (inputWidth+2) - (inputWidth * barcodeWidth) ) / 2;
        final int barcodeHeight = 100;
        BitMatrix matrixtoSave = new BitMatrix(inputWidth+2, barcodeHeight);

        int xCoord = barcodeStartX;
        for (boolean barcodeToDraw1 : barcodeToDraw) {
            if (barcodeToDraw1) {
                matrixtoSave.setRegion(xCoord, 0, barcodeWidth, barcodeHeight);
            }
            xCoord += barcodeWidth;
        }

        int imgWidth = matrixtoSave.getWidth();
        int imgHeight = matrixtoSave.getHeight();
        int[] pixels = new int[imgWidth * imgHeight];

        for (int y = 0; y < imgHeight; y++) {
            int offsetInner = y * imgWidth;
            for (int x = 0; x < imgWidth; x++) {
                pixels[offsetInner + x] =
                        matrixtoSave.get(x, y) ? foregroundColor : backgroundColor;
            }
        }
        Bitmap barcodeImage = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        barcodeImage.setPixels(pixels, 0, imgWidth,
                0, 0, imgWidth, imgHeight);

        // Rotating by 90 degrees swaps the sides, so the returned bitmap is 100 pixels wide and
        // modules+2 pixels tall.
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(90);

        return Bitmap.createBitmap(barcodeImage, 0, 0, barcodeImage.getWidth(),
                barcodeImage.getHeight(), rotationMatrix, true);

    }


    /**
     * Error correction starts at L and becomes M for content under 212 bytes in the platform
     * charset; 150 bytes picks M, while 300 keeps L. ERROR_CORRECTION and MARGIN hints override
     * both defaults, and the hints also reach the encoder.
     */
    private Bitmap createQrBitmap(String barcodeValue, Map hints) throws WriterException {
        ByteMatrix matrix;

        ErrorCorrectionLevel errorCorrection = ErrorCorrectionLevel.L;
        if (barcodeValue.getBytes().length < 212) {
            errorCorrection = ErrorCorrectionLevel.M;
        }

        int margin = 4;
        if (hints != null) {
            ErrorCorrectionLevel hintErrorCorrection = (ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
            if (hintErrorCorrection != null) {
                errorCorrection = hintErrorCorrection;
            }

            Integer hintMargin = (Integer) hints.get(EncodeHintType.MARGIN);
            if (hintMargin != null) {
                margin = hintMargin;
            }
        }

        matrix = com.google.zxing.qrcode.encoder.Encoder.encode(barcodeValue, errorCorrection, hints).getMatrix();
        // With margin 2, a 21x21 symbol becomes 25x25 pixels; a cell value of 1 marks a dark
        // module.
        int width = matrix.getWidth() + margin * 2;
        int height = matrix.getHeight() + margin * 2;
        int[] pixels = new int[width * height];
        for (int y = 0, offset = 0; y < height; y++, offset += width) {
            for (int x = 0; x < width; x++) {
                int color = backgroundColor;
                if (x > margin - 1 && x < width - margin &&
                        y > margin - 1 && y < height - margin) {
                    if (matrix.get(x - margin, y - margin) == 1) {
                        color = foregroundColor;
                    }
                }
                pixels[offset + x] = color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width,
                0, 0, width, height);
        return bitmap;
    }

    /**
     * Every stored bitmap is recycled before the map is emptied, and a recycled bitmap can no
     * longer be drawn by a view.
     */
    public void clearCache() {
        synchronized (this) {
            for (Object value : bitmapCache.values()) {
                if (value != null)
                    ((Bitmap) value).recycle();
            }
            bitmapCache.clear();
        }
    }

    @Override
    public void close() {
        clearCache();
    }

    /**
     * The lock keeps reads from overlapping puts and removals made on pool threads.
     */
    public Bitmap getBitmap(String bitmapId) {
        synchronized (this) {
            return (Bitmap) bitmapCache.get(bitmapId);
        }
    }


    /**
     * Fallback id used when a caller passes an empty one; "T1" and "K2" give "T1_K2".
     */
    public String buildBitmapId(String productId, String productKey) {
        String bitmapId = productId + "_" + productKey;
        Log.d(TAG, "bitmapId " +bitmapId);
        return bitmapId;
    }

    /**
     * Type names map as follows: Code39 and Code128 go to createLinearBarcode, QR to
     * createQrBitmap and Aztec to createDataMatrix, while "undefined" or any other name leaves
     * null. Generation runs while this monitor is held, so one cache builds a single bitmap at a
     * time, and getBitmap callers wait for it.
     */
    public Bitmap getOrCreateBitmap(String productId, String productKey, String aBarcodeType, String content, String bitmapId) throws WriterException {
        Bitmap barcodeImage;
        synchronized (this) {

            if (bitmapId.isEmpty())
                bitmapId = buildBitmapId(productId,  productKey);
            synchronized ( this ) {
                barcodeImage = (Bitmap) bitmapCache.get(bitmapId);
            }
            if ( barcodeImage == null ) {
                // UTF-8 reaches the QR and Aztec encoders, and margin 0 is replaced by 2 for QR
                // below.
                Map hintMap = new EnumMap(EncodeHintType.class);
                hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hintMap.put(EncodeHintType.MARGIN, 0);
                switch (aBarcodeType) {
                    case "undefined":
                        Log.e(TAG, "Error : BARCODE_FIELD_TYPE_UNDEFINED");
                        break;
                    case "Code39":
                        barcodeImage = createLinearBarcode(content, 3);
                        break;
                    case "Code128":
                        barcodeImage = createLinearBarcode(content, 4);
                        break;
                    default:
                        if (aBarcodeType.equals("QR")) {
                            hintMap.put(EncodeHintType.MARGIN, 2);
                            barcodeImage = createQrBitmap(content, hintMap);
                            Log.d("BarcodeGenerator", "qrcode bitmap generated: " + barcodeImage.getWidth() + " x " + barcodeImage.getHeight());
                        } else if (aBarcodeType.equals("Aztec"))
                            barcodeImage = createDataMatrix(content, hintMap);
                }
                synchronized (this) {
                    bitmapCache.put(bitmapId, barcodeImage);
                }
                pendingIds.remove(bitmapId);
            }
        }
        if ( barcodeImage == null)
            Log.e("BarcodeGenerator", "barcode image is null !!");
        return barcodeImage;
    }

    /**
     * When true, which is the default, updateUi2 hides the view's progress once a bitmap is shown.
     */
    public void setHideProgressOnUpdate(boolean hide) {
        hideProgressOnUpdate = hide;
    }

    public void setListener(BitmapListener aListener) {
        listener = aListener;
    }

    /**
     * On a miss, a BitmapTask starts only when allow is true and the id is not already pending;
     * otherwise the call only logs. The task receives the raw bitmapId and rebuilds the same
     * fallback id itself when it is empty.
     */
    public void loadBitmap(QrCodeView view,
                           String productId,
                           String productKey,
                           String barcodeType,
                           String barcodeValue,
                           String bitmapId,
                           boolean allow) {

        String cacheId = bitmapId;
        if (cacheId.isEmpty())
            cacheId = buildBitmapId(productId, productKey);
        Bitmap bitmap = getBitmap(cacheId);
        if (bitmap == null) {
            if ( allow && !pendingIds.contains(cacheId) ) {
                pendingIds.add(cacheId);
                new BitmapTask(this, view, productId, productKey, barcodeType, barcodeValue, bitmapId).start();
            }
            else {
                Log.d("BarcodeCache","Already processing " + cacheId);
            }
        }
        else
            updateUi2(view, barcodeType, bitmap);
    }

    /**
     * The type comes from "content-type" when the JSON type is "barcode", otherwise from the
     * product's own barcode type.
     */
    public void loadBarcodeFor(QrCodeView view,
                               JSONObject barcodeObject,
                               BoughtProduct boughtProduct,
                               int pos) {
        String barcodeValue = getBarcodeValue(barcodeObject, boughtProduct);

        String tempId = buildCacheId(boughtProduct, pos, barcodeValue);
        String barcodeType = "";
        if (barcodeObject.optString("type").equals("barcode"))
            barcodeType = barcodeObject.optString("content-type");
        if (barcodeType.isEmpty())
            barcodeType = boughtProduct.getBarcodeTypeName(boughtProduct.getBarcodeTypeInt());


        // For this operator with a positive fetch time, the display timestamp is derived from the
        // fetch time through addValidFromMillis.
        if ( boughtProduct.getOperatorId().equals("waltti") &&
                boughtProduct.getFetchTime() > 0) {
            timestamp = boughtProduct.addValidFromMillis(boughtProduct.getFetchTime());
        }

        Log.d("BarcodeCache","Qr cache id :" + tempId);
        // Transaction id and ticket code only matter for the fallback id, which is not used here
        // because tempId is never empty.
        loadBitmap(view, boughtProduct.getProductGroup().getTransactionId(), boughtProduct.getTicketCode(), barcodeType, barcodeValue, tempId, true);
    }

    /**
     * Runs on the main thread when called from BitmapTask, and on the caller's thread for cache
     * hits. Linear types get scale mode 2 and all others get 1; the listener hears only when show
     * returns false.
     */
    public void updateUi2(QrCodeView view, String barcodeType, Bitmap qrCodeBitmap) {
        Log.d(TAG, "updateUi(): QR bitmap was already generated before (" + qrCodeBitmap.getWidth() + " x " + qrCodeBitmap.getHeight() + "), getting from cache...");
        if (barcodeType.equals("Code39") || barcodeType.equals("Code128")) {
            view.setScaleMode(2);
        } else {
            view.setScaleMode(1);
        }

        boolean isInternal = view.show(qrCodeBitmap, timestamp);

        if ( hideProgressOnUpdate  )
            view.animateVisibility(false);

        if ( listener != null && !isInternal )
            listener.onBitmapReady(view, qrCodeBitmap);
    }

    /**
     * Keys to drop are collected first, so the map is not changed while its key set is being
     * iterated.
     */
    public void pruneCache(ArrayList<String> keepKeys) {
        synchronized (this) {
            Log.d(TAG, "updateCache size :" + bitmapCache.size());

            synchronized (this) {
                ArrayList<String> removeFromCache = new ArrayList<>();
                for (String key : (Set<String>) bitmapCache.keySet()) {
                    if (!keepKeys.contains(key)) {
                        // Not needed anymore, removing it
                        removeFromCache.add(key);
                    }
                }
                for (String key : removeFromCache) {
                    bitmapCache.remove(key);
                    Log.d(TAG, "Removing removed product from QR-cache " + key);
                }
            }
        }
    }

    /**
     * Notified of each bitmap that updateUi2 shows when QrCodeView.show returns false.
     */
    public interface BitmapListener {
        void onBitmapReady(QrCodeView view, Bitmap bitmap);
    }

}
