/*
 * Keeps one shared, half-resolution copy of the reading page background and paints parts of it
 * onto page canvases. A worker task fills the bitmap with the settings' background color, then a
 * decoded and tiled background image, then, in turn mode 1, book-edge strips, and afterwards
 * notifies registered listeners on the main thread. The draw methods map screen-space rectangles
 * into the smaller bitmap by multiplying them by scale. They fall back to the plain background
 * color when no bitmap exists or when the main thread would have to wait for the lock. Bitmap
 * reads, writes and the deferred recycle all go through one ReentrantLock, and the bitmap field is
 * volatile so draws see a detached bitmap at once.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.DisplayMetrics;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.utils.FileUtils;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.net.utils.NetExecutor;
import util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 阅读Activity的背景图
 */
public class PageBackground {

	private static final String TAG = "TextDrawBackground";

	public interface ReadBgListener {
        void onReadBgChanged();
    }
	/**
	 * Length of the vertical fade used by both shaders, in screen pixels; the shaders are built in
	 * bitmap space, so it is multiplied by scale there.
	 */
	public static int baseHeight = DeviceUtils.dpToPx(300);
	/**
	 * Ratio of bitmap size to screen size. With 0.5, a 1080x1920 screen gives a 540x960 RGB_565
	 * bitmap, and every screen rectangle is halved before it is used as a bitmap source.
	 */
	public float scale = 0.5f;
	private static PageBackground instance;
	/**
	 * Written by the loader and by recycle, read by draws on the main thread; volatile so a null
	 * set by recycle is seen without taking the lock.
	 */
	private volatile Bitmap bitmap;
	private Shader gradientShader;
	private Shader composeShader;
	private PorterDuffXfermode dstOutXfermode;
	private int screenWidth;
	private final int screenHeight;
	private Rect screenRect = new Rect();
	private Rect scaledRect = new Rect();
	/**
	 * Not synchronized, so add, remove and notify are expected to run on one thread; notification
	 * is posted to the main thread.
	 */
	private final List<ReadBgListener> listeners = new ArrayList<ReadBgListener>();
	/**
	 * Pending load; kept so a new load or recycle can cancel the one still running.
	 */
	private Future loadTask;
	/**
	 * Guards every read of and write to the bitmap and the shaders built on it, and makes the
	 * background recycle wait for any draw in progress.
	 */
	private final ReentrantLock bitmapLock = new ReentrantLock();
	/**
	 * Scratch rectangle reused by the draw methods under the lock, because drawScaledBitmap
	 * rescales its source in place.
	 */
	final Rect drawRect = new Rect();
	private Rect clipRect = new Rect();
	/**
	 * Always 0; used as the left and top of every full-screen rectangle.
	 */
	private final int origin;

	private PageBackground() {
		origin = 0;
		int[] screenSize = DeviceUtils.getScreenSize();
		screenWidth = screenSize[0];
		screenHeight = screenSize[1];
	}

	/**
	 * Static entry point for the posted runnable, which reaches the private notifyListeners
	 * through it.
	 */
	static void notifyFromTask(PageBackground pageBackground) {
		pageBackground.notifyListeners();
	}

	/**
	 * Null entries are skipped instead of failing the loop, since addListener accepts null.
	 */
	private void notifyListeners() {
		for (ReadBgListener listener : listeners) {
			if (listener != null) {
				listener.onReadBgChanged();
			}
		}
	}

	/**
	 * Cancels only a task that is still pending and interrupts it if it is running; the field is
	 * cleared either way.
	 */
	private void cancelLoad() {
		if (loadTask != null && !loadTask.isCancelled() && !loadTask.isDone()) {
			loadTask.cancel(true);
		}
		loadTask = null;
	}

	/**
	 * isLocked reports a lock held by any thread, so the main thread paints a plain color instead
	 * of blocking while the loader or the recycle task holds the lock.
	 */
	private boolean shouldDrawFallback() {
		return DeviceUtils.isOnMainThread() && bitmapLock.isLocked();
	}

