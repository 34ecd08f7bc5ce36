/*
 * Extends the appcompat alert dialog builder so that some setters return this subtype for
 * chaining.
 */
package com.tormelin.bookread.common.view;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Alert dialogs of the reader. */
public class DialogHelper {

    /** An alert dialog builder whose setters keep this type, so calls can be chained. */
    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * The theme goes to the superclass and the cancelable flag is set at once.
         */
        public Builder(Context context, int themeResId, boolean cancelable) {
            super(context, themeResId);
            setCancelable(cancelable);
        }

        /**
         * Each override calls the parent setter and returns this; setters not overridden here
         * still return the parent builder type.
         */
        @Override
        public Builder setTitle(int titleId) {
            super.setTitle(titleId);
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            super.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        @Override
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            super.setOnCancelListener(listener);
            return this;
        }
    }
}
