package com.tormelin.frame.window;

import android.app.AlertDialog;
import android.content.Context;

/** A plain message box with a title, a message and an OK button. */
public class MessageWindow {
    private final AlertDialog dialog;

    public MessageWindow(Context context, String title, String message) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
