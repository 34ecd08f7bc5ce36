package viewhelper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

/** Set-up of the reader's views. */
public final class ViewHelperImpl {
    private ViewHelperImpl() {
    }

    /** The reader window has no title bar; call before its content is set. */
    public static void prepareActivity(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** A view that draws the page itself and takes key and touch focus. */
    public static void prepareView(View view) {
        view.setWillNotDraw(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
