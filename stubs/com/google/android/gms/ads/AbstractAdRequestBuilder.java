package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not rebuilt here: what the request builders share. */
public abstract class AbstractAdRequestBuilder<T extends AbstractAdRequestBuilder<T>> {
    protected String contentUrl;

    /** The URL of the content the ad is shown beside; it must be non-empty and at most 512 characters. */
    public T setContentUrl(String contentUrl) {
        if (contentUrl == null || contentUrl.trim().isEmpty() || contentUrl.length() > 512) {
            throw new IllegalArgumentException("Content URL must be non-empty and at most 512 characters");
        }
        this.contentUrl = contentUrl;
        return self();
    }

    protected abstract T self();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{contentUrl=" + contentUrl + "}";
    }
}
