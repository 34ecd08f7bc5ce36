/*
 * Collects a MIME type (text/plain by default), a text and a request code, then sends them as one
 * ACTION_SEND intent wrapped in a chooser with no title. The setters and build all return the same
 * instance, so the setters may come in any order. share can be called more than once.
 */
package com.tormelin.reader.share.nativeshare;

import android.app.Activity;
import android.content.Intent;

/** Shares content through the system share sheet, started for a result with the request code. */
public class ShareBuilder {
    public static final int REQUEST_CODE = 4201;

    private final Activity activity;
    private String mimeType = "text/plain";
    private String text;
    private int requestCode = REQUEST_CODE;

    private ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public static ShareBuilder with(Activity activity) {
        return new ShareBuilder(activity);
    }

    public ShareBuilder setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public ShareBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public ShareBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ShareBuilder build() {
        return this;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType);
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The result comes back to the activity's onActivityResult under requestCode, which is
        // 4201 unless setRequestCode changed it.
        activity.startActivityForResult(Intent.createChooser(send, null), requestCode);
    }
}
