package com.tormelin.advertise;

/** The ad and attribution networks the app knows (order follows the server's sdk codes). */
public enum AdSdkType {
    NONE, TENCENT, BAIDU, TOUTIAO, SENSETIME, IFLY, SELF, ADMOB, TUIA, FACEBOOK, GOOGLE, HUAWEI, CHANGDU,
    CLIPBOARD, ADJUST, APPSFLYER, KOCHAVA, TOP_ON, MAX, TRAD_PLUS, SDK_101
}
