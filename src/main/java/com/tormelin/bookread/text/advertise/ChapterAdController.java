package com.tormelin.bookread.text.advertise;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.tormelin.bookread.R;

import com.tormelin.beandata.read.Response_500431;
import com.tormelin.content.response.ReadPageActivityInfo;
import com.tormelin.bookread.text.textpanel.TextDraw;

/**
 * The reading task panels over the page: the normal task panel, or the special task panel when
 * the reader was opened for a directional task. Only the stub given for the current mode is
 * inflated, on first use.
 */
public class ChapterAdController {

    private final Activity activity;

    private final ViewStub taskStub;

    private final ViewStub specialStub;

    private View taskPanel;

    private View specialPanel;

    private ReadPageActivityInfo activityInfo;

    private Response_500431.SpecialTask specialTask;

    public ChapterAdController(Activity activity, ViewStub taskStub, ViewStub specialStub) {
        this.activity = activity;
        this.taskStub = taskStub;
        this.specialStub = specialStub;
        if (taskStub != null) {
            taskStub.setLayoutResource(R.layout.layout_read_task_panel);
        }
        if (specialStub != null) {
            specialStub.setLayoutResource(R.layout.layout_read_task_panel);
        }
    }

    /** Shows the task panel while the page has activity info, hides it otherwise. */
    public void update(ReadPageActivityInfo info, TextDraw textDraw) {
        activityInfo = info;
        if (info != null && taskPanel == null && taskStub != null && taskStub.getParent() != null) {
            taskPanel = taskStub.inflate();
        }
        if (taskPanel != null) {
            taskPanel.setVisibility(info != null ? View.VISIBLE : View.GONE);
            if (info != null) {
                ((TextView) taskPanel).setText(info.info);
            }
        }
    }

    /** Shows the special task panel for the task. */
    public void showSpecialTask(Response_500431.SpecialTask task, TextDraw textDraw) {
        specialTask = task;
        if (specialPanel == null && specialStub != null && specialStub.getParent() != null) {
            specialPanel = specialStub.inflate();
        }
        if (specialPanel != null) {
            specialPanel.setVisibility(task != null ? View.VISIBLE : View.GONE);
        }
    }

    /** Applies the last activity info again, after the reader was resumed. */
    public void reloadBannerData() {
        if (!activity.isFinishing()) {
            update(activityInfo, null);
        }
    }

    /** Applies the last special task again, after the ad config changed. */
    public void reloadConfig() {
        if (specialTask != null && !activity.isFinishing()) {
            showSpecialTask(specialTask, null);
        }
    }
}
