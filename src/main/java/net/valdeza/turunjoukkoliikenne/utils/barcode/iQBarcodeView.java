/*
 * Camera preview that decodes barcodes on a DecoderThread and posts results to a Handler on the
 * main looper. handleDecodeMessage forwards them to the callback. decodeContinuous stores the mode
 * and callback, but decoding starts only if the preview is active; otherwise it begins in
 * previewStarted. pause stops the thread but keeps the mode, so decoding resumes on the next
 * preview start. cancelDecoding clears both.
 */
package net.valdeza.turunjoukkoliikenne.utils.barcode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.Decoder;
import com.journeyapps.barcodescanner.DecoderFactory;
import com.journeyapps.barcodescanner.DecoderResultPointCallback;
import com.journeyapps.barcodescanner.DecoderThread;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milafen.paikkuri.R;

import decoding.ReaderBuilder;

public class iQBarcodeView extends CameraPreview {

    private static final String TAG = "iQBarcodeView";

    /**
     * In NONE, no results or points reach the callback, even if messages still arrive.
     */
    private enum DecodeMode { NONE, SINGLE, CONTINUOUS }

    private DecodeMode decodeMode = DecodeMode.NONE;
    private BarcodeCallback resultCallback = null;
    private Handler resultHandler;
    private DecoderFactory decoderFactory;
    private DecoderThread decoder;

    /**
     * Field initializers run before the constructor body, so this is set when initDecoder builds
     * the Handler.
     */
    private final Handler.Callback handlerCallback = this::handleDecodeMessage;

    public iQBarcodeView(@NonNull Context context) {
        super(context);
        initDecoder();
    }

    public iQBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDecoder();
    }

    public iQBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDecoder();
    }

    /**
     * Anything that is not a List gives an empty list. Elements that are not ResultPoints are
     * logged and skipped, so the result may be shorter than the input.
     */
    public static List<ResultPoint> toResultPoints(Object object) {
        List<ResultPoint> resultPoints = new ArrayList<>();
        try {
            if (object instanceof List<?>) {
                List<?> list = (List<?>) object;
                for (Object objectPoint : list) {
                    if (objectPoint instanceof ResultPoint) {
                        ResultPoint resultPoint = (ResultPoint) objectPoint;
                        resultPoints.add(resultPoint);
                    } else {
                        Log.e(TAG, "Error: List contains non-ResultPoint objects");
                    }
                }
            } else {
                Log.e(TAG, "Object is not a List");
            }
        } catch (ClassCastException e) {
            Log.e(TAG + ": ", "Error:" + e.getMessage());
        }

        return resultPoints;
    }

    /**
     * The callback is given the decoder after creation because the decoder has to exist first. The
     * factory falls back to createDecoderFactory when it is still null.
     */
    private Decoder decodeWithResultPoints() {
        if (decoderFactory == null) {
            decoderFactory = createDecoderFactory();
        }
        DecoderResultPointCallback resultPointCallback = new DecoderResultPointCallback();
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        Decoder reader = decoderFactory.createDecoder(hints);
        resultPointCallback.setDecoder(reader);
        return reader;
    }

    /**
     * If ReaderBuilder throws, the Handler assignment is also skipped.
     */
    private void initDecoder() {
        try {
            decoderFactory = new ReaderBuilder();
            resultHandler = new Handler(Looper.getMainLooper(), handlerCallback);
        } catch (Exception e) {
            // Initialisation failures are ignored
        }
    }

    /**
     * Returns true for the three decode message ids and false for any other.
     */
    private boolean handleDecodeMessage(Message message) {
        if (message.what == R.id.zxing_decode_succeeded) {
            BarcodeResult result = (BarcodeResult) message.obj;
            if (result != null) {
                if (resultCallback != null && decodeMode != DecodeMode.NONE) {
                    resultCallback.barcodeResult(result);
                    if (decodeMode == DecodeMode.SINGLE) {
                        // Clearing the mode and callback makes later queued results for this scan
                        // get ignored.
                        cancelDecoding();
                    }
                }
            }
            return true;
        } else if (message.what == R.id.zxing_decode_failed) {
            return true;
        } else if (message.what == R.id.zxing_possible_result_points) {
            List<ResultPoint> resultPoints = toResultPoints(message.obj);
            if (resultCallback != null && decodeMode != DecodeMode.NONE) {
                resultCallback.possibleResultPoints(resultPoints);
            }
            return true;
        }
        return false;
    }

    private void startDecoding() {
        // Stopping the previous thread first keeps at most one decoder running. The crop rect
        // limits decoding to the preview framing area.
        stopDecoder();
        if (decodeMode != DecodeMode.NONE) {
            if (isPreviewActive()) {
                decoder = new DecoderThread(getCameraInstance(), decodeWithResultPoints(), resultHandler);
                decoder.setCropRect(getPreviewFramingRect());
                decoder.start();
            }
        }
    }

    private void stopDecoder() {
        if (decoder != null) {
            decoder.stop();
            decoder = null;
        }
    }

    /**
     * Used only when decoderFactory is null, since initDecoder normally installs a ReaderBuilder.
     */
    protected DecoderFactory createDecoderFactory() {
        return new DefaultDecoderFactory();
    }

    public void decodeContinuous(BarcodeCallback callback) {
        decodeMode = DecodeMode.CONTINUOUS;
        resultCallback = callback;
        startDecoding();
    }

    public void cancelDecoding() {
        decodeMode = DecodeMode.NONE;
        resultCallback = null;
        stopDecoder();
    }

    @Override
    public void pause() {
        // The decoder thread is stopped before super.pause() runs.
        stopDecoder();
        // Stopping first keeps the decoder thread from reading a camera that super.pause is
        // releasing.
        super.pause();
    }

    @Override
    protected void previewStarted() {
        // Decoding restarts after super.previewStarted(), so a mode set earlier resumes.
        super.previewStarted();
        startDecoding();
    }
}
