/*
 * Scans a plain-text book line by line and collects the lines that look like chapter or volume
 * headings, each with its file offset and line number. detectChapters runs scanFile, which reads
 * each line through the BookFileReader and passes short, trimmed lines to checkLine. checkLine
 * filters out prefaces, bracketed lines and lines ending in sentence punctuation, then
 * parseChapterLine tries patterns built from "第", numerals and volume keywords, storing matches
 * through addChapter. After the whole file is read, removeInvalidChapters drops "部分" entries and
 * duplicates. An optional Handler receives progress values from 0 to 60 during reading and up to
 * 78 during filtering, and the volatile flags let another thread stop the scan.
 */
package com.tormelin.bookread.lib.ChapterIdentify;

import android.os.Handler;

import com.tormelin.bookread.lib.readfile.BookFileReader;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.commonlib.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 智能章节识别<br>
 */
public class ChapterIdentifier {
    /**
     * 章节信息实体
     */
    public class ChapterEntry {
        public int lineNumber; //章节在文本中的行号
        public long offset; //章节在文本中的偏移位置
        public String text; //章节的原始文本
        public int levelIndex; //章节标识的定位
        public char levelChar; //章节标识符，如“卷”、“部”等
        public String title; //章节标题
    }

    // 每行最多读取的长度
    private static final int READ_LENGTH = 144;

    private BookFileReader reader;
    private int sourceCode;
    private ArrayList<ChapterEntry> chapters = new ArrayList<ChapterEntry>();
    /**
     * Taken before each read so that it points at the start of the current line; addChapter copies
     * it into each entry.
     */
    private long lineOffset;//行的偏移量
    private long nextOffset;//下一行的偏移量
    private int lineCount; //文本的行数

    /**
     * Volatile so that a change made on another thread is seen; the scan loop checks both flags
     * once before each line it reads.
     */
    private volatile boolean cancelled = false;
    private volatile boolean exited = false;
    private Handler handler = null;
    /**
     * The last value sent; reportProgress uses it to suppress repeats.
     */
    private int progress = 0;

