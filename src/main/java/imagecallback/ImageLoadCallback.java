package imagecallback;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Told the outcome of an image load, on the main thread. An image from a URL arrives as onLoaded
 * (also passed on to onBitmapLoaded and onUrlLoaded), one from a file as onFileLoaded.
 */
public interface ImageLoadCallback {

    default void onLoaded(String url, Bitmap bitmap) {
        onBitmapLoaded(url, bitmap);
        onUrlLoaded(url, bitmap);
    }

    default void onBitmapLoaded(String url, Bitmap bitmap) {
    }

    default void onUrlLoaded(String url, Bitmap bitmap) {
    }

    default void onFileLoaded(File file, Bitmap bitmap) {
    }

    default void onFailed() {
        onLoadFailed();
    }

    default void onLoadFailed() {
    }
}
