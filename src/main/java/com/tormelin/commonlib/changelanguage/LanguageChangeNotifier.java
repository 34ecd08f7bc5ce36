/*
 * Walks the activity stack and calls onLanguageChange on each open BaseActivity, skipping
 * activities of any other type. notifyChanged is a second name for the same call.
 */
package com.tormelin.commonlib.changelanguage;

import android.app.Activity;

import com.tormelin.common.ActivityStackManager;
import com.tormelin.commonlib.common.BaseActivity;

/** Tells the open screens that the app language has changed. */
public class LanguageChangeNotifier {

    public static void notifyLanguageChanged() {
        for (Activity activity : ActivityStackManager.getInstance().getActivities()) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).onLanguageChange();
            }
        }
    }

    public static void notifyChanged() {
        notifyLanguageChanged();
    }
}
