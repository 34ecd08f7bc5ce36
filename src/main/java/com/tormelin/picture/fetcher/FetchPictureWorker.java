/*
 * The constructor registers both result launchers with the fragment, which AndroidX allows only
 * before the fragment is created; startCapture and startPick then defer the launch to ON_CREATE. A
 * gallery result is decoded by onUri and passed on, so both paths end in onBitmap. onBitmap
 * shrinks, saves and reports the picture and closes the fragment. release cuts the listener off so
 * that a late result reaches no one.
 */
package com.tormelin.picture.fetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Runs one fetch for FetchPictureAttachFragment: the camera (a preview-size photo) or the
 * gallery. The picture is stored in the cache as JPEG, at most MAX_SIDE pixels a side when
 * flagged, and its file uri goes to the listener; the fragment then closes.
 */
class FetchPictureWorker {
    /**
     * Example: a flagged 2000×1000 bitmap gets scale 0.256 and becomes 512×256; one already within
     * 512 a side is kept as is.
     */
    private static final int MAX_SIDE = 512;

    private final FetchPictureAttachFragment fragment;
    private PicturePicker.Listener listener;
    private final ActivityResultLauncher<Void> captureLauncher;
    private final ActivityResultLauncher<String> pickLauncher;
    /**
     * Read only when a result arrives, so it must be set before then; false keeps the full size.
     */
    boolean flagged;

    FetchPictureWorker(FetchPictureAttachFragment fragment, PicturePicker.Listener listener) {
        this.fragment = fragment;
        this.listener = listener;
        captureLauncher = fragment.registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::onBitmap);
        pickLauncher = fragment.registerForActivityResult(new ActivityResultContracts.GetContent(), this::onUri);
    }

    void startCapture() {
        whenCreated(() -> captureLauncher.launch(null));
    }

    void startPick() {
        whenCreated(() -> pickLauncher.launch("image/*"));
    }

    /** Launchers may start only once the fragment is created. */
    private void whenCreated(Runnable start) {
        // An observer added after creation still receives ON_CREATE, because the lifecycle replays
        // missed events to new observers.
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_CREATE) {
                start.run();
            }
        });
    }

    private void onUri(Uri uri) {
        Bitmap bitmap = null;
        // No uri (the user backed out) or a detached fragment gives a null bitmap, which onBitmap
        // turns into a plain close.
        if (uri != null && fragment.getContext() != null) {
            try (InputStream in = fragment.requireContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        onBitmap(bitmap);
    }

    private void onBitmap(Bitmap bitmap) {
        Context context = fragment.getContext();
        Uri result = null;
        if (bitmap != null && context != null) {
            if (flagged && Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_SIDE) {
                float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            File file = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                result = Uri.fromFile(file);
            } catch (Exception e) {
                // A failed write removes the partial file and leaves result null, so the listener
                // is not told.
                file.delete();
            }
        }
        if (result != null && listener != null) {
            listener.onPicked(result);
        }
        // The fragment closes on every path: picked, cancelled or failed.
        fragment.dismiss();
    }

    void release() {
        listener = null;
    }
}
