/*
 * Holds static preload state for ads. updateCache installs three tables: unit-id lists per
 * position, delays per position, and the position of each unit. setPosition chooses the current
 * position, and preloadAll preloads that position's units at once while scheduling every other
 * default unit after a delay. Scheduled work is kept as PreloadTask objects in pendingTasks, so
 * setPosition, release and clearAll can drain it. The collections are plain HashMaps and
 * ArrayLists shared by all callers with no locking.
 */
package com.tormelin.advertise.app;

import com.tormelin.advertise.AdvertiseConfig;
import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.advertise.RewardAdvertiseHelper;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.commonlib.common.ToastUtil;
import app.config.AppConfig;
import com.tormelin.commonlib.utils.CacheUtils;
import com.tormelin.frame.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdPreloadManager {

    private static boolean debugEnabled = true;
    private static String cacheName = "ad_cache";
    /**
     * Maps a position to the unit ids that preloadAll loads immediately while that position is
     * current.
     */
    private static HashMap<Integer, ArrayList<String>> cacheUnitIds = new HashMap<Integer, ArrayList<String>>();
    /**
     * Maps a position to a preload delay in seconds; a missing or non-positive value falls back to
     * 5 in preloadAll.
     */
    private static HashMap<Integer, Integer> delayByPosition = new HashMap<Integer, Integer>();
    private static ArrayList<PreloadTask> pendingTasks = new ArrayList<PreloadTask>();
    /**
     * This map is public, and updateCache refills it in place, so references held elsewhere keep
     * seeing current data.
     */
    public static Map<String, Integer> positionByUnitId = new HashMap<String, Integer>();
    private static int currentPosition = 0;

    public static void init() {
    }

    public static void setPosition(int position) {
        // Drains the tasks scheduled for the previous position before the new position takes
        // effect.
        cancelPendingTasks();
        currentPosition = position;
        if (debugEnabled) {
            new StringBuilder().append("预加载广告位置.--------------------id=").append(position);
        }
    }

    public static void flushCache() {
        CacheUtils.flush();
    }

    private static void cancelPendingTasks() {
        // Each tracked task is posted to the front of the main queue, then the list is emptied so
        // the tasks are no longer tracked here.
        for (PreloadTask task : pendingTasks) {
            ThreadHelper.postAtFrontOfQueue(task);
        }
        pendingTasks.clear();
    }

    public static void removeTask(PreloadTask task) {
        pendingTasks.remove(task);
    }

    /**
     * Contents are copied into the existing collections rather than replacing them.
     */
    public static void updateCache(HashMap<Integer, ArrayList<String>> cacheUnitIds, HashMap<Integer, Integer> delayIds, HashMap<String, Integer> positionIds) {
        AdPreloadManager.cacheUnitIds.clear();
        AdPreloadManager.cacheUnitIds.putAll(cacheUnitIds);
        positionByUnitId.clear();
        positionByUnitId.putAll(positionIds);
        AdPreloadManager.delayByPosition.clear();
        AdPreloadManager.delayByPosition.putAll(delayIds);
    }

    private static void schedulePreload(String adId, int delay) {
        if (ThreadHelper.mainHandler != null) {
            PreloadTask task = new PreloadTask(adId);
            pendingTasks.add(task);
            // The delay is in seconds, and multiplying by 1000L keeps the milliseconds in long
            // arithmetic; with a null mainHandler nothing is scheduled or tracked.
            ThreadHelper.mainHandler.postDelayed(task, delay * 1000L);
        }
    }

    public static void clearAll() {
        cancelPendingTasks();
        AdvertiseHelper2.clear();
        cacheUnitIds.clear();
        delayByPosition.clear();
        pendingTasks.clear();
    }

    public static void preloadAll() {
        // adIds is null when the position has no list, and it is passed to preload unchanged.
        ArrayList<String> adIds = cacheUnitIds.get(currentPosition);
        AdvertiseHelper2.preload(adIds);
        List<String> defaultAdIds = AdvertiseHelper2.getAdIds();
        if (defaultAdIds == null) {
            return;
        }
        for (String adId : defaultAdIds) {
            // Example: the current list is [a], the defaults are [a,b], and b maps to position 5
            // with delay 0; a is skipped and b is posted after 5 s.
            if (adIds == null || !adIds.contains(adId)) {
                Integer position = positionByUnitId.get(adId);
                Integer preloadDelay = null;
                if (position != null) {
                    preloadDelay = delayByPosition.get(position);
                }
                if (preloadDelay == null || preloadDelay.intValue() <= 0) {
                    preloadDelay = Integer.valueOf(5);
                }
                schedulePreload(adId, preloadDelay.intValue());

            }
        }
    }

    /** Cancels the scheduled preloads, when the main screen goes away. */
    public static void release() {
        cancelPendingTasks();
    }

    /**
     * True only while the cache flag is off and no reward ad is showing;
     * ChangduRewardVideoAdvertiseAdapter sets the flag on any click, which makes this false.
     */
    public static boolean canShowAd() {
        return !AdvertiseConfig.cacheEnabled && !RewardAdvertiseHelper.isIsRewardAdShow();
    }

    public static boolean hasPendingTasks() {
        return !pendingTasks.isEmpty();
    }

    public static void unloadRewardAd(String... adIds) {
        // The cache is flushed only when unload reports at least one ad removed.
        int i = AdvertiseHelper2.unload(adIds);
        if (i > 0) {
            CacheUtils.flush();
        }

        if (AppConfig.getInstance().isDebug()) {
            ToastUtil.show("卸载激励广告结束.--------------------" + StringUtil.join(adIds));
        }
    }
}
