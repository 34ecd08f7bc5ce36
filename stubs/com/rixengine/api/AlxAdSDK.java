package com.rixengine.api;

/** Stand-in for the AlgoriX RixEngine ads SDK (vendor repository, not served): no data is collected, so its GDPR settings change nothing. */
public final class AlxAdSDK {
    private AlxAdSDK() {
    }

    public static void setSubjectToGDPR(boolean subject) {
    }

    public static void setUserConsent(String consent) {
    }
}