	/**
	 * Recomputes screenRect and scaledRect from the current screen size, so both stay in step with
	 * the bitmap it allocates. Returns null when allocation fails twice.
	 */
	private Bitmap createBitmap() {
		int[] screenSize = DeviceUtils.getScreenSize();
		if (screenRect == null) {
			screenRect = new Rect();
		}
		screenRect.set(origin, origin, screenSize[0], screenSize[1]);
		// Truncating cast: a 1081-pixel width at scale 0.5 gives 540.
		int newWidth = (int) (screenSize[0] * scale);
		int newHeight = (int) (screenSize[1] * scale);
		if (scaledRect == null) {
			scaledRect = new Rect();
		}
		scaledRect.set(origin, origin, newWidth, newHeight);
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			LogHelper.logException(e);
			try {
				bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError e2) {
				LogHelper.logException(e2);
				return null;
			}
		}
		return bitmap;
	}

	/**
	 * Changes src in place to bitmap coordinates, so callers pass the scratch drawRect. For
	 * example, screen rectangle (0,100,1080,500) becomes (0,50,540,250) and is stretched back to
	 * dst.
	 */
	private void drawScaledBitmap(Canvas canvas, Rect src, Rect dst) {
		src.left *= scale;
		src.right *= scale;
		src.top *= scale;
		src.bottom *= scale;
		canvas.drawBitmap(bitmap, src, dst, null);
	}

	/**
	 * Draws the whole scaledRect into dst; the offset shifts it by scaled pixels, and the only
	 * caller passes 0, 0.
	 */
	private void drawBackground(Canvas canvas, int offsetX, int offsetY, Rect dst) {
		if (shouldDrawFallback()) {
			drawSolidColor(canvas, dst);
			return;
		}
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				canvas.save();
				canvas.translate(-offsetX * scale, -offsetY * scale);
				bitmapLock.lock();
				try {
					canvas.drawBitmap(bitmap, scaledRect, dst, null);
				} finally {
					bitmapLock.unlock();
				}
				canvas.restore();
				return;
			}
			drawSolidColor(canvas, dst);
		} catch (Throwable e) {
			LogHelper.logException(e);
		}
	}

	/**
	 * A null dst fills the whole canvas; otherwise the color is clipped to dst and the clip is
	 * undone by restore.
	 */
	private static void drawSolidColor(Canvas canvas, Rect dst) {
		if (dst == null) {
			canvas.drawColor(ReadSettings.getInstance().getBackgroundColor());
		} else {
			canvas.save();
			canvas.clipRect(dst);
			canvas.drawColor(ReadSettings.getInstance().getBackgroundColor());
			canvas.restore();
		}
	}

	/**
	 * Scales showDownRect into bitmap space and then scales the canvas by 1/scale, so the
	 * rectangle covers the same screen area while the shader coordinates match the bitmap. The
	 * paint's own shader and xfermode are put back in finally, even on the early returns.
	 */
	private void drawWithShader(Canvas canvas, Paint p, Rect showDownRect) {
		Shader shader = p.getShader();
		Xfermode xfermode = p.getXfermode();
		int saveCount = canvas.save();
		try {
			showDownRect.top *= scale;
			showDownRect.bottom *= scale;
			showDownRect.right *= scale;
			showDownRect.left *= scale;
			// Turn mode 0 uses DST_OUT with a gradient from transparent to opaque, so content
			// already drawn fades out over baseHeight screen pixels. Other modes paint the
			// background bitmap with a background-color gradient laid over it.
			if (ReadSettings.getInstance().getTurnMode() == 0) {
				if (gradientShader == null) {
					return;
				}
				p.setShader(gradientShader);
				p.setXfermode(dstOutXfermode);
			} else {
				if (composeShader == null) {
					return;
				}
				p.setShader(composeShader);
				p.setXfermode(null);
			}
			canvas.scale(1f / scale, 1f / scale);
			canvas.drawRect(showDownRect.left, showDownRect.top, showDownRect.right, showDownRect.bottom, p);
		} catch (Throwable e) {
			LogHelper.logException(e);
			AnalyticsReporter.reportException(e);
		} finally {
			p.setShader(shader);
			p.setXfermode(xfermode);
			canvas.restoreToCount(saveCount);
		}
	}

	public static synchronized PageBackground getInstance() {
		if (instance == null) {
			instance = new PageBackground();
		}
		return instance;
	}

	/**
	 * Replaces any pending load. The task holds only a weak reference, and on success it posts
	 * notification to the main thread. Exceptions are reported and listeners are not notified.
	 */
	public void loadBackgroundAsync() {
		cancelLoad();
		final WeakReference<PageBackground> ref = new WeakReference(this);
		this.loadTask = NetExecutor.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				PageBackground pageBackground = ref.get();
				if (pageBackground == null) {
					return;
				}
				try {
					pageBackground.loadBackground();
					ThreadHelper.postToMain(new Runnable() {
						@Override
						public void run() {
							PageBackground.notifyFromTask(PageBackground.this);
						}
					});
				} catch (Exception e) {
					AnalyticsReporter.reportException(e);
				}
			}
		});
	}


	public void reload() {
		loadBackgroundAsync();
	}

	public void addListener(ReadBgListener listener) {
		listeners.add(listener);
	}

	public void bindActivity(Activity activity) {
		activity.hashCode();
	}

	/**
	 * Runs on a worker thread. The bitmap and the three shaders are built once, on the first load;
	 * later loads repaint the same bitmap in place with the current settings. The lock is taken
	 * around each step rather than for the whole load, so draws can proceed between steps.
	 */
	protected void loadBackground() {
		bitmapLock.lock();
		try {
			if (bitmap == null) {
				bitmap = createBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					gradientShader = new LinearGradient(0, 0, 0, baseHeight * scale, Color.TRANSPARENT, ReadSettings.getInstance().getGradientColor(), Shader.TileMode.CLAMP);
					dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
					LinearGradient linearGradient = new LinearGradient(0, 0, 0, baseHeight * scale, Color.TRANSPARENT, ReadSettings.getInstance().getBackgroundColor(), Shader.TileMode.CLAMP);
					composeShader = new ComposeShader(linearGradient, bitmapShader, PorterDuff.Mode.SRC_ATOP);
				}
			}
		} finally {
			bitmapLock.unlock();
		}
		// Copied to a local so a concurrent recycle, which nulls the field, cannot change the
		// bitmap in mid-load; isRecycled is checked again under the lock before each write.
		final Bitmap target = bitmap;
		if (target == null) {
			return;
		}
		Canvas bitmapCanvas = new Canvas(target);
        bitmapLock.lock();
		try {
			if (target.isRecycled()) {
				return;
			}
			target.eraseColor(ReadSettings.getInstance().getBackgroundColor());
		} finally {
			bitmapLock.unlock();
		}
		String backgroundPath = ReadSettings.getInstance().getBackgroundPath();
		Bitmap backgroundBitmap = null;
		boolean drawSide = true;
		// A path of the literal text "null" is treated like an empty path, and the bitmap keeps
		// the plain background color.
		if (!StringUtils.isEmpty(backgroundPath) && !backgroundPath.equals("null")) {
			BitmapFactory.Options options = null;
			Bitmap.Config preferredConfig = Bitmap.Config.ARGB_4444;
			InputStream is = null;
			try {
				String path = backgroundPath.toLowerCase();
				// JPEG files have no alpha, so RGB_565 is used; other formats decode as ARGB_4444.
				if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
					preferredConfig = Bitmap.Config.RGB_565;
				}
				options = new BitmapFactory.Options();
				// First pass reads only the image size, so inSampleSize can be computed against
				// the display size before the real decode.
				options.inJustDecodeBounds = true;
				DisplayMetrics dm = ThreadHelper.appContext.getResources().getDisplayMetrics();
				// Custom backgrounds are read from the file system; any other path is opened from
				// the app assets.
				if (backgroundPath.contains("/smiley_image/Custom/")) {
					//Self-defined background pictures, which may need to be reduced.// 自定义背景图片，可能需要缩小
					BitmapFactory.decodeFile(backgroundPath, options);
					options.inPreferredConfig = preferredConfig;
					options.inJustDecodeBounds = false;
					options.inSampleSize = ActivityUtils.calculateInSampleSize(dm.widthPixels, dm.heightPixels, options);
					backgroundBitmap = BitmapFactory.decodeFile(backgroundPath, options);
				} else {
					is = ThreadHelper.appContext.getAssets().open(backgroundPath);
					BitmapFactory.decodeStream(is, null, options);
					// The bounds pass consumed this stream, so a fresh asset stream is opened for
					// the real decode.
					FileUtils.closeStream(is);
					options.inPreferredConfig = preferredConfig;
					options.inJustDecodeBounds = false;
					options.inSampleSize = ActivityUtils.calculateInSampleSize(dm.widthPixels, dm.heightPixels, options);
					is = ThreadHelper.appContext.getAssets().open(backgroundPath);
					backgroundBitmap = BitmapFactory.decodeStream(is, null, options);
				}
			} catch (IOException e) {
				LogHelper.logException(e);
				AnalyticsReporter.reportException(e);
			} finally {
				FileUtils.closeStream(is);
			}
			if (backgroundBitmap != null) {
				try {
					// The image's bottom-left pixel fills the whole bitmap first, so any area the
					// tile mode leaves uncovered matches the image's edge color.
					int color = backgroundBitmap.getPixel(0, backgroundBitmap.getHeight() - 1);
					bitmapLock.lock();
					try {
						if (!target.isRecycled()) {
							target.eraseColor(color);
						}
					} finally {
						bitmapLock.unlock();
					}
				} catch (Exception e) {
					LogHelper.logException(e);
				}
				bitmapLock.lock();
				try {
					if (!target.isRecycled()) {
						// Tiling counts come from the screen size, while the canvas wraps the
						// scaled bitmap; the decoded image is recycled as soon as it has been
						// drawn.
						drawTiled(bitmapCanvas,backgroundBitmap, screenWidth, screenHeight, null, ReadSettings.getInstance().getTileMode());
					}
				}finally {
					bitmapLock.unlock();
					BitmapUtils.recycle(backgroundBitmap);
				}
			}
		}
		// Book-edge strips are drawn only in turn mode 1 with the book side enabled.
		drawSide = ReadSettings.getInstance().getTurnMode() == 1 && ReadSettings.getInstance().isBookSideEnabled();
		bitmapLock.lock();
		try {
			if (drawSide && !target.isRecycled()) {
				drawLeftBookSide(bitmapCanvas, false);
			}
			if (drawSide && !target.isRecycled()) {
				drawRightBookSide(bitmapCanvas, false);
			}
		} finally {
			bitmapLock.unlock();
		}
	}

	/**
	 * Draws the full bitmap over screenRect, which createBitmap sets to the screen size.
	 */
	public void drawFullBackground(Canvas canvas) {
		drawBackground(canvas, origin, origin, screenRect);
	}

	public void drawInto(Canvas canvas, Rect drawRect) {
		drawSourceTo(canvas, drawRect, drawRect);
	}

	/**
	 * src is in screen coordinates and dst in canvas coordinates. A null dst draws nothing, and a
	 * missing bitmap or a busy lock paints the background color into dst.
	 */
	public void drawSourceTo(Canvas canvas, Rect src, Rect dst) {
		if (dst == null) {
			return;
		}
		if (shouldDrawFallback()) {
			drawSolidColor(canvas, dst);
			return;
		}
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmapLock.lock();
				try {
					drawRect.set(src);
					drawScaledBitmap(canvas, drawRect, dst);
				} finally {
					bitmapLock.unlock();
				}
			} else {
				drawSolidColor(canvas, dst);
			}
		} catch (Throwable e) {
			LogHelper.logException(e);
			AnalyticsReporter.reportException(e);
		}
	}

	/**
	 * Without book sides, the source is the screen width narrowed by the left and right page
	 * padding, limited to dstRect's rows and stretched across dstRect, so the edge strips baked
	 * into the bitmap are left out.
	 */
	public void drawWithBookSide(Canvas canvas, boolean withBookSide, Rect dstRect) {
		if (withBookSide || !ReadSettings.getInstance().isBookSideEnabled()) {
			drawFullBackground(canvas);
			return;
		}
		if (shouldDrawFallback()) {
			drawSolidColor(canvas, dstRect);
			return;
		}
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmapLock.lock();
				try {
					drawRect.set(screenRect);
					drawRect.left += PageTurnHelper.getPagePadding().left;
					drawRect.right -= PageTurnHelper.getPagePadding().right;
					drawRect.top = dstRect.top;
					drawRect.bottom = dstRect.bottom;
					drawScaledBitmap(canvas, drawRect, dstRect);
				} finally {
					bitmapLock.unlock();
				}
			} else {
				drawSolidColor(canvas, dstRect);
			}
		} catch (Throwable e) {
			LogHelper.logException(e);
			AnalyticsReporter.reportException(e);
		}
	}

	/**
	 * Paints the background only in the margin frame around the text area, leaving the inner area
	 * untouched. Unlike the other draws, nothing is painted when the bitmap is missing or the lock
	 * is busy.
	 */
	public void drawWithClip(Canvas canvas) {
		canvas.save();
		try {
			if (shouldDrawFallback()) {
				return;
			}
			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
			clipRect.set(origin,origin, canvas.getWidth(), canvas.getHeight());
			clipRect.left += PageTurnHelper.getPagePadding().left;
			clipRect.right -= PageTurnHelper.getPagePadding().right;
			clipRect.top += PageTurnHelper.getPagePadding().top;
			// The bottom margin left unpainted is twice the bottom padding; with padding 20 on a
			// 1920-high canvas the inner area ends at 1880.
			clipRect.bottom -= 2 * PageTurnHelper.getPagePadding().bottom;
			canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
			drawFullBackground(canvas);
		} catch (Throwable e) {
			LogHelper.logException(e);
			AnalyticsReporter.reportException(e);
		} finally {
			canvas.restore();
		}
	}

	/**
	 * showDownRect is rescaled in place by drawWithShader, so callers must not reuse it in screen
	 * coordinates afterwards.
	 */
	public void drawShaded(Canvas canvas, Paint p, Rect showDownRect) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		bitmapLock.lock();
		try {
			drawWithShader(canvas, p, showDownRect);
		} catch (Throwable e) {
			LogHelper.logException(e);
			AnalyticsReporter.reportException(e);
		} finally {
			bitmapLock.unlock();
		}
	}

	/**
	 * Only the width is compared and stored. A call with an unchanged width is ignored once a
	 * bitmap exists, and non-positive sizes are always ignored.
	 */
	public void setScreenSize(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		if (screenWidth == width && bitmap != null) {
			return;
		}
		screenWidth = width;
		reload();
	}

	/**
	 * The field is cleared first so draws switch to the solid color at once. The old bitmap is
	 * recycled on a worker under the lock, after any draw still using it has finished.
	 */
	public void recycle() {
		final Bitmap old = this.bitmap;
		cancelLoad();
		this.bitmap = null;
		if (old != null) {
			NetExecutor.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					bitmapLock.lock();
					try {
						BitmapUtils.recycle(old);
					} finally {
						bitmapLock.unlock();
					}
				}
			});
		}
	}

	public void removeListener(ReadBgListener listener) {
		listeners.remove(listener);
	}

	public void refresh() {
		reload();
	}

	/**
	 * Maps the tile-mode name to a layout case; an unknown name leaves -1 and falls to stretch.
	 * Repeat counts use backgroundWidth and backgroundHeight, while the other modes size
	 * themselves to the canvas.
	 */
	public static void drawTiled(Canvas canvas, Bitmap tempBitmap, int backgroundWidth, int backgroundHeight, Paint paint, String tiled) {
        // Draws the background bitmap onto the canvas according to the tile mode
        if (canvas == null || tempBitmap == null) return;
        int i = -1;
        switch (tiled) {
            case "matrix":
                i = 1;
                break;
            case "matrix_left_top":
                i = 2;
                break;
            case "matrix_match_top":
                i = 0;
                break;
            case "matrix_right_top":
                i = 3;
                break;
            case "repeat":
                i = 4;
                break;
            case "mirror":
                i = 5;
                break;
            case "stretch":
                i = 6;
                break;
        }

        switch (i) {
            case 0:
                // Fits the canvas width and keeps the aspect ratio, top-aligned. A 720x1280 image
                // on a 540-wide canvas gets height 540*1280/720 = 960.
                int h = canvas.getWidth() * tempBitmap.getHeight() / tempBitmap.getWidth();
                RectF rect = new RectF(0, 0, canvas.getWidth(), h);
                if (!tempBitmap.isRecycled()) {
                    canvas.drawBitmap(tempBitmap, null, rect, paint);
                }
                break;
            case 1:
            case 2:
            case 3:
                int srcH, srcY, srcW, srcX;
                // Takes the smaller of the two scale factors, so the whole image fits. A 1000x1000
                // image on a 540x960 canvas has ratios 0.54 and 0.96, giving 540x540.
                if ((float) canvas.getWidth() / (float) tempBitmap.getWidth() >
                        (float) canvas.getHeight() / (float) tempBitmap.getHeight()) {
                    srcH = canvas.getHeight();
                    srcW = tempBitmap.getWidth() * srcH / tempBitmap.getHeight();
                } else {
                    srcW = canvas.getWidth();
                    srcH = tempBitmap.getHeight() * srcW / tempBitmap.getWidth();
                }
                // srcX and srcY become left and top, while srcW and srcH are reused as right and
                // bottom.
                switch (tiled) {
                    case "matrix_left_top":
                        srcY = 0;
                        srcX = 0;
                        break;
                    case "matrix_match_top":
                        srcY = 0;
                        srcX = 0;
                        break;
                    case "matrix_right_top":
                        srcY = 0;
                        srcX = canvas.getWidth() - srcW;
                        srcW = canvas.getWidth();
                        break;
                    default:
                        // Centers the fitted image. For the 540x540 case on 540x960: top
                        // (960-540)/2 = 210, bottom 960-210 = 750, giving (0,210,540,750).
                        srcY = (canvas.getHeight() - srcH) / 2;
                        srcX = (canvas.getWidth() - srcW) / 2;
                        srcH = canvas.getHeight() - srcY;
                        srcW = canvas.getWidth() - srcX;
                        break;
                }
                RectF src = new RectF(srcX, srcY, srcW, srcH);
                if (!tempBitmap.isRecycled()) {
                    canvas.drawBitmap(tempBitmap, null, src, paint);
                }
                break;
            case 4:
            case 5:
                //重复模式
                int hx = backgroundWidth % tempBitmap.getWidth() == 0 ? backgroundWidth / tempBitmap.getWidth() : backgroundWidth / tempBitmap.getWidth() + 1;
                // Tile counts are rounded up. A 1080-wide area with 256-wide tiles gives 1080/256
                // = 4 plus 1 for the remainder, 5 columns; mirror tiles the same way as repeat.
                int hy = backgroundHeight % tempBitmap.getHeight() == 0 ? backgroundHeight / tempBitmap.getHeight() : backgroundHeight / tempBitmap.getHeight() + 1;

                for (int row = 0; row < hy; row++) {
                    for (int column = 0; column < hx; column++) {
                        int left = column * tempBitmap.getWidth();
                        int top = row * tempBitmap.getHeight();
                        if (!tempBitmap.isRecycled()) {
                            canvas.drawBitmap(tempBitmap, left, top, paint);
                        }
                    }
                }
                break;
            case 6:
            default:
                // Stretch, and any unrecognized name, scale the image to the whole canvas without
                // keeping its aspect ratio.
                RectF srcRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                if (!tempBitmap.isRecycled()) {
                    canvas.drawBitmap(tempBitmap, null, srcRect, paint);
                }
                break;
        }
    }


	/**
	 * Draws the left edge image into a strip at the left edge as wide as the image times scale and
	 * as tall as the canvas. The rotated variant turns the canvas 90 degrees about (w/2, w/2)
	 * first. The decoded image is recycled in finally.
	 */
	private void drawLeftBookSide(Canvas canvas, boolean isRote) {
		Bitmap leftBookBox = null;
		try {
			if (isRote) {
				leftBookBox = BitmapFactory.decodeResource(ThreadHelper.appContext.getResources(), R.drawable.bookbox_hori_left);
			} else {
				leftBookBox = BitmapFactory.decodeResource(ThreadHelper.appContext.getResources(), R.drawable.bookbox_left);
			}
			RectF src = new RectF(0, 0, leftBookBox.getWidth() * scale, canvas.getHeight());
			if (isRote) {
				canvas.rotate(90f, canvas.getWidth() / 2, canvas.getWidth() / 2);
				src.bottom = canvas.getWidth() * scale;
			}
			bitmapLock.lock();
			try {
				canvas.save();
				canvas.drawBitmap(leftBookBox, null, src, null);
				canvas.restore();
			} finally {
				bitmapLock.unlock();
			}
		} finally {
			BitmapUtils.recycle(leftBookBox);
		}
	}

	private void drawRightBookSide(Canvas canvas, boolean isRote) {
		Bitmap rightBookBox = BitmapFactory.decodeResource(ThreadHelper.appContext.getResources(), R.drawable.bookbox_right);
		try {
			// Anchors the strip at the right edge: with a 60-pixel-wide image and scale 0.5 on a
			// 540-wide canvas, it spans 510 to 540.
			RectF src = new RectF(canvas.getWidth() - rightBookBox.getWidth() * scale, 0, canvas.getWidth(), canvas.getHeight());
			if (isRote) {
				canvas.rotate(90f, canvas.getWidth() / 2, canvas.getWidth() / 2);
				src.left = canvas.getHeight() - rightBookBox.getWidth() * scale;
				src.right = canvas.getHeight();
				src.bottom = canvas.getWidth();
			}
			bitmapLock.lock();
			try {
				canvas.save();
				canvas.drawBitmap(rightBookBox, null, src, null);
				canvas.restore();
			} finally {
				bitmapLock.unlock();
			}
		} finally {
			BitmapUtils.recycle(rightBookBox);
		}
	}
}
