package com.tormelin.bookread.text.advertise;

import com.tormelin.advertise.AdConfig;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;

/** Decides the ads of a chapter before it is laid out. */
public class ReadAdHelper {

    private final ReadChapterViewModel viewModel;

    public ReadAdHelper(ReadChapterViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Banner ads go into the text only when the ad SDKs are configured and the chapter is free;
     * paid chapters and previews show none.
     */
    public void applyAdConfig(BookChapterInfo info) {
        if (info == null) {
            return;
        }
        info.supportBannerInjectOnContent = viewModel != null && AdConfig.isConfigured()
                && !info.isCharge && !info.hasPreview();
    }
}
