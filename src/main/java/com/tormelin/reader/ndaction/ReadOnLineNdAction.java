/*
 * Handles a "readonline" action by opening a chosen chapter of a book in the text viewer. It reads
 * the book id, chapter index, source and task id from the action, then queries the saved reading
 * record for that book. The database callback picks the chapter and the start offset and hands
 * them to toRead, which requests the chapter list. toRead then opens a chapter file whose path is
 * already known, or downloads the chapter first. The instance registers itself with RecordManager
 * on entry, and every finishing path shown removes it again.
 */
package com.tormelin.reader.ndaction;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.chapter.ChapterBuyHelper;
import com.tormelin.common.record.RecordManager;
import com.tormelin.common.record.Recordable;
import app.config.AppConfig;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.ContentResponse.PandaChapterInfoForBinary;
import com.tormelin.reader.common.ReaderSetup;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.utils.DebugLog;
import launch.ReaderLaunchParams;

import java.util.HashMap;

public class ReadOnLineNdAction extends NdActionParser implements Recordable {
    /**
     * Template used by create; the two %s slots take the book id and the linksdk value in that
     * order.
     */
    private static final String ACTION_STRING = "ndaction:readonline(bookid=%s&linksdk=%s)";
    public static final String PARAM_BOOK_ID = "bookid";
    public static final String PARAM_CHAPTER_INDEX = "chapterindex";
    public static final String PARAM_DIRECTIONAL_TASK = "taskid";
    /**
     * Kept only so getRecordInfo can describe this record.
     */
    private String url;
    private ActionHandler ndActionHandler = null;
    /**
     * Read from the "taskid" parameter and copied into each ReaderLaunchParams as directionalTask.
     */
    private String taskId;

