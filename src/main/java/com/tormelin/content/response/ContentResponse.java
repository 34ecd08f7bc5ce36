package com.tormelin.content.response;

import java.util.ArrayList;

/**
 * A book's chapter list with the base addresses its chapter files are fetched from.
 */
public class ContentResponse {
    public int resultState;
    public String errMsg;
    public String md5;
    public String normalBaseUrl;
    public String vipBaseUrl;
    public BookInfoDetail bookInfoDetail;
    public Pagination pagination;
    public ArrayList<PandaChapterInfoForBinary> pandanotes;

    /** The chapter with the given id, or null. */
    public PandaChapterInfoForBinary getByChapterId(String chapterId) {
        if (pandanotes != null) {
            for (PandaChapterInfoForBinary chapter : pandanotes) {
                if (chapter.id != null && chapter.id.equals(chapterId)) {
                    return chapter;
                }
            }
        }
        return null;
    }

    public static class BookInfoDetail {
        public String bookName;
        public String bookAuthor;
        public String bookImg;
        public String bookGenre;
    }

    public static class Pagination {
        public int pageIndex;
        public int pageSize;
        public int pageNum;
        public int recordNum;
    }

    public static class PandaChapterInfoForBinary {
        public String id;
        public String name;
        public String url;
        public String coin;
        public int lockType;
        /** Set by the server for chapters anyone may download without buying. */
        public boolean isFree;

        public boolean isFree() {
            return isFree;
        }

        /** A locked chapter opens only after it is bought or unlocked. */
        public boolean isLockType() {
            return lockType > 0;
        }
    }
}
