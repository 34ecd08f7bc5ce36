/*
 * Builds the paragraph objects the reader lays out on pages and holds the static helpers they
 * share. createParagraph reads one unit of chapter data from a CharOffsetReader source and picks a
 * subclass by the lock text and by the unit's type code. It then stamps the source offsets before
 * and after the read onto the paragraph, along with the chapter data. The static note-marker
 * bitmaps are shared by all paragraphs and cached across calls. The abstract methods form the
 * layout, hit-test and offset contract that each subclass fills in and the page code calls.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.tormelin.analytics.TrackingCallback;
import com.tormelin.beandata.TagChargeInfoDto;
import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.lib.readfile.ChapterData;
import com.tormelin.bookread.lib.readfile.CharOffsetReader;
import com.tormelin.bookread.lib.readfile.ReadSource;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextReadReceiver;
import com.tormelin.bookread.text.scorechapter.EndChapterPushDto;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.text.textpanel.ParagraphGroup;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.content.response.DelAdInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 分页算法结构抽象
 */
public abstract class TextParagraph implements ReadableParagraph, TrackingCallback, HighlightParagraph {

    protected final boolean compressed = false;
    /**
     * Stays -1 unless a text paragraph is made by createParagraph or copied from one that has an
     * index.
     */
    public int paragraphIndex = -1;
    protected ParagraphGroup group;
    protected BookChapterInfo chapterInfo;

    public static final int MAX_BUFFER_LENGTH = 30000;
    public static final int MAX_LINE_LIMIT = 10;


    /**
     * Static, so every paragraph shares one set; loadCircleBitmaps fills them and may recycle the
     * scaled pair, so callers should fetch them again after it runs rather than keep old
     * references.
     */
    public static Bitmap startCircle, scaledStartCircle;
    public static Bitmap endCircle, scaledEndCircle;

    /**
     * Held weakly so the gray note icon can be collected under memory pressure; getNoteBitmap
     * decodes it again when that happens.
     */
    public static WeakReference<Bitmap> noteGrayBitmap;

    protected TextParagraph() {
    }


    /**
     * Copies references, not contents: the copy shares the same group and chapter info objects as
     * the source paragraph.
     */
    protected TextParagraph(TextParagraph para) {
        this.group = para.group;
        this.chapterInfo = para.chapterInfo;
        this.paragraphIndex = para.paragraphIndex;
    }

    /**
     * Turns the font size setting into pixels with the scaled density and rounds half up through
     * the int conversion, e.g. 18 at density 2.0 gives 36.5, which becomes 36.
     */
    public static float getTextSizeSetting() {
        return Float.valueOf(ReadSettings.getInstance().getFontSize()
                * ReaderApp.getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f).intValue();
    }

    public static String trimUnlessMarked(String str) {
        int length = str.length();
        int index = -1;
        for (int i = 0; i < length; i++) {
            char ch = str.charAt(i);
            if (ch == '\u001e') {
                index = i;
                break;
            }
        }
        return index != -1 ? str : str.trim();
    }