    /**
     * Sets the encoding before any line is read, so every readLine decodes with it.
     */
    public ChapterIdentifier(BookFileReader reader, int sourceCode) {
        this.reader = reader;
        this.reader.setEncoding(sourceCode);
        this.sourceCode = sourceCode;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isExited() {
        return exited;
    }

    public void setCancelled(boolean isCancel) {
        cancelled = isCancel;
    }

    public void setExited(boolean isExit) {
        exited = isExit;
    }

    //对于输入的handler初始化一些参数
    public void setHandler(Handler handler) {
        // Resetting to 0 means the first nonzero value is sent even if it matches a value sent to
        // an earlier handler.
        this.handler = handler;
        progress = 0; //处理进度
    }

    /**
     * 开始智能章节识别<br>
     *
     * @return 识别出的章节，取消或退出时为null
     */
    public ArrayList<ChapterEntry> detectChapters() {
        // Runs on the calling thread and closes the reader, so each instance scans once. Returns
        // null if the scan was stopped. On an IOException it returns the entries collected so far,
        // without the invalid-entry pass.
        scanFile();

        return chapters;
    }

    private boolean containsChar(char ch, char[] chars) {
        int i = 0;

        while (i < chars.length) {
            if (chars[i] == ch)
                return true;
            i = i + 1;
        }

        return false;
    }

    //////////////////////////////////////////////////////
    // 扫描文件

    private static char[] END_PUNCTUATION = new char[] {
            '。', ':', ';', '」', '；', '：'};

    private static char[] CHAPTER_KEYWORDS = new char[] {
            '卷', '册', '部', '季', '集', '篇', '章', '回', '节', '弹', '幕', '冊', '節', '彈'};

    private static char[] CHINESE_DIGITS = new char[] {
            '零','一','二','两','三','四','五','六','七','八','九','十','百','千','壹','貳','兩','叁','肆','伍','陸','柒','捌','玖','拾','佰','仟'};

    private static char[] ARABIC_DIGITS = new char[] {
            '1','2','3','4','5','6','7','8','9','0'};

    /**
     * Reads the whole file, builds the raw list of candidate headings, then filters it; the reader
     * is closed on both the normal path and the error path.
     */
    private void scanFile() {
        try {
            LogUtil.log("$$  SmartChapter indetify begin ......");
            // Used only as the divisor for progress; an empty file ends at the first read, before
            // any division.
            int fileSize = (int) reader.length();
            int p = 0;
            chapters.clear();
            lineCount = 0;

            while (true) {
                // Setting chapters to null makes detectChapters return null, and the null check in
                // removeInvalidChapters then skips filtering.
                if (cancelled || exited) {
                    chapters = null;
                    break;
                }

                lineOffset = reader.getFilePointer();
                String line = reader.readLine(READ_LENGTH);
                if (line == null) {
                    reportProgress(60);
                    break;
                }

                nextOffset = reader.getFilePointer();

                int newProgress = 0;
                if (handler != null) {
                    // Reading progress is scaled to 0–60; for example, offset 5000 in a 20000-byte
                    // file gives 0.25 × 60 = 15. Without a handler p stays 0, so the preface check
                    // in checkLine stays active for the whole file.
                    double rate = (double) nextOffset / fileSize;
                    newProgress = (int) (rate * 60);
                    if (newProgress != p) {
                        //回调函数，通知当前处理进度
                        reportProgress(newProgress);
                        p = newProgress;
                    }
                }

                lineCount++;
                if (line.length() > 0) {
                    // Only lines of at most 36 characters are considered; the length is measured
                    // before trimming, so padded lines count their spaces.
                    if (line.length() <= 36) {
                        line = BookPathUtil.trimLine(line);
                        if (line.length() > 0)
                            checkLine(line, p);
                    }
                }
            }

            reader.close();
            removeInvalidChapters();

            LogUtil.log("$$  SmartChapter indetify end ......");

        } catch (IOException e) {
            LogUtils.logException(e);
            try {
                reader.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The preface test runs only near the start (progress below 10, about the first sixth of the
     * file) and only while no heading has been found yet.
     */
    final private void checkLine(String line, int newProgress) {
        // 判断是不是序言之类的行
        if (newProgress < 10 && chapters.size() == 0) {
            if (matchPrefaceLine(line))
                return;
        }

        // 剔除带括号的行
        if (line.charAt(0) == '（' && line.charAt(line.length() - 1) == '）')
            return;
        if (line.charAt(0) == '(' && line.charAt(line.length() - 1) == ')')
            return;

        // 剔除以指定字符结尾的行
        char endChar = line.charAt(line.length() - 1);
        if (containsChar(endChar, END_PUNCTUATION))
            return;

        parseChapterLine(line);
    }

    /**
     * Returns the first position in text holding any of the given characters, or -1.
     */
    private int indexOfAnyChar(String text, char[] chars) {
        int n = text.length();
        int i = 0;

        while (i < n) {
            char ch = text.charAt(i);
            if (containsChar(ch, chars))
                return i;
            i = i + 1;
        }

        return -1;
    }

    private static char CHAPTER_MARKER = '第';

    /**
     * When the line contains "第", only the "第" path is tried, and only if at least two characters
     * follow it; "第一章" is parsed but "第一" is dropped.
     */
    private void parseChapterLine(String line) {
        // 匹配“第”字
        int n = line.indexOf(CHAPTER_MARKER);
        boolean matched = n != -1;
        if (matched) {
            if (n < (line.length() - 2))
                parseNumberAfterMarker(line, n);
            return;
        }

        // 匹配中文数字
        n = indexOfAnyChar(line, CHINESE_DIGITS);
        matched =  n != -1;
        if (matched == false) {
            // 匹配阿拉伯数字
            n = indexOfAnyChar(line, ARABIC_DIGITS);
            matched =  n != -1;
        }

        if (matched == true) {
            //数字在开头
            if (n == 0) {
                // A line starting with a numeral must be followed by more numerals and then a
                // space, ':', '：' or '、', as in "12、开始"; "12abc" and "12" are rejected. A
                // one-character line such as "1" skips this check and is accepted.
                if (n != (line.length() - 1)) {
                    int i = n + 1;
                    matched = true;
                    while (i < line.length()) {
                        char ch1 = line.charAt(i);
                        if (containsChar(ch1, CHINESE_DIGITS))
                            ;
                        else if (containsChar(ch1, ARABIC_DIGITS))
                            ;
                        else if (line.charAt(i) == ' ' || line.charAt(i) == ':'
                                || line.charAt(i) == '：' || line.charAt(i) == '、') {
                            break;
                        } else {
                            matched = false;
                            break;
                        }
                        i = i + 1;
                    }
                    // 数字后面没有分隔符的行不算章节
                    if (i >= line.length())
                        matched = false;
                }

                if (matched)
                    addChapter(line, -1, n, -1);
            } else if (n == 1 && line.charAt(0) == '卷') {
                addChapter(line, 0, 0, -1);
            }
        }
    }

    /**
     * Skips spaces and numerals after "第" and leaves n at the last numeral; for "第 12 章", n is the
     * index of '2'. If no numeral follows "第", the line is dropped.
     */
    private void parseNumberAfterMarker(String line, int numberStart) {
        int n = -1, i = numberStart + 1;
        while (i < line.length()) {
            char ch1 = line.charAt(i);
            if (ch1 == ' ')
                ;
            else if (containsChar(ch1, CHINESE_DIGITS))
                n = i;
            else if (containsChar(ch1, ARABIC_DIGITS))
                n = i;
            else
                break;
            i = i + 1;
        }

        // 匹配的数据有效，再进行后续匹配
        if (n != -1)
            parseVolumeAfterNumber(line, n);
    }

    private void parseVolumeAfterNumber(String line, int numberEnd) {
        //匹配“卷”等标识的位置
        if (numberEnd >= line.length())
            return;

        // Finds the last keyword in the run of spaces and keywords after the number; in "第一卷第三章"
        // the run stops at the second "第", so n = 2.
        int n = -1, i = numberEnd + 1;
        while (i < line.length()) {
            char ch1 = line.charAt(i);
            if (ch1 == ' ')
                ;
            else if (containsChar(ch1, CHAPTER_KEYWORDS))
                n = i;
            else
                break;
            i = i + 1;
        }

        // 匹配的数据有效，再进行后续匹配
        if (n != -1)
            parseChapterTitle(line, n);
    }

    /**
     * For "第一卷第三章 风起", volumeIndex = 2 and m = 3. The rest of the line contains '章', so the entry
     * is cut at m with title "第一卷". The recursive call then adds "第三章 风起" as a second entry with
     * the same offset and line number, and its levelIndex and text are relative to that substring.
     */
    private void parseChapterTitle(String line, int volumeIndex) {
        int m = line.indexOf(CHAPTER_MARKER, volumeIndex);

        if (m != -1 && m >= volumeIndex) {
            //增加line和index至chapters数组
            String title = line.substring(volumeIndex + 1);
            int n = indexOfAnyChar(title, CHAPTER_KEYWORDS);
            if (n != -1)
                addChapter(line, volumeIndex, 0, m);
            else
                addChapter(line, volumeIndex, 0, line.length());

            parseChapterLine(line.substring(m));
        } else {
            addChapter(line, volumeIndex, 0, line.length());
        }
    }

    /**
     * index -1 means there is no level character, and length is the end index for substring, with
     * -1 meaning the end of the line. Each caller passes 0 as startPosition, so the guard only
     * rejects empty lines.
     */
    private void addChapter(String line, int index, int startPosition, int length) {
        if (startPosition < line.length()) {
            ChapterEntry item = new ChapterEntry();
            item.offset = lineOffset;
            item.lineNumber = lineCount;
            if (index != -1)
                item.levelChar = line.charAt(index);
            if (length == -1)
                item.title = line.substring(startPosition);
            else
                item.title = line.substring(startPosition, length);
            item.levelIndex = index;
            item.text = line;

            chapters.add(item);
        }
    }

    /**
     * Takes the first preface word found, in list order, then accepts the line only if every
     * character belongs to that word or is an ASCII ':'. So "序言:" matches, but "序：" with a
     * full-width colon does not and goes on to normal parsing.
     */
    private boolean matchPrefaceLine(String line) {
        String[] PREFACE_WORDS = new String[]{
                "序言", "序幕", "绪论", "楔子", "书籍介绍", "序", "緒論", "書籍介紹"
        };

        //剔除非章节的范围，如开头“序言”之类的说明
        String preface_word = "";
        for (int i = 0; i < PREFACE_WORDS.length; i++) {
            int index = line.indexOf(PREFACE_WORDS[i]);
            if (index != -1) {
                preface_word = PREFACE_WORDS[i];
                break;
            }
        }

        if (preface_word.length() > 0) {
            boolean matched = true;
            for (int i = 0; i < line.length(); i++) {
                //每个字符必须是序言字符或':'，其余的都不匹配
                char ch = line.charAt(i);
                if (ch == ':')
                    continue;

                int index = preface_word.indexOf(ch);
                if (index != -1)
                    continue;

                matched = false;
                break;
            }

            if (matched) {
                addChapter(line, -1, 0, -1);
                return true;
            }
        }

        return false;
    }

    /**
     * index advances only past kept entries; after a removal the next entry moves into the same
     * slot. Duplicates are therefore checked only against entries already kept. For example, index
     * 5 of 20 reports 5/20 × 18 + 60 = 64. If every entry is removed, 0f/0 is NaN, which casts to
     * 0, so 60 is reported.
     */
    private void removeInvalidChapters() {
        //剔除无效章节
        int index = 0;

        while (chapters != null && index < chapters.size()) {
            ChapterEntry item = chapters.get(index);
            boolean valid = true;
            if (isPartMarker(item) || isDuplicate(item, index))
                valid = false;

            if (valid)
                index = index + 1;
            else
                chapters.remove(index);

            //回调函数，通知当前处理进度
            {
                int newProgress = (int) ((float) index / chapters.size() * 18) + 60;
                reportProgress(newProgress);
            }
        }

        reportProgress(78);
    }

    /**
     * Drops entries where "部" is followed by "分" or "份", as in "第一部分".
     */
    private boolean isPartMarker(ChapterEntry item) {
        // 剔除“部”后接“分”或“份”的条目
        return ((item.levelChar == '部') && (item.levelIndex < (item.text.length() - 1))
                && ((item.text.charAt(item.levelIndex + 1) == '分') || (item.text
                .charAt(item.levelIndex + 1) == '份')));
    }

    /**
     * An entry counts as a duplicate if an earlier one has the same line and level character, or
     * the same title where that title is only part of its line. Two lines "第一卷第一章" and "第一卷第二章"
     * both produce the title "第一卷", so only the first volume entry is kept.
     */
    private boolean isDuplicate(ChapterEntry item, int limitCount) {
        // 剔除与前面章节重复的章节
        int i = 0;
        while (i < limitCount) {
            ChapterEntry another = chapters.get(i);

            if ((another.lineNumber == item.lineNumber)
                    && (another.levelChar == item.levelChar))
                return true;
            if (another.title.equals(item.title)
                    && (!item.title.equals(item.text)))
                return true;

            i = i + 1;
        }

        return false;
    }

    private void reset() {

    }

    /**
     * Sends the progress value as the message's what code, only when it differs from the last
     * value sent and a handler is set.
     */
    private void reportProgress(int newProgress) {
        if (progress != newProgress && handler != null) {
            handler.sendEmptyMessage(newProgress);
            progress = newProgress;
        }
    }
}
