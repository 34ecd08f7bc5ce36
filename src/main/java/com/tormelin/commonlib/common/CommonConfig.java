package com.tormelin.commonlib.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tormelin.PageProvider;
import com.tormelin.commonlib.GlobalPrefs;

import com.tormelin.commonlib.R;

/**
 * App-wide settings read once from resources and the package at start, and the switches the
 * server sets while the app runs.
 */
public class CommonConfig {
    public static final boolean DEBUG = app.config.AppConfig.DEBUG;
    /** Platform id of Android clients, as the web pages take it (mt=4). */
    public static final int PLATFORM_ID = 4;
    /** Land id reported before the user has one. */
    public static final int DEFAULT_LAND_ID = 1;

    public static int VERSION_CODE;
    /** Product id of this client, sent to the web pages as client_proid. */
    public static String PRO_ID = "";
    public static String clientProId = "";
    public static String productId = "";
    public static String HELP_URL = "";
    public static String serviceUrl = "";
    public static String userAgreementUrl = "";
    public static String webPageUrl = "";

    /** Which store the app is (R.integer.book_store); keys per store are formatted with it. */
    public static int appType;
    /** Language the user chose; defaults to the build's language. */
    public static int languageId;
    /** Language the app content is in now. */
    public static int currentLanguage;
    /** "1" when the server has switched ads off for this install. */
    public static String adDisabled = "0";
    /** Set once the process kind (main or web) is known. */
    public static boolean processChecked;
    public static PageProvider pageProvider;

    public static void init(Context context) {
        PRO_ID = context.getString(R.string.service_app_id);
        clientProId = PRO_ID;
        productId = PRO_ID;
        HELP_URL = context.getString(R.string.help_url);
        serviceUrl = context.getString(R.string.service_url);
        userAgreementUrl = context.getString(R.string.user_agreement_url);
        webPageUrl = context.getString(R.string.web_page_url);
        appType = context.getResources().getInteger(R.integer.book_store);
        languageId = GlobalPrefs.getPrefs().getInt(ActivityUtils.LANGUAGE_KEY, context.getResources().getInteger(R.integer.langid));
        currentLanguage = languageId;
        try {
            VERSION_CODE = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            VERSION_CODE = 0;
        }
    }
}
