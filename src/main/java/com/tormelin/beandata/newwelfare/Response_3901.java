/*
 * Welfare page data: a rule URL and three novice blocks; the second nests welfare entries, a
 * daily-task carousel with trailer remarks and the task list, while the third holds books and a
 * category block.
 */
package com.tormelin.beandata.newwelfare;

import java.util.List;

public class Response_3901 {
    public String ruleUrl;
    public NoviceFirstInfo noviceFirstInfo;
    public NoviceSecondInfo noviceSecondInfo;
    public NoviceThirdInfo noviceThirdInfo;

    public static class NoviceSecondInfo {
        public String title;
        public String subTitle;
        public String endTip;
        public List<WelfareInfoList> welfareInfoList;
        public DayTaskCarouselInfo dayTaskCarouselInfo;
        public List<DayTaskContentInfo> dayTaskContentInfo;
    }

    /**
     * A titled carousel with an open flag and its trailer remarks.
     */
    public static class DayTaskCarouselInfo {
        public String title;
        public boolean isOpen;
        public List<TrailerRemarkInfo> trailerRemarkInfo;
    }

    public static class TrailerRemarkInfo {
        public String trailerTitle;
        public String trailerContent;
    }

    public static class NoviceThirdInfo {
        public String title;
        public List<BookInfo> bookInfo;
        public CategoryInfo categoryInfo;
    }
}
