package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import androidx.core.math.MathUtils;

import com.alibaba.fastjson.JSONObject;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.PageTurnController;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.StatusBarUtil;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.text.LayoutMetrics;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.text.readfile.Ad9085Paragraph;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.warehouse.PageBitmapBuffer;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.common.data.ObjectPool;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.ThreadHelper;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TextDraw extends View implements
		GestureDetector.OnGestureListener,
		PageBitmapHolder,
		PageDrawer {
	public static final int TURN_NEXT = 1;
	public static int defaultTheme = DeviceInfo.getExtraHeight();
	public static int MODE_ALT = 1;
	private PageMeasurer animator;
	private Scroller scroller;
	private long lastAnimTime;
	private int lastDrawIndex;
	private ObjectPool<PagebitmapAttachView> attachViewPool;
	private float lastDistance;
	protected PageTurnController pageTurner;
	private PageBitmapBuffer currentPage;
	private ReadSettings settings;
	private PageBitmapBuffer nextPage;
	private boolean canTurn;
	private boolean hasNextChapter;
	private int textSize;
	private boolean pageChanged;
	private int lineSpacing;
	private boolean pageTurning;
	private WaterMarkPaintHelper drawState;
	private int fontSize;
	private Rect batteryBarRect;
	private Rect paddingTopBarRect;
	private boolean touchHandled;
	private int scrollThreshold;
	private PageBitmapHolder.Listener holderListener;
	private GestureDetector gestureDetector;
	private final byte[] lock = new byte[0];
	private Paint paint = new Paint(1);
	private float scrollOffset = 0.0F;
	private float[] touchPoint = new float[2];
	private int viewWidth = -1;
	private int viewHeight = -1;
	private boolean drawEnabled = true;
	private Handler adjustScrollHandler = null;
	private Handler handler = null;
	private Handler uiHandler = null;
	private int activePageIndex = -1;
	private PageBitmapList<TextPage> pageCache = new PageBitmapList<>(5);
	private boolean isLocked = false;
	private volatile boolean drawing = false;
	private volatile boolean animating = false;
	private boolean dragging = false;
	private int orientation = 0;
	private Context context = null;
	private int mode = 0;
	private boolean getPendingFlag = false;
	private boolean hasPendingFlip = false;
	private boolean pageLoading = false;
	private BookNoteBean curNoteBean = null;
	private LayoutMetrics layoutMetrics = new LayoutMetrics();
	private boolean isLongPressed = false;
	private PointF downPoint = new PointF();
	private PointF touchDownPoint = new PointF();
	private int lastTurnResult = 0;
	private boolean edgeReached = false;
	private boolean forcePageTurn = false;
	private boolean isPreloading = false;
	private int pendingPageIndex = -1;
	private int pendingChapterIndex = -1;
	private boolean useAalCache = false;
	private ArrayList<TextPage> attachedPages = null;
	private int availableWidth = -1;
	private int availableHeight = -1;
	private float lastMoveY;
	private int pageTurnDistance;
	private int pageTurnDuration;
	private volatile boolean isInitialized;
	private long downTime;
	private Runnable postRunnable;
	private long lastClickTime;
	private boolean attachViewsVisible;
	private Runnable delayedRunnable;
	private PageAttachHelper.AttachListener attachListener;
	PageBitmapBuffer[] pageBuffers;

	public static class PageInfo {
		public int pageIndex = 0;
		public float pageOffset = 0.0f;
	}

	public class ParaBitmapInfo {
		public boolean hasBitmap;
		public float paraHeight;
		public String bitmapPath;

		public ParaBitmapInfo(boolean hasBitmap, float paraHeight, String bitmapPath) {
			this.hasBitmap = hasBitmap;
			this.paraHeight = paraHeight;
			this.bitmapPath = bitmapPath;
		}
	}

	public interface PageBitmap {
		void onSizeChanged2(int screenWidth, int screenHeight);
	}

	private StringBuilder getNoteText(TextPage pageBitmap, BookNoteBean noteBean) {
		if (noteBean != null && pageBitmap != null) {
			StringBuilder builder = new StringBuilder();
			LinkedList<TextParagraph> paragraphs = pageBitmap.getParagraphs();
			if (paragraphs != null) {
				for (TextParagraph paragraph : paragraphs) {
					// Only the part of each paragraph inside the note's index range is taken;
					// empty slices are skipped and each slice ends with a newline. The result is
					// empty when nothing overlaps, and null when either argument is null.
					String text = paragraph.getText(noteBean.getStartIndex(), noteBean.getEndIndex());
					if (!StringUtil.isEmpty(text)) {
						builder.append(text);
						builder.append("\n");
					}
				}
			}
			return builder;
		}
		return null;
	}

	private TextParagraph findNoteParagraph(TextPage pageBitmap, BookNoteBean noteBean) {
		if (noteBean != null && pageBitmap != null) {
			for (TextParagraph paragraph : pageBitmap.getParagraphs()) {
				// The note's start must fall in [start, end) of a paragraph; the first such
				// paragraph wins.
				if (noteBean.getStartIndex() >= paragraph.getStart() && noteBean.getStartIndex() < paragraph.getEnd()) {
					return paragraph;
				}
			}
		}
		return null;
	}

	private Ad9085Paragraph findImageBlock(TextPage pageBitmap) {
		if (pageBitmap != null) {
			LinkedList<TextParagraph> paragraphs = pageBitmap.getParagraphs();
			for (int i = 0; i < paragraphs.size(); i++) {
				TextParagraph paragraph = paragraphs.get(i);
				if (paragraph instanceof Ad9085Paragraph) {
					return (Ad9085Paragraph) paragraph;
				}
			}
		}
		return null;
	}

	private void setTextPaintStyle() {
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
	}

	private Ad9085Paragraph findVisibleImageBlock() {
		Ad9085Paragraph paragraph = null;
		if (pageCache != null) {
			TextPage cache = null;
			// Read mode 0 searches only visible pages through get(). Other modes use getPage and
			// search every slot.
			if (settings.getReadMode() == 0) {
				int count = pageCache.size();
				for (int i = 0; i < count; i++) {
					cache = pageCache.get(i);
					if (cache != null && cache.isVisible()) {
						paragraph = this.findImageBlock(cache);
						if (paragraph != null) {
							break;
						}
					}
				}
			} else { // 垂直滚动模式
				int count = pageCache.size();
				for (int i = 0; i < count; i++) {
					cache = pageCache.getPage(i);
					if (cache != null) {
						paragraph = this.findImageBlock(cache);
						if (paragraph != null) {
							break;
						}
					}
				}
			}
		}
		return paragraph;
	}

	private JSONObject getPageJson(TextPage pagebitmap) {
		if (pagebitmap == null)
			return null;

		JSONObject json = pagebitmap.toJson();

		return json;
	}

	private void reportTypesetError(final TextPage prePage, final TextPage newPage, final String orientation, final boolean add_next) {
		final List<TextPage> pages = new ArrayList<TextPage>();
		// Five slots matches the capacity given to pageCache; empty slots are skipped.
		for (int i = 0; i < 5; i++) {
			TextPage pagebitmap = pageCache.getPage(i);
			if (pagebitmap != null) {
				pages.add(pagebitmap);
			}
		}
		// Both pages are turned into JSON on the calling thread. The worker only reads these
		// results and the copied page list.
		final JSONObject prePageJson = getPageJson(prePage);
		final JSONObject newPageJson = getPageJson(newPage);
		ThreadHelper.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject data = (JSONObject) ObjectPoolCenter.getInstance(JSONObject.class).create();
					for (int i = 0; i < pages.size(); i++) {
						TextPage pagebitmap = pages.get(i);
						JSONObject json = getPageJson(pagebitmap);
						data.put("pagebitmas" + i, json.toJSONString());
						ObjectPoolCenter.getInstance(JSONObject.class).release(json);
					}
					data.put("newPage", newPageJson == null ? "" : newPageJson.toJSONString());
					// Pooled JSONObjects go back to the pool once serialized to a string. The
					// report object itself is released only after AnalyticsReporter.report
					// returns.
					ObjectPoolCenter.getInstance(JSONObject.class).release(newPageJson);
					data.put("prepage", prePageJson == null ? "" : prePageJson.toJSONString());
					ObjectPoolCenter.getInstance(JSONObject.class).release(prePageJson);
					data.put("orientation", orientation);
					data.put("add_next", add_next);

					AnalyticsReporter.report("TypesetError", data);
					ObjectPoolCenter.getInstance(JSONObject.class).release(data);
				} catch (Throwable tr) {
					LogHelper.log(tr);
				}
			}
		});
	}

	private void applyTextPaint(Paint paint) {
		if (paint == null) {
			return;
		}

		float scaleSize = getContext().getResources().getDisplayMetrics().scaledDensity;
		// Rounds to the nearest whole pixel: level 3 at scaledDensity 2.625 gives 15 * 2.625 =
		// 39.375, plus 0.5 is 39.875, truncated to 39.
		paint.setTextSize(Float.valueOf((settings.getTextSizeLevel() + 12) * scaleSize + 0.5f).intValue());
		paint.setSubpixelText(true);
		paint.setStrokeWidth(1f);
		paint.setColor(settings.getTextColor());
		paint.setTypeface(FontManager.getTypeface(settings.getTypefaceName()));
	}

	private void resetPageCache() {
		currentPage = null;
		nextPage = null;
		pageTurner.setStartPoint(0.0F, 0.0F);
	}

	private void handleViewSize(int w, int h) {
		availableWidth = w;
		availableHeight = h;

		PageBackground.getInstance().setSize(availableWidth, availableHeight);

		// A failure in the page turner's resize is logged so the rest of the size handling still
		// runs.
		try {
			PageTurnController pageTurner = this.pageTurner;
			if (pageTurner != null)
				pageTurner.setViewSize(w, h);
		} catch (Throwable e) {
			LogUtils.printError(e);
		}

		// In read mode 1 the buffered pages are dropped because they were drawn for the old size.
		// Otherwise the battery bar rect is cleared, and getStateBarRect rebuilds it on next use.
		if (settings.getReadMode() == 1) {
			currentPage = null;
			nextPage = null;
			if (isRollingSupported()) {
				startScrollAnimation();
			}
		} else {
			batteryBarRect = null;
		}
	}

	private boolean scrollByDistance(float destY) {
		if (pageCache != null && pageCache.getCurrent() != null && settings.getReadMode() == 0) {
			// The current page scrolls on its own only while the offset has not passed above its
			// draw top and the page is marked scrollable. Once the offset passes the animator's
			// max scroll, a debounced page switch is queued.
			if (scrollOffset >= -pageCache.getCurrent().getDrawTop() && canScrollCurrentPage()) {
				scrollOffset = clampScrollOffset(scrollOffset - destY);
				if (scrollOffset + pageCache.getCurrent().getDrawTop() > animator.getMaxScroll()) {
					schedulePageSwitch();
				}
				animator.setScrollY((int) (scrollOffset - pageCache.getCurrent().getDrawTop()));

				postInvalidate();
				return true;
			}
			if (hasNextPage()) {
				// 滚动位置不能大于0
				int scrollY = (int) (animator.getScrollY() - destY);
				// The animator's scroll position is capped at 0. Reaching -maxScroll refreshes the
				// pages; anything short of that puts the animator in state -1001.
				scrollY = scrollY > 0 ? 0 : scrollY;
				animator.setScrollY(scrollY);
				if (scrollY <= animator.getMaxScroll() * -1) {
					refreshPages();
				} else {
					animator.setScrollState(-1001);
				}
				scrollOffset = clampScrollOffset(scrollOffset - destY);
				postInvalidate();
				return true;
			}
		}

		return false;
	}

	private boolean canScrollCurrentPage() {
		PageBitmapList<TextPage> pageCache = this.pageCache;
		if (pageCache == null) {
			return false;
		}
		TextPage page = pageCache.getCurrent();
		if (page == null) {
			return false;
		}
		return page.scrollable;
	}

	private void schedulePageSwitch() {
		postPageSwitch(false);
	}

	private void postPageSwitch(boolean fromUser) {
		if (handler != null) {
			// User and non-user switches use separate message IDs, so one never cancels the other.
			// Removing the pending message first means repeated calls within 300 ms collapse into
			// a single switch, timed from the last call.
			int delayMessageID = fromUser ? 11121 : 1112;
			handler.removeMessages(delayMessageID);
			handler.sendEmptyMessageDelayed(delayMessageID, 300);
		}
	}

	private String getParagraphTextAt(float x, float y) {
		if (settings.getReadMode() == 1) {
			// A failure in vertical lookup yields "" rather than null; horizontal mode returns
			// null for an empty cache, so callers see both.
			try {
				return getVerticalTextAt(x, y);
			} catch (Exception e) {
				LogUtil2.logError(e);
				return "";
			}
		}
		if (pageCache != null && pageCache.size() == 0) {
			return null;
		}
		float offsetY = y - getPaddingTop();
		float drawY = scrollOffset;
		// The sign of scrollOffset decides whether the touch offset is subtracted from or added to
		// it before resolving the page.
		PageInfo pageInfo = getPageInfo(drawY <= 0.0F ? drawY - offsetY : drawY + offsetY, false);
		int pageIndex = pageInfo.pageIndex;
		if (pageIndex < pageCache.size() && pageCache.get(pageIndex) != null) {
			TextPage.ParaInfo paraInfo = pageCache.get(pageIndex)
					.locate(pageInfo.pageOffset, settings.getParagraphSpace(), textSize + lineSpacing);
			return pageCache.get(pageIndex).getTextAt(paraInfo.paraIndex, x, pageInfo.pageOffset);
		}
		return null;
	}

	private String getVerticalTextAt(float x, float y) {
		if (pageCache == null) {
			return "";
		}
		TextPage page = pageCache.getPage(2);
		if (page != null) {
			float offsetY = y - (getPaddingTop() + PageTurnHelper.getBatteryRect().top);
			return page.getTextAt(page.locate(offsetY, settings.getParagraphSpace(), textSize + lineSpacing).paraIndex, x, offsetY);
		}
		return "";
	}

	private void postPageSwitchDelayed(boolean bShowToolbar) {
		if (handler != null) {
			// Same debounce as postPageSwitch: the toolbar and non-toolbar variants each keep at
			// most one pending message, timed from the last call.
			int delayMessageID = bShowToolbar ? 11111 : 1111;
			handler.removeMessages(delayMessageID);
			handler.sendEmptyMessageDelayed(delayMessageID, 300);
		}
	}

	private BookChapterInfo getChapterInfo() {
		TextPage page = getCurrentPageBitmap();
		if (page != null) {
			return page.getChapterInfo();
		}
		return null;
	}

	private Rect getPaddingTopBarRect() {
		if (paddingTopBarRect == null) {
			initScreenRect();
		}
		return paddingTopBarRect;
	}

	private final int getPageHeight() {
		int paddingTop = settings.getReadMode() == 1 ? 0 : getPaddingTop();
		if (!settings.isFullScreen()) {
			// The status bar height is added only when not full screen. Read mode 1 leaves out the
			// top padding.
			return viewHeight + defaultTheme + paddingTop + PanelMetrics.bottomPadding
					+ StatusBarUtil.getStatusBarHeight((Activity) context);
		}
		return viewHeight + defaultTheme + paddingTop + PanelMetrics.bottomPadding;
	}

	private Rect getStateBarRect() {
		if (batteryBarRect == null) {
			updateBatteryBarRect();
		}
		return batteryBarRect;
	}

	private boolean isPointInMenuHandle(float eventX, float eventY) {
		if (pageCache == null) {
			return false;
		}
		TextPage page = pageCache.get(2);
		if (page == null) {
			return false;
		}
		// The handle zone is within 70 dp of the left edge and within 15 dp above or below the
		// draw top of the page in slot 2.
		return eventX < DeviceUtils.dpToPx(70.0f) && Math.abs(page.getDrawTop() - eventY) < DeviceUtils.dpToPx(15.0f);
	}

	private final PageInfo getPageInfo(float y, boolean isRight) {
		PageInfo pageInfo = new PageInfo();
		resolvePageInfo(pageInfo, y, isRight);
		return pageInfo;
	}

	private void toggleToolbarView() {
		// The first call sets the flag and stops scrolling. The next call clears it and sends
		// message -1.
		if (!hasPendingFlip) {
			hasPendingFlip = true;
			stopAllScroll();
		} else {
			hasPendingFlip = false;
			Handler handler = this.handler;
			if (handler != null)
				handler.sendEmptyMessage(-1);
		}
	}

	private final float sumPageHeights(int count) {
		float ret = 0.0f;
		if (pageCache != null) {

			// Sums heights in slot order and stops at the first empty slot, so later pages are
			// never counted past a gap.
			for (int i = 0; i < count && i < pageCache.size(); ++i) {
				TextPage cache = pageCache.get(i);
				if (cache == null)
					return ret;
				else
					ret += cache.getHeight();
			}
		}

		return ret;
	}

	private void toggleMenu() {
		// The first call sets the flag and queues a debounced page switch. The next call clears it
		// and sends message -5.
		if (!getPendingFlag) {
			getPendingFlag = true;
			schedulePageSwitch();
		} else {
			getPendingFlag = false;
			Handler handler = this.handler;
			if (handler != null)
				handler.sendEmptyMessage(-5);
		}
	}

	private void stopAllScroll() {
		refreshPages();
	}

	private ParaBitmapInfo findParaHitInfo(float y) {
		ParaBitmapInfo paraBitmapInfo = null;

		try {
			paraBitmapInfo = computeParaHitInfo(y);
		} catch (Exception e) {
			LogUtil2.logError(e);
		}

		return paraBitmapInfo;
	}

	private ParaBitmapInfo computeParaHitInfo(float y) {
		if (pageCache == null) return null;

		TextParagraph paragraph = null;
		int layOutMode = ReadSettings.getInstance().getReadMode();

		if (layOutMode == 0) { // 水平翻页模式
			PageInfo pageInfo = getPageInfo(y, false);
			TextPage pageBitmap = pageCache.get(pageInfo.pageIndex);

			if (pageInfo.pageIndex > pageCache.size() || pageBitmap == null || pageBitmap.getParagraphs() == null) {
				return null;
			}

			// 当前页没有段落时取前一页
			if (pageBitmap.getParagraphs().size() == 0 && pageInfo.pageIndex != 0) {
				pageBitmap = pageCache.get(pageInfo.pageIndex - 1);
			}

			TextPage.ParaInfo paraInfo = pageBitmap
					.locate(pageInfo.pageOffset, settings.getParagraphSpace(), textSize + lineSpacing);
			int index = paraInfo.paraIndex;

			// Clamps the located index into [0, size - 1]. With an empty paragraph list this gives
			// -1, and the exception from get ends in findParaHitInfo's catch, which returns null.
			index = index < 0 ? 0 : index;
			index = index >= pageBitmap.getParagraphs().size() ? pageBitmap.getParagraphs().size() - 1 : index;
			paragraph = pageBitmap.getParagraphs().get(index);
		} else { // 垂直滚动模式
			y = y - getPaddingTop();
			TextPage pageBitmap = pageCache.getPage(2);

			if (pageBitmap == null) {
				return null;
			}

			TextPage.ParaInfo paraInfo = pageBitmap.locate(y,
					settings.getParagraphSpace(), textSize + lineSpacing);
			int index = paraInfo.paraIndex;

			index = index < 0 ? 0 : index;
			index = index >= pageBitmap.getParagraphs().size() ? pageBitmap.getParagraphs().size() - 1 : index;
			try {
				paragraph = pageBitmap.getParagraphs().get(index);
			} catch (Exception e) {
			}
		}

		if (paragraph == null) {
			return null;
		}

		return new ParaBitmapInfo(paragraph.hasBitmap(), paragraph.getParaHeight(), paragraph.getBitmapPath());
	}

	private float clampScrollOffset(float drawYStart) {
		float[] range = touchPoint;
		// touchPoint holds the allowed scroll range as {min, max}, not a touch position; every
		// scrollOffset update goes through this clamp.
		return MathUtils.clamp(drawYStart, range[0], range[1]);
	}

	private void refreshView() {
		requestRedraw();
		postInvalidate();
	}

	private void notifyPageSwitched(final int pageIndex) {
		post(new Runnable() {
			@Override
			public void run() {
				// The callback is looked up again inside the posted runnable, because it may be
				// gone by the time the runnable runs on the UI thread.
				if (TextDraw.getPageCallback(TextDraw.this) != null) {
					TextDraw.getPageCallback(TextDraw.this).onPageSwitched(pageIndex);
				}
			}
		});
	}

	private boolean handleTapUp(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
			return false;
		}
		// 仅处理未移动的点击
		if (Math.abs(event.getX() - touchDownPoint.x) < 10.0F && Math.abs(event.getY() - touchDownPoint.y) < 10.0F) {
			float y = event.getY();
			// Horizontal mode (0) converts the touch to a scroll-relative position; vertical mode
			// passes the raw y.
			ParaBitmapInfo paraInfo = findParaHitInfo(settings.getReadMode() == 0 ? scrollOffset - y : y);
			if (paraInfo != null && paraInfo.hasBitmap) {
				Message msg = new Message();
				msg.obj = paraInfo.bitmapPath;
				// Message 9 carries the tapped paragraph's bitmap path in obj. Returning true
				// consumes the tap even when no handler is attached.
				msg.what = 9;
				Handler handler = this.handler;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				return true;
			}
		}
		return false;
	}

	private boolean canSwitchChapter(float dx, float dy) {
		return pageCache == null || settings.getReadMode() != 1;
	}

	private boolean isPreviewNeeded() {
		TextPage page = pageCache.getPage(2);
		return page != null && page.getChapterInfo() != null && !page.getChapterInfo().hasPreview();
	}

	private void startPageTurnAnimation(int mode) {

		LogUtil2.log(mode);
		try {
			if (pageTurner != null) {
				// Both flags are cleared before the animation starts. Modes 65/66 use the slide
				// distance and modes 1/2 the turn distance; any other mode starts no scroll but
				// still redraws.
				hasNextChapter = false;
				canTurn = false;
				PointF pt = pageTurner.getTouchPoint();
				pageTurner.setAlpha(255);
				pageTurner.setAnimating(true);
				int duration = pageTurner.getDuration(mode);
				if (mode == 65 || mode == 66) {
					Point eop = pageTurner.getSlideDistance(mode);
					scroller.startScroll((int) pt.x, (int) pt.y, eop.x, eop.y, duration);
				} else if (mode == 1 || mode == 2) {
					Point eop = pageTurner.getTurnDistance(mode);
					scroller.startScroll((int) pt.x, (int) pt.y, eop.x, eop.y, duration);
				}

				// invalidate() is only called on the main thread; from other threads the redraw is
				// posted instead.
				if (BitmapUtil.isMainThread()) {
					invalidate();
				} else {
					postInvalidate();
				}
			}
		} catch (Exception e) {
			LogUtil2.logError(e);
		}
	}
}
