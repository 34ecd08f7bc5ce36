/*
 * Robolectric tests for TransparentAuthActivity. The activity takes a JSON naming a JS function
 * plus a reply Messenger, runs Facebook login, and reports the outcome both as its activity result
 * and as a message to that Messenger. The FacebookLogin shadow replaces LoginManager so no login
 * screen appears. It keeps the callback the activity registers in a static field, and each test
 * fires that callback by hand. setUp clears the field, start builds the intent and collects the
 * replies, and the assertions read both channels.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tormelin.testing.Main;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Facebook authorisation for an H5 page, answered as activity result and Messenger message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransparentAuthActivityTest.FacebookLogin.class, instrumentedPackages = "com.facebook.login")
public class TransparentAuthActivityTest {

    /** Facebook's login screen: holds the callback until the test answers it. */
    @Implements(LoginManager.class)
    public static class FacebookLogin {
        /**
         * Static because Robolectric creates the shadow instances itself, so the test can reach
         * the callback only through this field. It stays null if the activity never registers a
         * callback.
         */
        static FacebookCallback<LoginResult> callback;

        @Implementation
        protected void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> cb) {
            callback = cb;
        }

        /**
         * Does nothing, so the login waits until a test calls the stored callback.
         */
        @Implementation
        protected void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        }
    }

    /**
     * Messages that reach the reply Messenger, in arrival order; they are added on the main
     * looper.
     */
    private final List<Message> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // Cleared so that a callback left by an earlier test cannot break the null check in
        // withoutLoginJsonNothingIsAuthorised.
        FacebookLogin.callback = null;
    }

    private ActivityController<TransparentAuthActivity> start(String json) {
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles msg once handleMessage returns, so a copy is kept instead of
                // the original.
                Message copy = new Message();
                copy.copyFrom(msg);
                replies.add(copy);
            }
        });
        Intent intent = new Intent().putExtra(TransparentAuthActivity.EXTRA_LOGIN_JSON, json)
                .putExtra(TransparentAuthActivity.EXTRA_REPLAY_TO, replyTo);
        return Robolectric.buildActivity(TransparentAuthActivity.class, intent).setup();
    }

    @Test
    public void facebookLoginReturnsUidAndTokenToTheJsFunction() throws Exception {
        TransparentAuthActivity activity = start("{\"jsfunctionname\":\"onFbAuth\"}").get();
        // The AccessToken here holds token tok9, application app and user 42. The result joins the
        // user id and the token with a bar, giving 42|tok9.
        FacebookLogin.callback.onSuccess(new LoginResult(new AccessToken("tok9", "app", "42"), null,
                Collections.emptySet(), Collections.emptySet()));
        Main.idleUntil(() -> !replies.isEmpty(), 2000);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("onFbAuth", result.getStringExtra("js_name"));
        assertEquals("42|tok9", result.getStringExtra("js_para"));
        // The Messenger message has what 6 and carries the same js_para in its data bundle as the
        // result intent.
        assertEquals(6, replies.get(0).what);
        assertEquals("42|tok9", replies.get(0).getData().getString("js_para"));
    }

    @Test
    public void cancelledLoginFinishesWithoutResult() throws Exception {
        TransparentAuthActivity activity = start("{\"jsfunctionname\":\"onFbAuth\"}").get();
        FacebookLogin.callback.onCancel();
        // No reply is expected, so the always-false condition makes the wait run its full 200 ms,
        // letting any toast or message be delivered first.
        Main.idleUntil(() -> false, 200);

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        assertEquals(activity.getString(reader.changdu.com.reader.R.string.auth_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void withoutLoginJsonNothingIsAuthorised() throws Exception {
        // Without EXTRA_LOGIN_JSON the activity finishes during setup and never registers a login
        // callback.
        TransparentAuthActivity activity = Robolectric.buildActivity(TransparentAuthActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(FacebookLogin.callback);
    }
}
