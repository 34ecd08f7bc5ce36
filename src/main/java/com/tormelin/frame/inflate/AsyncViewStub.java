/*
 * Lets a layout be added to the view tree only when first needed, without inflating it on the main
 * thread when an activity inflater exists. inflateAsync queues each listener, starts one
 * inflation, and replaceWith swaps the stub for the result and calls every queued listener with
 * that same view. Until then the stub has zero size and draws nothing.
 */
package com.tormelin.frame.inflate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.ActivityResolver;
import com.tormelin.unit.InflaterRegistryKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Like ViewStub, an invisible placeholder that is replaced by the layout named in its
 * android:layout attribute, but the layout is inflated in the background (through the
 * activity's ActivityInflater when it has one) and the stub replaced once it is ready.
 */
public class AsyncViewStub extends View {
    /**
     * Namespace under which the android:layout attribute is read.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface OnInflateListener {
        void onInflated(View view);
    }

    private int layoutResource;
    private View inflatedView;
    private boolean inflating;
    private final List<OnInflateListener> pending = new ArrayList<>();

    public AsyncViewStub(Context context) {
        super(context);
        init();
    }

    public AsyncViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resource id from android:layout, or 0 when there are no attrs or the attribute is
        // absent.
        layoutResource = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "layout", 0);
        init();
    }

    private void init() {
        // Together with the zero size from onMeasure, this keeps the placeholder from taking space
        // or drawing.
        setVisibility(GONE);
        setWillNotDraw(true);
    }

    public int getLayoutResource() {
        return layoutResource;
    }

    public void setLayoutResource(int layoutResource) {
        this.layoutResource = layoutResource;
    }

    public boolean isInflated() {
        return inflatedView != null;
    }

    public View getInflatedView() {
        return inflatedView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    /** Calls listener with the inflated view, inflating it first if that has not happened yet. */
    public void inflateAsync(OnInflateListener listener) {
        // Once inflated, listeners are called at once, on the caller's thread.
        if (inflatedView != null) {
            listener.onInflated(inflatedView);
            return;
        }
        // Calls made while an inflation is running only queue their listener, so the layout is
        // inflated once.
        pending.add(listener);
        if (inflating) {
            return;
        }
        inflating = true;
        // The parent is read now and used for the new view's layout params; it is null if the stub
        // is not attached yet.
        final ViewGroup parent = (ViewGroup) getParent();
        Activity activity = ActivityResolver.getActivity(getContext());
        ActivityInflater inflater = activity == null ? null : InflaterRegistryKt.getOrCreateInflater(activity);
        if (inflater != null) {
            inflater.inflate(layoutResource, parent, new ActivityInflater.Callback() {
                @Override
                public void onInflated(View view) {
                    replaceWith(view);
                }
            });
        } else {
            // Without an activity inflater the layout is inflated on the main thread, but posted,
            // so listeners are still called after inflateAsync returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    replaceWith(LayoutInflater.from(getContext()).inflate(layoutResource, parent, false));
                }
            });
        }
    }

    private void replaceWith(View view) {
        ViewGroup parent = (ViewGroup) getParent();
        // The swap happens only while the stub is in a parent and the view has none; either way
        // the view is kept and the listeners are told.
        if (parent != null && view.getParent() == null) {
            int index = parent.indexOfChild(this);
            // Taking the stub's index first puts the new view in the stub's place, with the stub's
            // layout params. removeViewInLayout skips a layout request; the addView that follows
            // makes one.
            parent.removeViewInLayout(this);
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                parent.addView(view, index, params);
            } else {
                parent.addView(view, index);
            }
        }
        inflatedView = view;
        inflating = false;
        // The list is copied and cleared before the calls. A listener that calls inflateAsync
        // again then gets the view at once and does not change the list being walked.
        List<OnInflateListener> listeners = new ArrayList<>(pending);
        pending.clear();
        for (OnInflateListener listener : listeners) {
            listener.onInflated(view);
        }
    }
}
