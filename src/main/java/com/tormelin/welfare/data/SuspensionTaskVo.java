package com.tormelin.welfare.data;

import nullness.Nullable2;

public final class SuspensionTaskVo {
    private int taskId;
    private int taskType;
    private int taskStatus;
    private long gameId;
    @Nullable2
    private String icon;
    @Nullable2
    private String collapseIcon;
    /**
     * 以s为单位
     */
    private int countDown;
    /**
     * Marked transient and derived from countDown when it is set; serializers that honour the
     * modifier neither read nor write it.
     */
    private transient long countEndTime;
    private int showInterval;
    @Nullable2
    private String text;
    @Nullable2
    private String btnNdaction;
    @Nullable2
    private String btnText;
    @Nullable2
    private String sensorsData;
    @Nullable2
    private String rewardNumStr;

    @Nullable2
    public final String getBtnNdaction() {
        return this.btnNdaction;
    }

    @Nullable2
    public final String getBtnText() {
        return this.btnText;
    }

    @Nullable2
    public final String getCollapseIcon() {
        return this.collapseIcon;
    }

    /**
     * Returns the seconds as last set, not the time left; countEndTime gives the remaining span.
     */
    public final int getCountDown() {
        return this.countDown;
    }

    public final long getCountEndTime() {
        return this.countEndTime;
    }

    public final long getGameId() {
        return this.gameId;
    }

    @Nullable2
    public final String getIcon() {
        return this.icon;
    }

    @Nullable2
    public final String getRewardNumStr() {
        return this.rewardNumStr;
    }

    @Nullable2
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

    @Nullable2
    public final String getText() {
        return this.text;
    }

    public final void setBtnNdaction(@Nullable2 String btnNdaction) {
        this.btnNdaction = btnNdaction;
    }

    public final void setBtnText(@Nullable2 String btnText) {
        this.btnText = btnText;
    }

    public final void setCollapseIcon(@Nullable2 String collapseIcon) {
        this.collapseIcon = collapseIcon;
    }

    /**
     * Also resets countEndTime from the current clock, so calling it again restarts the countdown
     * from now.
     */
    public final void setCountDown(int countDown) {
        this.countDown = countDown;
        // Seconds become an absolute end time in epoch milliseconds: 90 set at time t gives t +
        // 90000. The long cast keeps a large count from overflowing int.
        this.countEndTime = ((long) countDown) * 1000L + System.currentTimeMillis();
    }

    /**
     * Overrides the derived end time directly; a later setCountDown replaces it.
     */
    public final void setCountEndTime(long countEndTime) {
        this.countEndTime = countEndTime;
    }

    public final void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public final void setIcon(@Nullable2 String icon) {
        this.icon = icon;
    }

    public final void setRewardNumStr(@Nullable2 String rewardNumStr) {
        this.rewardNumStr = rewardNumStr;
    }

    public final void setSensorsData(@Nullable2 String sensorsData) {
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

    public final void setText(@Nullable2 String text) {
        this.text = text;
    }
}
