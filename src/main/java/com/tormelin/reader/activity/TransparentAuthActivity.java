/*
 * Runs a third-party platform authorization with no visible layout of its own and returns the
 * result to a caller. onCreate needs a JSON string extra, and may take a Messenger under the
 * replay_to key; without the JSON it finishes at once. fetchPlatformInfo asks the share API for
 * platform info and, on success, sendResultAndFinish reads jsfunctionname from the JSON. It then
 * sends "uid|token" both through the Messenger and as the activity result. onActivityResult
 * forwards results to the share API so the platform flow can complete.
 */
package com.tormelin.reader.activity;

import shareapi.ShareApiFactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.share.AuthListener;
import com.tormelin.share.ChangduShareApi;

import java.util.Map;

import org.json.JSONObject;

import reader.changdu.com.reader.R;

public class TransparentAuthActivity extends FragmentActivity {

    /**
     * Key for an optional Messenger parcelable; when present, the result is also sent to it as a
     * Message.
     */
    public static String EXTRA_REPLAY_TO = "replay_to";
    public static String EXTRA_LOGIN_JSON = "login_json";

    /**
     * Created first thing in onCreate, before the JSON check, so it may exist even when the
     * activity finishes right away; onActivityResult checks it for null.
     */
    ChangduShareApi shareApi;

    private Messenger replyMessenger;

    private void fetchPlatformInfo(JSONObject jsonObject) {
        // The JSON object is not used by the request; it is only carried through to
        // sendResultAndFinish.
        shareApi.getPlatformInfo(this, 901, new AuthListener() {
            @Override
            public void onComplete(int platform, int action, Map<String, String> data) {
                // The callback can arrive after the activity has been destroyed, in which case
                // nothing is sent.
                if (ActivityUtils.isActivityDestroyed(TransparentAuthActivity.this)) {
                    return;
                }

                String uid = data.get("uid");
                String accessToken = data.get("accessToken");

                // Falls back to the snake_case key when the camelCase one is missing or empty,
                // e.g. {uid=7, access_token=abc} yields accessToken "abc".
                if (TextUtils.isEmpty(accessToken)) {
                    accessToken = data.get("access_token");
                }

                sendResultAndFinish(jsonObject, uid, accessToken);
            }

            @Override
            public void onError(int platform, int action, Throwable throwable) {
                // The toast text is the platform number, the localized failure text and the
                // throwable message joined; a null message appears as "null".
                String errorMsg = platform + getString(R.string.authorization_fail) + throwable.getMessage();
                ToastUtil.showToast(errorMsg);
                finish();
            }

            @Override
            public void onCancel(int platform, int action) {
                ToastUtil.showToast(R.string.auth_cancel);
                finish();
            }
        });
    }

    private void sendResultAndFinish(JSONObject jsonObject, String uid, String accessToken) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        try {
            // Without a non-empty jsfunctionname neither the Messenger nor setResult is used, and
            // the activity finishes with the default result.
            String jsfunctionname = jsonObject.optString("jsfunctionname", "");
            if (!TextUtils.isEmpty(jsfunctionname)) {
                Intent came = new Intent();
                came.putExtra("js_name", jsfunctionname);
                // A null uid or token is concatenated as the text "null", e.g. "null|abc".
                came.putExtra("js_para", uid + "|" + accessToken);
                try {
                    if (null != replyMessenger) {
                        // The message carries what = 6 and a bundle holding js_name and js_para.
                        Message message = Message.obtain(null, 6);
                        message.setData(came.getExtras());
                        replyMessenger.send(message);
                    }
                } catch (Throwable e) {
                }

                // Any failure while sending to the Messenger is swallowed above, so the activity
                // result is still set.
                setResult(Activity.RESULT_OK, came);

            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareApi != null)
            shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareApi = ShareApiFactory.create(this);
        String in = getIntent().getStringExtra(EXTRA_LOGIN_JSON);
        if (TextUtils.isEmpty(in)) {
            finish();
            return;
        }
        // getExtras() is non-null here because the JSON extra was just read from the same intent.
        Parcelable parcelable = getIntent().getExtras().getParcelable(EXTRA_REPLAY_TO);
        if (parcelable instanceof Messenger) {
            replyMessenger = (Messenger) parcelable;
        }
        try {
            // Malformed JSON lands in the catch, which logs it and closes the activity.
            JSONObject jsonObject = new JSONObject(in);
            fetchPlatformInfo(jsonObject);
        } catch (Throwable e) {
            LogUtils.logException(e);
            finish();
        }
    }
}
