/*
 * Tests chapter zip downloads, with a MockWebServer acting as the CDN next to TestBackend. The zip
 * helper builds a one-entry archive in memory. The first test runs FileDownloadTask on one entry
 * map and checks the progress value, the item callback, the extracted .txt under the storage root
 * and the single CDN request. The second test makes free space low so ChapterFileTask saves the
 * zip in the cache folder. It then shows that a FileDownloadTask for the same chapter finds the
 * file and sends no second CDN request.
 */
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

/**
 * Chapter zips: downloaded to the storage root (or, short of room, the cache folder) and extracted
 * beside it as .txt.
 */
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

    /**
     * Writes one entry with the given name and UTF-8 text, and returns the finished archive bytes.
     */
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
        // The CDN queue holds one response for the chapter zip.
        cdn.enqueue(new MockResponse().setBody(new Buffer().write(zip("c9.txt", "chapter nine"))));
        Map<String, String> entry = new HashMap<>();
        entry.put(FileDownloadTask.KEY_URL, cdn.url("/ch/c9.zip").toString());
        // The path is relative to the storage root; StorageUtil.toAbsolutePath resolves it for the
        // check.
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
        // With one entry, the first progress value reported is 1.
        assertEquals(1f, progress.get(0), 0f);
        // The item listener receives a map equal to the entry passed in.
        assertEquals(entry, started.get(0));
        // The text is read from the same relative path as the zip, with .txt in place of .zip.
        File txt = new File(StorageUtil.toAbsolutePath("/download/b1/c9.txt"));
        assertEquals("chapter nine", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, cdn.getRequestCount());
    }

    @Test
    public void onALowSpaceDeviceTheZipSavedInTheCacheFolderIsExtractedAndFoundAgain() throws Exception {
        // Under 20 MiB free under the storage root: the zip is saved in the cache folder.
        org.robolectric.shadows.ShadowStatFs.registerStats(StorageUtil.getFilePath("/"), 100000, 10, 10);
        cdn.enqueue(new MockResponse().setBody(new Buffer().write(zip("c3.txt", "chapter three"))));
        String[] opened = new String[2];
        // The task is given the CDN url, a relative zip path, the name "c3" and chapter index 2.
        ChapterFileTask chapter = new ChapterFileTask(cdn.url("/ch/c3.zip").toString(), "/download/b2/c3.zip", "c3", 2);
        chapter.setCallback(new ChapterFileTask.ChapterLoadCallback() {
            @Override
            public void onSuccess(String filePath, String chapterName, int chapterIndex) {
                opened[0] = filePath;
            }

            @Override
            public void onError(String filePath, String chapterName, int chapterIndex) {
                opened[1] = "error";
            }
        });
        chapter.execute();
        // Waits for either callback, so an error ends the wait too.
        assertTrue(Main.idleUntil(() -> opened[0] != null || opened[1] != null, 10000));
        assertNull(opened[1]);
        // The path passed to onSuccess is the extracted text file.
        assertEquals("chapter three", new String(Files.readAllBytes(new File(opened[0]).toPath()), StandardCharsets.UTF_8));

        // The chapter list's download of the same chapter finds it and asks the CDN for nothing.
        Map<String, String> entry = new HashMap<>();
        entry.put(FileDownloadTask.KEY_URL, cdn.url("/ch/c3.zip").toString());
        entry.put(FileDownloadTask.KEY_FILE_PATH, "/download/b2/c3.zip");
        entry.put(FileDownloadTask.KEY_NAME, "c3");
        List<Float> progress = new ArrayList<>();
        FileDownloadTask task = new FileDownloadTask();
        task.addEntries(Collections.singletonList(entry));
        task.setProgressListener(progress::add);
        task.execute();
        assertTrue(Main.idleUntil(() -> !progress.isEmpty(), 10000));
        // The count is still 1, so the second task found the chapter the first one saved and asked
        // the CDN for nothing.
        assertEquals(1, cdn.getRequestCount());
    }
}