    /**
     * Returns inclusive [start, end] char indices of the sentence around index. Texts of 14 chars
     * or fewer are treated as one sentence running from the first non-blank char to the last char.
     * With commaEnable, commas and line breaks also end a sentence.
     */
    public static int[] getSentenceBounds(int index, StringBuffer data, boolean commaEnable) {
        int[] bounds = new int[2];

        int idx = 0;
        int stateIdx;
        // Leading blanks are the byte-order mark, the ASCII space and the full-width space;
        // stateIdx stops at the first other char, or at data.length() when all are blank.
        for (stateIdx = 0; stateIdx < data.length(); stateIdx++) {
            if (!(data.charAt(stateIdx) == '\ufeff' || data.charAt(stateIdx) == ' '
                    || data.charAt(stateIdx) == '\u3000')) {//忽略\u3000全角空格的存在
                break;
            }
        }

        if (data.length() <= 14) {
            bounds[1] = data.length() - 1;
            bounds[0] = stateIdx;
            if (stateIdx == -1) {
                bounds[0] = 0;
            }
        } else {
            bounds[0] = stateIdx;
            String[] punct; // 每句完结标点符号，可根据需求扩展

            if (!commaEnable) {
                punct = new String[]{". ", "\u3002", "\u3002\"", "\u3002\u201d", "!", "!\"", "!\u201d", "\uff01", "\uff01\"", "\uff01\u201d", "?", "?\"", "?\u201d", "\uff1f", "\uff1f\u201d", "\uff1f\"", ";", "\uff1b", "..."};
            } else {
                punct = new String[]{", ", "\uff0c", "\uff0c ", "\n", "\r", ". ", "\u3002", "\u3002\"", "\u3002\u201d", "!", "!\"", "!\u201d", "\uff01", "\uff01\"", "\uff01\u201d", "?", "?\"", "?\u201d", "\uff1f", "\uff1f\u201d", "\uff1f\"", ";", "\uff1b", "..."};
            }

            // The start moves to just after the latest terminator ending before index; the >= test
            // keeps whichever terminator ends furthest right. No backward search is made when
            // index is 0 or 1.
            for (int j = 0; index > 1 && j < punct.length; j++) {

                int lastIndexOf = data.lastIndexOf(punct[j], index - 1);
                if (lastIndexOf != -1 && lastIndexOf + punct[j].length() >= bounds[0]) {
                    bounds[0] = lastIndexOf + punct[j].length();
                }

            }

            bounds[1] = data.length() - 1;

            // Takes the terminator that starts nearest at or after index and ends the sentence on
            // its last char. Example: "Hello world. Next part here!" with index 15 finds ". " at
            // 11, so the start is 13, and "!" at 27, so the end is 27.
            for (idx = 0; idx < punct.length; idx++) {

                int indexOf = data.indexOf(punct[idx], index);
                if (indexOf != -1 && indexOf <= bounds[1]) {
                    bounds[1] = indexOf + punct[idx].length() - 1;
                }

            }
        }
        // Trailing carriage returns and line feeds are dropped from the end so a highlight does
        // not cover the line break.
        while (bounds[1] > 0 && (data.charAt(bounds[1]) == '\r' || data.charAt(bounds[1]) == '\n')) {
            bounds[1] = bounds[1] - 1;
        }
        return bounds;
    }

    public static Bitmap getEndCircle() {
        return endCircle;
    }

    public static Bitmap getScaledEndCircle() {
        return scaledEndCircle;
    }

    public static Bitmap getStartCircle() {
        return startCircle;
    }

    /**
     * 获取缩放过的笔记开始图标
     */
    public static Bitmap getScaledStartCircle() {
        return scaledStartCircle;
    }

    /**
     * The plain circles are decoded only when missing or recycled. The scaled ones are stretched
     * vertically only, to the text size plus 5dp. Example: text size 40 with 5dp = 10px and a
     * 25px-high circle gives a scale of 2.0 and a 50px-high marker.
     */
    public static void loadCircleBitmaps(Paint mPaint) {
        if (null == startCircle || startCircle.isRecycled()) {
            startCircle = BitmapUtil.decodeResource(R.drawable.noting_start_circle);
        }
        if (null == endCircle || endCircle.isRecycled()) {
            endCircle = BitmapUtil.decodeResource(R.drawable.noting_end_circle);
        }

        if (null == scaledStartCircle || scaledStartCircle.isRecycled() || scaledStartCircle.getHeight() != mPaint.getTextSize() - startCircle.getHeight() + 6) {
            // The old scaled bitmap is recycled before it is replaced, so any earlier reference to
            // it must not be drawn again.
            if (scaledStartCircle != null && !scaledStartCircle.isRecycled())
                scaledStartCircle.recycle();

            Bitmap circle = BitmapUtil.decodeResource(R.drawable.noting_start_circle);
            Matrix m = new Matrix();
            m.postScale(1, (float) (mPaint.getTextSize() + BitmapUtil.dp2px(5)) / (circle.getHeight()));
            scaledStartCircle = Bitmap.createBitmap(circle, 0, 0, circle.getWidth(), circle.getHeight(), m, true);
        }
        if (null == scaledEndCircle || scaledEndCircle.isRecycled() || scaledEndCircle.getHeight() != mPaint.getTextSize()) {
            if (scaledEndCircle != null && !scaledEndCircle.isRecycled())
                scaledEndCircle.recycle();

            Bitmap circle = BitmapUtil.decodeResource(R.drawable.noting_end_circle);
            Matrix m = new Matrix();
            m.postScale(1, (float) (mPaint.getTextSize() + BitmapUtil.dp2px(5)) / (circle.getHeight()));
            scaledEndCircle = Bitmap.createBitmap(circle, 0, 0, circle.getWidth(), circle.getHeight(), m, true);
        }
    }

