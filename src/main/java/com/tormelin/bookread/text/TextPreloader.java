package com.tormelin.bookread.text;

import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.net.utils.NetExecutor;

/** Loads the reader settings and the reading font at app start, so the first book opens faster. */
public class TextPreloader {

    public static void init() {
        if (ReaderApp.getContext() == null) {
            return;
        }
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FontManager.getTypeface(ReadSettings.getInstance().getFontName());
            }
        });
    }
}
