package com.tormelin.ump;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/** A user-consent platform (GDPR), found through ServiceLoader. */
public interface UserMessagePlatformApi {
    void init(Context context);

    boolean canRequestAds();

    boolean getGDPRResult();

    /** Whether the app's own server asks for the consent form for this user. */
    void setNeedShowByCd(boolean needShowByCd);

    boolean needShowByCd();

    void requestConsentInfoUpdate(Activity act, ConsentListener listener);

    void showUserMessagePlatFormDialog(Activity act, ConsentResultCallback callback);

    void reset();

    void debug(boolean isDebug, List<String> testDevices);
}
