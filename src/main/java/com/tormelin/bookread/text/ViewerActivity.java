/*
 * Base activity for reading a local text file. It collects the file path and archive context from
 * saved state, launch extras or the intent data, derives a lowercase extension, and drives loading
 * through a main-thread message handler. Message 2 runs loadFileAsync, which refreshes the
 * neighboring-file list on a background executor and posts message 1 to parse the file. Message 6,
 * posted by loadCurrentFile, reparses with refresh, and every other id goes to the subclass
 * through onCustomMessage. Chapter navigation starts a new TextViewerActivity with the same
 * argument keys and then finishes this one.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.bookread.R;
import com.tormelin.bookread.TextReaderActivity;
import com.tormelin.bookread.common.PinyinComparator;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.net.utils.NetExecutor;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ViewerActivity extends TextReaderActivity {
    public static final int MAX_CHAPTER_OFFSET = 100000;
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_ERROR_TWO = -2;
    public static final int RESULT_ERROR_THREE = -3;
    public static final int MSG_LOAD_DONE = 9990;
    public static final int MSG_BASE = 10000;
    public static final int MSG_PARSE = 10010;
    public static final int MSG_RETRY = 10030;
    public static final int STATE_NONE = 0;
    public static final int STATE_ERROR = -1;
    public static final int STATE_ERROR_TWO = -2;
    public static final int STATE_ERROR_THREE = -3;
    public static final int STATE_ERROR_FOUR = -4;
    /**
     * Key of a nested bundle in the saved instance state; onCreate prefers it over the saved state
     * itself and merges it into the launch intent.
     */
    public static final String BUNDLE_KEY = "bundle";
    /**
     * Several of these keys are also written as string literals, such as "absolutePath",
     * "chapterName" and "key_auto_scroll", in buildBundle and openCompressedFileViewer, so a
     * changed value must be changed there too.
     */
    public static final String ABSOLUTE_PATH_KEY = "absolutePath";
    public static final String REAL_PATH_KEY = "real_path";
    public static final String LOCATION_KEY = "location";
    public static final String SECT_OFFSET_KEY = "sectOffset";
    public static final String CHAPTER_NAME_KEY = "chapterName";
    public static final String ACTUAL_OFFSET_KEY = "actualOffset";
    public static final String BOOK_ID_KEY = "bookId";
    public static final String CHAPTER_INDEX_KEY = "chapterIndex";
    public static final String PREVIOUS_CHAPTER_KEY = "previous_chapter";
    public static final String NEXT_CHAPTER_KEY = "next_chapter";
    public static final String ACTION_KEY = "action";
    public static final String IS_LAST_KEY = "isLast";
    public static final String PURCHASE_HINT_KEY = "key_purchase_hint";
    public static final String END_CONTENT_LIST_KEY = "key_end_content_list";
    public static final String AUTO_SCROLL_KEY = "key_auto_scroll";
    public static final String AUTO_PLAYBOOK_KEY = "key_auto_playbook";
    public static final String AUTO_PLAYBOOK_SHOP_KEY = "key_auto_playbook_from_bookshop";
    public static final String JUMP_STATE_KEY = "key_jump_state";
    public static final String PRIMEVAL_URL_KEY = "key_primeval_url";
    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_ONE = 1;
    public static final int SOURCE_TWO = 2;
    public static final int REQUEST_CODE_A = -1430;
    public static final int REQUEST_CODE_B = 1654;
    public static final int REQUEST_CODE_C = 1655;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_SEVEN = 7;
    public static String cachedTitle;
    /**
     * Static, so every instance shares one timestamp; it stays 0 until isIntervalElapsed first
     * runs.
     */
    protected static long lastActionTime;
    /**
     * Launch arguments, taken from saved state or intent extras in onCreate; updateNeighborFiles
     * also reads a caller-supplied "fileList" from them.
     */
    protected Bundle bundleArgs = null;
    /**
     * Once set, getIntent returns this instead of the system intent, which lets initFromIntent
     * swap in a new one.
     */
    protected Intent launchIntent = null;
    protected boolean purchaseHint;
    protected Handler handler;
    protected String title;
    protected String subtitle;
    protected ArrayList<String> filePathList = null;
    protected int filePosition = -1;
    protected String chapterName;
    protected String compressFilePath = null;
    protected String innerFilePath = null;
    /**
     * Path being read. It becomes the full intent data URI string when loadCurrentFile or
     * loadFileAsync fall back to getDataString. originalPath holds the path used in error toasts
     * and in the existence check after the first parse.
     */
    protected String filePath;
    protected int chapterIndex = 0;
    protected int lastLoadedIndex = -1;
    protected int lastCompressIndex = -1;
    protected String originalPath;
    protected String compressEntryNames = "";
    protected int loadCount = 0;
    protected ArrayList<String> extraFileList = null;
    protected ArrayList<String> compressEntryIdList = null;
    /**
     * Ordered absolute paths of the readable files around filePath; their order decides which file
     * counts as previous and which as next.
     */
    protected ArrayList<String> fileList;
    protected ArrayList<String> fileNameList = null;
    /**
     * Set by updateNeighborFiles from fileList; null at either end of the list or when the book is
     * an archive entry.
     */
    protected File prevFile;
    protected File nextFile;
    protected String primevalUrl = null;
    protected String nextChapterName;
    protected String prevChapterName;
    protected int actualOffset = 0;
    protected boolean autoScroll = false;
    protected boolean playbookEnabled = false;
    protected boolean jumpEnabled = false;
    protected ArrayList<String> epubTitleList;
    protected String archivePath;
    protected String extraPath;
    protected String sourcePath;
    protected String extraName;
    protected boolean fileReady = false;
    protected AtomicBoolean loadingFlag;
    protected String fromSource = null;
    protected String fallbackPath;
    /**
     * Lowercase extension including the dot, such as ".txt" for "/sdcard/Book.TXT"; stays empty
     * when the path has no dot.
     */
    protected String fileExtension = "";

    /**
     * Used by the anonymous FileFilter and AsyncTask inside this class to reach the private
     * helpers.
     */
    static boolean supportsAnyFile(ViewerActivity activity, String fileName, int[] supports) {
        return activity.matchesAnySupport(fileName, supports);
    }

    static void refreshNeighborFiles(ViewerActivity activity, boolean recognizeFile) {
        activity.updateNeighborFiles(recognizeFile);
    }
