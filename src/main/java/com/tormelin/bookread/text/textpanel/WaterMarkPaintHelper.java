package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.user.UserManager;

/**
 * Draws the reader's faint watermark over the page: the reader's user id, repeated in a sparse
 * grid, so copied screenshots can be traced.
 */
public class WaterMarkPaintHelper {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String text;

    private int width;

    private int height;

    public WaterMarkPaintHelper() {
        paint.setColor(0x0A000000);
        paint.setTextSize(28);
        refresh();
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /** Reads the user id again, after a login or logout. */
    public void refresh() {
        UserInfoData user = UserManager.getInstance().getUserInfo();
        text = user == null || user.userId == 0 ? null : String.valueOf(user.userId);
    }

    public void draw(Canvas canvas) {
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return;
        }
        float stepX = width / 2f;
        float stepY = height / 4f;
        for (float y = stepY / 2; y < height; y += stepY) {
            for (float x = stepX / 4; x < width; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
    }

    /** The chapter's watermark changed: the paint is set up again. */
    public void onWatermarkUpdated(com.tormelin.bookread.text.readfile.BookChapterInfo info) {
        refresh();
    }
}
