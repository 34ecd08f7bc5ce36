package com.google.android.ump;

/**
 * Stand-in for the UMP SDK's ConsentRequestParameters (com.google.android.ump:user-messaging-platform):
 * the stand-in SDK asks no server, so the settings are accepted and not used.
 */
public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
