/*
 * Lays chapter text out into TextPage objects, one page at a time, either forward from an offset
 * or backward from the following page. pageLoader has to be set and setViewSize called before
 * building, since readers come from pageLoader, createPage sizes pages from viewWidth and
 * viewHeight, and setViewSize creates typeSet. getNextPage runs buildPage, which continues any
 * paragraph cut at the end of the previous page and then reads paragraphs until the content height
 * is reached. getPreviousPage runs buildPageBackward, which walks paragraphs in reverse into a
 * stack and then lays them out top-down. Pages come from and go back to an ObjectPoolCenter pool.
 */
package com.tormelin.bookread.text.warehouse;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.advertise.app.AdConverter;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.lib.readfile.ChapterData;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.text.PageDrawer;
import com.tormelin.bookread.text.readfile.AdvertiseParagraph;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterParagraph;
import com.tormelin.bookread.text.readfile.DynamicParagraph;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.DeviceInfo;
import com.tormelin.bookread.text.textpanel.DisplayInfo;
import com.tormelin.bookread.text.textpanel.PanelMetrics;
import com.tormelin.bookread.text.textpanel.TextLayoutFactory;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.content.response.ReadPageInsertAdInfo;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class PageBuilder {

    public static final boolean DEBUG = false;

    /**
     * Paint used when measuring paragraphs; updateTextStyle sets its size and typeface, and
     * TextLayoutFactory.create receives it when typeSet is built.
     */
    Paint paint = new Paint();

    private Context context;

    /**
     * Created or replaced in setViewSize and reset by updateTextStyle.
     */
    TextPanel2 typeSet;

    public ReaderCache pageLoader;
    /**
     * A negative start offset is added to the chapter's fileSize in buildPage, so -100 lands 100
     * bytes before the end.
     */
    public static final int INVALID_OFFSET = -100;

    /**
     * Incremented for each page createPage makes; resetState sets it back to 0, so the first page
     * after a reset gets id 1.
     */
    private int pageIdCounter = 0;

    /**
     * Volatile so a size set on one thread is seen by layout on another; isSizeReady needs both
     * above zero.
     */
    volatile int viewWidth;
    volatile int viewHeight;

    public PageBuilder(Context context) {
        this.context = context;
    }

    /**
     * 是否特殊段落
     */
    private boolean isSpecialParagraphPage(ChapterData txtDisplayData, ChapterParagraph pageTxtReader) {
        // Answers whether the data from txtDisplayData on holds only special paragraphs (types 11,
        // 3, 12, 13) or nothing. Page turn mode 0 always answers false and null data answers true.
        // For special data it keeps reading from the reader and returns false at the first
        // non-empty, non-special paragraph; a failed read or null content ends with true. Reading
        // moves the reader's position.
        if (ReadSettings.getInstance().getPageTurnMode() == 0) {
            return false;
        }

        if (txtDisplayData == null) {
            return true;
        }

        if (isSpecialParagraph(txtDisplayData)) {
            if (pageTxtReader == null) {
                return true;
            }
            ChapterData temp = null;
            do {
                try {
                    temp = pageTxtReader.readParagraphData();
                } catch (Throwable e) {
                    e.printStackTrace();
                    temp = null;
                }
                if (temp != null && temp.getLength() > 0 && !isSpecialParagraph(temp)) // page valid
                    return false;
            } while (temp != null && temp.getContent() != null); // page invalid

            return true;
        } else
            return false;
    }

    /**
     * 是否特殊段落
     */
    private boolean isSpecialParagraph(ChapterData txtDisplayData) {
        return txtDisplayData.type == 11
                || txtDisplayData.type == 3
                || txtDisplayData.type == 12
                || txtDisplayData.type == 13;
    }


    /**
     * The title is a text paragraph made from the chapter name alone, laid out with the given
     * typeSet.
     */
    private TextParagraph createTitleParagraph(BookChapterInfo bookChapterInfo, TextPanel2 typeSet) {
        String chapterName = bookChapterInfo.chapterName;
        return TextParagraph.fromContent(new StringBuffer(chapterName), typeSet);
    }

    private TextPage buildPage(TextPage lastPage, BookChapterInfo bookChapterInfo
            , long startOffset, boolean delayShowTitle) {

        // Builds one page forward. The title goes on top only for a chapter's first page (no
        // lastPage, offset 0, title not delayed), and isDirty records that. On failure the page
        // goes back to the pool and null is returned.
        TextPage page = createPage(bookChapterInfo);

        boolean showTitle = false;
        // 首页才需要显示标题
        if (lastPage == null && startOffset == 0 && !delayShowTitle) {
            page.isDirty = true;
            showTitle = true;
        } else {
            page.isDirty = false;
        }

        ReadSettings readSettings = ReadSettings.getInstance();
        // The page's start Y is the top margin, while paragraph layout begins one text size
        // further down.
        float currentYPos = getTopMargin();

        page.setStartY(currentYPos);

        currentYPos += TextParagraph.getTextSizeSetting();

        int drawHeight = page.getMaxYForContent();

        // When continuing, lastPage's last paragraph decides the start: if its visible lines are
        // fewer than its current line minus one, a copy is laid out again from line lastLine
        // (split layout) or lastLine + 1 via isLineFull, and a page filled by that alone is
        // returned without reading more.
        if ((!showTitle) && lastPage != null) {
            TextParagraph lastTextParagraph = null;
            if (lastPage.getParagraphs().size() > 0)
                lastTextParagraph = lastPage.getParagraphs().getLast();
            if (lastTextParagraph != null) {
                int lastLine = lastTextParagraph.getVisibleLines();

                if (lastLine > -1 && lastLine < lastTextParagraph.getCurrentLine() - 1) {
                    TextParagraph txtParagraph = TextParagraph.copyParagraph(lastTextParagraph);
                    txtParagraph.isLineFull(isSplitLayoutEnabled() ? lastLine : lastLine + 1);
                    currentYPos = layoutParagraph(page, txtParagraph, currentYPos, drawHeight);

                    if (currentYPos >= drawHeight) {
                        return page;
                    }
                    startOffset = txtParagraph.getEnd();
                } else {
                    // 上一页最后一个段落已完整显示，从其结束位置开始
                    startOffset = lastTextParagraph.getEnd();
                }
            }
        }
        // Holds the reader position after the last paragraph laid out, used below to detect the
        // chapter end.
        long next_start = -1;
        // Carried from paragraph to paragraph: each paragraph with lines passes its
        // getDrawModeForPage value to the next create2 call.
        int drawMode = 0;

        ChapterParagraph pageTxtReader = null;
        try {
            pageTxtReader = openReader(bookChapterInfo);

            // 设置起始
            pageTxtReader.seek(startOffset, true);

            // A chapter with a preview is drawn by PageDrawer.drawPreview instead of paragraph
            // layout, and that page is always valid and dirty.
            if (bookChapterInfo.hasPreview()) {
                PageDrawer.drawPreview(context, page, pageTxtReader, typeSet, paint, getTopMargin());
                page.isValid = true;
                page.isDirty = true;
                return page;
            }

            // 1st para
            if (showTitle) {
                TextParagraph title = createTitleParagraph(bookChapterInfo, typeSet);
                currentYPos = layoutParagraph(page, title, currentYPos, drawHeight);
            }

            // A negative start counts back from the chapter's fileSize; e.g. INVALID_OFFSET (-100)
            // with fileSize 5000 gives 4900.
            if (startOffset < 0) {
                startOffset = startOffset + bookChapterInfo.fileSize;
            }

            long fileSize = pageTxtReader.getSize();
            long fileSize1 = fileSize - 1;

            // A first page asked to start at or past the last byte starts 100 before the end; e.g.
            // size 5000 and offset 4999 give 4900.
            if (startOffset >= fileSize1 && lastPage == null) {
                startOffset = fileSize - 100;
            }

            pageTxtReader.seek(startOffset, true);

            // For a first page starting mid-chapter, the reader is moved to the paragraph holding
            // startOffset: each round steps back (or forward when the last end was before the
            // target), reads the start offset1 and end offset, and stops when offset1 <=
            // startOffset < offset or the end is the last byte. After 10 rounds it gives up and
            // keeps the current position.
            if (lastPage == null && startOffset > 0) {

                // 找到包含起始偏移的段落，最多尝试10次
                int paraSearch = 0;
                long offset = startOffset;
                while (true) {
                    if (offset < startOffset) {
                        pageTxtReader.moveToNext();
                    } else {
                        pageTxtReader.moveToPrevious();
                    }
                    long offset1 = pageTxtReader.getLocation();
                    pageTxtReader.moveToNext();
                    offset = pageTxtReader.getLocation();
                    if (startOffset >= offset1 && (startOffset < offset || offset == fileSize1)) {
                        pageTxtReader.moveToPrevious();
                        break;
                    }
                    if (++paraSearch >= 10) {
                        break;
                    }
                }

                TextParagraph p = TextParagraph.create2(pageTxtReader,
                        typeSet,
                        readSettings, pageTxtReader.getFileName(),
                        bookChapterInfo.assistantPath,
                        0,
                        -1,
                        context);

                if (p != null) {
                    // The found paragraph is laid out from the line that findLineByOffset reports
                    // for startOffset, so the page begins at that line rather than at the
                    // paragraph's start.
                    int line = p.findLineByOffset(startOffset);
                    p.isLineFull(line);
                    currentYPos = layoutParagraph(page, p, currentYPos, drawHeight);
                    if (currentYPos >= drawHeight) {
                        return page;
                    }
                }
            }

            // 逐段布局，直到页面排满为止
            TextParagraph txtParagraph = null;
            do {
                if (currentYPos >= drawHeight) {
                    break;
                }
                try {
                    txtParagraph = TextParagraph.create2(pageTxtReader,
                            typeSet,
                            readSettings, pageTxtReader.getFileName(),
                            bookChapterInfo.assistantPath,
                            drawMode,
                            -1,
                            context);
                    if (txtParagraph != null) {
                        // A paragraph with no lines keeps the previous drawMode.
                        if (txtParagraph.getCurrentLine() != 0) {
                            drawMode = txtParagraph.getDrawModeForPage();
                        }
                    }
                } catch (Exception e) {
                    // A failed paragraph read is logged and treated as the end of input, ending
                    // the loop.
                    LogUtil.d(e);
                    txtParagraph = null;
                }

                if (txtParagraph == null) {
                    break;
                }

                currentYPos = layoutParagraph(page, txtParagraph, currentYPos, drawHeight);

                if (currentYPos >= drawHeight) {
                    break;
                }
            } while (true);

            // 检测是否生成一页
            boolean isValid = false;

            // No last paragraph (create2 returned null or failed, or the page was full before the
            // loop) makes the page valid. A full last paragraph makes it valid when next_start
            // reaches the last byte, or, in page mode 2, when the next non-blank paragraph and all
            // after it are special; a last paragraph that is not full needs itself and what
            // follows to be special.
            if (txtParagraph != null) {
                if (txtParagraph.isFull()) {
                    ChapterData nextParaData;
                    do {
                        // Blank paragraphs are skipped in page mode 2, moving next_start past them
                        // each round.
                        next_start = pageTxtReader.getLocation();
                        if (ReadSettings.getInstance().getPageMode() != 2) {
                            break;
                        }
                        nextParaData = pageTxtReader.readParagraphData();
                        if (nextParaData == null || nextParaData.getContent() == null) {
                            break;
                        }
                        if (isSpecialParagraphPage(nextParaData, pageTxtReader)) {
                            isValid = true;
                            break;
                        }
                    } while (StringUtil.isBlank(nextParaData.getContent()));

                    if (!isValid) {
                        if (next_start >= fileSize1) {
                            isValid = true;
                        }
                    }
                } else if (isSpecialParagraphPage(txtParagraph.getPageInfo(), pageTxtReader)) {
                    isValid = true;
                } else {
                    isValid = false;
                }
            } else {
                isValid = true;
            }
            page.isValid = isValid;
            return page;
        } catch (Throwable e) {
            // 记录错误
            ChapterPageManager.reportError(e, bookChapterInfo);
            ObjectPoolCenter.getInstance(TextPage.class).release(page);
            return null;
        } finally {
            releaseReader(bookChapterInfo, pageTxtReader);
        }
    }

    /**
     * 向前构建页面
     */
    private TextPage buildPageBackward(TextPage lastPage, BookChapterInfo bookChapterInfo, long startOffset) {

        // Builds the page that ends where lastPage begins. With lastPage's first paragraph to
        // continue from it starts there; otherwise it builds forward or reads back from the
        // chapter end. Paragraphs are collected bottom-up into drawList while currentYPos counts
        // the free height down, then popped and laid out top-down from the top margin.
        ReadSettings readSettings = ReadSettings.getInstance();
        boolean showTitle = lastPage == null || lastPage.isDirty;
        TextParagraph firstParagraph = null;
        try {
            if (!showTitle) {
                LinkedList<TextParagraph> paragraphs = lastPage.getParagraphs();
                if (paragraphs != null && !paragraphs.isEmpty()) {
                    firstParagraph = paragraphs.getFirst();
                }
            }
        } catch (Throwable e) {
            ChapterPageManager.reportError(e, bookChapterInfo);
        }

        // Here currentYPos is the height still free: content max Y less top and bottom padding and
        // the top inset, or 0 with no lastPage.
        float currentYPos = lastPage == null ? 0 : lastPage.getMaxYForContent() - PanelMetrics.topPadding - PanelMetrics.bottomPadding - DisplayInfo.getInstance().getTopInset();

        int drawMode = 0;
        TextPage page;
        Stack<TextParagraph> drawList = new Stack<>();
        // 是接在上一页之后(不是新的一页)
        if (firstParagraph != null) {
            drawMode = firstParagraph.getDrawMode();
            startOffset = firstParagraph.getStart();

            int firstLine = firstParagraph.getLineCount();
            // When firstParagraph's current line exceeds its line count firstLine, those earlier
            // lines go at the bottom of this page, with split layout counting one more. Their
            // height is firstLine lines plus firstLine - 1 spacings; e.g. 3 lines of 40 with
            // spacing 10 give 140. Above a free height of 100 only (100 + 10) / (40 + 10) = 2
            // lines fit and the page is full; otherwise all fit and the free height drops by them
            // and a paragraph spacing.
            if (firstLine > 0 && firstParagraph.getCurrentLine() > firstLine) {
                TextParagraph txtParagraph = TextParagraph.copyParagraph(firstParagraph);
                if (isSplitLayoutEnabled()) {
                    ++firstLine;
                }

                float lineHeight = getLineHeight(txtParagraph);

                txtParagraph.setLineOffset(firstLine - 1);
                float totalHeight = firstLine * lineHeight + (firstLine - 1) * readSettings.getLineSpacing();
                if (totalHeight > currentYPos) {
                    int line = (int) ((currentYPos + readSettings.getLineSpacing()) / (lineHeight + readSettings.getLineSpacing()));
                    txtParagraph.isLineFull(txtParagraph.getLineCount() - line);
                    currentYPos = 0;
                } else {
                    txtParagraph.isLineFull(-1);
                    currentYPos -= totalHeight;
                    currentYPos -= readSettings.getParagraphSpacing();
                }
                drawList.push(txtParagraph);
            }
        } else {
            // For a preview chapter, page turn mode 1, or a missing or dirty lastPage, the page is
            // built forward from INVALID_OFFSET and, while invalid, replaced by the page after it
            // up to 5 times, each dropped page going back to the pool.
            if (bookChapterInfo.hasPreview() || readSettings.getPageTurnMode() == 1 || showTitle) {
                page = buildPage(null, bookChapterInfo, INVALID_OFFSET, false);
                int reBuild = 0;
                while (page != null && !page.isValid && reBuild < 5) {
                    final TextPage lastTemp = page;

                    page = getNextPage(page, bookChapterInfo, 0);
                    ObjectPoolCenter.getInstance(TextPage.class).release(lastTemp);

                    ++reBuild;
                }
                return page;
            }
            // 从章节末尾开始向前读取
            startOffset = -1;
        }
        page = createPage(bookChapterInfo);

        ChapterParagraph pageTxtReader = null;
        // 继续绘制：有一定的空间，适合绘制一个 txtDisplayData
        // 每次小于0，或达到一个段落，退出
        if (currentYPos > 0 && startOffset != 0) {
            try {
                pageTxtReader = openReader(bookChapterInfo);

                // 设置起始
                if (startOffset == -1) {
                    // -1 stands for the chapter end, the reader's last byte.
                    startOffset = pageTxtReader.getSize() - 1;
                }
                pageTxtReader.seek(startOffset, true);

                do {
                    // Reading stops when less than one text size of room is left or the chapter
                    // start is reached.
                    if (!(currentYPos - TextParagraph.getTextSizeSetting() > 0 && startOffset != 0)) {
                        break;
                    }
                    // Each round seeks to the start of the paragraph taken last, steps back, and
                    // keeps stepping back while still at or past it, so the next read is a
                    // paragraph before startOffset.
                    pageTxtReader.seek(startOffset, true);
                    pageTxtReader.moveToPrevious();

                    // 跳过同一个段落
                    do {
                        long same = pageTxtReader.getLocation();
                        if (same >= startOffset) {
                            pageTxtReader.moveToPrevious();
                        } else {
                            break;
                        }
                    } while (true);


                    TextParagraph txtParagraph = TextParagraph.create2(pageTxtReader,
                            typeSet,
                            readSettings,
                            pageTxtReader.getFileName(),
                            bookChapterInfo.assistantPath,
                            drawMode,
                            startOffset,
                            context);
                    if (txtParagraph == null) {
                        break;
                    }

                    // startOffset moves to this paragraph's start, used by the next round and by
                    // the title check below; 0 means the chapter start was reached.
                    startOffset = txtParagraph.getStart();

                    if (txtParagraph.getCurrentLine() == 0 && ReadSettings.getInstance().getPageMode() == 2) {
                        // 0高度，跳过
                    } else {
                        // 本段高度
                        float lineHeight = getLineHeight(txtParagraph);
                        float length = 0;
                        if (txtParagraph.getCurrentLine() != 0) {
                            // Height is n lines plus n - 1 spacings; e.g. 4 lines of 40 with
                            // spacing 10 give 4 * 50 - 10 = 190.
                            length = txtParagraph.getCurrentLine() * (lineHeight + readSettings.getLineSpacing()) - readSettings.getLineSpacing();
                        }

                        int line = 0;

                        // A paragraph that fits is pushed whole and the free height shrinks by it
                        // plus a paragraph spacing; one that does not fit ends the loop, and a
                        // single-line one is dropped.
                        if (length < currentYPos) {
                            drawList.push(txtParagraph);
                            currentYPos -= length;
                            currentYPos -= readSettings.getParagraphSpacing();
                            continue;
                        } else if (txtParagraph.getCurrentLine() > 1) { // multiple lines
                            // Fitting lines follow the same spacing rule; a DynamicParagraph with
                            // its own line height divides by that height alone, e.g. 130 / 40
                            // gives 3. With no line fitting, nothing is pushed.
                            line = (int) ((currentYPos + readSettings.getLineSpacing()) / (lineHeight + readSettings.getLineSpacing()));

                            if (txtParagraph instanceof DynamicParagraph && ((DynamicParagraph) txtParagraph).getLineHeight() > 0) {
                                line = (int) (currentYPos / ((DynamicParagraph) txtParagraph).getLineHeight());
                            }
                            if (line > 0) {
                                txtParagraph.isLineFull(txtParagraph.getCurrentLine() - line);
                                txtParagraph.setLineOffset(-1);
                                drawList.push(txtParagraph);
                            }
                        }
                        // 剩余空间不足，退出
                        break;
                    }

                } while (true);
            } catch (Throwable e) {
                // 记录错误
                ChapterPageManager.reportError(e, bookChapterInfo);
                // Errors release the page and return null; the reader goes back in finally.
                ObjectPoolCenter.getInstance(TextPage.class).release(page);
                return null;
            } finally {
                releaseReader(bookChapterInfo, pageTxtReader);
            }
        }

        // 显示标题逻辑
        page.isDirty = false;
        // Reaching offset 0 means the title comes next. It is added only if the free height plus a
        // paragraph spacing exceeds its measured height; in page turn mode 1 the page is instead
        // rebuilt forward from offset 0, with the title delayed when it does not fit.
        if (startOffset == 0) {
            TextParagraph lastTitleParagraph = createTitleParagraph(bookChapterInfo, typeSet);
            float height_title = page.measureParagraph(lastTitleParagraph, 0, paint);
            boolean enough = (currentYPos + readSettings.getParagraphSpacing() > height_title);
            if (ReadSettings.getInstance().getPageTurnMode() == 1) {
                ObjectPoolCenter.getInstance(TextPage.class).release(page);
                page = buildPage(null, bookChapterInfo, 0, !enough);
                return page;
            } else if (enough) {
                drawList.push(lastTitleParagraph);
                page.isDirty = true;
            }
        }

        // 从顶部依次布局收集到的段落
        float startY = getTopMargin();
        page.setStartY(startY);
        startY += TextParagraph.getTextSizeSetting();

        // Popping reverses the order of collection, so the earliest paragraph is laid out first.
        TextParagraph txtParagraph = null;
        do {
            if (!drawList.empty()) {
                txtParagraph = drawList.pop();
                startY = page.measureParagraph(txtParagraph, startY, paint);
                page.addParagraph(txtParagraph);
            } else {
                txtParagraph = null;
            }
        } while (txtParagraph != null);

        return page;
    }

    /**
     * 布局一个段落
     */
    private float layoutParagraph(TextPage pageBitmap, TextParagraph txtParagraph, float currentYPos, int drawHeight) {
        // 段落高度（0高度）
        if (txtParagraph.getCurrentLine() == 0 && ReadSettings.getInstance().getPageMode() == 2) {
            // 0高度，跳过
        } else {
            // measureParagraph returns the Y after the paragraph, which joins the page only if Y
            // moved forward. A paragraph with no lines in page mode 2 is skipped and Y is returned
            // unchanged.
            float oldCurrentYPos = currentYPos;
            currentYPos = pageBitmap.measureParagraph(txtParagraph, currentYPos, paint);

            if (currentYPos > oldCurrentYPos) {
                pageBitmap.addParagraph(txtParagraph);
            }
        }

        return currentYPos;
    }

    /**
     * 获取一行的高度
     */
    private float getLineHeight(TextParagraph txtParagraph) {
        // A DynamicParagraph's own positive line height is used; otherwise the text size setting.
        float lineHeight = txtParagraph instanceof DynamicParagraph ? ((DynamicParagraph) txtParagraph).getLineHeight() : 0;
        if (lineHeight <= 0)
            lineHeight = TextParagraph.getTextSizeSetting();
        return lineHeight;
    }

    private float getTopMargin() {
        // The top inset is always included; page turn modes other than 0 add the panel top
        // padding.
        float topMargin = DisplayInfo.getInstance().getTopInset();

        ReadSettings readSettings = ReadSettings.getInstance();
        if (readSettings.getPageTurnMode() != 0) {
            topMargin += PanelMetrics.topPadding;
        }
        return topMargin;
    }

    private int getContentWidth(int width) {
        Rect rect = PageTurnHelper.getContentInsets();
        // The width shrinks by the left and right insets only in page turn mode 1 with margins on;
        // e.g. 1080 with insets 40 and 40 gives 1000.
        if (ReadSettings.getInstance().getPageTurnMode() == 1 && ReadSettings.getInstance().isMarginEnabled()) {
            width -= rect.left + rect.right;
        }
        return width;
    }

    private TextPage createPage(BookChapterInfo bookChapterInfo) {
        TextPage page = (TextPage) ObjectPoolCenter.getInstance(TextPage.class).create();

        // Pooled pages are cleared before reuse.
        page.clear();

        // Content height drops the banner height in page turn mode 1 for chapters allowing a
        // banner on content, and then the bottom inset.
        int contentHeight =
                (bookChapterInfo.supportBannerInjectOnContent && ReadSettings.getInstance().getPageTurnMode() == 1 ?
                        (int) (this.viewHeight - ResourceUtil.getDimension(R.dimen.read_banner_ad_height)) : this.viewHeight);

        contentHeight -= DeviceInfo.getBottomInset();

        page.setupLayout(this.viewWidth, this.viewHeight, contentHeight);

        page.chapterInfo = bookChapterInfo;
        page.pageId = ++pageIdCounter;

        return page;
    }

    private boolean isSplitLayoutEnabled() {
        return ReadSettings.getInstance().isSplitLayout() && ReadSettings.getInstance().getPageTurnMode() == 1;
    }

    /**
     * 释放reader对象，会被加入到缓存中
     */
    public void releaseReader(BookChapterInfo chapterInfo, ChapterParagraph pageTxtReader) {
        // Returns the reader to pageLoader's cache, from which openReader takes readers.
        pageLoader.cacheReader(chapterInfo, pageTxtReader);
    }

    /**
     * 根据offset获取下页
     *
     * @param endPos 开始偏移量
     * @return 分页后的TextPage对象
     */
    public TextPage getNextPage(TextPage lastPage, BookChapterInfo chapterInfo, long endPos) {
        // endPos is used only when there is no last paragraph of lastPage to continue from;
        // highlights are refreshed only on a page that was built.
        TextPage page = buildPage(lastPage, chapterInfo, endPos, false);
        //关联笔记
        if (page != null) {
            page.refreshNoteHighlights();
        }

        return page;
    }

    public TextPage getPreviousPage(TextPage lastPage, BookChapterInfo chapterInfo) {
        // The 0 start is always replaced inside buildPageBackward, from lastPage's first paragraph
        // or the chapter end.
        TextPage page = buildPageBackward(lastPage, chapterInfo, 0);
        //关联笔记
        if (page != null) {
            page.refreshNoteHighlights();
        }

        return page;
    }

    // Build next ad page
    public TextPage buildAdPage(TextPage prePage, BookChapterInfo bookChapterInfo) {
        // The ad page takes its size from prePage's chapter and copies prePage's valid and dirty
        // flags; it holds one AdvertiseParagraph built from bookChapterInfo's insert-ad info,
        // which must be non-null.
        TextPage adPage = createPage(prePage.chapterInfo);
        adPage.isValid = prePage.isValid;
        adPage.isDirty = prePage.isDirty;

        ReadPageInsertAdInfo adInfo = bookChapterInfo.readPageInsertAdInfo;
        List<AdvertiseHelper2.AdItem> admobAdItems = AdConverter.convert(adInfo.admobAdDList);
        AdvertiseParagraph.ParagraphData paraData = new AdvertiseParagraph.ParagraphData();
        paraData.advertises = admobAdItems;
        paraData.delAdInfo = adInfo.readPageInsertDelAd;
        paraData.sceneId = adInfo.readPageInsertAdPositionId;

        layoutParagraph(adPage
                , new AdvertiseParagraph(context, new StringBuffer("--ADVERTISE--")
                        , paraData
                        , typeSet)
                , getTopMargin()
                , adPage.getMaxYForContent());

        // The ad page's start offset is set to -1.
        adPage.setStartOffset(-1);
        return adPage;
    }

    public ChapterParagraph openReader(BookChapterInfo bookChapterInfo) throws IOException {
        return pageLoader.takeReader(bookChapterInfo);
    }

    public void updateTextStyle() {
        ReadSettings readSettings = ReadSettings.getInstance();
        // Paint size and typeface follow the settings, and typeSet is reset so later layout uses
        // them; before setViewSize creates typeSet only the paint changes.
        paint.setTextSize(TextParagraph.getTextSizeSetting());
        paint.setTypeface(FontManager.getTypeface(readSettings.getFontName()));
        if (null != typeSet) {
            typeSet.reset();
        }
    }

    /** Starts the page numbering again, for a new first page laid out with the current text style. */
    public void resetState() {
        pageIdCounter = 0;
        updateTextStyle();
    }

    public boolean isSizeReady() {
        return viewWidth > 0 && viewHeight > 0;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // 屏幕宽度改变，布局重新设置
        if (null == typeSet || typeSet.getWidth() != viewWidth) {
            // Rebuilt from the width left after getContentWidth and the current type set style.
            typeSet = TextLayoutFactory.create(paint, getContentWidth(viewWidth), ReadSettings.getInstance().getTypeSetStyle());
        }
    }
}
