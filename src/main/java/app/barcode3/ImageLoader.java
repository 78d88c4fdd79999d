/*
 * Loads drawable resources by name into ImageViews through the Picasso singleton, and skips all
 * loading while dark mode is on. A failed load is retried once with NetworkPolicy.NO_CACHE.
 * initPicasso installs the singleton that Picasso.get() later returns.
 */
package app.barcode3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Acts as a wrapper around Picasso, providing simpler access methods. Set up
 * with {@link #initPicasso(Context)}.
 */
public abstract class ImageLoader {

    /**
     * Creates the Picasso singleton.
     */
    public static void initPicasso(Context ctx) {
        try {
            // Picasso throws IllegalStateException when a singleton is already set; it is ignored
            // so repeated calls do nothing.
            Picasso.setSingletonInstance(new Picasso.Builder(ctx).build());
        } catch (IllegalStateException ex) {
        }
    }

    public static void loadImage(Context ctx, ImageView imageView, final String imageName, NetworkPolicy policy) {
        loadImageInternal(ctx, imageView, imageName, policy, false);
    }

    private static void loadImageInternal(Context ctx, ImageView imageView, final String imageName, NetworkPolicy policy, final boolean noImage) {
        if (DarkModeUtils.isDarkMode()) {
            return;
        }
        if (imageView != null) {
            // Picasso holds targets weakly, so setTag below keeps this target strongly referenced
            // by the view until a callback arrives.
            Target target = new Target() {
                @Override
                public void onPrepareLoad(Drawable errorDrawable) {}

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    new StringBuilder().append("Picasso - onBitmapLoaded from ").append(from);
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // The retry passes noImage=true, so a second failure stops there instead of
                    // looping.
                    if (!noImage) {
                        loadImageInternal(ctx, imageView, imageName, NetworkPolicy.NO_CACHE, true);
                    }
                }
            };
            // getIdentifier returns 0 for an unknown name, and then nothing is loaded and the view
            // keeps its current image.
            int id 	= ctx.getResources().getIdentifier(imageName, "drawable", ctx.getPackageName());
            if(id > 0) {
                imageView.setTag(target);
                Picasso.get().load(id).networkPolicy(policy).noFade().into(target);
            }
        }
    }
}
