package com.tormelin.commonlib.net;

import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.net.app.NetInit;

import request.RequestBuilder;

/**
 * Request urls on a given host, and the choice of the faster of the app's hosts.
 */
public class NetInfoProvider {
    private static final String KEY_FASTER_HOST = "faster_host";
    private String host;

    public void setHost(String host) {
        this.host = host;
    }

    /** The url of protocol on this provider's host. */
    public String getIp(int protocol) {
        return new RequestBuilder().setBaseUrl(host).buildUrl(protocol);
    }

    /** Makes host the base of all following requests and remembers it. */
    public static void saveFasterHost(String host) {
        PreferenceHelper.getInstance().putString(KEY_FASTER_HOST, host);
        NetInit.setBaseUrl(host);
    }

    /** The app sends no client info of its own: null lets each request use its default. */
    public static String getClientInfo() {
        return null;
    }
}
