/*
 * Holds two groups of three int values, one for reading chapters and one for check-ins, in a
 * mutable Serializable bean. Each getter and setter stores or returns its field unchanged, and
 * toString prints all six values as name=value pairs. Nothing checks or links the values, so
 * negative or inconsistent numbers are kept exactly as given.
 */
package com.tormelin.config;

import java.io.Serializable;

import androidx.annotation.NonNull;

public final class ComponentsGuideVo implements Serializable {

    /**
     * Each int field is 0 until its setter runs, so a new instance reports zero for any value that
     * was never set.
     */
    private int readChapterNum;
    private int readChapterDailyTimes;
    private int readChapterAllTimes;
    private int checkinNum;
    private int checkinDailyTimes;
    private int checkinAllTimes;

    public final int getReadChapterNum() {
        return readChapterNum;
    }

    public final void setReadChapterNum(int readChapterNum) {
        this.readChapterNum = readChapterNum;
    }

    public final int getReadChapterDailyTimes() {
        return readChapterDailyTimes;
    }

    public final void setReadChapterDailyTimes(int readChapterDailyTimes) {
        this.readChapterDailyTimes = readChapterDailyTimes;
    }

    public final int getReadChapterAllTimes() {
        return readChapterAllTimes;
    }

    public final void setReadChapterAllTimes(int readChapterAllTimes) {
        this.readChapterAllTimes = readChapterAllTimes;
    }

    public final int getCheckinNum() {
        return checkinNum;
    }

    public final void setCheckinNum(int checkinNum) {
        this.checkinNum = checkinNum;
    }

    public final int getCheckinDailyTimes() {
        return checkinDailyTimes;
    }

    public final void setCheckinDailyTimes(int checkinDailyTimes) {
        this.checkinDailyTimes = checkinDailyTimes;
    }

    public final int getCheckinAllTimes() {
        return checkinAllTimes;
    }

    public final void setCheckinAllTimes(int checkinAllTimes) {
        this.checkinAllTimes = checkinAllTimes;
    }

    /**
     * Fields print in declaration order inside braces, so a new instance gives
     * ComponentsGuideVo{readChapterNum=0, readChapterDailyTimes=0, ...}.
     */
    @Override
    @NonNull
    public String toString() {
        return "ComponentsGuideVo{readChapterNum=" + readChapterNum + ", readChapterDailyTimes=" + readChapterDailyTimes + ", readChapterAllTimes=" + readChapterAllTimes + ", checkinNum=" + checkinNum + ", checkinDailyTimes=" + checkinDailyTimes + ", checkinAllTimes=" + checkinAllTimes + '}';
    }
}
