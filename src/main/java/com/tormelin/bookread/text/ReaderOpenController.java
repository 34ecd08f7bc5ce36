package com.tormelin.bookread.text;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Puts a screen's content into a drawer layout with a side panel whose content is built lazily
 * the first time the panel opens.
 */
public class ReaderOpenController {

    protected final Activity activity;

    protected DrawerLayout drawer;

    protected FrameLayout panel;

    protected LazyContentLoader loader;

    private Runnable pendingOpen;

    public ReaderOpenController(Activity activity) {
        this.activity = activity;
    }

    /** Wraps the content; the panel takes widthFraction of the screen width. */
    public View wrapContent(View content, LazyContentLoader loader, float widthFraction) {
        this.loader = loader;
        drawer = new DrawerLayout(activity);
        drawer.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel = new FrameLayout(activity);
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * widthFraction);
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START;
        drawer.addView(panel, lp);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                enterPanel(false);
                if (pendingOpen != null) {
                    Runnable r = pendingOpen;
                    pendingOpen = null;
                    r.run();
                }
            }
        });
        return drawer;
    }

    /** True once the content is wrapped, so the panel can open. */
    public boolean isReady() {
        return drawer != null;
    }

    /** Opens the panel, then runs the action. */
    public void open(Runnable then) {
        if (drawer == null) {
            return;
        }
        pendingOpen = then;
        enterPanel(false);
        drawer.openDrawer(Gravity.START);
    }

    protected void enterPanel(boolean refresh) {
        if (loader == null || panel == null) {
            return;
        }
        boolean created = loader.getContentView() == null;
        View view = loader.enter(activity, refresh);
        if (created && view != null) {
            panel.removeAllViews();
            panel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Closes the panel and forgets a pending action. */
    public void reset() {
        pendingOpen = null;
        if (drawer != null) {
            drawer.closeDrawers();
        }
    }

    public void release() {
        reset();
        if (loader != null) {
            loader.release();
        }
        if (panel != null) {
            panel.removeAllViews();
        }
    }
}
