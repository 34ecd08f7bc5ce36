/*
 * Robolectric tests for ViewPictureActivity saving the picture at a URL. open builds the activity
 * with a picture URL and a book name, and a click on the hint view starts the save. The tests then
 * check either the gallery insert or the error toast. One test serves real PNG bytes from its own
 * MockWebServer; the other points at a TestBackend path that has no answer set up.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.user.UserLiveData;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;
import reader.changdu.com.reader.R;
import android.graphics.Bitmap;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ViewPictureActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the shared user and runs queued main-thread work before the backend closes, so
        // nothing carries over to the next test.
        UserManager.getInstance().setUser(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.close();
    }

    private static UserInfoData signIn(int teenModeType) {
        UserInfoData user = new UserInfoData();
        user.account = "acc1";
        user.userId = 7;
        user.nickName = "Ann";
        user.setTeenModeType(teenModeType);
        UserManager.getInstance().setUser(user);
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }

    private Activity open(String url) {
        // ApplicationReader.sApplication supplies the context for the explicit intent. Both extras
        // are in place before setup, when the activity reads them.
        Intent intent = new Intent(ApplicationReader.sApplication, ViewPictureActivity.class)
                .putExtra(ViewPictureActivity.EXTRA_PICTURE_URL, url)
                .putExtra(ViewPictureActivity.EXTRA_BOOK_NAME, "Book");
        return Robolectric.buildActivity(ViewPictureActivity.class, intent).setup().get();
    }

    @Test
    public void savingAWebPictureAddsItToTheGallery() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 ARGB bitmap compressed to PNG at quality 100 gives real image bytes for the server
        // to return.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (MockWebServer images = new MockWebServer()) {
            // Two responses are queued, yet the request count checked at the end must be 1, so the
            // save must not download the picture a second time.
            images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
            images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
            Activity activity = open(images.url("/cover.png").toString());
            View hint = activity.findViewById(R.id.hintView);
            // The hint is already visible once setup ends, before anything is clicked.
            assertEquals(View.VISIBLE, hint.getVisibility());
            hint.performClick();
            // Robolectric's media store cannot take the written bytes from the worker thread, so
            // only the gallery entry the save creates is checked, not the success toast.
            android.content.ContentResolver resolver = activity.getContentResolver();
            // A toast of any text marks the end of the save. The first insert recorded on the
            // content resolver is then the new gallery row, whose MIME type is image/jpeg even
            // though the server sent PNG.
            assertTrue(Main.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
            android.content.ContentValues row = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
            assertEquals("image/jpeg", row.getAsString(android.provider.MediaStore.Images.Media.MIME_TYPE));
            assertEquals(1, images.getRequestCount());
        }
    }

    @Test
    public void aPictureThatCannotBeLoadedReportsTheError() throws Exception {
        // No answer is registered for this path, so loading fails and the click leads to the
        // R.string.save_picture_error toast.
        Activity activity = open(backend.url("/missing.png"));
        activity.findViewById(R.id.hintView).performClick();
        String err = activity.getString(R.string.save_picture_error);
        assertTrue(Main.idleUntil(() -> err.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
