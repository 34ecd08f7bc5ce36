package com.tormelin.score;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tormelin.beandata.score.Response_10008;
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder;

/** The app rating dialog; its content and buttons are AppScoreDialogViewHolder's. */
public class AppScoreDialog extends BaseDialogFragmentWithViewHolder<Response_10008, AppScoreDialogViewHolder> {

    /** Not closed by a touch outside: the user rates or closes it with its own button. */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
