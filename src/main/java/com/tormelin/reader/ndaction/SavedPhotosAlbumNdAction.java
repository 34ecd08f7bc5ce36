/*
 * Handles savedphotosalbum. It fetches the image on a ThreadHelper executor thread, writes it as a
 * JPEG into the MediaStore images collection, and sends the outcome to the handler.
 */
package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.frame.ThreadHelper;

import java.io.OutputStream;

import imageloader.ImageLoader;

/**
 * "savedphotosalbum(url=...)": loads the picture and adds it to the gallery (MediaStore). The
 * handler gets saveSuccess or saveError.
 */
public class SavedPhotosAlbumNdAction extends NdActionParser {
    /**
     * Message codes sent to the handler once saving ends.
     */
    public static final int saveSuccess = 1;
    public static final int saveError = -1;

    public static String create(String url) {
        return Builder.create("savedphotosalbum", url);
    }

    @Override
    public String getActionType() {
        return "savedphotosalbum";
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, final ActionHandler handler) {
        final String url = entity.getParameter("url");
        Activity activity = getActivity();
        if (TextUtils.isEmpty(url) || activity == null) {
            return -1;
        }
        // The background task holds the application context rather than the activity.
        final Context context = activity.getApplicationContext();
        ThreadHelper.getExecutor().execute(() -> {
            // getBitmapSync blocks, which is why it runs on the executor; a null bitmap counts as
            // a failure.
            boolean saved = save(context, ImageLoader.getInstance().getBitmapSync(context, url));
            if (handler != null) {
                handler.sendEmptyMessage(saved ? saveSuccess : saveError);
            }
        });
        return 0;
    }

    private static boolean save(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // The name carries the current time in milliseconds, so saves made at different moments
        // get different names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert returns null when no row could be made; nothing is written in that case.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // Quality is 95 out of 100, and try-with-resources closes the stream.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            // When writing throws, the new gallery row is deleted so no empty entry stays behind.
            context.getContentResolver().delete(uri, null, null);
            return false;
        }
    }
}
