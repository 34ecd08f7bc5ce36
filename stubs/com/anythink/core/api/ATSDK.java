package com.anythink.core.api;

import android.content.Context;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): nothing starts and no ad is ever served. */
public final class ATSDK {
    private ATSDK() {
    }

    public static void init(Context context, String appId, String appKey) {
    }

    public static void setGDPRUploadDataLevel(Context context, int level) {
    }
}
