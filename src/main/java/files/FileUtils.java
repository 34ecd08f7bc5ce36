/*
 * Static helpers that delete files or directory trees, write text, and copy Uri content into a
 * file; the write and copy methods turn an IOException into a false return, and closeQuietly
 * swallows it.
 */
package files;

import android.content.Context;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** File operations. */
public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so only directories recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a non-empty directory; their
                // results are ignored, so the final delete returns false if any child remains.
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteFile(String path) {
        // A null path returns false without touching the file system.
        return path != null && delete(new File(path));
    }

    /** Writes text (UTF-8) to path, creating its directory; false when it cannot. */
    public static boolean writeText(String text, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is ignored; a failure surfaces as an IOException from the stream
            // below, which returns false.
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the content at uri to path; false when it cannot. */
    public static boolean copyUriToFile(Context context, Uri uri, String path) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            // read can return fewer bytes than the buffer holds, so only that count is written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing to do when closing fails.
            }
        }
    }
}