    /**
     * Makes a line-break array with every slot set to -1. With an existing linehead, it is sized
     * to twice its length. Otherwise the size is estimated from text length, font size and padding
     * and capped at the text length. Example: 300 chars, font 20, paddings summing to 30 gives 60
     * + 75 + 2 = 137 slots.
     */
    public static int[] createLineIndex(StringBuffer data, int[] linehead) {
        int lineBreakCount;

        if (linehead != null) {
            lineBreakCount = linehead.length * 2;
        } else {
            int fontSize = ReadSettings.getInstance().getFontSize();
            if (fontSize > 30) {
                lineBreakCount = data.length() / 3 + 5;
            } else {
                lineBreakCount = data.length() / 5;
            }

            // Narrow side padding means wider lines, so more break slots are reserved.
            if ((80 - (ReadSettings.getInstance().getLeftPadding() + ReadSettings.getInstance().getRightPadding())) > 30) {
                lineBreakCount = lineBreakCount + data.length() / 4;
            }

            lineBreakCount += 2;
            if (lineBreakCount > data.length()) {
                lineBreakCount = data.length();
            }
        }

        int[] lineBreaks = new int[lineBreakCount];
        for (int i = 0; i < lineBreakCount; i++) {
            lineBreaks[i] = -1;
        }

        return lineBreaks;
    }

    /**
     * 创建段落，出错时返回null
     */
    public static TextParagraph create2(ReadSource source, TextPanel2 view, ReadSettings readSettings, String htmlPath, String assistantPath, int paraEmptyLineState, long endPos, Context context) {
        // Any Throwable, including errors raised by the subclass constructors, is logged and
        // turned into a null result.
        try {
            return createParagraph(source, view, readSettings, htmlPath, assistantPath, paraEmptyLineState, endPos, context);
        } catch (Throwable e) {
            LogUtil.d(e);
        }

        return null;
    }

