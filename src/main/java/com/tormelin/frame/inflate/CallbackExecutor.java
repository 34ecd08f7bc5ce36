package com.tormelin.frame.inflate;

import java.util.concurrent.Executor;

import com.tormelin.changdulib.LogHelper;

/**
 * Runs tasks on the given executor; a task that throws is logged and does not stop the executor.
 */
public class CallbackExecutor implements Executor {
    private final Executor executor;

    public CallbackExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(final Runnable command) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } catch (RuntimeException e) {
                    LogHelper.logException(e);
                }
            }
        });
    }
}
