package com.tormelin.commonlib.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** A tip of the sign-in screens: a title, a message and an OK button. */
public class LoginTipDialog {
    private final AlertDialog dialog;

    public LoginTipDialog(Context context, int titleRes, int messageRes) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
