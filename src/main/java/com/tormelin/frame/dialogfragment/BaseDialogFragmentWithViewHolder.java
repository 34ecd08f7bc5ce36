/*
 * Hosts a DialogViewHolder inside a dialog fragment. setViewHolder must come before the fragment
 * is created, and it links the holder's dismiss to closing the fragment. The fragment's lifecycle
 * is passed to the holder: onCreateView takes the holder's createView, onStart its onDialogShown,
 * onResume and onPause their namesakes, and onDestroyView its onDialogGone.
 */
package com.tormelin.frame.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.commonlib.dialog.BaseDialogFragment;
import com.tormelin.frame.inflate.DialogViewHolder;

/**
 * A dialog whose content is a DialogViewHolder. A dialog recreated by the system has no holder
 * and closes itself.
 */
public class BaseDialogFragmentWithViewHolder<T, VH extends DialogViewHolder<T>> extends BaseDialogFragment {
    private VH viewHolder;

    /**
     * holder must not be null; its closeListener is overwritten, so a holder closes only the last
     * fragment it was given to.
     */
    public void setViewHolder(VH holder) {
        this.viewHolder = holder;
        holder.closeListener = new DialogViewHolder.CloseListener() {
            @Override
            public void onClose() {
                // The AllowingStateLoss form does not throw when the holder closes the dialog
                // after the fragment state has been saved.
                dismissAllowingStateLoss();
            }
        };
    }

    public VH getViewHolder() {
        return viewHolder;
    }

    public T getData() {
        return viewHolder == null ? null : viewHolder.getData();
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (viewHolder == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return viewHolder == null ? null : viewHolder.createView(container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The holder's showing flag stays true until onDialogGone, so a restart after onStop does
        // not run onShow a second time.
        if (viewHolder != null && !viewHolder.isShowing()) {
            viewHolder.onDialogShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewHolder != null) {
            viewHolder.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewHolder != null) {
            viewHolder.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the holder's onDestroy and release come ahead of the fragment's own
        // view teardown.
        if (viewHolder != null) {
            viewHolder.onDialogGone();
        }
        super.onDestroyView();
    }
}
