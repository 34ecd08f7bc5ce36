package com.tormelin.reader.viewmodel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tormelin.extend.data.MultipartBody;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.reader.ApplicationReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Reads the picked avatar off the main thread as JPEG bytes in the multipart part "img" (as
 * UserViewModel.uploadAvatar sends it), then posts it with the profile
 * fields (UserViewModel.postProfile) on the main thread, if the view model is still there.
 */
class ProfileImageTask implements Runnable {
    private final Uri imagePath;
    private final WeakReference<UserViewModel> viewModelRef;
    private final Map<String, String> params;
    private final BindCallback callback;

    ProfileImageTask(UserViewModel viewModel, Uri imagePath, WeakReference<UserViewModel> viewModelRef,
            Map<String, String> params, BindCallback callback) {
        this.imagePath = imagePath;
        this.viewModelRef = viewModelRef;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] data = null;
        try (InputStream in = ApplicationReader.appContext.getContentResolver().openInputStream(imagePath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                data = MultipartBody.toBytes(new MultipartBody.MultipartPart("img", out.toByteArray()));
            }
        } catch (Exception e) {
            data = null;
        }
        final byte[] image = data;
        ThreadHelper.postToMain(() -> {
            UserViewModel viewModel = viewModelRef.get();
            if (viewModel != null) {
                viewModel.postProfile(params, image, callback);
            }
        });
    }
}
