/*
 * Groups string event names for reader actions as constants in a nested holder; neither class has
 * behavior.
 */
package com.tormelin.analytics;

public class ReaderEvents {

    public static class ReaderEventNames {
        /**
         * 加入书架
         */
        public static final String ADD_TO_BOOKSHELF = "AddToBookshelf";
        /**
         * 阅读的章节达到6章
         */
        public static final String CHAPTER_COUNT_SIX = "ChapterCountSix";
        /**
         * 解锁章节
         */
        public static final String UNLOCK_CHAPTERS = "UnlockChapters";
        /**
         * 点击NewRechargeItem
         */
        public static final String CLICK_NEW_RECHARGE_ITEM = "ClickNewRechargeItem";

    }

}