    private static TextParagraph createParagraph(ReadSource source, TextPanel2 view, ReadSettings readSettings, String htmlPath, String assistantPath, int paraEmptyLineState, long endPos, Context context) throws IOException {
        if (null == source) return null;
        // Taken before the read; readChapterData moves the source location, so start and end
        // offsets frame the unit just read.
        long startOffset = source.getLocation();

        // The cast means the source must be a CharOffsetReader, or a ClassCastException is thrown
        // and caught in create2.
        CharOffsetReader r = (CharOffsetReader) source;
        ChapterData pageInfo = r.readChapterData();
        StringBuffer data = (pageInfo != null && !TextUtils.isEmpty(pageInfo.getText())) ? new StringBuffer(pageInfo.getText()) : null;
        if (null == data) {
            return null;
        }
        // 锁章节样式
        boolean isLocked = false;
        // Only a unit at position 0 with non-blank text is checked for the two lock strings; a
        // match overrides the type code.
        if (pageInfo.position == 0 && !(TextUtils.isEmpty(data.toString().trim()))) {
            String instr = pageInfo.getText();
            if (instr.contains(ReaderApp.getContext().getString(R.string.chapter_lock_text_1)) || instr.contains(ReaderApp.getContext().getString(R.string.chapter_lock_text_2))) {
                isLocked = true;
            }
        }

        BookChapterInfo chapterInfo = null;

        if (source instanceof ChapterInfoProvider) {
            chapterInfo = ((ChapterInfoProvider) source).getChapterInfo();
        }


        TextParagraph paragraph;

        if (isLocked) {
            paragraph = new LockedParagraph(data, view, paraEmptyLineState);

        } else if (pageInfo.type == 1) {
            ChapterData.LinkInfo info = (ChapterData.LinkInfo) pageInfo.extra;
            paragraph = new TextChapterParagraph(data, info, view);

        } else if (pageInfo.type == 0) {
            ChapterData.AuthorWordInfo info = (ChapterData.AuthorWordInfo) pageInfo.extra;
            paragraph = new AuthorWordParagraph(data, info, view, readSettings, paraEmptyLineState);

        } else if (pageInfo.type == 3) {
            paragraph = new ParagraphSpacer(data, view);
        } else if (pageInfo.type == 4) {
            paragraph = new PayInfoParagraph(context, data, view);
        } else if (pageInfo.type == 7) {
            paragraph = new AdvertiseParagraph(context, data, (AdvertiseParagraph.ParagraphData) pageInfo.extra, view);
        } else if (pageInfo.type == 8) {
            paragraph = new Ad9085Paragraph(context, data, view, (Response9085Data) pageInfo.extra);
        } else if (pageInfo.type == 9) {
            paragraph = new AdParagraph(context, data, (DelAdInfo) pageInfo.extra, view);
        } else if (pageInfo.type == 10) {
            paragraph = new EmptyParagraph(data, view);
        } else if (pageInfo.type == 11) {
            paragraph = new ChapterEndRecommendBookParagraph(context, data, (EndChapterPushDto) pageInfo.extra, view);
        } else if (pageInfo.type == 12) {
            paragraph = new ChapterEndRecommendBookParagraph(context, data, (EndChapterPushDto) pageInfo.extra, view);
        } else if (pageInfo.type == 13) {
            paragraph = new ChapterEndChargeParagraph(context, data, (TagChargeInfoDto) pageInfo.extra, view);
        } else {
            // The paragraph index is looked up at the midpoint of the unit's offsets, e.g. start
            // 1000 and end 1200 look up 1100.
            int index = r.getParagraphIndex((source.getLocation() + startOffset) / 2);

            if (chapterInfo != null) {
                // The word watermark is appended only to the one text paragraph whose index equals
                // a positive watermarkParaIndex, and only when the words are non-empty.
                if (chapterInfo.watermarkParaIndex > 0 && chapterInfo.watermarkParaIndex == index
                        && chapterInfo.waterMark != null && chapterInfo.waterMark.wordWaterMark != null &&
                        !StringUtil.isEmpty(chapterInfo.waterMark.wordWaterMark.words)) {
                    data.append(chapterInfo.waterMark.wordWaterMark.words);
                }
            }


            // A resource flag picks between the fallback layout and the Chinese typesetting layout
            // for ordinary text.
            if (!ResourceUtil.getBoolean(R.bool.typeset_chinese)) {
                //兼容方式
                paragraph = new PlainTextFallbackParagraph(data, view, readSettings, htmlPath, assistantPath, paraEmptyLineState);
            } else {
                // 中文排版
                paragraph = new ChineseTypesetParagraph(data, view, readSettings, htmlPath, assistantPath, paraEmptyLineState);
            }

            paragraph.paragraphIndex = r.getParagraphIndex((source.getLocation() + startOffset) / 2);
        }

        // Start and end offsets come from the source, so later offset lookups on the paragraph
        // match the file positions just read.
        paragraph.setStartLocation(startOffset);
        paragraph.setLocation(source.getLocation());
        paragraph.setChapterData(pageInfo);

        if (source instanceof ChapterInfoProvider) {
            paragraph.chapterInfo = ((ChapterInfoProvider) source).getChapterInfo();
        }

        // A lock notice is sent only after chapterInfo is set, so the receiver gets the chapter
        // that was read.
        if (isLocked) {
            TextReadReceiver.sendLockChapter(paragraph.chapterInfo);
        }

        return paragraph;
    }

    /**
     * Picks a copy constructor by the first matching instanceof check, so a subclass of an earlier
     * listed class is copied as that class. A class matching none of the checks yields null.
     */
    public static TextParagraph copyParagraph(TextParagraph old) {
        TextParagraph paragraph = null;

        if (old instanceof ParagraphSpacer) {
            paragraph = new ParagraphSpacer((ParagraphSpacer) old);
        } else if (old instanceof LockedParagraph) {
            paragraph = new LockedParagraph((LockedParagraph) old);
        } else if (old instanceof PlainTextFallbackParagraph) {
            paragraph = new PlainTextFallbackParagraph((PlainTextFallbackParagraph) old);
        } else if (old instanceof ChineseTypesetParagraph) {
            paragraph = new ChineseTypesetParagraph((ChineseTypesetParagraph) old);
        } else if (old instanceof AuthorWordParagraph) {
            paragraph = new AuthorWordParagraph((AuthorWordParagraph) old);
        } else if (old instanceof TextChapterParagraph) {
            paragraph = new TextChapterParagraph((TextChapterParagraph) old);
        } else if (old instanceof PayInfoParagraph) {
            paragraph = new PayInfoParagraph((PayInfoParagraph) old);
        } else if (old instanceof AdvertiseParagraph) {
            paragraph = new AdvertiseParagraph((AdvertiseParagraph) old);
        } else if (old instanceof AdParagraph) {
            paragraph = new AdParagraph((AdParagraph) old);
        } else if (old instanceof EmptyParagraph) {
            paragraph = new EmptyParagraph((EmptyParagraph) old);
        }

        return paragraph;
    }

