package com.tormelin.component.core;

/** Values the web components share with the app, such as the analytics send id. */
public class CDComponent {
    private static final CDComponent INSTANCE = new CDComponent();
    private volatile String sendId;

    public static CDComponent getInstance() {
        return INSTANCE;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getSendId() {
        return sendId;
    }
}
