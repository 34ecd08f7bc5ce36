/*
 * Converts between AdSdkType/AdType enums and the integer codes used in server responses and
 * reports, and builds ad unit lists from a response. parseAdUnits and getAdTypeCode share one
 * small numbering (1 to 4) for SDK-and-type pairs. toSdkCode with sdkTypeFromCode, and
 * toAdTypeCode with adTypeFromCode, use separate numberings for the SDK alone and the type alone.
 * joinTopOnUnitIds filters a parsed list down to one SDK, chosen by a config option.
 */
package com.tormelin.advertise.app;

import com.tormelin.advertise.AdConfig;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.beandata.response.Response_20002_AdReadMode;
import com.tormelin.beandata.response.Response_20002_AdUnitItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告类型工具
 */
public class AdTypeUtils {
    /**
     * 广告类型数据码
     */
    public static int getAdTypeCode(AdSdkType sdkType, AdType adType) {
        int typeDataCode;
        // These four pairs mirror the cases in parseAdUnits, so a pair encoded here decodes back
        // to the same SDK and type there.
        if (sdkType == AdSdkType.ADMOB && adType == AdType.BANNER) {
            typeDataCode = 3;
        } else if (sdkType == AdSdkType.ADMOB && adType == AdType.REWARDED_VIDEO) {
            typeDataCode = 1;
        } else if (sdkType == AdSdkType.FACEBOOK && adType == AdType.NATIVE) {
            typeDataCode = 2;
        } else if (sdkType == AdSdkType.BAIDU && adType == AdType.BANNER) {
            typeDataCode = 4;
        } else {
            // Any other pair is packed as sdk ordinal times 10000 plus type ordinal; for example,
            // ordinals 3 and 2 give 30002. The result depends on enum declaration order.
            typeDataCode = sdkType.ordinal() * 10000 + adType.ordinal();
        }
        return typeDataCode;
    }

    public static List<AdvertiseHelper2.AdItem> parseAdUnits(Response_20002_AdReadMode adData) {
        // A null response, a null list or an empty list all return null rather than an empty list,
        // so callers must null-check.
        if (adData == null || adData.unitIds == null || adData.unitIds.size() == 0) {
            return null;
        }

        List<AdvertiseHelper2.AdItem> defaultAdUnits = new ArrayList<>();

        for (Response_20002_AdUnitItem unitItem : adData.unitIds) {
            AdvertiseHelper2.AdItem adUnit = new AdvertiseHelper2.AdItem();
            // An adType outside 1 to 4 leaves sdkType and adType unset by this method, but the
            // item is still added.
            switch (unitItem.adType) {
                case 1:
                    adUnit.sdkType = AdSdkType.ADMOB;
                    adUnit.adType = AdType.REWARDED_VIDEO;
                    break;
                case 2:
                    adUnit.sdkType = AdSdkType.FACEBOOK;
                    adUnit.adType = AdType.NATIVE;
                    break;
                case 3:
                    adUnit.sdkType = AdSdkType.ADMOB;
                    adUnit.adType = AdType.BANNER;
                    break;
                case 4:
                    adUnit.sdkType = AdSdkType.BAIDU;
                    adUnit.adType = AdType.BANNER;
                    break;
                default:
                    break;
            }
            // Keeps the text before the first bar: "abc|xyz" gives "abc", and an id with no bar is
            // kept whole.
            adUnit.adUnitId = unitItem.unitId.split("\\|")[0];
            defaultAdUnits.add(adUnit);
        }

        return defaultAdUnits;
    }

    public static int toSdkCode(AdSdkType sdkType) {
        // SDK types without a case here, MAX among them, encode as 0.
        switch (sdkType) {
            case TENCENT : {
                return 1;
            }
            case BAIDU : {
                return 2;
            }
            case TOUTIAO : {
                return 3;
            }
            case SENSETIME : {
                return 4;
            }
            case IFLY : {
                return 5;
            }
            case SELF : {
                return 6;
            }
            case ADMOB : {
                return 7;
            }
            case TUIA : {
                return 8;
            }
            case TOP_ON: {
                return 103;
            }
            default: {
                return 0;
            }
        }
    }

    public static AdSdkType sdkTypeFromCode(int code) {
        // An unknown code returns null, so the result must be checked before use.
        switch (code) {
            case 1 : {
                return AdSdkType.TENCENT;
            }
            case 2 : {
                return AdSdkType.BAIDU;
            }
            case 3 : {
                return AdSdkType.TOUTIAO;
            }
            case 4 : {
                return AdSdkType.SENSETIME;
            }
            case 5 : {
                return AdSdkType.IFLY;
            }
            case 6 : {
                return AdSdkType.SELF;
            }
            case 7 : {
                return AdSdkType.ADMOB;
            }
            case 8 : {
                return AdSdkType.TUIA;
            }
            case 103 : {
                return AdSdkType.TOP_ON;
            }
            case 104 : {
                return AdSdkType.MAX;
            }
            default: {
                return null;
            }
        }
    }

    public static int toAdTypeCode(AdType adType) {
        // This numbering is separate from getAdTypeCode: BANNER is 1 here but 3 for the ADMOB
        // banner there.
        switch (adType) {
            case BANNER : {
                return 1;
            }
            case NATIVE : {
                return 2;
            }
            case REWARDED_VIDEO : {
                return 3;
            }
            case SPLASH : {
                return 4;
            }
            case NATIVE_VIDEO : {
                return 5;
            }
            case INTERSTITIAL : {
                return 6;
            }
            case NORMAL_BANNER : {
                return 7;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * An unknown code returns null.
     */
    public static AdType adTypeFromCode(int code) {
        switch (code) {
            case 1 : {
                return AdType.BANNER;
            }
            case 2 : {
                return AdType.NATIVE;
            }
            case 3 : {
                return AdType.REWARDED_VIDEO;
            }
            case 4 : {
                return AdType.SPLASH;
            }
            case 5 : {
                return AdType.NATIVE_VIDEO;
            }
            case 6 : {
                return AdType.INTERSTITIAL;
            }
            case 7 : {
                return AdType.NORMAL_BANNER;
            }
            default: {
                return null;
            }
        }
    }

    public static String joinTopOnUnitIds(List<AdvertiseHelper2.AdItem> adUnits) {
        if (adUnits != null && !adUnits.isEmpty()) {
            StringBuilder outputIds = new StringBuilder();
            int length = adUnits.size();
            // Config option 2 for key 1 selects TOP_ON units; any other value selects ADMOB units.
            AdSdkType option = AdConfig.getSdkOption(1) == 2 ?
                    AdSdkType.TOP_ON : AdSdkType.ADMOB;

            for (int i = 0; i < length; ++i) {
                AdvertiseHelper2.AdItem adUnit = adUnits.get(i);
                // Units of the other SDK are skipped. For example, [ADMOB a, TOP_ON b, ADMOB c]
                // gives "a,c" under ADMOB, and no match gives "".
                if (adUnit.sdkType == option) {
                    // The comma goes before each item after the first, so there is never a leading
                    // or trailing separator.
                    if (outputIds.length() > 0) {
                        outputIds.append(",");
                    }
                    outputIds.append(adUnit.adUnitId);
                }
            }

            return outputIds.toString();
        } else {
            return "";
        }
    }
}
