package shareapi;

import android.app.Activity;

import com.tormelin.share.ChangduShareApi;

/** Makes the share and sign-in API of a screen. */
public final class ShareApiFactory {
    private ShareApiFactory() {
    }

    public static ChangduShareApi create(Activity activity) {
        return new ChangduShareApi(activity);
    }
}
