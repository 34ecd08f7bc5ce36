package com.tormelin.frame.activity;

/**
 * A task posted to an activity's HandlerHelper (see ThreadHelper.postConditionalOnActivity). It
 * does nothing once cancelled. The work goes in execute, or in one of the hooks execute leads
 * to under the names the screens use: onExecute, doWork, runTask, onRun, onTick, onTimerTick,
 * onTimeout.
 */
public abstract class ActivityTimerTask implements Runnable {
    private volatile boolean active = true;

    public boolean isActive() {
        return active;
    }

    public void cancel() {
        active = false;
    }

    /** Makes a cancelled task runnable again (HandlerHelper.schedule does this). */
    void reactivate() {
        active = true;
    }

    @Override
    public void run() {
        if (active) {
            execute();
        }
    }

    protected void execute() {
        onExecute();
    }

    protected void onExecute() {
        doWork();
    }

    protected void doWork() {
        runTask();
    }

    protected void runTask() {
        onRun();
    }

    protected void onRun() {
        onTick();
    }

    protected void onTick() {
        onTimerTick();
    }

    protected void onTimerTick() {
        onTimeout();
    }

    /** Last hook; a task that overrides none of the others puts its work here. */
    protected void onTimeout() {
    }
}
