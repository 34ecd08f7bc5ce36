/*
 * Checks the profile screen for a signed-in user. The gender row is shown and opens
 * GenderActivity. An avatar picked from the album is uploaded in a POST body, and the returned URL
 * becomes the user's head image and the header view's tag. Recreating the screen while the album
 * is open starts no second album. signIn sets the shared user and idles the main looper, while
 * tearDown only closes the backend.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.user.UserLiveData;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.mockwebserver.RecordedRequest;
import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Gender and teen mode are never set, so they keep the UserInfoData defaults, which is the
     * gender-less user the first test relies on.
     */
    private static void signIn() {
        UserInfoData user = new UserInfoData();
        user.account = "acc1";
        user.userId = 7;
        user.nickName = "Ann";
        UserManager.getInstance().setUser(user);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aUserWithoutGenderCanOpenTheGenderRow() throws Exception {
        signIn();
        Activity activity = Robolectric.buildActivity(PersonActivity.class).setup().get();
        // An extra idle after setup lets posted UI updates settle before the row's height is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View gender = activity.findViewById(R.id.gender_rl);
        assertTrue(gender.isShown());
        assertTrue(gender.getHeight() > 0);
        gender.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenderActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void avatarPickedFromTheAlbumIsUploadedAsThePartImg() throws Exception {
        signIn();
        backend.answer(604, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"userHeadImg\":\"http://img/new.jpg\"}]}");
        Activity activity = Robolectric.buildActivity(PersonActivity.class).setup().get();
        activity.findViewById(R.id.panel_head).performClick();
        // Item 1 of the head-image dialog is the album choice, as the ACTION_GET_CONTENT check
        // below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real 40 by 30 JPEG is written to the cache dir, so the upload has an actual image file
        // to read through the returned Uri.
        File picture = new File(activity.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK with the file's Uri to the pending pick is what sets off the
        // upload.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(Main.idleUntil(() -> "http://img/new.jpg".equals(UserLiveData.getInstance().getValue().userHeadImg), 10000));
        RecordedRequest upload = backend.request(604);
        assertEquals("POST", upload.getMethod());
        byte[] body = upload.getBody().readByteArray();
        // The body starts with the field name "img="; ISO-8859-1 maps each byte to one char, so
        // four bytes give exactly those four characters.
        assertEquals("img=", new String(body, 0, 4, StandardCharsets.ISO_8859_1));
        // 0xFF followed by 0xD8 is the JPEG start marker, so the image bytes follow the field name
        // directly.
        assertEquals(0xFF, body[4] & 0xFF); // a JPEG follows
        assertEquals(0xD8, body[5] & 0xFF);
        // The header view's tag holds the new URL, which ties the shown image to the upload's
        // answer.
        assertEquals("http://img/new.jpg", activity.findViewById(R.id.header).getTag());
    }

    @Test
    public void turningTheScreenWhileTheAlbumIsOpenOpensNoSecondAlbum() throws Exception {
        signIn();
        ActivityController<PersonActivity> controller = Robolectric.buildActivity(PersonActivity.class).setup();
        Activity activity = controller.get();
        activity.findViewById(R.id.panel_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // recreate destroys and rebuilds the activity the way a rotation does; the new instance
        // must not start another pick on its own.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}
