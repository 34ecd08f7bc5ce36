/*
 * Connects Facebook Login to the app's AuthListener and PlatformCallback interfaces.
 * getPlatformInfo registers a callback on the shared LoginManager and starts login with the
 * public_profile read permission. The result only arrives when the screen passes its activity
 * results to onActivityResult here, which forwards them to this object's CallbackManager. Any
 * platform other than 901 fails at once through onError, without starting a login.
 */
package com.tormelin.share;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with another platform for one screen, which passes its activity results on. Platform
 * 901 is Facebook: the user id and access token come back as "uid" and "accessToken".
 */
public class ChangduShareApi {
    public static final int PLATFORM_FACEBOOK = 901;
    /**
     * Every outcome, whether success, error or cancel, is reported with this action value.
     */
    private static final int ACTION_AUTH = 1;

    /**
     * Created per instance; login results reach the listeners only through onActivityResult below.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public ChangduShareApi(Activity activity) {
    }

    public void getPlatformInfo(Activity activity, int platform, AuthListener listener) {
        if (platform != PLATFORM_FACEBOOK) {
            // An unknown platform is reported as an IllegalArgumentException that names it.
            listener.onError(platform, ACTION_AUTH, new IllegalArgumentException("platform " + platform));
            return;
        }
        // The callback is registered before login starts, so the result delivered through
        // onActivityResult has somewhere to go.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Map<String, String> data = new HashMap<>();
                // The user id and the token both come from the access token granted by the login.
                data.put("uid", result.getAccessToken().getUserId());
                data.put("accessToken", result.getAccessToken().getToken());
                listener.onComplete(platform, ACTION_AUTH, data);
            }

            @Override
            public void onCancel() {
                listener.onCancel(platform, ACTION_AUTH);
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError(platform, ACTION_AUTH, error);
            }
        });
        // Opens the login flow from the given activity; that activity must pass its
        // onActivityResult to this object for the callback above to run.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void getPlatformInfo(Activity activity, int platform, PlatformCallback callback) {
        // Adapts PlatformCallback to AuthListener: complete calls onSuccess, error calls onFailure
        // and cancel calls onCancel, each with the same arguments.
        getPlatformInfo(activity, platform, new AuthListener() {
            @Override
            public void onComplete(int p, int action, Map<String, String> data) {
                callback.onSuccess(p, action, data);
            }

            @Override
            public void onError(int p, int action, Throwable error) {
                callback.onFailure(p, action, error);
            }

            @Override
            public void onCancel(int p, int action) {
                callback.onCancel(p, action);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting activity's onActivityResult; without it the login
        // callbacks never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
