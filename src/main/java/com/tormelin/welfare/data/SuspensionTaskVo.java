/*
 * Floating task widget data: task and game ids, type and status codes, two icons, texts, button
 * action, tracking data and a countdown. setCountDown stores the countdown in seconds and also
 * derives countEndTime as an absolute wall-clock deadline in milliseconds. The remaining time can
 * then be read later without tracking when the value arrived. setCountEndTime overwrites that
 * deadline directly, so whichever of the two setters runs last wins.
 */
package com.tormelin.welfare.data;

import androidx.annotation.Nullable;

public final class SuspensionTaskVo {
    private int taskId;
    private int taskType;
    private int taskStatus;
    private long gameId;
    @Nullable
    private String icon;
    @Nullable
    private String collapseIcon;
    /**
     * 以s为单位
     */
    private int countDown;
    /**
     * Transient and derived rather than received; it stays 0 unless setCountDown or
     * setCountEndTime is called, so an instance filled without those setters has no deadline.
     */
    private transient long countEndTime;
    private int showInterval;
    @Nullable
    private String text;
    @Nullable
    private String btnNdaction;
    @Nullable
    private String btnText;
    @Nullable
    private String sensorsData;
    @Nullable
    private String rewardNumStr;

    @Nullable
    public final String getBtnNdaction() {
        return this.btnNdaction;
    }

    @Nullable
    public final String getBtnText() {
        return this.btnText;
    }

    @Nullable
    public final String getCollapseIcon() {
        return this.collapseIcon;
    }

    public final int getCountDown() {
        return this.countDown;
    }

    public final long getCountEndTime() {
        return this.countEndTime;
    }

    public final long getGameId() {
        return this.gameId;
    }

    @Nullable
    public final String getIcon() {
        return this.icon;
    }

    @Nullable
    public final String getRewardNumStr() {
        return this.rewardNumStr;
    }

    @Nullable
    public final String getSensorsData() {
        return this.sensorsData;
    }

    public final int getShowInterval() {
        return this.showInterval;
    }

    public final int getTaskId() {
        return this.taskId;
    }

    public final int getTaskStatus() {
        return this.taskStatus;
    }

    public final int getTaskType() {
        return this.taskType;
    }

    @Nullable
    public final String getText() {
        return this.text;
    }

    public final void setBtnNdaction(@Nullable String btnNdaction) {
        this.btnNdaction = btnNdaction;
    }

    public final void setBtnText(@Nullable String btnText) {
        this.btnText = btnText;
    }

    public final void setCollapseIcon(@Nullable String collapseIcon) {
        this.collapseIcon = collapseIcon;
    }

    public final void setCountDown(int countDown) {
        this.countDown = countDown;
        // The cast to long before multiplying keeps large values from overflowing int. For
        // countDown 30 at a clock reading of 1,000,000 ms the deadline is 1,030,000 ms; for
        // 3,000,000 s the product 3,000,000,000 would exceed int's 2,147,483,647 without the cast.
        // A negative countDown gives a deadline already in the past.
        this.countEndTime = ((long) countDown) * 1000L + System.currentTimeMillis();
    }

    /**
     * Bypasses the countdown and leaves countDown unchanged, so the two fields can disagree after
     * this call.
     */
    public final void setCountEndTime(long countEndTime) {
        this.countEndTime = countEndTime;
    }

    public final void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public final void setIcon(@Nullable String icon) {
        this.icon = icon;
    }

    public final void setRewardNumStr(@Nullable String rewardNumStr) {
        this.rewardNumStr = rewardNumStr;
    }

    public final void setSensorsData(@Nullable String sensorsData) {
        this.sensorsData = sensorsData;
    }

    public final void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public final void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public final void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public final void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public final void setText(@Nullable String text) {
        this.text = text;
    }
}
