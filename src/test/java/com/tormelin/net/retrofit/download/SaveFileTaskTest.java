/*
 * Downloads a file through RetrofitNetwork.download from a separate MockWebServer that plays the
 * CDN, into a nested path under the app's files directory. The download() helper stores the
 * reported path in slot 0 and any failure in slot 1, then waits up to 10 seconds for either. The
 * success test expects the full body on disk and no "_temp" file left beside it. The failure test
 * expects an existing file to stay untouched.
 */
package com.tormelin.net.retrofit.download;

import static org.junit.Assert.*;

import com.tormelin.net.retrofit.RetrofitNetwork;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads through RetrofitNetwork.download -> DownloadTask/DownloadCallback -> SaveFileTask. */
@RunWith(RobolectricTestRunner.class)
public class SaveFileTaskTest {
    /**
     * A MockWebServer separate from the backend, because download is given a full URL on this
     * server rather than a backend request code.
     */
    private final MockWebServer cdn = new MockWebServer();
    private TestBackend backend;
    private File dest;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        cdn.start();
        // The dl/sub directories are not created here; the success test relies on the download to
        // create them.
        dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/sub/book.txt");
    }

    @After
    public void tearDown() throws Exception {
        cdn.shutdown();
        backend.close();
    }

    private Object[] download() throws Exception {
        // Slot 0 receives the path from onDownSuccess and slot 1 receives the Throwable from
        // onFailure.
        Object[] got = new Object[2];
        new RetrofitNetwork().download(cdn.url("/f/book.txt").toString(), null, dest.getPath(), false, false,
                new com.tormelin.net.retrofit.RetrofitNetworkTest.Callback() {
                    @Override
                    public void onDownSuccess(String filePath) { got[0] = filePath; }

                    @Override
                    public void onFailure(Throwable t) { got[1] = t; }
                }, null, null);
        assertTrue(Main.idleUntil(() -> got[0] != null || got[1] != null, 10000));
        return got;
    }

    @Test
    public void aDownloadIsWrittenToItsPathAndReportedThere() throws Exception {
        StringBuilder body = new StringBuilder();
        // 1000 lines come to 8890 bytes: 10 lines of 7 bytes, 90 lines of 8 bytes and 900 lines of
        // 9 bytes.
        for (int i = 0; i < 1000; i++) body.append("line ").append(i).append('\n');
        cdn.enqueue(new MockResponse().setBody(body.toString()));
        Object[] got = download();
        assertEquals(dest.getPath(), got[0]);
        assertEquals(body.toString(), new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
        // The temporary file written beside the destination must be gone once the download
        // finishes.
        assertFalse(new File(dest.getPath() + "_temp").exists());
    }

    @Test
    public void aFailedDownloadReportsFailureAndKeepsTheOldFile() throws Exception {
        // The directories and an "old" file are created first, so the test can see whether a
        // failed download overwrites it.
        dest.getParentFile().mkdirs();
        Files.write(dest.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // A 500 status must reach onFailure as a ConnectException, and its "boom" body must not
        // replace the file.
        cdn.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        Object[] got = download();
        assertNull(got[0]);
        assertTrue(got[1] instanceof com.tormelin.net.utils.ConnectException);
        assertEquals("old", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
    }
}
