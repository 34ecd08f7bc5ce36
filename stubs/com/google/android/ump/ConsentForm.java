package com.google.android.ump;

/** Stand-in for the UMP SDK's ConsentForm (com.google.android.ump:user-messaging-platform): its dismiss callback. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
