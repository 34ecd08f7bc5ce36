package com.tormelin.picture.fetcher;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.UriPickCallback;

/**
 * Lets the user take a photo or pick one from the gallery; the callback gets the picture's uri.
 * flagged asks for a picture scaled down for upload (avatars).
 */
public class PicturePicker {

    public static void takePhoto(FragmentActivity activity, boolean flagged, UriPickCallback callback) {
        FetchPictureAttachFragment.start(activity, new Request(MediaStore.ACTION_IMAGE_CAPTURE, flagged), callback::onPicked);
    }

    public static void pickFromAlbum(FragmentActivity activity, boolean flagged, UriPickCallback callback) {
        FetchPictureAttachFragment.start(activity, new Request(Intent.ACTION_PICK, flagged), callback::onPicked);
    }

    /** What to fetch: action is MediaStore.ACTION_IMAGE_CAPTURE or Intent.ACTION_PICK. */
    public static class Request {
        public final String action;
        public final boolean flagged;

        public Request(String action, boolean flagged) {
            this.action = action;
            this.flagged = flagged;
        }
    }

    public interface Listener {
        void onPicked(Uri uri);
    }
}
