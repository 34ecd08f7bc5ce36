/*
 * Translates between the server's numeric ad codes and the AdType and AdSdkType enums, and turns
 * backend unit lists into AdItem lists; every method delegates to AdTypeUtils.
 */
package com.tormelin.advertise.app;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.beandata.response.Response_20002_AdReadMode;
import com.tormelin.beandata.response.Response_20002_AdUnitItem;

import java.util.ArrayList;
import java.util.List;

/** The server's ad codes to the ad types, and unit lists to ad items (see AdTypeUtils). */
public class AdConverter {
    public static List<AdvertiseHelper2.AdItem> convert(List<Response_20002_AdUnitItem> units) {
        // The units are wrapped in a Response_20002_AdReadMode because that is the type
        // AdTypeUtils.parseAdUnits takes.
        Response_20002_AdReadMode mode = new Response_20002_AdReadMode();
        mode.unitIds = units;
        List<AdvertiseHelper2.AdItem> items = AdTypeUtils.parseAdUnits(mode);
        // A null from the parser becomes an empty list, so callers can iterate without a null
        // check.
        return items == null ? new ArrayList<>() : items;
    }

    public static int getAdTypeCode(AdType type) {
        return AdTypeUtils.toAdTypeCode(type);
    }

    public static int toAdTypeCode(AdType type) {
        return AdTypeUtils.toAdTypeCode(type);
    }

    public static int toSdkCode(AdSdkType type) {
        return AdTypeUtils.toSdkCode(type);
    }

    public static AdType toAdType(int code) {
        return AdTypeUtils.adTypeFromCode(code);
    }

    public static AdSdkType toSdkType(int code) {
        return AdTypeUtils.sdkTypeFromCode(code);
    }
}
