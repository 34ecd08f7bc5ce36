/*
 * Holds the state of one chapter being read: its file, identity, the cached purchase or preview
 * response, paragraph comments, notes, ad settings and a watermark paragraph position. The
 * constructor builds a display name from the path when none is given and records the file size. It
 * then loads a cached BuyResponse from the chapter nd file, and replaces it with an
 * Action_20018_Response from the preview nd file when that file is newer or no purchase data
 * exists. hasPayInfo, hasHintInfo, response and responseCacheTime are set together in that
 * sequence. Getters such as getMoney, getPageStyle and hasEnoughMoney read from whichever response
 * type is held, and updateWatermark recomputes watermarkParaIndex from the chapter file's
 * paragraph end offsets.
 */
package com.tormelin.bookread.text.readfile;

import com.alibaba.fastjson.JSON;
import com.tormelin.beandata.note.Response_31002;
import com.tormelin.beandata.pay.SignCardEntranceInfo;
import com.tormelin.beandata.read.PopPriceDiscountVo;
import com.tormelin.beandata.response.Action_20018_Response;
import com.tormelin.beandata.response.Response20002Wrapper;
import com.tormelin.beandata.response.Response20018Wrapper;
import com.tormelin.beandata.response.Response_20002_AmountNotEnough;
import com.tormelin.beandata.response.Response_20002_NewShopScreen;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.lib.readfile.ChapterData;
import com.tormelin.bookread.lib.readfile.CharOffsetReader;
import com.tormelin.bookread.lib.util.FileUtil2;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.note.ParaCommentUtil;
import com.tormelin.bookread.text.ChapterScoreLoader;
import com.tormelin.bookread.text.PreviewChapterCache;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.chapter.ChapterBuyHelper;
import com.tormelin.content.response.BuyResponse;
import com.tormelin.content.response.DelAdInfo;
import com.tormelin.content.response.ReadPageInsertAdInfo;
import com.tormelin.content.response.WaterMark;
import com.tormelin.content.response.WordWaterMark;
import com.tormelin.netprotocol.Response_200186;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class BookChapterInfo implements Serializable {

    /**
     * Volatile, so a write from one thread is seen by readers on other threads without locking.
     */
    public volatile boolean newResponseUpdate = false;
    /**
     * chapter global index
     */
    public int chapterNum; // 记录请求章节的章节数

    public int lockType;

    public boolean isCharge = false;
    // 是否需要支持插入广告
    public boolean supportBannerInjectOnContent = false;

    public String filePath;
    public String bookId;
    public String bookName;
    public String chapterUrl;
    public int chapterIndex; // 当前章节的索引列数
    public String chapterName;
    private String chapterId;

    public String assistantPath;

    /**
     * Holds a BuyResponse from the chapter nd cache, an Action_20018_Response from the preview nd
     * cache, or null; every getter below branches on its type with instanceof.
     */
    public Object response;

	/**
	 * 本地章节信息最后的一次缓存时间
	 */
	public long responseCacheTime;
    public long fileSize;

    /**
     * After construction at most one of these two flags is true, because loading the preview
     * response clears hasPayInfo.
     */
    private boolean hasPayInfo = false;
    private boolean hasHintInfo = false;

    // 避开水印段落索引
    public int watermarkParaIndex = 0;

    /**
     * Compared by its JSON form in updateWatermark; a change triggers recomputing
     * watermarkParaIndex, where 0 means no paragraph was chosen.
     */
    public WaterMark waterMark;
    // 作者评论
    public ChapterData.AuthorWordInfo authorWord;
    /**
     * Paragraph comment items, null until addParaCommentData or updateCommentData first creates
     * the list.
     */
    private ArrayList<Response_31002.Response_31002_Item> items;

    // 笔记
    public List<BookNoteBean> bookNoteBeans;
    // 章节广告
    public DelAdInfo chapterEndDelAd;
    private AdvertiseParagraph.ParagraphData chapterEndAdvertiseParaData;
    public List<ChapterData.LinkInfo> links;
    //章节评论分数
    public Response9085Data response9085Data;

    public Response_200186 response200186;

    public BookChapterInfo() {

    }

    public BookChapterInfo(String filePath,
                           String bookId, String bookName,
                           String chapterUrl, int chapterIndex, String chapterName) {
        // Delegates with an empty assistantPath.
        this(filePath, bookId, bookName, chapterUrl, chapterIndex, chapterName, "");
    }


    public BookChapterInfo(String filePath,
                           String bookId, String bookName,
                           String chapterUrl, int chapterIndex, String chapterName, String assistantPath) {
        this.filePath = filePath;
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterUrl = chapterUrl;
        this.chapterIndex = chapterIndex;
        this.assistantPath = assistantPath;
        // With no name given, the name is the file name without its extension, e.g. "/a/b/ch1.txt"
        // gives "ch1". With no dot the whole tail is used. If the last dot comes before the last
        // slash, or filePath is null, substring throws, the error is swallowed and chapterName
        // stays null.
        if (StringUtil.isEmpty(chapterName)) {
            try {
                int start = filePath.lastIndexOf('/') + 1;
                int end = filePath.lastIndexOf(".");
                end = end == -1 ? filePath.length() : end;
                this.chapterName = BitmapUtil.formatName(filePath.substring(start, end).trim());
            } catch (Throwable e) {
            }
        } else {
            this.chapterName = BitmapUtil.formatName(chapterName);
        }

        try {
            // File.length() returns 0 for a missing file, so fileSize is 0 rather than an error in
            // that case.
            File file = new File(filePath);
            this.fileSize = file.length();
        } catch (Throwable e) {
        }
        // Reset to a known empty state before reading the caches; -1 marks that no cache file's
        // time has been recorded.
        hasHintInfo = false;
        hasPayInfo = false;
        response = null;
        responseCacheTime = -1;

        Response_20002_NewShopScreen newShopScreen = null;
        // 获取预览
        try {
            BuyResponse tempAction_20002 = null;
            // Step one reads the purchase cache. hasPayInfo and responseCacheTime are set from the
            // file's existence and time before parsing, so a parse failure leaves hasPayInfo true
            // with response still null.
            String ndPath = PreviewChapterCache.toChapterNdPath(filePath);
            File ndfile = new File(ndPath);
            hasPayInfo = ndfile.exists();
            if (hasPayInfo) {
                responseCacheTime = ndfile.lastModified();
                byte[] data = FileUtil2.readBytes(ndPath);
                // Decodes with the platform default charset.
                String dataStr = new String(data);
                Response20002Wrapper wrap = JSON.parseObject(dataStr, Response20002Wrapper.class);
                tempAction_20002 = ChapterBuyHelper.unwrapBuyResponse(wrap);
                newShopScreen = tempAction_20002 == null ? null :
                        tempAction_20002.forAmountNotEnough == null ? null : tempAction_20002.forAmountNotEnough.newShopScreen;
                response = tempAction_20002;
            }
        } catch (Throwable e) {
        }
        // Step two reads the preview cache. It overrides the purchase data only when there was
        // none, no time was recorded, or the preview file is strictly newer. For example, a
        // purchase file modified at 1000 and a preview file at 2000 makes the preview win, while
        // equal times keep the purchase data.
        try {
            Action_20018_Response tempActionResponse = null;
            String ndPath = PreviewChapterCache.toPreviewNdPath(filePath);
            File ndfile = new File(ndPath);
            if (ndfile.exists()) {
                if (!hasPayInfo || responseCacheTime == -1 || ndfile.lastModified() > responseCacheTime) {
                    // The flags change before parsing, so a failed parse still leaves hasHintInfo
                    // true and hasPayInfo false, while response keeps whatever step one stored.
                    hasHintInfo = true;
                    hasPayInfo = false;
                    byte[] data = FileUtil2.readBytes(ndPath);
                    String dataStr = new String(data);
                    Response20018Wrapper wrap = JSON.parseObject(dataStr, Response20018Wrapper.class);
                    if (wrap == null) {
                        // An empty or missing wrapper is sent to the catch block, so response and
                        // responseCacheTime stay unchanged.
                        throw new Exception();
                    }
                    if (wrap.ResponseObject == null || wrap.ResponseObject.size() <= 0) {
                        throw new Exception();
                    }
                    // Only the first element of the preview list is used.
                    tempActionResponse = wrap.ResponseObject.get(0);

                    newShopScreen = tempActionResponse.forAmountNotEnough == null ? null : tempActionResponse.forAmountNotEnough.newShopScreen;
                    response = tempActionResponse;
                    responseCacheTime = ndfile.lastModified();
                }
            }
        } catch (Throwable e) {
        }
        // The shop screen gets the modification time of the cache file its response was taken
        // from.
        if (newShopScreen != null) {
            newShopScreen.updateLocalCacheTime(responseCacheTime);
        }
        //获取章节评论分数
        if (!StringUtil.isEmpty(chapterId)) {
            response9085Data = ChapterScoreLoader.loadScoreData(bookId, chapterId);
        }
    }

    /**
     * A null comment is ignored; items is made non-null before the work is handed to
     * ParaCommentUtil.
     */
    public void addParaCommentData(int pos, Response_31002.PCommentEntity curent) {
        if (null == curent) {
            return;
        }
        if (null == items) {
            items = new ArrayList<>();
        }
        ParaCommentUtil.addParaComment(this, pos, curent);
    }

    public long getResponseCacheTime() {
        return responseCacheTime;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * Creates the list on first use; the same bean can be added more than once.
     */
    public void addNoteBean(BookNoteBean tempBookNoteBean) {
        if (bookNoteBeans == null) {
            bookNoteBeans = new ArrayList<>();
        }
        bookNoteBeans.add(tempBookNoteBean);
    }

    /**
     * Resets all three ad settings: chapter-end ad paragraph, banner injection and insert-ad info.
     */
    public void clearAdvertiseConfig() {
        setChapterEndAdvertiseParaData(null);
        setSupportBannerInjectOnContent(false);
        this.readPageInsertAdInfo = null;
    }

    /**
     * Watermarks are compared by their JSON form, so a structurally equal one counts as unchanged
     * and skips the paragraph scan. Returns true only when the watermark was replaced.
     */
    public boolean updateWatermark(WaterMark water) {
        if (JSON.toJSONString(water).equals(JSON.toJSONString(waterMark))) {
            return false;
        }
        waterMark = water;
        watermarkParaIndex = calculateWaterMarkParaIndex();
        return true;
    }

    /**
     * Returns the paragraph index for the word watermark, or 0 when none applies. It scans the
     * chapter file's paragraph end offsets to choose the index.
     */
    private int calculateWaterMarkParaIndex() {
        // 购买订阅不再水印段落
        if (hasPreview()){
            return 0;
        }
        if (StringUtil.isEmpty(bookId)) {
            return 0;
        }

        if (waterMark == null || waterMark.wordWaterMark == null || StringUtil.isEmpty(waterMark.wordWaterMark.words)) {
            return 0;
        }

        CharOffsetReader reader = null;
        long endOffsets[] = null;
        try {
            reader = new CharOffsetReader(filePath, 0L);
            reader.open();
            endOffsets = reader.getParagraphEndOffsets();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        // Needs at least four paragraphs, so that the bound paraCount - 3 passed to nextInt is
        // positive.
        if (endOffsets == null || endOffsets.length <= 3) {
            return 0;
        }
        int paraCount = endOffsets.length;
        Random random = new Random();
        int pos;
        // When pos is 1, start at a random paragraph in [2, paraCount - 2]; otherwise start at
        // paraCount - 2. With 10 paragraphs that is 2 to 8, or 8.
        if (waterMark.wordWaterMark.pos == 1) {
            pos = random.nextInt(paraCount - 3) + 2;
        } else {
            pos = paraCount - 2;
        }
        //通过避开连续单字段落避开段落
        boolean isFound = false;
        // The start is never below 2, so only a start of 2 walks forward; every other start walks
        // backward.
        int step = pos <= 2 ? 1 : -1;
        do {
            //不是窗口，是连续单字段落不合法
            isFound = pos < (paraCount - 1) && pos > 2 && endOffsets[pos] > endOffsets[pos - 1] + 10;
            if (isFound) {
                //避开段落首章节会独占一行
                pos++;
                break;
            }
            pos += step;
        } while (!isFound && pos >= 2 && pos < (paraCount - 1));

        // A hit returns the index after the accepted paragraph, at most paraCount - 1. Walking off
        // either end returns 0; a backward walk stops after testing index 2.
        return isFound ? pos : 0;
    }

    /**
     * Replaces the contents rather than appending; null data leaves an empty, non-null list.
     */
    public void updateCommentData(List<Response_31002.Response_31002_Item> data) {
        if (null == items) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (null != data) {
            items.addAll(data);
        }
    }

    public ArrayList<Response_31002.Response_31002_Item> getParaCommentData() {
        return items;
    }

    /**
     * Linear search that returns the first item whose pIndex equals pos, or null when there is
     * none or the list was never created.
     */
    public Response_31002.Response_31002_Item getParaCommentData(int pos) {
        Response_31002.Response_31002_Item data = null;
        if (null != items) {
            ListIterator<Response_31002.Response_31002_Item> fileInfoL = items.listIterator();
            while (fileInfoL.hasNext()) {
                Response_31002.Response_31002_Item temp = fileInfoL.next();
                if (temp.pIndex == pos) {
                    data = temp;
                    break;
                }
            }
        }
        return data;
    }

    /**
     * Removes the first element equal to the bean; it does nothing if either the list or the bean
     * is null.
     */
    public void removeBookNote(BookNoteBean currentBean) {
        if (bookNoteBeans == null)
            return;
        if (currentBean != null) {
            bookNoteBeans.remove(currentBean);
        }
    }

    /**
     * Flat debug string of the scalar fields; response and the lists are left out.
     */
    public String getLogMessage() {
        return "BookChapterInfo{" +
                "newResponseUpdate=" + newResponseUpdate +
                ", isCharge=" + isCharge +
                ", supportBannerInjectOnContent=" + supportBannerInjectOnContent +
                ", filePath='" + filePath + '\'' +
                ", bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", chapterUrl='" + chapterUrl + '\'' +
                ", chapterIndex=" + chapterIndex +
                ", chapterName='" + chapterName + '\'' +
                ", chapterId='" + chapterId + '\'' +
                ", fileSize=" + fileSize +
                ", hasPayInfo=" + hasPayInfo +
                ", hasHintInfo=" + hasHintInfo +
                '}';
    }

    /**
     * -1 when there is no response or it is of neither known type.
     */
    public int getMoney() {
        if (response == null) {
            return -1;
        }
        if (response instanceof Action_20018_Response) {
            return ((Action_20018_Response) response).money;
        }
        if (response instanceof BuyResponse) {
            return ((BuyResponse) response).money;
        }
        return -1;
    }

    /**
     * Returns an empty string when there is no response of a known type.
     */
    public String getSensorsData(){
        if (response instanceof BuyResponse) {
            return ((BuyResponse) response).sensorsData;
        }
        if (response instanceof Action_20018_Response) {
            return ((Action_20018_Response) response).sensorsData;
        }
        return "";
    }

    public int getGiftMoney() {
        if (response == null) {
            return -1;
        }
        if (response instanceof Action_20018_Response) {
            return ((Action_20018_Response) response).giftMoney;
        }
        if (response instanceof BuyResponse) {
            return ((BuyResponse) response).giftMoney;
        }
        return -1;
    }

    /**
     * -1 when there is no response of a known type.
     */
    public int getUserGroup() {
        if (response instanceof BuyResponse) {
            return ((BuyResponse) response).userGroup;
        }
        if (response instanceof Action_20018_Response) {
            return ((Action_20018_Response) response).userGroup;
        }
        return -1;
    }


    /**
     * Null when there is no response of a known type or that response has no discount.
     */
    public PopPriceDiscountVo getChapterDiscountInfo() {
        PopPriceDiscountVo popPriceDiscount = null;
        if (response != null) {
            if (response instanceof BuyResponse) {
                popPriceDiscount = ((BuyResponse) response).popPriceDiscount;
            } else if (response instanceof Action_20018_Response) {
                popPriceDiscount = ((Action_20018_Response) response).popPriceDiscount;
            }
        }
        return popPriceDiscount;
    }

    /**
     * True if either cache step recorded data, even when its parse failed.
     */
    public boolean hasPreview() {
        return hasPayInfo || hasHintInfo;
    }

    /**
     * A purchase response always counts as not enough and a preview uses its isMoneyEnough flag.
     * No response, or an unknown type, counts as enough.
     */
    public boolean hasEnoughMoney() {
        if (response instanceof BuyResponse) {
            return false;
        }
        if (response instanceof Action_20018_Response) {
            return ((Action_20018_Response) response).isMoneyEnough;
        }
        return true;
    }

    /**
     * 0 when there is no response, or it lacks the amount-not-enough data or its shop screen.
     */
    public int getPageStyle() {
        if (response == null) {
            return 0;
        }
        Response_20002_AmountNotEnough amountNotEnough = null;
        if (response instanceof BuyResponse) {
            amountNotEnough = ((BuyResponse) response).forAmountNotEnough;
        }
        if (response instanceof Action_20018_Response) {
            amountNotEnough = ((Action_20018_Response) response).forAmountNotEnough;
        }
        return amountNotEnough == null ? 0 : amountNotEnough.newShopScreen == null ? 0 : amountNotEnough.newShopScreen.pageStyle;
    }

    public boolean isSupportBannerInjectOnContent() {
        return supportBannerInjectOnContent;
    }

    public void setSupportBannerInjectOnContent(boolean supportBannerInjectOnContent) {
        this.supportBannerInjectOnContent = supportBannerInjectOnContent;
    }

    public boolean isHasHintInfo() {
        return hasHintInfo;
    }

    /**
     * Set to null by clearAdvertiseConfig.
     */
    public ReadPageInsertAdInfo readPageInsertAdInfo;

    public AdvertiseParagraph.ParagraphData getChapterEndAdvertiseParaData() {
        return chapterEndAdvertiseParaData;
    }

    public void setChapterEndAdvertiseParaData(AdvertiseParagraph.ParagraphData chapterEndAdvertiseParaData) {
        this.chapterEndAdvertiseParaData = chapterEndAdvertiseParaData;
    }

    /**
     * Both response types are read, using each one's own field name; null for any other response
     * or none.
     */
    public SignCardEntranceInfo getSignCardEntranceInfo() {
        return response instanceof BuyResponse ? ((BuyResponse) response).NewSignCardEntranceInfo
                : response instanceof Action_20018_Response ? ((Action_20018_Response) response).newSignCardEntranceInfo : null;
    }
}
