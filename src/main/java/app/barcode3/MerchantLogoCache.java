package app.barcode3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.MilaFen;
import app.account.AttachmentParser;
import app.callback.ItemFilter;
import app.model.Attachment;
import app.model.Response2;

/**
 * Keeps merchant logos and other "x-consumergetfile" images in memory. loadLogo returns the cached
 * bitmap, or null while the file is fetched (consumergetfile, or the address itself for an http
 * key); the callback then tells the caller to bind again.
 */
public class MerchantLogoCache {
    public interface LogoLoadCallback {
        void onLogoLoaded();
    }

    /**
     * The same callback under the name the product lists use; either kind is accepted by loadLogo.
     */
    public interface MerchantLogoCallback extends LogoLoadCallback {
    }

    private static MerchantLogoCache instance;

    private final Context context;
    private final LruCache<String, Bitmap> logos = new LruCache<>(64);
    private final Map<String, Long> loadTimes = new HashMap<>();
    private final Set<String> pending = new HashSet<>();
    /** Picasso holds its targets weakly, so they are kept here until they are called. */
    private final Set<Target> targets = new HashSet<>();

    private MerchantLogoCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MerchantLogoCache getInstance(Context context) {
        if (instance == null) {
            instance = new MerchantLogoCache(context);
        }
        return instance;
    }

    /**
     * The product's own logo key, else the merchant's logo file "product:<merchant id>", else "".
     */
    public static String resolveKey(String merchantId, String logoKey) {
        if (logoKey != null && !logoKey.isEmpty()) {
            return logoKey;
        }
        if (merchantId != null && !merchantId.isEmpty()) {
            return "product:" + merchantId;
        }
        return "";
    }

    /**
     * A refreshMs above 0 is the age after which a cached logo is fetched again; the old bitmap is
     * returned meanwhile.
     */
    public synchronized Bitmap loadLogo(String key, ImageView view, long refreshMs, LogoLoadCallback callback) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Bitmap logo = logos.get(key);
        Long loadedAt = loadTimes.get(key);
        boolean stale = logo == null
                || (refreshMs > 0 && loadedAt != null && System.currentTimeMillis() - loadedAt >= refreshMs);
        if (stale && pending.add(key)) {
            if (key.startsWith("http://") || key.startsWith("https://")) {
                fetchUrl(key, callback);
            } else {
                fetchFile(key, callback);
            }
        }
        return logo;
    }

    private void fetchFile(final String key, final LogoLoadCallback callback) {
        MilaFen.getInstance().fetchFile(new ItemFilter() {
            @Override
            public boolean accepts(Response2 response) {
                Bitmap bitmap = null;
                if (response.isAccepted()) {
                    ArrayList<Attachment> attachments = new AttachmentParser().parseBody(response.getJson());
                    if (!attachments.isEmpty() && attachments.get(0).getData() != null) {
                        byte[] data = attachments.get(0).getData();
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }
                onLoaded(key, bitmap, callback);
                return true;
            }

            @Override
            public boolean rejects(Response2 response) {
                onLoaded(key, null, callback);
                return true;
            }
        }, key, null);
    }

    private void fetchUrl(final String key, final LogoLoadCallback callback) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                onLoaded(key, bitmap, callback);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.remove(this);
                onLoaded(key, null, callback);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        Picasso.get().load(key).into(target);
    }

    /**
     * A failed load keeps any older bitmap and is tried again on the next loadLogo.
     */
    private void onLoaded(String key, Bitmap bitmap, LogoLoadCallback callback) {
        synchronized (this) {
            pending.remove(key);
            if (bitmap == null) {
                return;
            }
            logos.put(key, bitmap);
            loadTimes.put(key, System.currentTimeMillis());
        }
        if (callback != null) {
            callback.onLogoLoaded();
        }
    }
}