    /**
     * Wraps loose text in a paragraph at location 0 with synthetic chapter data of type 3. The
     * chapter data holds the trimmed text, while the paragraph keeps the content as given.
     */
    public static TextParagraph fromContent(StringBuffer content, TextPanel2 view) {

        ChapterData pageInfo = new ChapterData();
        pageInfo.setType(3);
        pageInfo.setPosition(0L);
        pageInfo.setText(content.toString().trim());

        TextParagraph paragraph;

        if (!ResourceUtil.getBoolean(R.bool.typeset_chinese)) {
            //兼容方式
            paragraph = new SimpleTextParagraph(content, view, ReadSettings.getInstance(), 0);
        } else {
            // 中文排版
            paragraph = new DropCapParagraph(content, view);
        }

        paragraph.setStartLocation(0L);
        paragraph.setLocation(0L);
        paragraph.setChapterData(pageInfo);
        return paragraph;
    }

    @Override
    public void onTracked() {

    }

    public BookChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    @Override
    public void cancelWork() {
        // Stops work through the shared group; with no group set, nothing happens.
        setGroupInterrupt(true);
    }

    @MainThread
    public void onAttach(ViewGroup parent) {

    }

    public void setGroupInterrupt(boolean shouldInterrupt) {
        if (group != null) {
            group.setInterrupt(shouldInterrupt);
        }
    }

    public void drawNote(TextPage pageBitmap, Canvas canvas, Paint paint, BookNoteBean bookNoteBean) {

    }

    /**
     * After this, setGroupInterrupt and cancelWork do nothing until setGroup is called again.
     */
    public void clearGroup() {
        group = null;
    }

    public abstract void setLineCount(int cnt);

    public abstract int indexOfText(int linePos, String textKey);

    public abstract void setParagraphStart(int lineOffset);

    public void setGroup(ParagraphGroup paragraphGroup) {
        this.group = paragraphGroup;
    }

    public void reset() {
    }

    public boolean canSplit() {
        return false;
    }

    public abstract float measureLineWidth(int lineIndex, int charStart, float charSpacing, int charEnd, boolean smooth);

    public abstract void setStartLocation(long location);

    public abstract float getLineOffsetX(int lineIndex, float baseX);

    public abstract boolean isLineFull(int pageIndex);

    public abstract float getLineHeight(int offsetY);

    public abstract void setEnded(boolean end);

    public abstract String getLineText(int lineIndex);

    public abstract void setLineOffset(int size);

    public abstract void setChapterData(ChapterData data);

    public abstract float getContentHeight();

    public abstract int getLineEnd(int lastLineIndex);

    public abstract void setLocation(long location);

    public abstract int getCurrentLine();

    public void onHeightChanged(float height) {
    }

    /** Space left under the paragraph before the next one, in pixels. */
    public float getSpacingAfter() {
        return ReadSettings.getInstance().getParagraphSpacing();
    }

    public int findLineByOffset(long offset) {
        return -1;
    }

    /** Lays the paragraph out on the page from currentY; returns the y under it. */
    public float measureHeight(TextPage page, Paint paint, float currentY, boolean fromTop, int visibleLines, boolean isDrawMode) {
        // Measuring reuses the drawing pass, so its result is the y below the paragraph for the
        // same arguments.
        return drawOnPage(page, paint, currentY, fromTop, visibleLines, isDrawMode);
    }

    public abstract int getLineIndexAt(int pageIndex);

    public void setCompressed(boolean compressed) {
    }

    public abstract void setNoteText(String noteText);

    public String getNoteContent(long noteBeginLocation, long noteEndLocation) {
        return null;
    }

    /**
     * 获取段落文本内容
     *
     * @return 文本数据
     */
    public abstract String getTextContent();

    public abstract int findLineAtY(int y, float lineY);

    public abstract int getLineStart(int lineY);

    /**
     * Returns the line count from getLineCount.
     */
    public int getStartLineIndex() {
        return getLineCount();
    }

