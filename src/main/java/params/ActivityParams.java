package params;

import android.app.Activity;

/** Arguments of a CommonInterfaceManager call that needs only an activity. */
public class ActivityParams {
    public Activity activity;
}
