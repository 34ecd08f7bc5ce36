package com.tormelin.bookread.text.textpanel;

/** Clock and battery changes shown in the page's state bar. */
public class StatusWatcher {

    public interface Callback {
        void onTimeTick();

        void onBatteryChanged(float battery);
    }
}
