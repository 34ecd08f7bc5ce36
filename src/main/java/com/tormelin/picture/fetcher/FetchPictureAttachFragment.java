package com.tormelin.picture.fetcher;

import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FetchPictureAttachFragment extends Fragment {

    FetchPictureWorker worker;
    private PicturePicker.Request request;
    PicturePicker.Listener listener;
    public static final String TAG = "FetchPicture";

    private String getRequestAction() {
        return request != null ? request.action : "";
    }

    private boolean isRequestFlagged() {
        return request != null && request.flagged;
    }

    /**
     * Removes any fragment already under TAG in the same transaction, so at most one picker is
     * attached. request and listener are plain fields, not arguments. A fragment recreated from
     * saved state has them null, so it starts no pick: the one already open returns to its worker.
     */
    public static void start(FragmentActivity activity, PicturePicker.Request request, PicturePicker.Listener listener) {
        FetchPictureAttachFragment fragment = new FetchPictureAttachFragment();
        fragment.request = request;
        fragment.listener = listener;
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment last = fragmentManager.findFragmentByTag(TAG);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (last != null) {
                transaction.remove(last);
            }
            transaction.add(fragment, TAG);
            // Committed allowing state loss so the picker is attached even after state is saved;
            // any other exception is swallowed.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        worker = new FetchPictureWorker(this, listener);
        // flagged must be set before the capture or pick starts.
        worker.flagged = isRequestFlagged();

        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(getRequestAction())) {
            worker.startCapture();
        } else if (request != null) {
            worker.startPick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the worker and drops the listener so nothing is delivered after destroy.
        if (worker != null) {
            worker.release();
            worker = null;
        }
        request = null;
        listener = null;
    }

    public void dismiss() {
        FragmentActivity activity = getActivity();
        // A detached fragment cannot reach a FragmentManager, so dismiss does nothing.
        if (activity == null) {
            return;
        }
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(this).commit();
        } catch (Throwable ignored) {
        }
    }

}
