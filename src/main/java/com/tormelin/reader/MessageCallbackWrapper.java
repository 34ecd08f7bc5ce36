package com.tormelin.reader;

import android.os.Handler;
import android.os.Message;

import com.tormelin.resource.dynamic.ErrorReporter;

/**
 * Stands in front of the main thread handler's own callback: a runtime failure of that callback
 * is reported and the message counts as handled, so one bad system message does not end the
 * process.
 */
public class MessageCallbackWrapper implements Handler.Callback {
    private final Handler.Callback original;

    public MessageCallbackWrapper(Handler.Callback original) {
        this.original = original;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (original == null) {
            return false;
        }
        try {
            return original.handleMessage(msg);
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
            return true;
        }
    }
}
