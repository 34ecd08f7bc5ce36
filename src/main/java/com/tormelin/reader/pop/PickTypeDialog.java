/*
 * Builds the two-choice dialog once in the constructor and shows it on showDialog. The listener is
 * read when an item is tapped, so it can be set after construction, and with no listener a tap
 * does nothing.
 */
package com.tormelin.reader.pop;

import android.app.Activity;
import android.app.AlertDialog;

import com.tormelin.reader.R;

/** Asks where a picture comes from: the camera (TYPE_CAMERA) or the gallery (TYPE_ALBUM). */
public class PickTypeDialog {
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_ALBUM = 2;

    private final AlertDialog.Builder builder;
    private OnPickListener listener;
    private AlertDialog dialog;

    public PickTypeDialog(Activity activity, String title) {
        builder = new AlertDialog.Builder(activity).setTitle(title)
                .setItems(new CharSequence[]{activity.getString(R.string.pick_camera), activity.getString(R.string.pick_album)},
                        (d, which) -> {
                            if (listener != null) {
                                // Item 0 is the camera entry and item 1 the gallery entry, in the
                                // order of the item array.
                                listener.onPick(which == 0 ? TYPE_CAMERA : TYPE_ALBUM);
                            }
                        });
    }

    public void setOnPickListener(OnPickListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        // Keeps the shown dialog so that dismiss can close it; before showDialog has been called,
        // dismiss does nothing.
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnPickListener {
        void onPick(int result);
    }
}
