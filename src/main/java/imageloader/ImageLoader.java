/*
 * Loads bitmaps from http(s) URLs or file paths and hands them to image views, callbacks or the
 * calling thread. Every path goes through load, which checks the shared memory cache first, then
 * fetches with OkHttp or decodes the file, and caches any decoded bitmap under its url string. The
 * asynchronous methods run load on the NetExecutor pool and post the result to the main thread
 * through mainHandler. pullForImageView records each view's latest url in pending, so an older,
 * slower load cannot overwrite a newer request.
 */
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.tormelin.net.utils.NetExecutor;

import imagecallback.ImageLoadCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import session.SessionHolder;

/**
 * Loads images from http(s) URLs or local paths, keeps recent ones in memory, and shows them in
 * image views. Loads run in the background; results are handed over on the main thread.
 */
public final class ImageLoader {

    /**
     * Created eagerly when the class is initialised; the private constructor keeps it the only
     * instance.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Latest url requested per view; weak keys let views referenced nowhere else drop out. Every
     * access synchronizes on the map itself because WeakHashMap is not thread-safe.
     */
    private final Map<ImageView, String> pending = new WeakHashMap<>();
    /**
     * Budget is one eighth of the heap limit in bytes, capped to the int range; sizeOf counts each
     * bitmap's bytes, so with a 256 MB heap about 32 MB of bitmaps stay cached before the least
     * recently used are evicted.
     */
    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new SessionHolder on every call, not a shared one.
     */
    public static SessionHolder getSession() {
        return new SessionHolder();
    }

    public void pullForImageView(String url, ImageView view) {
        pullForImageView(url, 0, view);
    }

    /**
     * Shows the image of url in view, with placeholder (a drawable id, 0 for none) until it is
     * there and when it cannot be loaded. A later request for the same view wins.
     */
    public void pullForImageView(final String url, final int placeholder, final ImageView view) {
        if (view == null) {
            return;
        }
        synchronized (pending) {
            // Recorded before any early return, so a cache hit or an empty url also makes an older
            // load still running for this view drop its result.
            pending.put(view, url);
        }
        Bitmap cached = TextUtils.isEmpty(url) ? null : memoryCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // With placeholder 0 the view keeps whatever it showed before.
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        NetExecutor.getExecutor().execute(() -> {
            final Bitmap bitmap = load(url);
            mainHandler.post(() -> {
                synchronized (pending) {
                    // A newer request replaced this view's url, so this result is dropped.
                    // Example: the view asks for A, then B; if A finishes last, pending holds B
                    // and A's bitmap is not shown.
                    if (!url.equals(pending.get(view))) {
                        return;
                    }
                    pending.remove(view);
                }
                // On a failed load the placeholder, if any, stays in place.
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    /** Loads the image of url; callback gets onLoaded or onFailed. */
    public void getBitmap(Context context, final String url, final ImageLoadCallback callback) {
        // Loads off the main thread; a null callback simply discards the result.
        NetExecutor.getExecutor().execute(() -> {
            final Bitmap bitmap = load(url);
            mainHandler.post(() -> {
                if (callback == null) {
                    return;
                }
                if (bitmap != null) {
                    callback.onLoaded(url, bitmap);
                } else {
                    callback.onFailed();
                }
            });
        });
    }

    /** Loads the image in file; callback gets onFileLoaded or onFailed. */
    public void getBitmap(Context context, final File file, final ImageLoadCallback callback) {
        NetExecutor.getExecutor().execute(() -> {
            // A null file fails without loading; otherwise the path goes through load and shares
            // the cache, keyed by the path string.
            final Bitmap bitmap = file == null ? null : load(file.getPath());
            mainHandler.post(() -> {
                if (callback == null) {
                    return;
                }
                if (bitmap != null) {
                    callback.onFileLoaded(file, bitmap);
                } else {
                    callback.onFailed();
                }
            });
        });
    }

    /** The image of url, loaded on the calling thread (not the main one); null when it cannot be. */
    public Bitmap getBitmapSync(Context context, String url) {
        // Blocks for the whole network fetch on a cache miss.
        return load(url);
    }

    /** As getBitmapSync, scaled to width x height with corners of the given radius (px). */
    public Bitmap getBitmapSync(Context context, String url, int width, int height, int cornerRadius) {
        Bitmap bitmap = load(url);
        // A non-positive width or height returns the loaded bitmap unchanged, possibly the cached
        // instance itself.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (cornerRadius <= 0) {
            return scaled;
        }
        // Fills a rounded rectangle with a shader of the scaled bitmap on a new ARGB_8888 bitmap,
        // so pixels outside the rounded corners stay transparent.
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        return rounded;
    }

    public void clearMemoryCache(Context context) {
        // Later loads fetch or decode again.
        memoryCache.evictAll();
    }

    /**
     * Returns null for an empty url, a failed or non-2xx fetch, or data that does not decode.
     */
    private Bitmap load(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        // The scheme check is case-sensitive; anything else is treated as a local path.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Runs synchronously on the calling thread and the response is closed by
            // try-with-resources. A malformed URL makes Request.Builder.url throw
            // IllegalArgumentException, which is caught below.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    byte[] bytes = body.bytes();
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (IOException | IllegalArgumentException e) {
                bitmap = null;
            }
        } else {
            bitmap = BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        }
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
        }
        return bitmap;
    }
}
