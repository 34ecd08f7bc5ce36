package com.tormelin.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.reader.R;

/**
 * The privacy consent asked on the first start. The load button stores the consent (pref
 * setting_dialog/hasAgreePrivacyOnDialog, read at process start); quit and load both close the
 * dialog and go to the caller's listener with their ids (R.id.quit, R.id.load).
 */
public class DialogHelper {
    private static final String PREFS = "setting_dialog";
    private static final String KEY_AGREED = "hasAgreePrivacyOnDialog";

    /** Shows the consent dialog unless it was accepted before; true when it is showing. */
    public static boolean showIfNeeded(Activity activity, View.OnClickListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(activity);
        message.setText(R.string.user_need_agree_privacy_statement_tip);
        content.addView(message);
        View.OnClickListener click = v -> {
            if (v.getId() == R.id.load) {
                prefs.edit().putBoolean(KEY_AGREED, true).apply();
            }
            dialog.dismiss();
            listener.onClick(v);
        };
        content.addView(button(activity, R.id.load, R.string.confirm, click));
        content.addView(button(activity, R.id.quit, R.string.cancel, click));
        dialog.setContentView(content);
        dialog.show();
        return true;
    }

    private static Button button(Context context, int id, int text, View.OnClickListener click) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(click);
        return button;
    }
}
