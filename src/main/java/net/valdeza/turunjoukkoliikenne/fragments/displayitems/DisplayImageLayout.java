/*
 * Shows one image item described by a JSON object, taken from a drawable resource, a URL loaded
 * through Picasso, or a logo cache, and can run looping property animations on it. bindItem is the
 * entry point: it first syncs the animation list through setAnimations, then picks the image
 * source by "content-type" and ends in setImage or applyStyle. Those two switch the image between
 * a fixed square for the "security" style and the size captured in onFinishInflate. Most methods
 * dereference imageView, so onFinishInflate must have run first. Visibility follows the PinScreen
 * calls submit and clearPins, and hasPin defers to the time-based rule in shouldShow.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ListIterator;

import app.crypto.Clock;

import app.barcode3.MerchantLogoCache;

import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

import pin.PinScreen;

public class DisplayImageLayout extends LinearLayout implements PinScreen {
    private final String tag = "DisplayImageLayout";

    private ImageView imageView;

    /**
     * Only ever 2 in this class; setPlaceHolderImageFromAssets checks it before making the view
     * visible.
     */
    private int imageType = 2;
    /**
     * Last bound item. bindItem compares it by reference to detect a rebind of the same object,
     * and shouldShow reads its "show" block.
     */
    private JSONObject itemData = null;
    /**
     * Starts true. clearPins sets it and submit clears it, and only the placeholder path reads it.
     */
    private boolean hidden = true;

    /**
     * Inflated width and height of the image's layout params, saved once so a non-security style
     * can restore them after the security style resized the view.
     */
    private Pair originalSize = null;

    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the current one and
     * stops a pending load from being collected before it finishes.
     */
    public Target target = null;

    /**
     * Animation names currently applied; setAnimations compares a new list against this with
     * equals to avoid restarting the same set.
     */
    private JSONArray animations = null;
    /**
     * Every animator started by this class, kept so that setAnimations(null) can stop them all.
     */
    private final ArrayList runningAnimators = new ArrayList<ObjectAnimator>();

    public DisplayImageLayout(Context context) {
        super(context);
    }

    public DisplayImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fixed type code for this layout.
     */
    public int getCurrentType() {
        return 2;
    }

    /**
     * CycleInterpolator(1) turns progress into one sine period, so translationX swings on both
     * sides of the start: in each 5 s cycle it reaches width/2 at 1.25 s, 0 at 2.5 s and -width/2
     * at 3.75 s. The width is read when the animation starts, so a view that has not been laid out
     * yet (width 0) does not move.
     */
    private void startMoveAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f, view.getWidth() / 2.0f);
        animator.setDuration(5000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new CycleInterpolator(1));
        animator.start();
        runningAnimators.add(animator);
    }

    /**
     * Turns the view once every 3 s at a constant rate. Each repeat restarts at 0°, which matches
     * the 360° end, so the loop has no visible jump.
     */
    private void startRotateAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 90f, 180f, 270f, 360f);
        animator.setDuration(3000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        runningAnimators.add(animator);
    }

    /**
     * Both axes follow 0.7 + 0.2·sin over a 2 s cycle, so the scale reaches 0.9 at 0.5 s, 0.7 at 1
     * s and 0.5 at 1.5 s.
     */
    private void startScaleAnimation(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",  0.7f, 0.9f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.7f, 0.9f);
        scaleX.setDuration(2000);
        scaleY.setDuration(2000);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setInterpolator(new CycleInterpolator(1));
        scaleY.setInterpolator(new CycleInterpolator(1));
        scaleX.start();
        scaleY.start();
        runningAnimators.add(scaleX);
        runningAnimators.add(scaleY);

    }

    /**
     * Acts only when the system animator duration scale differs from exactly 1; 0 is used when the
     * setting is absent. Any reflection failure is logged and swallowed.
     */
    private void enableAnimators() {
        if (android.provider.Settings.Global.getFloat(getContext().getContentResolver(),
                android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0) != 1f) {
            try {
                Class c = Class.forName("android.animation.ValueAnimator");
                // The method is only looked up, not invoked
                Method ms = c.getMethod("setDurationScale", float.class);
            } catch (Exception e) {
                Log.e(tag, "Exception in forcing the animations, ignored", e);
            }
        }
    }

    /**
     * Brings scaleX and scaleY of imageView to 1 with a 1 ms animation, undoing the pulse from
     * startScaleAnimation. The animators are recorded so the stop loop in setAnimations also
     * handles them.
     */
    private void resetScaleAnimation(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 1f);
        scaleX.setDuration(1);
        scaleY.setDuration(1);
        scaleX.setInterpolator(new CycleInterpolator(1));
        scaleY.setInterpolator(new CycleInterpolator(1));
        scaleX.start();
        scaleY.start();
        runningAnimators.add(scaleX);
        runningAnimators.add(scaleY);
    }

    /**
     * Does nothing; item data reaches this layout through bindItem.
     */
    @Override
    public void setDisplayField(JSONObject data) {
    }


    /**
     * Setting hidden stops a later placeholder from making the image visible again.
     */
    @Override
    public void clearPins() {
        hidden = true;
        setVisibility(GONE);
        imageView.setVisibility(GONE);
    }

    @Override
    public boolean hasPin() {
        return shouldShow();
    }

    /**
     * Reverses clearPins; clearing hidden lets setPlaceHolderImageFromAssets show the image view.
     */
    @Override
    public void submit() {
        hidden = false;
        setVisibility(VISIBLE);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * A null list stops everything: it queues a scale reset, then reverses, ends and cancels every
     * recorded animator in that order, and empties the list. A non-null list equal to the current
     * one returns early so the running loops are not restarted. Otherwise the method calls itself
     * with null to stop the old set, then starts one animator group for each "move", "rotate" or
     * "scale" entry. Other entries are ignored, and a repeated name starts a second group.
     */
    public synchronized void setAnimations(JSONArray anims) {
        if (anims == null) {
            resetScaleAnimation(imageView);

            ListIterator iter = runningAnimators.listIterator();
            while (iter.hasNext()) {
                ObjectAnimator anim = (ObjectAnimator)iter.next();
                anim.reverse();
                anim.end();
                anim.cancel();
            }
            runningAnimators.clear();
            animations = null;
            imageView.clearAnimation();
            imageView.setAnimation(null);
        } else {
            if (anims.equals(animations)) {
                return;
            }
            setAnimations(null);
            enableAnimators();
            imageView.clearAnimation();

            animations = anims;
            for (int i = 0; i < anims.length(); i++) {
                String anim = anims.optString(i, "");
                if (anim.equals("move")) {
                    startMoveAnimation(imageView);
                }
                if (anim.equals("rotate")) {
                    startRotateAnimation(imageView);
                }
                if (anim.equals("scale")) {
                    startScaleAnimation(imageView);
                }
            }
        }
    }

    public View getCurrentTarget() {
        return imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Nulling itemData makes the next bindItem treat any item as changed. Nulling animations makes
     * the next setAnimations start its animators even for an identical list. Animators in
     * runningAnimators are stopped only by setAnimations(null), not here.
     */
    public void clearImage() {
        imageView.setImageBitmap(null);
        itemData = null;
        animations = null;
        imageView.clearAnimation();
        imageView.setAnimation(null);
    }

    /**
     * Looks up the drawable by resource name in this app's package. getIdentifier gives 0 for an
     * unknown name, so the result is null, and bindItem's setImageDrawable(null) then shows no
     * image.
     */
    public Drawable getDrawableByName(String imageName) {
        int drawableResourceId = this.getContext().getResources().getIdentifier(imageName, "drawable", this.getContext().getPackageName());
        if (drawableResourceId > 0) {
            return ContextCompat.getDrawable(getContext(), drawableResourceId);
        } else {
            return null;
        }
    }

    /**
     * Applies the style at once, then starts an asynchronous load into a new Target stored on
     * imageLayout. Picasso calls back on the main thread: the placeholder is shown while loading,
     * and a loaded bitmap goes through setImage with the same style before the callback runs. A
     * failed load leaves the current picture in place.
     */
    public void loadImageFromUrl(final DisplayImageLayout imageLayout, String url, String style, final MerchantLogoCache.LogoLoadCallback callback) {
        imageLayout.applyStyle(style);
        imageLayout.target = new Target() {
            @Override
            public void onPrepareLoad(Drawable drawable) {
                imageLayout.setPlaceHolderImageFromAssets();
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageLayout.setImage(bitmap, style);
                if (callback != null) {
                    callback.onLogoLoaded();
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // ignore
            }
        };

        Picasso.get().load(url).into(imageLayout.target);
    }

    /**
     * A null item clears the image. Animations are synced before anything else, even when the same
     * item is bound again. Rebinding the very same object makes an "x-url" item only reapply its
     * style without reloading; other types continue with changed set to false. Any other content
     * type clears the image, and exceptions are logged and swallowed.
     */
    public void bindItem(JSONObject json, MerchantLogoCache helper, MerchantLogoCache.LogoLoadCallback callback) {
        if (json == null) {
            clearImage();
            return;
        }
        String content_type = json.optString("content-type");
        JSONArray anims = json.optJSONArray("animation");
        setAnimations(anims);
        try {
            boolean changed = true;
            String style = json.optString("style");
            if (itemData == json) {
                changed = false;
                if (content_type.equals("x-url")) {
                    applyStyle(style);
                    return;
                }
            }
            itemData = json;

            String refresh = json.optString("refresh");
            long refresh_ms = DateUtils.WEEK_IN_MILLIS;

            if (refresh != null) {
                refresh_ms = Clock.getInstance().parseTime(refresh);
            }

            if (content_type.equals("localfile")) {
                String name = json.optString("value");
                Drawable localDrawable = getDrawableByName(name);
                imageView.setImageDrawable(localDrawable);
                applyStyle(style);
            } else if (content_type.equals("x-url")) {
                String imgUrl = json.optString("value");
                loadImageFromUrl(this, imgUrl, style, callback);
            } else if (content_type.equals("x-consumergetfile")) {
                String value = json.optString("value");
                long delta_ms = Clock.getInstance().currentTime();
                // The logo cache is consulted when the clock value reaches refresh_ms or when a
                // different item object was bound. Without a helper nothing is loaded.
                if (delta_ms >= refresh_ms || changed == true) {
                    if (helper != null) {
                        // If loadLogo returns null, setImage returns early and only the style is
                        // applied.
                        setImage(helper.loadLogo(value, getImageView(), refresh_ms, callback), style);
                        applyStyle(style);
                    }
                }
            } else {
                clearImage();
            }
        } catch (Exception e) {
            Log.e(tag, "Exception when binding item", e);
        }
    }

    /**
     * With no "show" block the item is visible. Otherwise the state starts from "initial" and
     * flips once for each "toggle_at" time earlier than now. For example, "initial" "false" with
     * two toggle times, only the first already past, gives true.
     */
    public boolean shouldShow() {
        JSONObject show = itemData != null ? itemData.optJSONObject("show") : null;
        if (show == null) {
            return true;
        }

        String initialString = show.optString("initial");
        JSONArray toggle_at = show.optJSONArray("toggle_at");

        // A blank "initial" counts as true. Any other text except "true" (in any letter case)
        // reads as false.
        boolean initial = initialString != null && !initialString.isEmpty()? Boolean.valueOf(initialString): true;
        if (toggle_at != null) {
            long delta_ms = Clock.getInstance().currentTime();
            for (int i = 0; i < toggle_at.length(); i++) {
                String at = toggle_at.optString(i);
                if (at != null && Clock.getInstance().parseTime(at) < delta_ms) {
                    // if now is behind toggling time
                    initial = !initial;
                }
            }
        }
        return initial;
    }

    /**
     * Always makes the image visible, whatever hidden says. "security" forces a square of
     * qr_code_image_size pixels and saves the current size first if none is saved yet. Any other
     * style, including null, restores the saved size.
     */
    public void applyStyle(String type) {
        imageView.setVisibility(View.VISIBLE);
        if (type != null && type.equals("security")) {
            LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            if (originalSize == null) {
                originalSize = new Pair(params.width, params.height);
            }
            params.width = params.height = getResources().getDimensionPixelOffset(R.dimen.qr_code_image_size);
            imageView.setLayoutParams(params);
        } else if (originalSize != null) {
            LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            if (params != null) {
                params.width = (Integer) originalSize.first;
                params.height =  (Integer) originalSize.second;
                imageView.setLayoutParams(params);
            }
        }
    }

    /**
     * Runs once the XML children exist. It binds imageView to R.id.image and saves its inflated
     * size as the size to restore. The saved values can be the MATCH_PARENT or WRAP_CONTENT
     * constants rather than pixels.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView)findViewById(R.id.image);
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        if (originalSize == null) {
            originalSize = new Pair(params.width, params.height);
        }
    }

    /**
     * A null bitmap only resets imageType and animations. "security" sizes the view to the square
     * before the bitmap is set; other styles restore originalSize after it is set. Clearing
     * animations means the next setAnimations call restarts its animators even for an unchanged
     * list.
     */
    public void setImage(Bitmap bitmap, String style) {
        imageType = 2;
        animations = null;
        if (bitmap == null) {
            return;
        }
        boolean securityImg = false;
        try {
            if (style != null && style.equals("security")) {
                securityImg = true;
                LayoutParams params = (LayoutParams) imageView.getLayoutParams();
                params.height = params.width = getResources().getDimensionPixelOffset(R.dimen.qr_code_image_size);
                imageView.setLayoutParams(params);
            }
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e(tag, "Exception when setting image", e);
        }
        if (!securityImg && originalSize != null) {
            LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            if (params != null) {
                params.width = (Integer) originalSize.first;
                params.height = (Integer) originalSize.second;
                imageView.setLayoutParams(params);
            }
        }
    }

    /**
     * Called from the Picasso target while a URL load is being prepared.
     */
    public void setPlaceHolderImageFromAssets() {
        // The placeholder is made visible only while the layout is not hidden
        imageView.setImageResource(R.mipmap.consumer_property_default_logo);
        if (imageType == 2 && !hidden) {
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
