/*
 * Groups a reading-time task, a return-push block and a special task.
 */
package com.tormelin.beandata.read;

import com.tormelin.beandata.response.Video3TaskInfo;

public class Response_500431 {
    public Video3TaskInfo readTimeTask;
    public ReturnPush returnPush;
    public SpecialTask specialTask;

    public static class ReturnPush {
        public boolean isShow;
        public int showType;
        public boolean hasRewardList;
    }

    /**
     * Has no fields, so it only carries presence or absence.
     */
    public static class SpecialTask {
    }
}
