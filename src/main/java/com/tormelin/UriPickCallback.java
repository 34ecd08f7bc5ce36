package com.tormelin;

import android.net.Uri;

/**
 * Gets the content picked by the user (an image, a file). The picker calls onPicked, which by
 * default passes the uri on to onUriPicked.
 */
public abstract class UriPickCallback {

    public void onPicked(Uri uri) {
        onUriPicked(uri);
    }

    public void onUriPicked(Uri uri) {
    }
}
