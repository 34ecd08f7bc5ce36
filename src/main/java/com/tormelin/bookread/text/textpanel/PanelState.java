package com.tormelin.bookread.text.textpanel;

/** The battery level last shown in the page's state bar (0 to 1). */
public class PanelState {

    private static final PanelState INSTANCE = new PanelState();

    private float battery = 1f;

    public static PanelState getInstance() {
        return INSTANCE;
    }

    public void setBattery(float battery) {
        this.battery = battery;
    }
}
