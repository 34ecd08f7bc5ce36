package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.frame.inflate.AsyncViewStub;

import bookchapter.BookChapterCache;

/**
 * The banner panel under the page. It is inflated on first use and shown only for chapters of a
 * book whose chapter list is loaded; a tap on it is passed to the listener.
 */
public class TextViewBannerHolder {

    public interface BannerListener {
        void onBannerEvent();
    }

    private final AsyncViewStub stub;

    private final BannerListener listener;

    private View bannerView;

    private BookChapterCache book;

    private BookChapterInfo chapter;

    public TextViewBannerHolder(AsyncViewStub stub, BannerListener listener) {
        this.stub = stub;
        this.listener = listener;
        if (stub != null) {
            stub.setLayoutResource(R.layout.layout_read_banner_panel);
        }
    }

    public void bind(BookChapterCache book) {
        this.book = book;
        refresh();
    }

    public void updateChapter(BookChapterInfo chapter) {
        this.chapter = chapter;
        refresh();
    }

    public void refreshOnResume() {
        refresh();
    }

    /** Shows the banner when there is a book and a chapter, inflating it the first time. */
    public void refresh() {
        boolean show = book != null && chapter != null && !chapter.hasPreview();
        if (bannerView == null) {
            if (show && stub != null) {
                stub.inflateAsync(view -> {
                    bannerView = view;
                    bannerView.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onBannerEvent();
                        }
                    });
                    refresh();
                });
            }
            return;
        }
        bannerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void destroy() {
        if (bannerView != null) {
            bannerView.setOnClickListener(null);
            bannerView.setVisibility(View.GONE);
        }
        book = null;
        chapter = null;
    }
}
