package com.tormelin.changdulib;

/** Build switches of the app's libraries. */
public class LibConfig {
    /** Hides the in-app Google Play update prompts. */
    public static final boolean HIDE_GOOGLE_PLAY_UI = false;
    private static final LibConfig INSTANCE = new LibConfig();

    public static LibConfig getInstance() {
        return INSTANCE;
    }

    /** The consent form is never skipped: it is shown wherever the rules require it. */
    public boolean isConsentSkipped() {
        return false;
    }
}
