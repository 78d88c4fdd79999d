package app.barcode3;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Turns the window to full brightness while a ticket or barcode is shown, and back to the
 * brightness stored before.
 */
public class BrightnessHelper {
    private static BrightnessHelper instance;

    private float originalBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    private BrightnessHelper() {
    }

    public static synchronized BrightnessHelper getInstance() {
        if (instance == null) {
            instance = new BrightnessHelper();
        }
        return instance;
    }

    public void storeOriginalBrightness(Activity activity) {
        if (activity != null) {
            originalBrightness = activity.getWindow().getAttributes().screenBrightness;
        }
    }

    public void adjustBrightness(Activity activity) {
        setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    public void restoreBrightness(Activity activity) {
        setBrightness(activity, originalBrightness);
    }

    private static void setBrightness(Activity activity, float brightness) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }
}
