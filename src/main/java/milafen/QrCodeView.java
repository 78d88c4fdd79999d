/*
 * Displays a barcode bitmap in an ImageView, enlarged by a whole-number factor with filtering off
 * so the modules stay sharp, and can clear it once its validity time has passed. show stores the
 * expiry and picks QR scaling by width (the default) or 1D barcode scaling by height (scaleMode
 * 2). Both paths end in showScaled, which checks the expiry, schedules a main-thread task to clear
 * the image at expiry, and swaps in the new bitmap. An expired code is only hidden when the device
 * looks offline.
 */
package milafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.crypto.Clock;

import net.milafen.paikkuri.R;

public class QrCodeView {

    private final Context context;
    private final ImageView imageView;
    private final ViewGroup parentView;
    private final View secondaryView;
    /**
     * Scaled bitmap currently shown; it is recycled when a newer one replaces it.
     */
    private Bitmap lastBitmap = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable refreshTask = null;
    private String label = "";
    /**
     * Clock time at which the code expires; a negative value means no expiry.
     */
    private long validUntil = -1;
    /**
     * 2 selects 1D barcode scaling; any other value uses QR scaling.
     */
    private int scaleMode = 1;

    private final Animation fadeOutAnimation, fadeInAnimation;

    public QrCodeView(Context context, ImageView imageView, ViewGroup parentView, View secondaryView) {
        this.context = context;
        this.imageView = imageView;
        this.parentView = parentView;
        this.secondaryView = secondaryView;
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_out);
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in);
    }

    /**
     * An unexpired code returns true. Once the code has expired, this returns false only if
     * airplane mode is on or there is no active network. If either lookup throws, that check is
     * skipped, and the default is true.
     */
    private boolean canShow(long time) {
        if (this.validUntil < 0) {
            return true;
        } else if (time < this.validUntil) {
            return true;
        } else {
            try {
                int on = Settings.System.getInt(imageView.getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
                if (on != 0) {
                    return false;
                }
            } catch (RuntimeException e) {
            }
            try {
                ConnectivityManager connectivity = imageView.getContext().getSystemService(ConnectivityManager.class);
                Network active = connectivity.getActiveNetwork();
                if (active == null) {
                    return false;
                }
            } catch (RuntimeException e) {
            }
            return true; // default, unable to determine
        }
    }

    private Runnable createRefreshTask() {
        // Runs on the main-thread handler at the expiry time.
        return this::clearIfUnavailable;
    }

    private void applyFixedSize() {
        // Only in 1D mode: replaces the image's layout params with fixed dimensions, centered in
        // the parent.
        if (scaleMode == 2) {

            int width = context.getResources().getDimensionPixelSize(R.dimen.one_dimensional_barcode_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.one_dimensional_barcode_height);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView.setLayoutParams(params);
        }
    }

    private void clearIfUnavailable() {
        if (!canShow(Clock.getInstance().currentTime())) {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * scale for the QR code format
     */
    private  boolean scaleHorizontal(Bitmap bitmap) {
        // Picks the smallest factor whose multiple of the bitmap width reaches the
        // qr_code_image_size dimension. Width 25 and size 300 give scale 12, while size 310 gives
        // 13, so the result can overshoot the size.
        int vieWidth = this.context.getResources().getDimensionPixelSize(R.dimen.qr_code_image_size);
        int scale = 1;
        int scaled = bitmap.getWidth();
        while (vieWidth > scaled) {
            scaled += bitmap.getWidth();
            ++scale;
        }
        showScaled(bitmap, scale);

        // Reports false when the target dimension is zero, in which case scale stays 1.
        return vieWidth > 0 ? true : false;
    }

    /**
     * scale for the 1D Barcode format
     */
    private  boolean scaleVertical(Bitmap bitmap) {
        // Uses the laid-out height, which is 0 before measurement; then scale stays 1 and false is
        // returned.
        int viewHeight = imageView.getMeasuredHeight();
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.one_dimensional_barcode_max_height);

        if (viewHeight > maxHeight) {
            viewHeight = maxHeight;
        }

        int scale = 1;


        if (bitmap.getHeight() > 0 && viewHeight > 0) {
            // Integer division: a 200 px view and a 60 px bitmap give scale 3. A bitmap taller
            // than the view gives 0, which takes the fixed-size path.
            scale = (int) (viewHeight / bitmap.getHeight());
        }
        if (scale < 1) {
            Log.e("QrCodeView", "Barcode does not fit on the screen!, forcing basic dimensions!");
            applyFixedSize();
            scale = 1;
        }
        showScaled(bitmap, scale);
        return viewHeight > 0 ? true : false;
    }

    public void showScaled(Bitmap bitmap, int scale) {
        if (scale < 1) {
            scale = 1;
        }
        // Only a positive expiry is checked. An expired code on an offline device returns early
        // and leaves the current image unchanged.
        if (validUntil > 0) {
            long now = Clock.getInstance().currentTime();
            if (!canShow(now)) {
                return;
            } else {
                if (this.validUntil > now) {
                    if (refreshTask != null) {
                        // Any earlier pending clear is dropped, so only one task is scheduled,
                        // firing at validUntil.
                        handler.removeCallbacks(refreshTask);
                    }
                    refreshTask = createRefreshTask();
                    handler.postDelayed(refreshTask, this.validUntil - now);
                }
            }
        }
        // Scaling with filter false, plus disabled drawable filtering, keeps module edges crisp.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*scale, bitmap.getHeight()*scale, false);
        imageView.setImageBitmap(scaledBitmap);
        imageView.getDrawable().setFilterBitmap(false);
        // The previous bitmap is recycled only after the view holds the new one.
        Bitmap oldBitmap = lastBitmap;
        lastBitmap = scaledBitmap;
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean show(Bitmap bitmap, long validUntil) {
        // A null bitmap changes nothing, keeps the previous expiry and counts as success.
        if (bitmap == null) {
            return true;
        }
        this.validUntil = validUntil;

        boolean result;

        if(scaleMode == 2) {
            result = scaleVertical(bitmap);
        } else {
            result = scaleHorizontal(bitmap);
        }
        // Invalidates the parent so it redraws with the new image.
        parentView.invalidate();

        return result;
    }

    public void setScaleMode(int scaleMode) {
        this.context.getResources().getDimensionPixelSize(R.dimen.qr_code_image_size);
        this.scaleMode = scaleMode;
        parentView.invalidate();
    }

    /**
     * Either way the image ends up visible and the secondary view gone. true cross-fades the two,
     * and false cancels any running animations.
     */
    public void animateVisibility(boolean value) {
        if (value) {
            imageView.startAnimation(fadeInAnimation);
            if (secondaryView != null) {

                secondaryView.startAnimation(fadeOutAnimation);
            }
        } else {
            imageView.clearAnimation();
            if (secondaryView != null) {
                secondaryView.clearAnimation();
            }
        }
        imageView.setVisibility(View.VISIBLE);
        if (secondaryView != null) {
            secondaryView.setVisibility(View.GONE);
        }
    }
}
