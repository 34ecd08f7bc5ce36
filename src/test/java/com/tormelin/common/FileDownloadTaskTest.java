package com.tormelin.common;

import static org.junit.Assert.*;

import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chapter zips: downloaded to the storage root and extracted beside it as .txt. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {
    private final MockWebServer cdn = new MockWebServer();
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        cdn.start();
        // Enough free space, so the zip goes to the storage root (not the low-space cache dir).
        org.robolectric.shadows.ShadowStatFs.registerStats(StorageUtil.getFilePath("/"), 100000, 100000, 100000);
    }

    @After
    public void tearDown() throws Exception {
        cdn.shutdown();
        backend.close();
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(text.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    @Test
    public void aChapterZipIsDownloadedAndExtractedToItsTxt() throws Exception {
        cdn.enqueue(new MockResponse().setBody(new Buffer().write(zip("c9.txt", "chapter nine"))));
        Map<String, String> entry = new HashMap<>();
        entry.put(FileDownloadTask.KEY_URL, cdn.url("/ch/c9.zip").toString());
        entry.put(FileDownloadTask.KEY_FILE_PATH, "/download/b1/c9.zip");
        entry.put(FileDownloadTask.KEY_NAME, "c9");
        List<Float> progress = new ArrayList<>();
        List<Map<String, String>> started = new ArrayList<>();
        FileDownloadTask task = new FileDownloadTask();
        task.addEntries(Collections.singletonList(entry));
        task.setProgressListener(progress::add);
        task.setItemListener(started::add);
        task.execute();
        assertTrue(Main.idleUntil(() -> !progress.isEmpty(), 10000));
        assertEquals(1f, progress.get(0), 0f);
        assertEquals(entry, started.get(0));
        File txt = new File(StorageUtil.toAbsolutePath("/download/b1/c9.txt"));
        assertEquals("chapter nine", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, cdn.getRequestCount());
    }
}