//读取开始章节索引，无效时为 0
    private int getStartChapterIndex() {
        // Reads through the overridden getIntent, so a replaced launch intent is honored.
        int intExtra = getIntent().getIntExtra("chapterIndex", -1);
        return  intExtra < 0?0:intExtra;
    }

    /**
     * True as soon as any listed string-array resource accepts the name; an empty array gives
     * false.
     */
    private boolean matchesAnySupport(String fileName, int[] supports) {
        for (int i = 0; i < supports.length; i++) {
            if (this.isFileSupported(fileName, supports[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Archive entries get no neighbors. For text types the list comes from the bundle's "fileList"
     * or, failing that, from the text files in filePath's folder sorted with PinyinComparator. The
     * entry equal to filePath then picks the neighbors: with [a.txt, b.txt, c.txt] and filePath
     * b.txt, prevFile is a.txt and nextFile is c.txt, while for c.txt nextFile is null. Both of
     * these branches clear the chapter names.
     */
    private void updateNeighborFiles(final boolean recognizeFile) {
        try {
            if (this.hasCompressEntry()) {
                this.nextFile = null;
                this.prevFile = null;
                this.nextChapterName = null;
                this.prevChapterName = null;
            } else {
                if (this.isFileTypeSupported(R.array.fileEndingText)) {
                    this.fileList = this.bundleArgs.getStringArrayList("fileList");
                    if (this.fileList == null) {
                        // For a path with no parent folder, getParentFile returns null and the
                        // exception is caught below. listFiles returns null for an unreadable
                        // folder, which the null checks handle.
                        File[] files = (new File(this.filePath)).getParentFile().listFiles(new FileFilter() {
                            public boolean accept(File file) {
                                if (file.isFile()) {
                                    String name = file.getName().toLowerCase();
                                    if (ViewerActivity.supportsAnyFile(ViewerActivity.this, name, new int[]{R.array.fileEndingText}))
                                        return true;
                                }

                                return false;
                            }
                        });
                        if (files == null || files.length == 0) {
                            this.nextFile = null;
                            this.prevFile = null;
                        }

                        PinyinComparator comparator = new PinyinComparator();
                        if (files != null) {
                            Arrays.sort(files, comparator);
                        }

                        if (this.fileList == null) {
                            this.fileList = new ArrayList<>();
                        }

                        if (files != null) {
                            for (int fileIndex = 0; fileIndex < files.length; ++fileIndex) {
                                this.fileList.add(files[fileIndex].getAbsolutePath());
                            }
                        }
                    }

                    // A list with one file has no neighbors. Matching uses exact string equality,
                    // so if filePath is not in the list the earlier neighbor values are kept.
                    if (this.fileList.size() <= 1) {
                        this.nextFile = null;
                        this.prevFile = null;
                    } else {
                        for (int i = 0; i < this.fileList.size(); ++i) {
                            String path = this.fileList.get(i);
                            if (path.equals(this.filePath)) {
                                if (i == this.fileList.size() - 1) {
                                    this.nextFile = null;
                                } else {
                                    this.nextFile = new File(this.fileList.get(i + 1));
                                }

                                if (i == 0) {
                                    this.prevFile = null;
                                } else {
                                    this.prevFile = new File(this.fileList.get(i - 1));
                                }
                            }
                        }
                    }

                    this.nextChapterName = null;
                    this.prevChapterName = null;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing bundle or parent folder, is only logged, and whatever
            // fields were already set keep their values.
            LogUtil.printException(e);
        }
    }

    /**
     * Returns true only when an earlier call happened and more than intervalTime ms have passed
     * since it. Every call records the current time, so the very first call returns false.
     * Example: last call at 1000, now 1600, interval 500 gives true and stores 1600.
     */
    public boolean isIntervalElapsed(long intervalTime) {
        long currentTimeMillis = System.currentTimeMillis();
        boolean elapsed = lastActionTime > 0 && currentTimeMillis - lastActionTime > intervalTime;
        lastActionTime = currentTimeMillis;
        return elapsed;
    }


    /**
     * Needs both a neighbor file and a chapter name to be set.
     */
    protected boolean hasNextChapter() {
        return this.nextFile != null && this.nextChapterName != null;
    }

    protected boolean hasPreviousChapter() {
        return this.prevFile != null && this.prevChapterName != null;
    }

    /**
     * Splits on "&" and returns the value of the first piece that starts with "bookid=" in any
     * letter case, keeping the value's own case: "a=1&BookId=42" gives "42". A piece that still
     * carries a path, as in "x?bookid=5", does not match. Null, empty or no match gives "".
     */
    protected String getBookIdFromUrl(final String url) {
        if (url != null && !url.equals("")) {
            if (TextUtils.isEmpty(url)) {
                return "";
            } else {
                String[] ss = url.split("&");

                for (int i = 0; i < ss.length; ++i) {
                    if (ss[i].toLowerCase().startsWith("bookid=")) {
                        return ss[i].substring("bookid=".length());
                    }
                }
            }
        }

        return "";
    }

    /**
     * Same lookup for "restype=": "restype=3&x=1" gives "3".
     */
    protected String getResTypeFromUrl(final String url) {
        if (url != null && !url.equals("")) {
            String[] ss = url.split("&");

            for (int i = 0; i < ss.length; ++i) {
                if (ss[i].toLowerCase().startsWith("restype=")) {
                    return ss[i].substring("restype=".length());
                }
            }
        }

        return "";
    }

    /**
     * Extras for the next viewer. Passing fileList lets the next viewer reuse the list in
     * updateNeighborFiles instead of rescanning the folder. Epub titles travel under "cTitleList".
     */
    protected Bundle buildBundle(String fileName, String chapterName) {
        Bundle bundle = new Bundle();
        bundle.putString("absolutePath", fileName);
        if (chapterName != null) {
            bundle.putString(ViewerActivity.CHAPTER_NAME_KEY, chapterName);
        }
        if (this.fileList != null) {
            bundle.putStringArrayList("fileList", this.fileList);
        }

        if (this.isExtension(".epub") && this.epubTitleList != null) {
            bundle.putStringArrayList("cTitleList", this.epubTitleList);
        }
        return bundle;
    }

    protected boolean hasCompressEntry() {
        return !TextUtils.isEmpty(this.archivePath);
    }

    /**
     * True only when there is no primeval URL extra, the file is not ".txt", and the reader type
     * setting is not 1; any primeval URL gives false.
     */
    protected boolean shouldOpenNativeReader() {
        if (TextUtils.isEmpty(this.getIntent().getStringExtra(ViewerActivity.PRIMEVAL_URL_KEY))) {
            if (this.isExtension(".txt")) {
                return false;
            }
        }

        return ReadSettings.getInstance().getReaderType() != 1 && TextUtils.isEmpty(this.getIntent().getStringExtra(ViewerActivity.PRIMEVAL_URL_KEY));
    }

    protected boolean isFileTypeSupported(int stringArrayRes) {
        return this.isFileSupported(this.fileExtension, stringArrayRes);
    }

    /**
     * Compares with the stored lowercase extension, dot included, so callers pass values like
     * ".zip".
     */
    public boolean isExtension(String extension) {
        return this.fileExtension.equals(extension);
    }

    protected boolean isFileSupported(String fileName, int stringArrayRes) {
        return BitmapUtil.matchesFileEnding(fileName, stringArrayRes);
    }

    protected boolean endsWithExtension(String fileName, String extension) {
        return fileName.endsWith(extension);
    }

    /**
     * Returns true whenever nextFile is an existing regular file, but only a text-type file is
     * opened. In that case the new viewer starts at jump state 0 and this activity finishes;
     * otherwise this activity stays open.
     */
    protected boolean openNextChapter(final boolean isAutoScroll, final int autoPlayBook) {
        this.isExtension(".txt");
        File next = this.nextFile;
        if (next != null && next.isFile()) {
            if (this.isFileSupported(this.nextFile.getAbsolutePath(), R.array.fileEndingText)) {
                this.openTextViewer(this.nextFile.getAbsolutePath(), null, isAutoScroll, 0, autoPlayBook);
                this.finish();
            }

            return true;
        }
        return false;
    }

    /**
     * For a ".zip" book the previous chapter is the entry prevChapterName inside the same archive
     * at filePath, and this activity finishes even when that entry is not a text type. For plain
     * files, a prevFile that is not a text type returns false. The head-of-book toast shows only
     * when both neighbor values are null.
     */
    protected boolean openPreviousChapter(final int jumpState) {
        if (this.prevFile == null && this.prevChapterName == null) {
            ToastUtil.showToast(R.string.textBrowser_label_isHead);
            return false;
        } else {
            if (this.isExtension(".zip")) {
                if (this.prevChapterName == null) {
                    return false;
                }

                if (this.isFileSupported(this.prevChapterName, R.array.fileEndingText)) {
                    this.openTextViewer(this.filePath, this.prevChapterName, false, 0, 0);
                }
                this.finish();
            } else {
                if (!this.isFileSupported(this.prevFile.getAbsolutePath(), R.array.fileEndingText)) {
                    return false;
                }
                ToastUtil.showToastText(this.getString(R.string.file_head_to_pre));
                this.openTextViewer(this.prevFile.getAbsolutePath(), null, false, 0, 0);
                this.finish();
            }

            return true;
        }
    }

    protected void onBeforeLoad() {
    }

    /**
     * Reloads for a new intent. It stores the intent first so getIntent returns it, re-reads the
     * same keys as onCreate plus "fileList" into fileNameList, and posts messages 4 and 2 again.
     * It needs the handler, which onCreate creates only when it found a path.
     */
    public void initFromIntent(Bundle savedInstanceState, Intent intent) {
        launchIntent = intent;
        bundleArgs = getIntent().getExtras();
        if (bundleArgs != null) {
            filePath = originalPath = bundleArgs.getString(ViewerActivity.ABSOLUTE_PATH_KEY);
            chapterName = bundleArgs.getString(ViewerActivity.CHAPTER_NAME_KEY);
            purchaseHint = bundleArgs.getBoolean(ViewerActivity.PURCHASE_HINT_KEY);
            filePathList = bundleArgs.getStringArrayList("filePathList");
            filePosition = bundleArgs.getInt("filePosition");
            compressFilePath = bundleArgs.getString("compressFileAbsolutePath");
            compressEntryIdList = bundleArgs.getStringArrayList("compressEntryIdList");
            primevalUrl = bundleArgs.getString(ViewerActivity.PRIMEVAL_URL_KEY);
            fromSource = bundleArgs.getString("from");
            actualOffset = bundleArgs.getInt(ViewerActivity.ACTUAL_OFFSET_KEY);
            fileNameList = bundleArgs.getStringArrayList("fileList");
        }

        // Without an absolute-path extra, the path of the intent's data URI is used.
        if (this.filePath == null && getIntent().getData() != null) {
            filePath = originalPath = getIntent().getData().getPath();
        }

        if (!TextUtils.isEmpty(filePath)) {
            int lastDotIndex = filePath.lastIndexOf('.');
            fileExtension = lastDotIndex >= 0 ? this.filePath.toLowerCase().substring(lastDotIndex) : this.fileExtension;

        }

        handler.sendMessageDelayed(Message.obtain(handler, 4, 0), 700);
        handler.sendEmptyMessage(2);
    }


    /**
     * Returns launchIntent once it is set; onCreate sets it from the system intent, so the two
     * agree until initFromIntent replaces it.
     */
    public Intent getIntent() {
        if (null != launchIntent)
            return launchIntent;
        return super.getIntent();
    }

    protected void onPositionChanged(long bookmarkId) {
    }

    protected void openCompressedFileViewer(boolean isAutoScroll, int jumpState, int autoPlayBook) {
        // Needs both the archive path and an entry path. For a ".zip" archive the chapter is the
        // entry's last path segment ("dir/ch1.txt" gives "ch1.txt"); otherwise it is the whole
        // entry path. Only text-type entries are opened, and this activity keeps running.
        if (this.compressFilePath != null) {
            if (this.innerFilePath != null) {
                if (this.compressFilePath.endsWith(".zip")) {
                    chapterName = this.innerFilePath.substring(this.innerFilePath.lastIndexOf("/") + 1);
                } else {
                    chapterName = this.innerFilePath;
                }

                if (this.isFileSupported(this.innerFilePath, R.array.fileEndingText)) {
                    Intent intent = new Intent(this, TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "RARBrowser");
                    bundle.putBoolean("key_auto_scroll", isAutoScroll);
                    bundle.putInt("key_auto_playbook", autoPlayBook);
                    bundle.putInt("key_jump_state", jumpState);
                    // The archive path goes under both "absolutePath" and
                    // "compressFileAbsolutePath", which are the keys onCreate reads back in the
                    // new activity.
                    bundle.putString("absolutePath", this.compressFilePath);
                    bundle.putString("chapterName", chapterName);
                    bundle.putStringArrayList("filePathList", this.filePathList);
                    bundle.putInt("filePosition", this.filePosition);
                    bundle.putString("compressFileAbsolutePath", this.compressFilePath);
                    bundle.putStringArrayList("fileList", this.fileList);
                    bundle.putInt("chapterIndex", this.chapterIndex);
                    bundle.putStringArrayList("compressEntryIdList", this.compressEntryIdList);
                    intent.putExtras(bundle);
                    this.startActivity(intent);
                }
            }

        }
    }

    protected void openTextViewer(String fileName, String chapterName, boolean isAutoScroll, int jumpState, int autoPlayBook) {
        Intent intent = new Intent(this, TextViewerActivity.class);
        intent.putExtras(this.buildBundle(fileName, chapterName));
        intent.putExtra(ViewerActivity.AUTO_SCROLL_KEY, isAutoScroll);
        intent.putExtra(ViewerActivity.AUTO_PLAYBOOK_KEY, autoPlayBook);
        intent.putExtra(ViewerActivity.JUMP_STATE_KEY, jumpState);
        this.startActivity(intent);
    }

    /**
     * Synchronous variant: it refreshes neighbors on the calling thread, then posts 6 so that
     * parseFile(true) runs.
     */
    protected void loadCurrentFile() {
        if (this.filePath == null) {
            this.filePath = this.getIntent().getDataString();
        } else {
            this.isFileTypeSupported(R.array.fileEndingText);
        }

        if (this.filePath != null) {
            updateNeighborFiles(true);
            if (this.handler != null) {
                this.handler.sendEmptyMessage(6);
                this.fileReady = true;
            }
        }
    }

    /**
     * Posts message 1 right after submitting the neighbor refresh and does not wait for it, so
     * parseFile(false) can run before nextFile and prevFile are set.
     */
    protected void loadFileAsync() {
        if (this.filePath == null) {
            this.filePath = this.getIntent().getDataString();
            originalPath = this.filePath;
        } else if (this.isFileTypeSupported(R.array.fileEndingText)) {
            originalPath = this.filePath;
        }

        if (this.filePath != null) {
            (new AsyncTask() {
                protected Object doInBackground(Object[] params) {
                    ViewerActivity.refreshNeighborFiles(ViewerActivity.this, true);
                    return null;
                }
            }).executeOnExecutor(NetExecutor.getExecutor());
            if (this.handler != null) {
                this.handler.sendEmptyMessage(1);
                this.fileReady = true;
            }
        }

    }

    protected void clearTitle() {
        this.title = "";
    }

    protected abstract ViewerActivity.ReadPosition getReadPosition();

    protected abstract void parseFile(boolean refresh) throws Exception;

    protected abstract void onCustomMessage(int msgId, Object obj, Bundle data);

    protected void onFileLoaded() {
    }

    protected void onFileError() {
    }

    /**
     * Arguments come first from a nested "bundle" in saved state, which is also merged into the
     * launch intent. Otherwise they come from the saved state itself, then from the intent extras,
     * and last from the intent data path. With no path it returns before creating the handler, so
     * no loading message is posted and handler stays null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.launchIntent = getIntent();
        //判断activity是否正常被回收
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle(ViewerActivity.BUNDLE_KEY);
            if (bundle != null) {
                this.bundleArgs = bundle;
                this.launchIntent.putExtras(bundle);
                savedInstanceState.remove(ViewerActivity.BUNDLE_KEY);
            } else {
                this.bundleArgs = savedInstanceState;
            }
        }

        if (this.bundleArgs == null) {
            if (savedInstanceState != null) {
                Bundle bundle = savedInstanceState.getBundle(ViewerActivity.BUNDLE_KEY);
                if (bundle != null) {
                    this.bundleArgs = bundle;
                    this.launchIntent.putExtras(bundle);
                    savedInstanceState.remove(ViewerActivity.BUNDLE_KEY);
                } else {
                    this.bundleArgs = savedInstanceState;
                }
            } else {
                // Fresh launch: arguments come from the intent extras.
                this.bundleArgs = getIntent().getExtras();
            }
        }

        if (this.bundleArgs != null) {
            this.filePath = originalPath = this.bundleArgs.getString(ViewerActivity.ABSOLUTE_PATH_KEY);
            chapterName = this.bundleArgs.getString(ViewerActivity.CHAPTER_NAME_KEY);
            purchaseHint = this.bundleArgs.getBoolean(ViewerActivity.PURCHASE_HINT_KEY);
            filePathList = this.bundleArgs.getStringArrayList("filePathList");
            filePosition = this.bundleArgs.getInt("filePosition");
            compressFilePath = this.bundleArgs.getString("compressFileAbsolutePath");
            compressEntryIdList = this.bundleArgs.getStringArrayList("compressEntryIdList");
            fromSource = this.bundleArgs.getString("from");
            actualOffset = this.bundleArgs.getInt(ViewerActivity.ACTUAL_OFFSET_KEY);
        }

        if (this.filePath == null && getIntent().getData() != null) {
            this.filePath = originalPath = getIntent().getData().getPath();
        }

        if (this.filePath == null)
            return;

        int lastDotIndex = this.filePath.lastIndexOf('.');
        fileExtension = lastDotIndex >= 0 ? this.filePath.toLowerCase().substring(lastDotIndex) : this.fileExtension;

        handler = new ViewerActivity.MessageHandler();
        // Message 4 carries Integer 0 as obj and arrives after 700 ms. It has no case in
        // MessageHandler, so it reaches onCustomMessage. Message 2 starts loadFileAsync.
        handler.sendMessageDelayed(Message.obtain(handler, 4, 0), 700);
        handler.sendEmptyMessage(2);
        // Created after the messages are posted; they run on a later pass of the main looper,
        // after onCreate returns.
        this.loadingFlag = new AtomicBoolean(false);
    }

    /**
     * Dropping every pending message keeps a parse or custom message from running after the
     * activity is destroyed.
     */
    protected void onDestroy() {
        if (this.handler != null) {
            this.handler.removeMessages(4);
            this.handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onTypefaceChanged(boolean isTypeFace) {
    }

    protected static class ReadPosition {
        public String summary;
        public long location;
        public float percent;
        public int offset;
        public BookChapterInfo chapterInfo;

        /**
         * Stores the values as given, with no checks; subclasses return this from getReadPosition.
         */
        public ReadPosition(String summary, long location, float percent, int offset, BookChapterInfo info) {
            this.summary = summary;
            this.location = location;
            this.percent = percent;
            this.offset = offset;
            this.chapterInfo = info;
        }
    }

    /**
     * Created on the main thread in onCreate, so its no-argument constructor ties it to that
     * looper, and every case runs on the UI thread.
     */
    private class MessageHandler extends Handler {
        public MessageHandler() {
            super();
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    loadFileAsync();
                    break;

                // Message 5 runs loadCurrentFile, which in turn posts 6.
                case 5:
                    loadCurrentFile();
                    break;

                case 6:
                    // A failed reparse only shows the error toast; the activity stays open.
                    try {
                        parseFile(true);
                    } catch (Exception e) {
                        LogUtil.printThrowable(e);
                        ToastUtil.showToastText(FormatUtil.format(getString(R.string.parse_error), originalPath));
                    }
                    break;

                // Ids without a case, including 4 and the 7 posted below, go to the subclass
                // together with their obj and data.
                default:
                    onCustomMessage(msg.what, msg.obj, msg.getData());
                    break;

                case 1:
                    // After the first parse, an empty or nonexistent original path posts 7 to the
                    // subclass. A parse exception shows the error toast and finishes the activity.
                    try {
                        parseFile(false);
                        if (TextUtils.isEmpty(originalPath) || !new File(originalPath).exists()) {
                            handler.sendMessage(Message.obtain(handler, 7));
                        }
                    } catch (Exception e) {
                        LogUtil.printThrowable(e);
                        ToastUtil.showToastText(FormatUtil.format(getString(R.string.parse_error), originalPath));
                        finish();
                    }
            }
        }
    }
}