    /**
     * offset is the start position inside the chapter, and hasHistory tells the reader whether a
     * saved record existed for the book.
     */
    private void toRead(final String bookId, final int chapterIndex, final long offset, final int source, final boolean hasHistory) {
        ChapterBuyHelper.requestChapterList(bookId, chapterIndex, new ChapterBuyHelper.ChapterListCallback() {
            @Override
            public void onLoaded(final ContentResponse resp, final int chapterIndex, final int chapterCount) {
                if(!ReaderSetup.hasOpenedBook()) {
                    ReaderSetup.setOpenedBook(true);
                }
                // The modulo keeps the index inside the returned list; for example, index 12 with
                // 10 chapters picks entry 2.
                PandaChapterInfoForBinary chapterInfo = resp.pandanotes.get(chapterIndex % chapterCount);
                final String chapterPath = ChapterBuyHelper.getChapterFilePath(bookId, chapterInfo);
                // A non-empty path lets the viewer open at once; an empty one sends the chapter
                // through loadChapter, and the reader opens from the downloaded file.
                if(!TextUtils.isEmpty(chapterPath)) {
                    hideLoading();
                    ReaderLaunchParams params = new ReaderLaunchParams(chapterPath, chapterInfo.name, chapterIndex, null, false, bookId, chapterInfo.id, offset);
                    params.source = source;
                    params.directionalTask = taskId;
                    params.history = hasHistory;
                    TextViewerActivity.openBookFromFile(getActivity(), params, false);
                    RecordManager.getInstance().remove(ReadOnLineNdAction.this);
                }else{
                        ChapterBuyHelper.loadChapter(bookId,chapterIndex, resp,chapterInfo,new ChapterBuyHelper.ChapterDownloadCallback() {
                        @Override
                        public void onDownloaded(String filepath, String chapterName, int chapterIndex) {
                            hideLoading();
                            // An empty download path opens the recharge screen instead of the
                            // reader.
                            if(TextUtils.isEmpty(filepath)){
                                RechargeActivity.startRecharge(getActivity());
                            }else{
                                ReaderLaunchParams params = new ReaderLaunchParams(filepath, chapterInfo.name, chapterIndex, null, false, bookId,chapterInfo.id, offset);
                                params.source = source;
                                params.directionalTask = taskId;
                                params.history = hasHistory;
                                TextViewerActivity.openBookFromFile(getActivity(), params, false);
                            }
                            // Removal runs after both branches, so the record is cleared whether
                            // or not the reader opened.
                            RecordManager.getInstance().remove(ReadOnLineNdAction.this);
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMsg) {
                hideLoading();
                ToastUtil.show(errorMsg);

                // Reporting sits in its own try so that a failure here cannot skip the removal
                // below.
                try {
                    HashMap<String, Object> ext = new HashMap<>();
                    ext.put("bizChapterIndex", chapterIndex);
                    ext.put("bizBookId", bookId);
                    AnalyticsReporter.reportBizEvent("BookIdError", errorMsg, "", RecordManager.getInstance().getRecords(), "", ext);
                } catch (Throwable e) {
                    LogUtils.logError(e);
                }

                RecordManager.getInstance().remove(ReadOnLineNdAction.this);
            }
        });
    }



    /**
     * Fallback cleanup for an instance that is collected while still registered.
     */
    @Override
    protected void finalize() throws Throwable {
        RecordManager.getInstance().remove(this);
        super.finalize();
    }

    @Override
    public String getActionType() {
        return "readonline";
    }

    @Override
    public String getRecordInfo() {
        // Produces text such as "<class name>==url=<action url>", built from the url saved in
        // shouldUrlLoading.
        return getClass().getName() + "==url=" + url;
    }

    @Override
    protected int shouldUrlLoading(WebView view, final NdAction entity, final ActionHandler ndActionHandler) {
        this.ndActionHandler = ndActionHandler;
        // Registered before any parsing, so each early exit below must remove it again.
        RecordManager.getInstance().add(this);
        if (AppConfig.DEBUG) {
            DebugLog.error("=====stack======" + Log.getStackTraceString(new Throwable()));
        }
        url = entity.getUrl();
        final String bookId = entity.getParameter(PARAM_BOOK_ID);
        final String chapterStr = entity.getParameter(PARAM_CHAPTER_INDEX);
        // -1 marks a missing or non-numeric chapterindex, and the record lookup below treats it as
        // "no chapter asked for".
        int parsedChapter = -1;
        try {
            parsedChapter = Integer.parseInt(chapterStr);
        } catch (Throwable ignore) {
        }
        final int chapterIndex = parsedChapter;

        final String source = entity.getParameter("source");
        // source falls back to 0 when it is missing or not a number.
        int parsedSource = 0;
        try {
            parsedSource = Integer.parseInt(source);
        } catch (Throwable ignore) {
        }
        final int sourceValue = parsedSource;
        try {
            taskId = entity.getParameter(PARAM_DIRECTIONAL_TASK);
        } catch (Throwable e) {

        }
        // Without a book id nothing is queried, and -1 is returned after deregistering.
        if (TextUtils.isEmpty(bookId)) {
            RecordManager.getInstance().remove(this);
            return -1;
        }
        showLoading();
        DbExecutor.getInstance().queryBookRecord(bookId, new DbCallback<BookRecord>() {
            @Override
            public void onComplete(BookRecord result) {
                // With a saved record and an explicit chapter, the saved offset is kept only for
                // the same chapter with source 0. For example, a saved chapter 5 at offset 1200
                // with a request for chapter 5 resumes at 1200, while a request for chapter 6
                // starts at 0. With no explicit chapter, the saved chapter opens from 0. With no
                // record, the chapter is max(index, 0), so -1 becomes 0.
                if (result != null) {
                    if (chapterIndex >= 0) {
                        boolean sameChapter = result.chapterIndex == chapterIndex;
                        toRead(bookId, chapterIndex, sameChapter && sourceValue == 0 ? result.offset : 0, sourceValue, true);
                    } else {
                        toRead(bookId, result.chapterIndex, 0, sourceValue, true);
                    }
                } else {
                    toRead(bookId, Math.max(chapterIndex, 0), 0, sourceValue, false);

                }
            }
        });
        // Returns at once; the reader opens later from the callbacks.
        return 0;
    }

    private void notifyActivityFinish(){
    }

    /**
     * Builds an action string of the form handled above from a book id and a linksdk value.
     */
    public static String create(String bookid, String linksdk) {
        return FormatUtil.format(ACTION_STRING, bookid, linksdk);
    }
}