    /** The last line laid out on the page, or -1 when the paragraph ran to its end. */
    public int getEndLineIndex() {
        return getVisibleLines();
    }

    public abstract int getVisibleLines();

    public abstract float getLineY(int lineIndex);

    public abstract int getTotalLines();

    public abstract int getCharOffset(int charOffset);

    /**
     * 根据坐标计算单词
     */
    public abstract String getTextAt(float x, float y);

    /**
     * @param lineIndex 第几行的数组位置，从0开始
     * @return 某一行的开始位置
     */
    public abstract long getOffsetAt(int lineIndex, boolean adjust);

    /**
     * 获取数据
     */
    public abstract StringBuffer getData();

    /**
     * 段落起始位置
     */
    public abstract long getStart();

    public abstract ChapterData getPageInfo();

    public abstract int[] getLineOffsets(int lineY);

    public abstract long getEnd();

    public abstract int getLineBreak(int pos);

    public abstract long getLineLocation(int lineIndex);

    public abstract float getLineWidthAt(int i);

    public abstract boolean isFull();

    public abstract boolean isEmpty2();

    public abstract void clearLines();

    /**
     * With line mode 1, gives -1 in night mode and 0 otherwise; any other line mode gives 2.
     */
    public final int getDrawMode() {
        int drawMode;
        int lineModeSetting = ReadSettings.getInstance().getLineMode();
        if (lineModeSetting == 1) {
            drawMode = isNightMode() ? -1 : 0;
        } else {
            drawMode = 2;
        }
        return drawMode;
    }

    /**
     * Same rule as getDrawMode but keyed on day mode: 1 in day mode, 0 otherwise, and 2 outside
     * line mode 1.
     */
    public final int getDrawModeForPage() {
        int drawMode;
        int lineModeSetting = ReadSettings.getInstance().getLineMode();
        if (lineModeSetting == 1) {
            drawMode = isDayMode() ? 1 : 0;
        } else {
            drawMode = 2;
        }
        return drawMode;
    }

    protected abstract boolean isNightMode();

    protected abstract boolean isDayMode();

    public abstract boolean isLastLine();

    public float getLineSpacing() {
        return ReadSettings.getInstance().getLineSpacing();
    }

    public abstract int getLastLineIndex();

    /**
     * Padding settings are stored in dp and converted to pixels on each call, so a settings change
     * applies on the next layout.
     */
    protected int getLeftPaddingPx() {
        return BitmapUtil.dp2px(ReadSettings.getInstance().getLeftPadding());
    }

    protected int getRightPaddingPx() {
        return BitmapUtil.dp2px(ReadSettings.getInstance().getRightPadding());
    }

    protected final Bitmap getNoteBitmap() {
        // Returns the cached icon while it is still reachable; once collected, the icon is decoded
        // again and re-cached.
        Bitmap cached = noteGrayBitmap != null ? noteGrayBitmap.get() : null;
        if (cached != null) {
            return cached;
        }
        Bitmap tempBitmap = BitmapUtil.decodeResource(R.drawable.note_gray);
        noteGrayBitmap = new WeakReference<Bitmap>(tempBitmap);

        return tempBitmap;
    }

    protected float getFontSize() {
        return getTextSizeSetting();
    }

    public abstract boolean isLineNoted(int lineIndex);

    /**
     * Full-width comma, exclamation, question mark and colon are measured as their ASCII forms, so
     * they take the narrower ASCII width on the line; any other char is measured as is.
     */
    public static float measureCharWidth(final Paint paint, final char charIn) {
        char tmpc;
        switch (charIn) {
            case '，':
                tmpc = ',';
                break;
            case '！':
                tmpc = '!';
                break;
            case '、':
                tmpc = '、';
                break;
            case '？':
                tmpc = '?';
                break;
            case '：':
                tmpc = ':';
                break;
            default:
                tmpc = charIn;
        }
        return paint.measureText(tmpc + "");
    }

    /** Height of the paragraph on its page. */
    public abstract float getHeight();

    /** Takes the paragraph's views off the page again; the counterpart of onAttach. */
    @MainThread
    public void detach() {
    }

    /** The paragraph was seen on screen; paragraphs with tracking override it. */
    public void reportShow() {
    }

    /** True for a paragraph that is not text of the chapter file, such as an ad or a pay panel. */
    public boolean isVirtual() {
        // Subclasses for non-text content override this to return true.
        return false;
    }
}
