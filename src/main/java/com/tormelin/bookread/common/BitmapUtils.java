package com.tormelin.bookread.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;

import com.tormelin.bookread.text.textpanel.LayoutElement;
import com.tormelin.bookread.text.textpanel.PanelMetrics;
import com.tormelin.bookread.text.textpanel.TextPage;

import java.io.File;

/**
 * Images embedded in chapter text: a block names an image file of the chapter's image folder. The
 * image is drawn at the text width, no taller than the page.
 */
public class BitmapUtils {

    private static int maxHeight = Integer.MAX_VALUE;

    public static boolean isAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void recycle(Bitmap bitmap) {
        if (isAvailable(bitmap)) {
            bitmap.recycle();
        }
    }

    /** Images are at most as tall as the page. */
    public static void prepare(int pageHeight) {
        maxHeight = pageHeight > 0 ? pageHeight : Integer.MAX_VALUE;
    }

    /** The folder of the chapter's images: the assistant path, or the folder of the chapter file. */
    public static String getDisplayName(String htmlPath, String assistantPath) {
        if (!TextUtils.isEmpty(assistantPath)) {
            return assistantPath;
        }
        if (htmlPath == null) {
            return "";
        }
        int slash = htmlPath.lastIndexOf('/');
        return slash > 0 ? htmlPath.substring(0, slash) : htmlPath;
    }

    private static File imageFile(String name, String htmlPath, String assistantPath) {
        return new File(getDisplayName(htmlPath, assistantPath) + "/" + name.trim());
    }

    private static int textWidth() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels
                - PanelMetrics.paddingLeft - PanelMetrics.paddingRight;
    }

    /** Height in pixels that the image takes at the text width; 0 when the file is missing. */
    public static int countLines(String name, String htmlPath, String assistantPath) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile(name, htmlPath, assistantPath).getPath(), o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return 0;
        }
        return Math.min(maxHeight, o.outHeight * textWidth() / o.outWidth);
    }

    /** Draws the block's image on the page at y; returns the height used. */
    public static int drawBlock(TextPage page, LayoutElement.LineBlock block, Paint paint, float y, boolean force) {
        int h = countLines(block.text, block.htmlPath, block.assistantPath);
        if (h <= 0) {
            return 0;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile(block.text, block.htmlPath, block.assistantPath).getPath());
        if (bitmap == null) {
            return 0;
        }
        int w = Math.min(textWidth(), bitmap.getWidth() * h / Math.max(1, bitmap.getHeight()));
        float left = PanelMetrics.paddingLeft + (textWidth() - w) / 2f;
        page.getRenderer().drawImage(bitmap, left, y, left + w, y + h);
        return h;
    }
}
