/*
 * Shows the expiry tip for chapters unlocked by ads as a dialog fragment on the activity's support
 * fragment manager, then fills it in with the setting once the fragment is attached.
 */
package com.tormelin.bookread.common;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.content.response.GetBuyChaptersInfoResponse;

/** Shows the tip that chapters unlocked by ads expire after some days. */
public class ChapterExpireDialog {

    public static void show(FragmentActivity activity, GetBuyChaptersInfoResponse.BuyChapterFromAd setting, String tag) {
        if (activity == null || activity.isFinishing() || setting == null) {
            return;
        }
        final ChapterExpireDialogFragment dialog = new ChapterExpireDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), tag);
        // Runs the show transaction at once, so the fragment is attached before showExpireTip is
        // called on it.
        activity.getSupportFragmentManager().executePendingTransactions();
        dialog.showExpireTip(setting);
    }
}
